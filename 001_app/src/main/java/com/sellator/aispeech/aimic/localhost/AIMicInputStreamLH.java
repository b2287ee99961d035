package com.sellator.aispeech.aimic.localhost;

import com.sellator.aispeech.log.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Microphone audio pushed by a companion app on this device: it connects to 127.0.0.1:PORT and writes
 * 16 kHz, 16-bit mono PCM. reset() drops what came before; read() returns 0 while nothing is waiting.
 */
public class AIMicInputStreamLH extends InputStream {
    private static final String TAG = "AIMicInputStreamLH";
    public static final int PORT = 16016;
    private static AIMicInputStreamLH instance;

    private ServerSocket server;
    private Socket client;
    private InputStream clientIn;

    public static synchronized AIMicInputStreamLH getInstance() {
        if (instance == null) {
            instance = new AIMicInputStreamLH();
        }
        return instance;
    }

    private synchronized InputStream input() {
        try {
            if (server == null) {
                server = new ServerSocket(PORT, 1, InetAddress.getByName("127.0.0.1"));
                server.setSoTimeout(50);
            }
            if (clientIn == null) {
                client = server.accept();
                clientIn = client.getInputStream();
            }
        } catch (IOException ex) {
            // no sender yet
        }
        return clientIn;
    }

    @Override
    public synchronized void reset() throws IOException {
        InputStream in = input();
        if (in != null) {
            in.skip(in.available());
        }
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        InputStream in = input();
        return in != null && in.available() > 0 && in.read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        InputStream in = input();
        if (in == null) {
            return 0;
        }
        int n = Math.min(in.available(), len) & ~1;
        if (n <= 0) {
            return 0;
        }
        return in.read(b, off, n);
    }

    /** Ends the sender's connection; the next session waits for a new one. */
    @Override
    public synchronized void close() {
        try {
            if (client != null) {
                client.close();
            }
        } catch (IOException ex) {
            MyLog.e(TAG, "close: " + ex);
        }
        client = null;
        clientIn = null;
    }
}
