package shopping;

import android.content.Context;

import app.semantic.AppListAnalyzer;

/** Shopping apps (bit 0x200): "我想买电饭煲" opens a shopping app at its search for "电饭煲". */
public class ShoppingAnalyzer extends AppListAnalyzer {
    private static ShoppingAnalyzer instance;

    private ShoppingAnalyzer(Context context) {
        super(context, null, new String[]{"我想买", "我要买", "帮我买", "购物", "打开", "买"},
                "com.yunos.tvtaobao", "电视淘宝",
                "com.jingdong.app.mall", "京东");
    }

    public static synchronized ShoppingAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new ShoppingAnalyzer(context.getApplicationContext());
        }
        return instance;
    }
}
