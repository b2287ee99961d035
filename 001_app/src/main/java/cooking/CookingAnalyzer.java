package cooking;

import android.content.Context;

import imoran.ImoranAnalyzer;

/**
 * Cooking questions (bit 0x80000). The router sets this bit only for the imoran launcher, which
 * answers them (recipe apps themselves are CookController's, bit 0x2000), so the text goes to it.
 */
public class CookingAnalyzer {
    private static CookingAnalyzer instance;
    private final Context context;

    private CookingAnalyzer(Context context) {
        this.context = context;
    }

    public static synchronized CookingAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new CookingAnalyzer(context.getApplicationContext());
        }
        return instance;
    }

    public boolean analyzeAsr(String topApp, String text) {
        return ImoranAnalyzer.getInstance(context).analyzeAsr(topApp, text);
    }
}
