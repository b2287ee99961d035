package app.store;

import android.content.Context;

import app.semantic.AppListAnalyzer;

/** App stores (bit 0x2000000): "下载爱奇艺" opens a store at its search for "爱奇艺". */
public class AppStoreController extends AppListAnalyzer {
    private static AppStoreController instance;

    private AppStoreController(Context context) {
        super(context, null, new String[]{"帮我下载", "下载", "安装", "应用商店", "应用市场", "打开"},
                "com.dangbei.market", "当贝市场",
                "com.shafa.market", "沙发管家");
    }

    public static synchronized AppStoreController getInstance(Context context) {
        if (instance == null) {
            instance = new AppStoreController(context.getApplicationContext());
        }
        return instance;
    }

    public boolean checkCategory(Context context, String packageName) {
        return checkCategory(packageName);
    }

    public boolean hasAnyStore() {
        return pickApp(null, "") != null;
    }

    /** Searches the words of the text ("下载美食杰" looks for "美食杰") in the first store there is. */
    public boolean searchAndInstall(String text) {
        return analyzeAsr(null, text);
    }
}
