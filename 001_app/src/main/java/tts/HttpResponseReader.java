package tts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/** Reads the body of a server answer; a status other than 2xx is a ServiceException. */
public class HttpResponseReader {

    public static byte[] readBytes(HttpURLConnection conn) throws IOException, ServiceException {
        int status = conn.getResponseCode();
        if (status / 100 != 2) {
            InputStream error = conn.getErrorStream();
            throw new ServiceException(status, error == null ? null
                    : new String(readAll(error), StandardCharsets.UTF_8));
        }
        return readAll(conn.getInputStream());
    }

    public static String readString(HttpURLConnection conn) throws IOException, ServiceException {
        return new String(readBytes(conn), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
