package com.sharjie.whatsinput;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sellator.aispeech.log.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import app.input.MessageDispatcher;
import pair.PairManager;

/**
 * The phone app's way in: a TCP server on the local network. A phone connects, sends its name as
 * the first line (which pairs it: it joins the list the Launcher's pairing page shows), then one
 * JSON message a line (InputEdit, AirInputEdit, InputUpdate, InputKey), each handed to
 * MessageDispatcher on the main thread.
 */
class PhoneLink implements Runnable {
    private static final String TAG = "PhoneLink";
    private final AirInputMethod ime;
    private final int port;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MessageDispatcher dispatcher = new MessageDispatcher();
    private ServerSocket server;
    private final Set<Socket> phones = new HashSet<>();
    private volatile boolean stopped;

    PhoneLink(AirInputMethod ime, int port) {
        this.ime = ime;
        this.port = port;
    }

    void start() {
        new Thread(this, TAG).start();
    }

    synchronized void stop() {
        stopped = true;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        server = null;
        for (Socket phone : phones) {
            try {
                phone.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        phones.clear();
    }

    public void run() {
        ServerSocket socket;
        try {
            synchronized (this) {
                // stopped before this thread got here: no listener is left behind
                if (stopped) {
                    return;
                }
                socket = server = new ServerSocket();
            }
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(port));
            while (true) {
                final Socket phone = socket.accept();
                synchronized (this) {
                    if (stopped) {
                        phone.close();
                        return;
                    }
                    phones.add(phone);
                }
                new Thread(new Runnable() {
                    public void run() {
                        serve(phone);
                    }
                }, TAG).start();
            }
        } catch (IOException e) {
            MyLog.d(TAG, "closed: " + e.getMessage());
        }
    }

    private void serve(Socket phone) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(phone.getInputStream(), StandardCharsets.UTF_8))) {
            String name = in.readLine();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                return;
            }
            PairManager.getInstance(ime).addPairedDevice(ime, name.trim());
            MyLog.d(TAG, "paired: " + name);
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                final String json = line;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (!stopped) {
                            dispatcher.dispatch(ime, json);
                        }
                    }
                });
            }
        } catch (IOException e) {
            MyLog.d(TAG, "phone gone: " + e.getMessage());
        } finally {
            synchronized (this) {
                phones.remove(phone);
            }
        }
    }
}
