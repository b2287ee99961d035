package app.authorize;

import android.content.Context;
import android.os.Build;

import com.sellator.aispeech.authorize.AuthorizeController;
import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Asks the licence server for this box's verdict and hands it to AuthorizeController, answers the
 * stock and cook code's licence questions from that verdict (checkAuthorize), and answers the region
 * questions of the speech and weather code. The region is China when the device locale's country
 * is CN: there the Chinese servers are used and there is no web search.
 */
public class AuthorizeManager {
    private static final String TAG = "AuthorizeManager";
    /** The same server as AuthorizeController's authorizeUrl. */
    private static final String AUTHORIZE_URL = "http://ai.speech-vendor.example/device/authorize";

    private static AuthorizeManager instance;
    private final Context context;

    private AuthorizeManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AuthorizeManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthorizeManager(context);
        }
        return instance;
    }

    /** Sends the device identity to the licence server on a worker thread; see requestAuthorize. */
    public void init() {
        new Thread(this::requestAuthorize, TAG).start();
    }

    /**
     * A reply {"authorized": bool} is the verdict: it is stored as "authorizeResult" and given to
     * AuthorizeController (a refusal makes its status failed). No reply counts as a network error.
     */
    void requestAuthorize() {
        AuthorizeController controller = AuthorizeController.getInstance(context);
        CustomerController customer = CustomerController.getInstance(context);
        try {
            JSONObject body = new JSONObject();
            body.put("channel", BaseUtils.getChannelID(context));
            body.put("customer", customer.getCustomerId());
            body.put("uuid", customer.getSoftUUID());
            body.put("model", Build.MODEL);
            body.put("package", context.getPackageName());

            HttpURLConnection conn = (HttpURLConnection) new URL(AUTHORIZE_URL).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    reply.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            boolean authorized = new JSONObject(reply.toString("UTF-8")).optBoolean("authorized", false);
            MyLog.d(TAG, "authorize verdict:" + authorized);
            new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).save(context, "authorizeResult", authorized);
            controller.setNetError(false);
            controller.setAuthorizeResult(authorized);
        } catch (Exception e) {
            MyLog.e(TAG, "authorize request failed:" + e);
            controller.setNetError(true);
        }
    }

    public boolean isChinaRegion() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /** Speech goes to the Chinese recognition server. */
    public boolean isOfflineMode() {
        return isChinaRegion();
    }

    public boolean isWebSearchDisabled() {
        return isChinaRegion();
    }

    /** A failed stock lookup is answered with an apology instead of a web search. */
    public boolean isAuthorized() {
        return AuthorizeController.getInstance(context).checkAuthorize();
    }

    /** The cook app may be downloaded. */
    public boolean isDownloadAuthorized() {
        return isAuthorized();
    }
}
