package common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/** Reads the body of an HTTP answer as UTF-8 text. */
public class ResponseReader {
    /** The body of a 2xx answer, or null when there is none or the server failed. */
    public static String read(HttpURLConnection conn) throws IOException {
        if (conn.getResponseCode() / 100 != 2) {
            return null;
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.size() == 0 ? null : new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
