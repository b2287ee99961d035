package client;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sellator.aispeech.log.MyLog;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Asks the Q&A server a question. The answer streams back as lines of JSON ({"code":0,"say":...}
 * or {"code":0,"result":...}), each posted to the handler as message 100 with Bundle "result".
 */
public class InteractClient {
    private static final String TAG = "InteractClient";
    private static final String QUERY_URL = "http://gw.interact.service.example/interact/tv/1.0/query/";

    private volatile HttpURLConnection connection;
    private volatile boolean cancelled;

    public static InteractClient create(Context context) {
        return new InteractClient();
    }

    /** Blocks until the answer ends: its text, empty when the server has none, null on failure. */
    public String query(String text, Handler handler) {
        cancelled = false;
        StringBuilder answer = new StringBuilder();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(QUERY_URL).openConnection();
            connection = conn;
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Content-Type", "application/txt; charset=utf-8");
            conn.setRequestProperty("language", Locale.getDefault().toString());
            try (OutputStream out = conn.getOutputStream()) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while (!cancelled && (line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                JSONObject chunk = new JSONObject(line);
                if (chunk.optInt("code", -1) == 0) {
                    answer.append(chunk.has("say") ? chunk.getString("say") : chunk.optString("result"));
                }
                Message msg = handler.obtainMessage(100);
                Bundle bundle = new Bundle();
                bundle.putString("result", line);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "query failed: " + e);
            return null;
        } finally {
            HttpURLConnection conn = connection;
            connection = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
        return cancelled ? null : answer.toString();
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
