package imoran;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * The imoran assistant launcher (net.imoran*): while it is in front it answers phone, cooking and
 * navigation requests itself (the router gives it the bits 0x3C0000), so the text is handed to it
 * as a search (ACTION_SEARCH with SearchManager.QUERY).
 */
public class ImoranAnalyzer {
    private static ImoranAnalyzer instance;
    private final Context context;

    private ImoranAnalyzer(Context context) {
        this.context = context;
    }

    public static synchronized ImoranAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new ImoranAnalyzer(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSupportedApp(String packageName) {
        return !TextUtils.isEmpty(packageName) && packageName.startsWith("net.imoran");
    }

    public boolean analyzeAsr(String topApp, String text) {
        if (!isSupportedApp(topApp) || TextUtils.isEmpty(text)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEARCH).setPackage(topApp)
                .putExtra(SearchManager.QUERY, text).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
