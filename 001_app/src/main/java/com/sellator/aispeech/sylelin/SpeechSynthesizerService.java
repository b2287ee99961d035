package com.sellator.aispeech.sylelin;

import android.app.Service;
import android.content.Intent;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.MemoryFile;
import android.text.TextUtils;

import com.sellator.aispeech.log.MyLog;

import memfile.MemoryFileManager;

import java.io.IOException;

/**
 * Plays the TTS server's audio pieces that MemoryFileManager holds ("asr.audio.play.parcel" = the
 * piece's name). It asks InteractService for the next piece when one starts playing
 * ("asr.interact.text.audio.query") and to hand it over when one ends ("...complete"). A cancel
 * ("asr.audio" = "asr.audio.cancel" or "asr.audio.cancel.synthesizer") stops the piece and
 * releases it, asking for none.
 */
public class SpeechSynthesizerService extends Service {
    private static final String TAG = "SpeechSynthesizer";
    /** The interact service, targeted by class name. */
    private static final String INTERACT_SERVICE = "com.sellator.aispeech.analyze.interact.InteractService";
    private MediaPlayer player;
    private String playing;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String name = intent == null ? null : intent.getStringExtra("asr.audio.play.parcel");
        String command = intent == null ? null : intent.getStringExtra("asr.audio");
        if (!TextUtils.isEmpty(name)) {
            play(name);
        } else if ("asr.audio.cancel".equals(command) || "asr.audio.cancel.synthesizer".equals(command)) {
            stop();
        }
        return START_NOT_STICKY;
    }

    private void play(String name) {
        stop();
        MemoryFile file = MemoryFileManager.getInstance().get(name);
        if (file == null) {
            report("asr.interact.text.audio.complete");
            return;
        }
        playing = name;
        player = new MediaPlayer();
        try {
            player.setDataSource(new MemoryFileSource(file));
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                    report("asr.interact.text.audio.complete");
                }
            });
            player.prepare();
            player.start();
            report("asr.interact.text.audio.query");
        } catch (Exception e) {
            MyLog.e(TAG, "play " + name + " failed: " + e);
            stop();
            report("asr.interact.text.audio.complete");
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playing != null) {
            MemoryFileManager.getInstance().release(playing);
            playing = null;
        }
    }

    private void report(String operation) {
        startService(new Intent().setClassName(this, INTERACT_SERVICE).putExtra("asr.interact", operation));
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    private static class MemoryFileSource extends MediaDataSource {
        private final MemoryFile file;

        MemoryFileSource(MemoryFile file) {
            this.file = file;
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            if (position >= file.length()) {
                return -1;
            }
            int count = (int) Math.min(size, file.length() - position);
            return file.readBytes(buffer, (int) position, offset, count);
        }

        @Override
        public long getSize() {
            return file.length();
        }

        @Override
        public void close() {
        }
    }
}
