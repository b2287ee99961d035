package phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import imoran.ImoranAnalyzer;

/**
 * Calls (bit 0x40000): a spoken number ("打电话给13800138000", "拨打幺三八...") opens the dialler
 * with it (ACTION_DIAL); a call by name goes to the imoran launcher when it is in front.
 */
public class PhoneAnalyzer {
    private static final String SPOKEN_DIGITS = "零〇幺一二两三四五六七八九";
    private static final String DIGITS = "0011223456789";
    private static PhoneAnalyzer instance;
    private final Context context;

    private PhoneAnalyzer(Context context) {
        this.context = context;
    }

    public static synchronized PhoneAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneAnalyzer(context.getApplicationContext());
        }
        return instance;
    }

    public boolean analyzeAsr(String topApp, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        StringBuilder number = new StringBuilder();
        for (char c : text.toCharArray()) {
            int spoken = SPOKEN_DIGITS.indexOf(c);
            if (c >= '0' && c <= '9') {
                number.append(c);
            } else if (spoken >= 0) {
                number.append(DIGITS.charAt(spoken));
            }
        }
        if (number.length() >= 3) {
            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (dial.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(dial);
                return true;
            }
        }
        return ImoranAnalyzer.getInstance(context).analyzeAsr(topApp, text);
    }
}
