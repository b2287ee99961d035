package corporate;

import android.content.Context;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;

/**
 * The customer's own service (bit 0x1000000): "联系客服", "我要报修" or the name of the customer's
 * app (com.sharjie.customer, which StartupTask also talks to) open that app.
 */
public class CorporateAnalyzer {
    private static final String CUSTOMER_APP = "com.sharjie.customer";
    private static final String[] WORDS = {"客服", "售后", "报修", "联系我们"};
    private static CorporateAnalyzer instance;
    private final Context context;

    private CorporateAnalyzer(Context context) {
        this.context = context;
    }

    public static synchronized CorporateAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new CorporateAnalyzer(context.getApplicationContext());
        }
        return instance;
    }

    /** The first customer-service word or the customer app's name in the text, or null. */
    public String findKeyword(String text) {
        for (String word : WORDS) {
            if (text.contains(word)) {
                return word;
            }
        }
        String label = BaseUtils.getApplicationNameByPackageName(context, CUSTOMER_APP);
        return !TextUtils.isEmpty(label) && text.contains(label) ? label : null;
    }

    public boolean analyzeAsr(String text) {
        return !TextUtils.isEmpty(text) && findKeyword(text) != null
                && BaseUtils.openAppPure(context, CUSTOMER_APP, null);
    }
}
