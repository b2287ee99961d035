/*
 * Runs as a started Android service that plays speech and short audio clips on request, choosing
 * the work from the extras of each start intent. Text goes to the platform TextToSpeech engine,
 * which starts asynchronously; text that arrives before the engine is ready is held and spoken
 * from the init callback. URLs, cached files, asset files and raw resources are each played on a
 * new background thread through a single shared MediaPlayer field. Every play method is
 * synchronized and tears down the current player before building a new one, so a newer request
 * replaces the older clip. A cancel command stops both the speech engine and the player.
 */
package com.sellator.aispeech.google;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeechgl.R;

import app.device.AppConfig;
import app.device.SystemIntents;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Has no binding interface, so it is driven only through startService intents; onCreate must run
 * before any intent is handled, since it creates the audio manager and the speech engine.
 */
public class GoogleSpeechSynthesizerService extends Service {

    private static final String TAG = "GoogleTTs";

    private Context context;
    private TextToSpeech tts;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    /**
     * Static, so it is shared by every instance of the service; onCreate resets it to 0, and speak
     * then captures the music stream volume once while it is still 0.
     */
    private static int savedStreamVolume;
    /**
     * Multiplier and ceiling used by applyVolume; a ceiling of 1.0 or more makes applyVolume leave
     * the player at its default gain.
     */
    private float volumeScale = 1.0f;
    private float volumeLimit = 1.0f;

    private String cacheDirPath;
    private String currentTrack = null;
    /**
     * Set by the engine's init callback; until then speak stores its text in pendingText instead
     * of calling the engine.
     */
    private boolean ttsReady;
    /**
     * Holds only the most recent text sent before initialization; each earlier unsent text is
     * overwritten.
     */
    private String pendingText;
    /**
     * Taken from each start intent, so it applies to every clip that intent starts; true routes
     * players to the system stream and mutes the music stream when a clip completes.
     */
    private boolean useSystemStream;

    /**
     * Promotes the service to the foreground with an ongoing notification on API 26 and above; on
     * older releases nothing is posted and the service stays in the background.
     */
    private void startForegroundNotice() {
        try {
            int apiVersion = Build.VERSION.SDK_INT;
            if (apiVersion >= 26) {
                // The package name doubles as the channel id, so repeated calls re-create the same
                // channel rather than adding new ones.
                String CHANNEL_ONE_ID = context.getPackageName();
                String CHANNEL_ONE_NAME = "VOICE SERVICE";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
                NotificationManager manager = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        this.getApplicationContext(), CHANNEL_ONE_ID);
                Notification notification = builder.setOngoing(true).setSmallIcon(R.drawable.ic_launcher)
                        .setPriority(Notification.PRIORITY_MIN).setCategory(Notification.CATEGORY_SERVICE).build();
                // From Android Q on, the foreground type is declared as media playback to match
                // what the service does.
                if (apiVersion >= Build.VERSION_CODES.Q) {
                    startForeground(10, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(10, notification);
                }
            }
        } catch (Exception exp) {
            MyLog.e(TAG, exp.getMessage());
        }
    }

    /**
     * Handles both cancel commands: halts current speech, then stops and releases the shared
     * player so the next play call starts from a null player.
     */
    private void stopPlayback() {
        try {
            if (tts != null) {
                int ret = tts.stop();
                logErrorCode(ret, "stop");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            // Dropping the engine reference makes later speak calls log an error and return, since
            // speak checks for a null engine first.
            tts = null;
        }

        // In debug mode, undoes the mute that the completion listeners put on the music stream for
        // system-stream playback.
        if (AppConfig.debugMode) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Logs only when a TextToSpeech call returns something other than SUCCESS; successful calls
     * produce no output.
     */
    private void logErrorCode(int ret, String msg) {
        if (ret != TextToSpeech.SUCCESS) {
            logInfo("error code :" + ret + " method:" + msg);
        }
    }

    /**
     * Creates the engine, whose init runs asynchronously and reports through onInit; speak depends
     * on ttsReady to know whether the engine can be called yet.
     */
    private void initTts() {
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                MyLog.d(TAG, "tts package: "+tts.getDefaultEngine());
                // Marked ready whatever the status code, but the queued text is spoken only when
                // initialization succeeded.
                ttsReady = true;
                if (i == TextToSpeech.SUCCESS && pendingText != null) {
                    // The field is cleared before speaking so that the call to speak does not find
                    // the same text still pending.
                    String text = pendingText;
                    pendingText = null;
                    speak(text);
                }
            }
        });
    }

    private void initPlaceholder() {
    }

    /**
     * Runs asset playback off the calling thread; any exception escaping playAssetAudio is logged
     * and the thread ends.
     */
    private void playAssetsInBackground(final String trackName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    playAssetAudio(trackName);
                } catch (Exception exp) {
                    MyLog.e(TAG, "playAssetsAudio");
                }
            }
        }).start();
    }

    /**
     * Plays a file from the APK assets with synchronous prepare; synchronized with the other play
     * methods so two threads cannot build players at the same moment.
     */
    private synchronized void playAssetAudio(String trackName) {
        AssetManager am = getAssets();
        try {
            // An existing player is stopped and released first, so a new request always cuts off
            // the clip that was playing.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            applyVolume(mediaPlayer);
            AssetFileDescriptor descriptor = null;
            try {
                // openFd reads the asset through a descriptor with an offset and length, which
                // setDataSource needs because the asset sits inside the APK.
                descriptor = am.openFd(trackName);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                if (useSystemStream) {
                    // Before switching to the system stream, its volume is raised to match the
                    // music stream's level so the clip is not quieter than media.
                    boostSystemVolume();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                } else {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O error the descriptor is closed quietly and the method carries on with
                // the unprepared player.
                IOUtils.closeQuietly(descriptor);
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaPlayer = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Ignores null or empty names; otherwise resolves and plays the named prompt on a new thread,
     * logging any escaping exception.
     */
    private void playAudioFileAsync(final String trackName) {
        if (TextUtils.isEmpty(trackName)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    playPrompt(trackName);
                } catch (Exception exp) {
                    MyLog.e(TAG, "playAudio");
                }
            }
        }).start();
    }

    /**
     * Maps fixed command names to audio files. The notice and processor names play files already
     * in the cache directory without copying them; the others copy an asset into the cache first,
     * with the file name taken from a string resource or, for unknown names, used as given.
     */
    private void playPrompt(String name) {
        if ("asr.audio.play.notice".equals(name)) {
            playCachedFile("notice.mp3");
            return;
        } else if ("asr.audio.play.processor".equals(name)) {
            playCachedFile("processor.mp3");
            return;
        } else if ("asr.audio.play.changing".equals(name)) {
            String trackName = getString(R.string.asr_voice_file_channel_switching);
            SystemIntents.copyAssetFile(this, trackName, cacheDirPath, true);
            playCachedFile(trackName);
            return;
        } else if ("asr.audio.play.unknown".equals(name)) {
            String trackName = getString(R.string.asr_voice_file_speak_again);
            SystemIntents.copyAssetFile(this, trackName, cacheDirPath, true);
            playCachedFile(trackName);
            return;
        } else if ("asr.audio.play.executing".equals(name)) {
            String trackName = getString(R.string.asr_voice_file_executing_now);
            SystemIntents.copyAssetFile(this, trackName, cacheDirPath, true);
            playCachedFile(trackName);
            return;
        } else {
            SystemIntents.copyAssetFile(this, name, cacheDirPath, true);
            playCachedFile(name);
            return;
        }
    }

    /**
     * Empty or null text is ignored, so it never reaches the engine or replaces pending text.
     */
    private void speakIfNotEmpty(String text) {
        if (!TextUtils.isEmpty(text)) {
            speak(text);
        }
    }

    /**
     * Plays a file by name from the app cache directory using asynchronous prepare; playback
     * begins in the prepared callback.
     */
    private synchronized void playCachedFile(String filePath) {
        try {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        applyVolume(mediaPlayer);
        // Builds the same path as cacheDirPath, which is where playPrompt copies assets; a missing
        // file makes setDataSource throw and only "player error" is logged.
        String trackPath = getCacheDir().getAbsolutePath() + File.separator;
        trackPath += filePath;
        mediaPlayer.reset();
        mediaPlayer.setDataSource(trackPath);
        if (useSystemStream) {
            boostSystemVolume();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        mediaPlayer.setLooping(false);
        // Preparation runs asynchronously here, so this method returns before the clip starts.
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                mediaPlayer.start();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // After a system-stream clip finishes, the music stream is muted; stopPlayback
                // lifts that mute only in debug mode.
                if (useSystemStream) {
                    try {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    } catch (Exception e) {
                        MyLog.e(TAG, "volume control error!");
                    }
                }

                try {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaPlayer = null;
            }
        });
        } catch (Exception e) {
            MyLog.d(TAG, "player error");
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Plays a raw resource by id on a new thread; exceptions are logged under a fixed message.
     */
    private void playRawAudioInBackground(final int resId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    playRawAudio(resId);
                } catch (Exception exp) {
                    MyLog.e(TAG, "playResRawAudio");
                }
            }
        }).start();
    }

    /**
     * Same flow as playAssetAudio, but the descriptor comes from a raw resource id instead of an
     * asset path.
     */
    private synchronized void playRawAudio(int rawId) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            applyVolume(mediaPlayer);
            // openRawResourceFd throws for an id that does not exist; the outer catch then
            // releases the new player.
            AssetFileDescriptor descriptor = getResources().openRawResourceFd(rawId);
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                if (useSystemStream) {
                    boostSystemVolume();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                } else {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
                IOUtils.closeQuietly(descriptor);
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaPlayer = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Starts URL playback on a new thread; the URL is passed unchanged to MediaPlayer.
     */
    private void playUrlAudioInBackground(final String trackUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    playUrlAudio(trackUrl);
                } catch (Exception exp) {
                    MyLog.e(TAG, "playUrlAudio");
                }
            }
        }).start();
    }

    /**
     * Streams from a URL with asynchronous prepare, so network buffering happens inside
     * MediaPlayer rather than blocking the caller; cleanup mirrors playCachedFile.
     */
    private synchronized void playUrlAudio(String trackUrl) {
        try {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        applyVolume(mediaPlayer);
        mediaPlayer.reset();
        mediaPlayer.setDataSource(trackUrl);
        if (useSystemStream) {
            boostSystemVolume();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        mediaPlayer.setLooping(false);
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                mediaPlayer.start();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (useSystemStream) {
                    try {
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    } catch (Exception e) {
                        MyLog.e(TAG, "volume control error!");
                    }
                }

                try {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaPlayer = null;
            }
        });
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        // The foreground notice is posted first, before audio setup and engine creation.
        startForegroundNotice();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedStreamVolume = 0;
        mediaPlayer = null;
        // Cache path with a trailing separator, passed to SystemIntents.copyAssetFile as the
        // destination for prompt files.
        cacheDirPath = getCacheDir().getAbsolutePath() + File.separator;
        initPlaceholder();
        try {
            initTts();
        } catch (Exception e) {
            e.printStackTrace();
            SystemUtils.toastShow(this, getString(R.string.tts_init_failed));
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            tts = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Each extra is checked independently, in order: text, URL, named prompt, cancel command,
     * asset and raw resource. One intent can therefore start several actions. Because the players
     * run on background threads, a cancel in the same intent may run before those threads build
     * their players.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Read before any playback is started, so the stream choice applies to every clip
                // this intent starts.
                useSystemStream = bundle.getBoolean("asr.audio.stream.system", false);
                String audioText = bundle.getString("asr.audio.text");
                if (!TextUtils.isEmpty(audioText)) {
                    MyLog.d(TAG, "get audio text:" + audioText);
                    speakIfNotEmpty(audioText);
                }

                String audioUrl = bundle.getString("asr.audio.url");
                if (!TextUtils.isEmpty(audioUrl)) {
                    MyLog.d(TAG, "get audio url: ai sylelin");
                    playUrlAudioInBackground(audioUrl);
                }

                String audioFile = bundle.getString("asr.audio.play");
                if (!TextUtils.isEmpty(audioFile)) {
                    MyLog.d(TAG, "get audio file:" + audioFile);
                    playAudioFileAsync(audioFile);
                }

                String audioCmd = bundle.getString("asr.audio");
                if (!TextUtils.isEmpty(audioCmd)) {
                    // Both cancel commands call the same stop, halting speech and any clip.
                    if (audioCmd.equals("asr.audio.cancel")) {
                        stopPlayback();
                    } else if (audioCmd.equals("asr.audio.cancel.synthesizer")) {
                        stopPlayback();
                    }
                }

                String audioAssets = bundle.getString("asr.audio.play.assets");
                if (!TextUtils.isEmpty(audioAssets)) {
                    MyLog.d(TAG, "get audio file:" + audioAssets);
                    playAssetsInBackground(audioAssets);
                }

                // getInt returns 0 when the key is absent, so only positive ids start playback.
                int audioRes = bundle.getInt("asr.audio.play.res");
                if (audioRes > 0) {
                    MyLog.d(TAG, "get audio file:" + audioRes);
                    playRawAudioInBackground(audioRes);
                }
            }
        }

        // Keeps the default Service restart behaviour; a restart with a null intent does nothing
        // here.
        return super.onStartCommand(intent, flags, startId);
    }

    private void logInfo(String info) {
        MyLog.i(TAG, info);
    }

    /**
     * Scales the player gain by the music stream's level. For example, at stream volume 6 of 15
     * with scale 1.0 the gain is 0.4; with a limit of 0.3 it is capped to 0.3.
     */
    private void applyVolume(MediaPlayer mp) {
        if (volumeLimit >= 1.0f) {
            return;
        }
        float streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        float volume = streamVolume / streamMaxVolume * volumeScale;
        if (volume > volumeLimit) {
            volume = volumeLimit;
        }
        MyLog.i("player", "vol " + volume + ", scale: " + volumeScale);
        mp.setVolume(volume, volume);
    }

    /**
     * Sets the system stream to the same fraction of its range as the music stream. For example,
     * music at 10 of 15 with a system maximum of 7 gives 10*7/15 = 4.67, which is cast down to 4;
     * results below 1 become 1, so the system stream is never set to silence.
     */
    private void boostSystemVolume() {
        if (audioManager == null) {
            return;
        }
        try {
            float musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            float maxSystemVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

            float streamVolume  = musicVolume * maxSystemVolume / maxMusicVolume;
            if (streamVolume < 1.0f) {
                streamVolume = 1.0f;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int)streamVolume, 0);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Speaks text with the engine, flushing any queued utterance. While the engine is still
     * starting, the text is stored and spoken later by onInit. While it is speaking, new text is
     * dropped rather than queued.
     */
    private void speak(final String text) {
        if (tts == null) {
            logInfo("[ERROR], \u521d\u59cb\u5316\u5931\u8d25");
            return;
        }
        if (!ttsReady) {
            pendingText = text;
            return;
        }
        if (tts.isSpeaking()) {
            return;
        }
        // Captured only while the value is 0, so later changes to the music volume do not update
        // it until onCreate resets it.
        if (savedStreamVolume == 0) {
            savedStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        if (AppConfig.debugMode) {
            // In debug mode the system stream is scaled from the saved music volume, using the
            // same proportion and the same floor of 1 as boostSystemVolume.
            float streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float maxSystemVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            float streamVolume  = savedStreamVolume * maxSystemVolume / streamMaxVolume;
            if (streamVolume < 1.0f) {
                streamVolume = 1.0f;
            }
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int)streamVolume, 0);
        }
        String country = Locale.getDefault().getCountry();
        MyLog.d(TAG, "locale, " + country);
        int ret = -1;
        // Language choice: with no country, the default locale is used as is; for HK, a Cantonese
        // locale is built; then Simplified Chinese if BaseUtils.isZh reports true; otherwise
        // English.
        if (TextUtils.isEmpty(country)) {
            ret = tts.setLanguage(Locale.getDefault());
        } else if (country.equals("HK")) {
            Locale locale = new Locale("yue", "HKG");
            ret = tts.setLanguage(locale);
        } else if (BaseUtils.isZh(this)) {
            MyLog.d(TAG, "set chinese");
            ret = tts.setLanguage(Locale.SIMPLIFIED_CHINESE);
        } else {
            MyLog.d(TAG, "set english");
            ret = tts.setLanguage(Locale.ENGLISH);
        }
        // If the engine lacks data for the chosen language or does not support it, it falls back
        // to English; other failure codes keep the first choice.
        if (ret == TextToSpeech.LANG_MISSING_DATA || ret == TextToSpeech.LANG_NOT_SUPPORTED) {
            MyLog.d(TAG, "set default english");
            ret = tts.setLanguage(Locale.ENGLISH);
        }

        // QUEUE_FLUSH drops anything still queued in the engine, and the null parameters argument
        // uses the engine defaults.
        int speakStatus = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        // This message is logged after every speak call whatever its result; a failed call is
        // reported by the error-code line that follows.
        logInfo("Synthesize success, ready to play");
        logErrorCode(speakStatus, "speak");
    }
}
