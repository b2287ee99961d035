package com.sellator.aispeech.analyze;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import testing.Local;

/**
 * The stand-in servers of stubs/ on one port of this machine, with the HTTP proxy setting pointing
 * the code's host names at them (https too, so that nothing leaves the machine).
 */
public class StandInServers {
    private static final String[] PROXY = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
    private final HttpServer server;

    public StandInServers() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
    }

    public StandInServers serve(HttpHandler handler, String... paths) {
        for (String path : paths) {
            server.createContext(path, handler);
        }
        return this;
    }

    public void stop() {
        for (String key : PROXY) {
            System.clearProperty(key);
        }
        server.stop(0);
    }

    /** Runs the main looper until the condition holds (the code's tasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 300) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The text the code next sends to be spoken (waited for). */
    public static String spoken() throws InterruptedException {
        Intent[] said = new Intent[1];
        waitFor(() -> (said[0] = Local.nextService(i -> i.hasExtra("asr.audio.text"))) != null);
        return said[0].getStringExtra("asr.audio.text");
    }

    /** The windows the code has on screen. */
    public static List<View> shown() {
        Object windowManager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }
}
