package app.update2;

import android.os.AsyncTask;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads params (url, dir, fileName) to dir + fileName, reporting to a DownloadListener. */
public class ApkDownloadTask extends AsyncTask<String, Integer, String> {
    private final DownloadListener listener;

    public ApkDownloadTask(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.show();
    }

    @Override
    protected String doInBackground(String... params) {
        File file = new File(params[1], params[2]);
        HttpURLConnection conn = null;
        InputStream in;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return "confail";
            }
            in = conn.getInputStream();
        } catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            return "confail";
        }
        int total = conn.getContentLength();
        long read = 0;
        try (InputStream is = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            int last = -1;
            while ((n = is.read(buf)) != -1) {
                if (listener.onCancel()) {
                    break;
                }
                out.write(buf, 0, n);
                read += n;
                int percent = total > 0 ? (int) (read * 100 / total) : 0;
                if (percent != last) {
                    last = percent;
                    publishProgress(percent);
                }
            }
        } catch (Exception e) {
            file.delete();
            return "updatefail";
        } finally {
            conn.disconnect();
        }
        if (listener.onCancel()) {
            file.delete();
            return "cancel";
        }
        if (total > 0 && read != total) {
            file.delete();
            return "updatefail";
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String reason) {
        listener.onFinish(reason == null, reason);
    }
}
