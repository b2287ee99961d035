package com.sellator.aispeech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sellator.aispeech.launcher.Launcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import testing.Local;

/**
 * The program's start on this machine, under Robolectric as its host (not a test of the suite: run it by name,
 * {@code mvn -o -q test -Dtest=StartOnHost -Dstart.png=/tmp/launcher.png}). It starts the update and licence
 * stand-in of stubs/ on 127.0.0.1, launches MainActivity as a TV's home screen does, lets the start-up run,
 * opens the Launcher that MainActivity starts, and writes the Launcher's window (1920x1080) to the PNG file,
 * whose path it prints.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartOnHost {

    @Test
    public void start() throws Exception {
        HttpServer server = Local.startServer();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                    .setClassName("com.sellator.aispeechgl", MainActivity.class.getName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(Launcher.class.getName(), next.getComponent().getClassName());
            // Android then runs the service that MainActivity started.
            Robolectric.buildService(AIMonitorService.class, new Intent(main, AIMonitorService.class))
                    .create().startCommand(0, 1);

            Launcher launcher = Robolectric.buildActivity(Launcher.class, next).setup().get();
            // Two seconds of the app's clock: the pages' delayed loads (QR code, lists) run.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }

            View window = launcher.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("start.png", "target/launcher.png")).getAbsoluteFile();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Launcher window (" + bitmap.getWidth() + "x" + bitmap.getHeight() + "): " + png);
        } finally {
            Local.stopServer(server);
        }
    }
}
