package com.sellator.aispeech.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import com.sellator.aispeech.authorize.AuthorizeController;
import com.sellator.third.JupiterController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import asrserver.AsrServer;
import testing.Local;

/** Feeds the microphone, collects the services the app starts, and runs the main looper while sessions work. */
class VoiceTestSupport {
    static final File COMMANDS = new File("stubs/asrserver/commands");
    final Application app = RuntimeEnvironment.getApplication();
    final List<Intent> started = new ArrayList<>();

    /**
     * A new licence controller with no licence data (refused), and no box control app that an earlier test
     * connected (it would answer for the licence); licensed = the state set here in test code.
     */
    static void setLicensed(Context context, boolean licensed) throws Exception {
        Local.reset(AuthorizeController.class, JupiterController.class);
        if (licensed) {
            AuthorizeController.getInstance(context).getModelInfo().level = 1;
        }
    }

    /** The microphone gives these samples once, then nothing. */
    static void feedMicrophone(short[] samples) {
        byte[] pcm = new byte[samples.length * 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples);
        int[] pos = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                synchronized (pos) {
                    int n = Math.min(len, pcm.length - pos[0]);
                    if (n <= 0) {
                        return 0;
                    }
                    System.arraycopy(pcm, pos[0], b, off, n);
                    pos[0] += n;
                    return n;
                }
            }
        });
    }

    static short[] command(String name, int silenceBeforeMs) throws Exception {
        short[] words = AsrServer.wavSamples(Files.readAllBytes(new File(COMMANDS, name + ".wav").toPath()));
        short[] out = new short[silenceBeforeMs * 16 + words.length];
        System.arraycopy(words, 0, out, silenceBeforeMs * 16, words.length);
        return out;
    }

    static Intent intent(Context context, Class<?> service, String... keyValues) {
        Intent intent = new Intent(context, service);
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        return intent;
    }

    /** Runs the main looper (and its clock) until the condition holds or 15 s have passed. */
    boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            collect();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    void runFor(long ms) throws InterruptedException {
        long end = System.nanoTime() + ms * 1_000_000L;
        runUntil(() -> System.nanoTime() > end);
    }

    void collect() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            started.add(i);
        }
    }

    /** The services started and the broadcasts sent so far. */
    List<Intent> sentIntents() {
        List<Intent> all = new ArrayList<>(started);
        all.addAll(shadowOf(app).getBroadcastIntents());
        return all;
    }

    /** Whether some started service or broadcast got an extra with this value. */
    boolean sent(String value) {
        for (Intent i : sentIntents()) {
            Bundle b = i.getExtras();
            if (b != null) {
                for (String key : b.keySet()) {
                    if (value.equals(String.valueOf(b.get(key)))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The last intent that started this service (none: fails). */
    Intent lastStarted(Class<?> service) {
        collect();
        for (int i = started.size() - 1; i >= 0; i--) {
            if (started.get(i).getComponent() != null && service.getName().equals(started.get(i).getComponent().getClassName())) {
                return started.get(i);
            }
        }
        throw new AssertionError(service.getName() + " was not started");
    }

    /** The last text handed to SemanticAnalyzeService (under "asr.Result"), or null. */
    String semanticText() {
        String text = null;
        for (Intent i : started) {
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith(".SemanticAnalyzeService")) {
                text = i.getStringExtra("asr.Result");
            }
        }
        return text;
    }

    /** Whether a started service got one of the no-voice prompts. */
    boolean sentNoVoicePrompt() {
        for (Intent i : sentIntents()) {
            Bundle b = i.getExtras();
            if (b != null) {
                for (String key : b.keySet()) {
                    String v = String.valueOf(b.get(key));
                    if (v.matches("vf_(no_voice_detected|speak_again|speak_lower|pls_speak_loudly)_\\w+\\.mp3")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The text of this view in the overlay on the screen, or null. */
    String overlayText(int id) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (android.view.View v : ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            android.widget.TextView line = v.findViewById(id);
            if (line != null) {
                return line.getText().toString();
            }
        }
        return null;
    }

    int overlayViews() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().size();
    }
}
