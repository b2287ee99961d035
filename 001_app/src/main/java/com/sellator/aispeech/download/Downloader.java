package com.sellator.aispeech.download;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Fetches one file into saveDir, named after the last segment of the url, in byte ranges on
 * several threads. With resume, the bytes each thread has written are kept in "name.cfg", so an
 * interrupted download goes on where it stopped; the record is removed when the file is complete.
 */
public class Downloader {

    public interface DownloadProgressListener {
        void onDownloadSize(int size);
    }

    private final String url;
    private final File saveFile;
    private final File recordFile;
    private final int threadNum;
    private final boolean resume;
    private final int fileSize;
    private final long[] done;
    private volatile int downloadedSize;

    public Downloader(Context context, String url, File saveDir, int threadNum, boolean resume) throws Exception {
        this.url = url;
        this.threadNum = Math.max(1, threadNum);
        this.resume = resume;
        if (!saveDir.exists() && !saveDir.mkdirs()) {
            throw new IOException("cannot create " + saveDir);
        }
        this.saveFile = new File(saveDir, url.substring(url.lastIndexOf('/') + 1));
        this.recordFile = new File(saveDir, saveFile.getName() + ".cfg");
        HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
        conn.setConnectTimeout(6000);
        conn.setRequestMethod("HEAD");
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("server response " + conn.getResponseCode());
            }
            fileSize = conn.getContentLength();
        } finally {
            conn.disconnect();
        }
        if (fileSize <= 0) {
            throw new IOException("unknown file size");
        }
        done = new long[this.threadNum];
        if (resume && recordFile.exists() && saveFile.length() == fileSize) {
            Properties p = new Properties();
            try (FileInputStream in = new FileInputStream(recordFile)) {
                p.load(in);
            }
            if (Integer.toString(this.threadNum).equals(p.getProperty("threads"))) {
                for (int i = 0; i < this.threadNum; i++) {
                    done[i] = Long.parseLong(p.getProperty("t" + i, "0"));
                    downloadedSize += done[i];
                }
            }
        }
    }

    public int getFileSize() {
        return fileSize;
    }

    /** Blocks until the file is complete; throws when a part fails. */
    public void download(DownloadProgressListener listener) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(saveFile, "rw")) {
            raf.setLength(fileSize);
        }
        long block = (fileSize + threadNum - 1) / threadNum;
        Thread[] threads = new Thread[threadNum];
        final Exception[] error = new Exception[1];
        for (int i = 0; i < threadNum; i++) {
            final int id = i;
            final long start = block * i;
            final long end = Math.min(fileSize, start + block) - 1;
            threads[i] = new Thread(() -> {
                try {
                    fetchRange(id, start, end, listener);
                } catch (Exception e) {
                    synchronized (error) {
                        error[0] = e;
                    }
                }
            });
            threads[i].start();
        }
        for (Thread t : threads) {
            t.join();
        }
        if (error[0] != null) {
            throw error[0];
        }
        recordFile.delete();
    }

    private void fetchRange(int id, long start, long end, DownloadProgressListener listener) throws Exception {
        long from = start + done[id];
        if (from > end) {
            return;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(6000);
        conn.setRequestProperty("Range", "bytes=" + from + "-" + end);
        try (InputStream in = conn.getInputStream();
             RandomAccessFile raf = new RandomAccessFile(saveFile, "rw")) {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL && from > 0) {
                throw new IOException("server ignores ranges");
            }
            raf.seek(from);
            byte[] buf = new byte[8192];
            long left = end - from + 1;
            int n;
            while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
                raf.write(buf, 0, n);
                left -= n;
                progress(id, n, listener);
            }
            if (left > 0) {
                throw new IOException("connection closed early");
            }
        } finally {
            conn.disconnect();
        }
    }

    private synchronized void progress(int id, int n, DownloadProgressListener listener) throws IOException {
        done[id] += n;
        downloadedSize += n;
        if (resume) {
            Properties p = new Properties();
            p.setProperty("threads", Integer.toString(threadNum));
            for (int i = 0; i < threadNum; i++) {
                p.setProperty("t" + i, Long.toString(done[i]));
            }
            try (FileOutputStream out = new FileOutputStream(recordFile)) {
                p.store(out, null);
            }
        }
        if (listener != null) {
            listener.onDownloadSize(downloadedSize);
        }
    }
}
