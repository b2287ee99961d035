package com.sellator.aispeech.analyze.interact;

import static com.sellator.aispeech.analyze.StandInServers.shown;
import static com.sellator.aispeech.analyze.StandInServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.MemoryFile;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sellator.aispeech.analyze.StandInServers;
import com.sellator.aispeech.sylelin.SpeechSynthesizerService;
import com.sellator.aispeechgl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import memfile.MemoryFileManager;
import qaserver.QaServer;
import ttsserver.TtsServer;

@RunWith(RobolectricTestRunner.class)
public class InteractServiceTest {
    private StandInServers servers;
    private ShadowApplication app;
    private ServiceController<InteractService> interact;

    @Before
    public void setUp() throws Exception {
        servers = new StandInServers().serve(new QaServer(new File("stubs/qaserver/answers.txt")), QaServer.PATH)
                .serve(new TtsServer(), TtsServer.PATHS);
        app = shadowOf(RuntimeEnvironment.getApplication());
        ShadowSettings.setCanDrawOverlays(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private void send(Intent intent) {
        if (interact == null) {
            interact = Robolectric.buildService(InteractService.class, intent).create();
        }
        interact.withIntent(intent).startCommand(0, 1);
    }

    /** The next service the code started of that class (others are dropped). */
    private Intent next(Class<?> service) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = app.getNextStartedService()) != null; ) {
                found[0] = service.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean isWav(String parcel) throws Exception {
        MemoryFile file = MemoryFileManager.getInstance().get(parcel);
        byte[] head = new byte[4];
        file.readBytes(head, 0, 0, 4);
        return "RIFF".equals(new String(head, "US-ASCII"));
    }

    @Test
    public void questionOpensThePanelStreamsTheAnswerAndSpeaksItPieceByPiece() throws Exception {
        send(new Intent().putExtra("asr.interact.query", "天上为什么有彩虹"));
        Intent first = next(SpeechSynthesizerService.class);
        View panel = shown().get(0);
        assertEquals("天上为什么有彩虹", ((TextView) panel.findViewById(R.id.interact_title)).getText().toString());
        String shown = ((TextView) panel.findViewById(R.id.interact_detail)).getText().toString();
        assertTrue(shown, shown.contains("就分成了七种颜色。所以雨后太阳出来时"));
        assertTrue(shown, shown.endsWith(RuntimeEnvironment.getApplication().getString(R.string.ai_text_interact_prompt)));
        String firstPiece = first.getStringExtra("asr.audio.play.parcel");
        assertTrue(isWav(firstPiece));

        // the synthesizer plays the piece and reports back, as the system would deliver it
        ServiceController<SpeechSynthesizerService> player = Robolectric.buildService(SpeechSynthesizerService.class, first);
        player.create().startCommand(0, 1);
        send(next(InteractService.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        send(next(InteractService.class));
        String secondPiece = next(SpeechSynthesizerService.class).getStringExtra("asr.audio.play.parcel");
        assertNotEquals(firstPiece, secondPiece);
        assertTrue(isWav(secondPiece));

        // BACK on the panel closes it; the cancel stops the piece playing and releases it
        player.withIntent(new Intent().putExtra("asr.audio.play.parcel", secondPiece)).startCommand(0, 2);
        panel.findViewById(R.id.interact_detail).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown().isEmpty());
        player.withIntent(next(SpeechSynthesizerService.class)).startCommand(0, 3);
        assertNull(MemoryFileManager.getInstance().get(secondPiece));
    }

    @Test
    public void unknownQuestionShowsNothingAndSaysItDoesNotKnow() throws Exception {
        send(new Intent().putExtra("asr.interact.query", "地球有多重"));
        waitFor(() -> {
            Intent i = app.getNextStartedService();
            return i != null && String.valueOf(i.getStringExtra("asr.audio.play")).startsWith("vf_donot_know_this_question");
        });
        assertTrue(shown().isEmpty());
    }
}
