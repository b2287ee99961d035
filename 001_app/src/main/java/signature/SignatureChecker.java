package signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Checks that the app still carries the signing certificate it was first started with: the first
 * check stores the SHA-256 of the certificates, and later checks compare against it.
 */
public class SignatureChecker {
    private static final String PREFS = "com.sellator.aispeech.signature";
    private static SignatureChecker instance;
    private final Context context;

    private SignatureChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SignatureChecker getInstance(Context context) {
        if (instance == null) {
            instance = new SignatureChecker(context);
        }
        return instance;
    }

    public boolean verify() {
        return isSignatureValid();
    }

    public boolean isSignatureValid() {
        String digest = currentDigest();
        if (digest == null) {
            return false;
        }
        android.content.SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String pinned = sp.getString("cert", null);
        if (pinned == null) {
            sp.edit().putString("cert", digest).apply();
            return true;
        }
        return pinned.equals(digest);
    }

    @SuppressWarnings("deprecation")
    private String currentDigest() {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            if (info.signatures != null) {
                for (Signature s : info.signatures) {
                    md.update(s.toByteArray());
                }
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
