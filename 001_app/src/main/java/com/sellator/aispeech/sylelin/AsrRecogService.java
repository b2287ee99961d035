/*
 * Runs one voice-recognition session per start request. It shows an overlay animation, lowers or
 * mutes playback, captures 16 kHz 16-bit audio into a fixed buffer on a worker thread, and can
 * clean that audio with native noise suppression and gain control. A VAD ends capture once speech
 * stops. Control passes from onStartCommand through messageHandler to startRecognition, which
 * posts startRecordingTask to the worker; doRecord then uploads the buffer by HTTP POST, and
 * handleResult forwards the text to semantic processing or to the input client. The flags running,
 * recording and stopRequested coordinate the two threads, and a delayed MSG_RETRY_RECOGNITION
 * finally calls stopRecognition to restore volume and remove the overlay.
 */
package com.sellator.aispeech.sylelin;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;

import com.sellator.aispeech.aimic.AIMicInputStream;
import com.sellator.aispeech.aimic.localhost.AIMicInputStreamLH;
import com.sellator.aispeech.authorize.AuthorizeController;
import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.inputstream.DefaultMicInputStream;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.aispeechgl.R;
import com.sylelin.vad.Vad;
import com.sylelin.vad.VadConfig;
import com.sylelin.vad.VadListener;
import com.sylelin.webrtc.AutomaticGainControlUtils;
import com.sylelin.webrtc.NoiseSuppressorUtils;

import tts.HttpResponseReader;
import common.WakeupLevel;

import app.device.AppConfig;
import app.device.SemanticWordMap;
import app.device.SystemIntents;

import app.message.MessageQueue;
import app.message.QueuedMessage;

import recorder.AudioSaver;
import stats.AsrStatsHolder;
import app.authorize.AuthorizeManager;
import v4.OrientationHelper;

import session.SessionController;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A started service that nothing binds to; each session is driven by the extras of a start intent.
 */
public class AsrRecogService extends Service {
    private final String CLASS_NAME = AsrRecogService.class.getSimpleName();
    private static WindowManager windowManager = null;
    private static LinearLayout floatView = null;
    private static LinearLayout backgroundView = null;
    private static LayoutParams floatParams = null;
    private static LayoutParams backgroundParams = null;
    /**
     * Set by uiHandler message 2 when the overlay is hidden; while set, message 3 stops re-adding
     * the background view.
     */
    private static boolean floatViewHidden = false;
    /**
     * True from startRecognition until stopRecord or stopRecognition clears it; while it is set,
     * onStartCommand ignores new start requests.
     */
    private boolean running = false;
    private Context context = null;
    private int screenOrientation;
    private boolean topLayout = false;
    private boolean isRtl = false;
    private AsrAnimationView animationView = null;
    private AsrAnimationView backgroundAnimationView = null;
    /**
     * Reset in startRecognition and set when handleResult gets text, so a later empty result in
     * the same session does not also play the no-voice prompt.
     */
    private boolean resultReceived = false;
    /**
     * Refreshed from Settings.canDrawOverlays on API 23+ before each session. When false, the
     * overlay uses other window types plus a background view that is periodically re-added.
     */
    private boolean overlayPermitted;
    private InputStream micInputStream = null;
    private AudioManager audioManager = null;
    private String versionName;
    private String uuid;
    /**
     * Maps a stream id to its volume from before it was lowered to 1; an entry of 0 means nothing
     * is waiting to be restored. It is static, so it is shared across service instances.
     */
    private static HashMap savedVolumes = null;
    /**
     * Maps a stream id to the state captured in muteVolume: 1 means the stream was already silent
     * and is left alone, 0 means this service changed it. restoreVolume reads these entries and
     * then clears the map.
     */
    private static HashMap streamMuteStates = null;
    private String channelId = null;
    /**
     * These settings mean 160-sample frames at 16 kHz, which is 10 ms per frame; doRecord matches
     * them with 320-byte frames of 16-bit samples.
     */
    private final VadConfig.SampleRate sampleRate = VadConfig.SampleRate.SAMPLE_RATE_16K;
    private final VadConfig.FrameSize frameSize = VadConfig.FrameSize.FRAME_SIZE_160;
    private final VadConfig.Mode vadMode = VadConfig.Mode.VERY_AGGRESSIVE;
    private final int vadBeginTimeoutMs = 500;
    private final int vadEndTimeoutMs = 500;
    private Vad vad = null;
    private AutomaticGainControlUtils agc = null;
    private long agcHandle;
    private NoiseSuppressorUtils noiseSuppressor = null;
    private long nsxHandle;
    private boolean vadEnabled = false;
    private boolean agcNsEnabled = false;
    private boolean foregroundStarted = false;
    /**
     * Holds the raw PCM of one session: 512000 bytes of 16-bit mono at 16 kHz is 16 s, the same
     * length as the MSG_RECORD_TIMEOUT delay. Noise suppression and gain control rewrite it in
     * place before the upload.
     */
    private byte[] audioBuffer;
    /**
     * Number of bytes written into audioBuffer in the current session; openServer uploads exactly
     * this many.
     */
    private int audioBytesRecorded;
    /**
     * Snapshot of audioBytesRecorded taken by stopRecognition for saveRecordTask.
     */
    private int savedLength;
    /**
     * Volatile because stopRecord clears it on the message thread while the worker's capture loop
     * polls it.
     */
    private volatile boolean recording;
    private boolean animationEnabled = true;
    private boolean defaultMic = false;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private SessionController sessionController;
    private String osVersion;
    private String deviceModel;
    private boolean voiceInputMode;
    /**
     * The what codes handled by messageHandler; uiHandler uses its own codes 1 to 3.
     */
    private final int MSG_START = 100;
    private final int MSG_ANIMATION_UPDATE = 1001;
    private final int MSG_RETRY_RECOGNITION = 101;
    private final int MSG_NETWORK_CHECK = 102;
    private final int MSG_WAKEUP_TIMEOUT = 103;
    private final int MSG_RECORD_TIMEOUT = 203;
    private final int MSG_AUTHORIZE_FAILED = 104;
    private final int MSG_ADD_PROMPT = 105;
    private final int MSG_RESTART = 106;
    private final int MSG_RESET_VOLUME = 107;
    private final int MSG_STOP = 108;
    private final int MSG_BEGIN = 109;
    private final int MSG_NETWORK_ERROR = 110;
    private final int MSG_MIC_ERROR = 112;
    private final int MSG_WAKEUP_OPEN = 113;
    private final int MSG_SHOW_VIEW = 114;
    private final int MSG_CHECK_FOREGROUND = 115;
    /**
     * After a wake-up start, MSG_WAKEUP_TIMEOUT ends capture this many milliseconds later.
     */
    private final long wakeupTimeoutMs = 6000;
    private final long pauseDelayMs = 1000;
    private int wakeupLevel = 0;
    private long delayRecordingMs = 0;
    private String inputSource = "asr.voice.input.default";
    private String inputLanguage;
    private String cnServerUrl = "http://asr.speech.example";
    private String usServerUrl = "http://us.asr.speech.example";
    /**
     * playNoVoicePrompt picks one file from the array for the current language; each array holds
     * three files.
     */
    private final String[] promptsCn = new String[]{"vf_no_voice_detected_cn.mp3", "vf_speak_again_cn.mp3", "vf_speak_lower_cn.mp3"};
    private final String[] promptsEn = new String[]{"vf_no_voice_detected_en.mp3", "vf_speak_again_en.mp3", "vf_pls_speak_loudly_en.mp3"};
    private final String[] promptsVi = new String[]{"vf_no_voice_detected_vi.mp3", "vf_speak_again_vi.mp3", "vf_pls_speak_loudly_vi.mp3"};
    /**
     * A single reusable task: onStartCommand stores the locale and posts the task to
     * messageHandler, which then calls startRecognition. A second post before the first one runs
     * overwrites the stored locale. Exceptions are only printed, so the handler thread keeps
     * running.
     */
    private LanguageTask languageTask = new LanguageTask() {
        String language;

        @Override
        public void setLanguage(String lang) {
            language = lang;
        }

        @Override
        public void run() {
            try {
                startRecognition(language);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private interface LanguageTask extends Runnable {
        void setLanguage(String lang);
    }

    /**
     * Written by the VAD callbacks on the worker thread. speechDetected stays true after speech
     * ends, so recognizeVoice can reject a session in which no speech was heard.
     */
    long speechStartTime = 0;
    boolean speechStarted = false;
    boolean speechDetected = false;
    /**
     * Stops a second startRecordingTask from running doRecord while one is active; stopRecognition
     * also clears it.
     */
    private boolean recordingRunning = false;
    /**
     * Set by stopRecognition so that networkCheckTask skips the upload for a cancelled session;
     * startRecognition clears it again.
     */
    private boolean stopRequested = false;
    /**
     * Worker-thread entry for one capture. The recordingRunning guard refuses overlapping runs,
     * and the flag is cleared only after doRecord has returned.
     */
    private Runnable startRecordingTask = new Runnable() {
        @Override
        public void run() {
            if (recordingRunning) {
                MyLog.d(CLASS_NAME, "recording has been running, return");
                return;
            }
            recordingRunning = true;
            // Caps one capture at 16 s: MSG_RECORD_TIMEOUT calls stopRecord, which ends the
            // doRecord loop. The message is removed once doRecord returns.
            messageHandler.removeMessages(MSG_RECORD_TIMEOUT);
            messageHandler.sendEmptyMessageDelayed(MSG_RECORD_TIMEOUT, 16000);

            // On API 34+ with the default input, it tries up to five more times, 100 ms apart, to
            // enter the foreground before opening the microphone. Recording goes ahead whether or
            // not this succeeds; the log shows how many retries were used.
            if (!foregroundStarted && inputSource.endsWith("asr.voice.input.default") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                int cnt = 0;
                while (cnt < 5 && !startForegroundService()) {
                    ++cnt;
                    try {
                        Thread.sleep(100);
                    } catch (Exception ex) {
                        break;
                    }
                }
                MyLog.d(CLASS_NAME, "sfg try " + cnt);
            }

            // Blocks this worker thread for the whole capture, the upload and the handling of the
            // result.
            doRecord();

            messageHandler.removeMessages(MSG_RECORD_TIMEOUT);
            recordingRunning = false;
        }
    };
    /**
     * Returns true only on API 26+ when both the channel creation and startForeground succeed;
     * below API 26 it does nothing and returns false. The channel id is the package name and the
     * notification id is 10, so repeated calls reuse the same notification. On API 29+ the service
     * declares the microphone and connected-device foreground types.
     */
    private boolean startForegroundService() {
        boolean ret = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = context.getPackageName();
                NotificationChannel channel = new NotificationChannel(id, "VOICE SERVICE", NotificationManager.IMPORTANCE_HIGH);
                NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);

                Notification notification = new NotificationCompat.Builder(getApplicationContext(), id)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setPriority(-2)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(10, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
                } else {
                    startForeground(10, notification);
                }
                ret = true;
            }
        } catch (Exception ex) {
            MyLog.e(CLASS_NAME, ex.getMessage());
        }
        return ret;
    }
    /**
     * Runs on the worker thread from doRecord after capture. The upload is skipped if
     * stopRecognition has already run. In either case MSG_RETRY_RECOGNITION is rescheduled 2 s
     * later, or 4 s with longResultDelay, so the result stays on screen before stopRecognition
     * closes the session.
     */
    private Runnable networkCheckTask = new Runnable() {
        @Override
        public void run() {
            long reconnectDelay = 2000;
            try {
                if (!stopRequested) {
                    recognizeVoice();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            messageHandler.removeMessages(MSG_RETRY_RECOGNITION);
            if (AppConfig.longResultDelay) {
                reconnectDelay = 4000;
            }
            messageHandler.sendEmptyMessageDelayed(MSG_RETRY_RECOGNITION, reconnectDelay);
        }
    };
    private boolean saving = false;
    /**
     * Posted by stopRecognition 1 s after a stop when saveRecording is set. Recordings under 16000
     * bytes, which is 0.5 s at 32000 bytes per second, are dropped. The saving flag stops a second
     * post from overlapping, and savedLength is zeroed afterwards.
     */
    private Runnable saveRecordTask = new Runnable() {
        @Override
        public void run() {
            if (saving) {
                MyLog.d(CLASS_NAME, "save record task has been running, return");
                return;
            }
            saving = true;
            if (AppConfig.saveRecording) {
                if (savedLength < 16000) {
                    saving = false;
                    return;
                }
                AudioSaver saver = new AudioSaver();
                saver.setNameParts("ai_speech_", "_ns");
                saver.write(audioBuffer, 0, savedLength);
                saver.open();
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                saver.close();
            }
            savedLength = 0;
            saving = false;
        }
    };
    /**
     * Created in onCreate on the service's main thread. startRecognition and all session messages
     * run there, and the worker posts to it from doRecord and handleResult.
     */
    private static Handler messageHandler = null;
    /**
     * Period of the uiHandler overlay refresh; the background view's first refresh uses half of
     * it, 1750 ms.
     */
    private int animationIntervalMs = 3500;
    /**
     * Created on the thread that constructs the service. Message 1 re-adds the float view every
     * animationIntervalMs, and message 3 does the same for the background view unless
     * floatViewHidden is set. Message 2 stops both loops and removes the background view. Only the
     * path without overlay permission starts loops 1 and 3.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        if (windowManager != null && floatView != null) {
                            // A view that is already attached is removed first, because
                            // WindowManager.addView throws for a view that is already added;
                            // adding it again places it above other windows.
                            if (floatView.isAttachedToWindow()) {
                                windowManager.removeView(floatView);
                                windowManager.addView(floatView, floatParams);
                            } else {
                                windowManager.addView(floatView, floatParams);
                            }
                            floatView.bringToFront();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Reschedules itself, so the loop keeps running until message 2 removes it.
                    uiHandler.sendEmptyMessageDelayed(1, animationIntervalMs);
                    break;
                case 2:
                    uiHandler.removeMessages(1);
                    uiHandler.removeMessages(3);
                    floatViewHidden = true;
                    if (windowManager != null && backgroundView != null) {
                        try {
                            windowManager.removeView(backgroundView);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                case 3:
                    if (!floatViewHidden) {
                        try {
                            if (windowManager != null && backgroundView != null) {
                                if (backgroundView.isAttachedToWindow()) {
                                    windowManager.removeView(backgroundView);
                                    windowManager.addView(backgroundView, backgroundParams);
                                } else {
                                    windowManager.addView(backgroundView, backgroundParams);
                                }
                                backgroundView.invalidate();
                                floatView.bringToFront();
                            }
                        } catch (Exception ex) {
                        }
                        uiHandler.sendEmptyMessageDelayed(3, animationIntervalMs);
                    }
            }
        }
    };

    /**
     * Prepares everything a session needs before any start command arrives: identity fields sent
     * as HTTP headers, the 16 s audio buffer, native VAD and NS/AGC, the worker thread and
     * messageHandler. The foreground start is tried once here, and its result decides whether
     * startRecordingTask retries it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        micInputStream = null;
        recording = false;
        overlayPermitted = true;
        // uuid and channelId go into the headers of every upload; doRecord fills channelId later
        // if it is still empty.
        uuid = CustomerController.getInstance(this).getSoftUUID();
        channelId = CustomerController.getInstance(context).getCustomerId();
        foregroundStarted = startForegroundService();

        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        deviceModel = BaseUtils.getDeviceModel();
        osVersion = BaseUtils.getOSVersionRelease();
        savedVolumes = new HashMap();
        streamMuteStates = new HashMap();
        audioBuffer = new byte[512000];
        initVad();
        initAgcNs();
        // All capture and upload work runs on this thread through workerHandler, which keeps the
        // blocking microphone reads off the main thread.
        workerThread = new HandlerThread("batch_test_thread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        sessionController = SessionController.create(this);

        audioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE);

        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String text_;
                String text1;
                switch (msg.what) {
                    // Shows the overlay and the speak prompt; in voice input mode it instead sends
                    // the prompt text and a ready status to the client. Without VAD the wave
                    // animation starts 500 ms later; with VAD it starts when onSpeech fires.
                    case MSG_START:
                        if (!voiceInputMode) {
                            try {
                                showAsrRecogFloatView();
                                if (animationView != null) {
                                    animationView.startSpeakPrompt();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                animationView = null;
                            }
                        }  else {
                            animationView = null;
                            SystemUtils.sendActionToClient(context, "asr.input.text", getString(R.string.please_speak));
                            SystemUtils.sendActionToClient(context, "asr.Status", "asr.ready");
                        }
                        if (!vadEnabled) {
                            messageHandler.removeMessages(MSG_ANIMATION_UPDATE);
                            messageHandler.sendEmptyMessageDelayed(MSG_ANIMATION_UPDATE, 500);
                        }
                        break;
                    case MSG_ANIMATION_UPDATE:
                        messageHandler.removeMessages(MSG_ANIMATION_UPDATE);
                        if (animationView != null) {
                            animationView.startWaveAnimation();
                        }
                        break;
                    // Sent after capture ends and before the upload, to switch the animation to
                    // its recognizing state.
                    case MSG_BEGIN:
                        SystemUtils.sendActionToMonitorService(context, "asr.Status", "asr.begin");
                        if (animationView != null) {
                            animationView.startRecognizing();
                        }
                        break;
                    // obj is the text handleResult has already passed through the word map; it is
                    // mapped again here before display, so the view is only touched on this
                    // thread.
                    case MSG_NETWORK_CHECK:
                        if (animationView != null) {
                            animationView.startSpeakPrompt();
                            String text = msg.obj.toString();
                            String mapped = SemanticWordMap.getInstance(context).replaceWithMapping(text);
                            animationView.showResult(mapped, true);
                        }
                        break;
                    // Ends the session: stopRecognition(false) removes the overlay and restores
                    // volume, and forced queued messages for this class are removed. When overlay
                    // permission is missing and the target SDK is 26 or higher, a permission
                    // request follows 1 s later.
                    case  MSG_RETRY_RECOGNITION:
                        stopRecognition(false);
                        audioBytesRecorded = 0;
                        sendOpenMessage();
                        if (!overlayPermitted && BaseUtils.getTargetSdkVersion(context) >= 26) {
                            messageHandler.removeMessages(MSG_CHECK_FOREGROUND);
                            messageHandler.sendEmptyMessageDelayed(MSG_CHECK_FOREGROUND, 1000);
                        }
                        break;
                    // The stop request, the wake-up timeout and the 16 s record timeout all only
                    // clear the recording flags, so doRecord leaves its loop and still uploads
                    // what it captured.
                    case MSG_STOP:
                        stopRecord();
                        break;
                    case MSG_WAKEUP_TIMEOUT:
                        stopRecord();
                        break;
                    case MSG_RECORD_TIMEOUT:
                        stopRecord();
                        break;
                    // Picks the authorization-failed texts, or the initializing texts when the
                    // status is anything other than 3. One text is spoken by the synthesizer
                    // service and the other is queued as a forced overlay message.
                    case MSG_AUTHORIZE_FAILED:
                        text_ = LanguageController.getInstance(context).getResString(R.string.asr_voice_file_authorize_failed);
                        text1 = LanguageController.getInstance(context).getResString(R.string.warning_text_authorize_failed);
                        restoreVolume();
                        if (AuthorizeController.getInstance(context).getAuthorizeStatus() != 3) {
                            text_ = context.getString(R.string.asr_voice_file_authorize_initializing);
                            text1 = context.getString(R.string.warning_text_authorize_initializing);
                        }
                        SystemUtils.sendAudioFileToSynthesizerService(context, text_);
                        showWarningMessage(text1);
                        break;
                    // Also cancels a pending authorization message, so only the network warning is
                    // played.
                    case MSG_NETWORK_ERROR:
                        messageHandler.removeMessages(MSG_AUTHORIZE_FAILED);
                        messageHandler.removeMessages(MSG_NETWORK_ERROR);
                        text_ = context.getString(R.string.asr_voice_file_network_error);
                        restoreVolume();
                        SystemUtils.sendAudioFileToSynthesizerService(context, text_);
                        text1 = LanguageController.getInstance(context).getResString(R.string.warning_text_network_error);
                        showWarningMessage(text1);
                        break;
                    // Aborts the session, announces the microphone error and, on API 23+, sends an
                    // intent asking for the record-audio permission.
                    case MSG_MIC_ERROR:
                        messageHandler.removeMessages(MSG_MIC_ERROR);
                        stopRecognition(false);
                        text_ = context.getString(R.string.asr_voice_file_microphone_error);
                        restoreVolume();
                        SystemUtils.sendAudioFileToSynthesizerService(context, text_);
                        text1 = LanguageController.getInstance(context).getResString(R.string.warning_text_microphone_error);
                        showWarningMessage(text1);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            SystemIntents.sendVoiceStartIntent(context, context.getClass().getName(), Manifest.permission.RECORD_AUDIO);
                        }
                        break;
                    case MSG_ADD_PROMPT:
                        showNextMessage();
                        break;
                    case MSG_RESTART:
                        stopRecognition(true);
                        SystemUtils.sendActionToMonitorService(context, "asr.action", "asr.action.service.restart");
                        break;
                    case MSG_RESET_VOLUME:
                        messageHandler.removeMessages(MSG_RESET_VOLUME);
                        restoreVolume();
                        break;
                    // Sent 200 ms after the capture of a wake-up session ends.
                    case MSG_WAKEUP_OPEN:
                        SystemUtils.sendWakeupAction(context, "asr.wakeup.open");
                        break;
                    // Lowers playback volume for the session; on the non-wake-up path
                    // startRecognition delays this by delayRecordingMs.
                    case MSG_SHOW_VIEW:
                        muteVolume();
                        break;
                    case MSG_CHECK_FOREGROUND:
                        requestOverlayPermission();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Releases native NS/AGC, drops all pending messages, stops the worker looper and detaches
     * both overlay views. Each removeView is guarded because the view may not be attached.
     * recording is cleared first so that a running capture loop exits.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d(CLASS_NAME, "onDestroy");
        recording = false;
        destroyAgcNs();
        uiHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        workerThread.quit();
        if (windowManager != null) {
            try {
                windowManager.removeView(floatView);
            } catch (Exception ex) {
            }
            try {
                windowManager.removeView(backgroundView);
            } catch (Exception ex) {
            }
        }
        floatView = null;
        backgroundView = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One intent may carry several independent keys, and all of them are handled in a single call:
     * asr.action for start, stop, cancel and destroy, msg.action for the prompt queue, asr.Result
     * for text recognized elsewhere, and asr.error for a no-voice report.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLog.d(CLASS_NAME, "onStartCommand===========");
        String action, text;
        if (intent != null) {
            Bundle parameters = intent.getExtras();
            if (parameters != null) {
                action = parameters.getString("asr.action");
                if (!TextUtils.isEmpty(action)) {
                    MyLog.d(CLASS_NAME, "receive action msg:" + action);
                    if (action.equals("asr.start") || action.equals("asr.input.start")) {
                        // These resets run on every start request, even when a session is already
                        // running and the rest of the request is ignored.
                        sessionController.start();
                        wakeupLevel = 0;
                        delayRecordingMs = 0L;
                        voiceInputMode = false;
                        if (!running) {
                            inputSource = parameters.getString("asr.voice.input.source", "asr.voice.input.default");
                            String languageLocale = parameters.getString("asr.lang.locale", "");
                            wakeupLevel = parameters.getInt("asr.wakeup", 0);
                            MyLog.d(CLASS_NAME, "Language:" + languageLocale + ", input:" + inputSource + ",WakeUp:" + wakeupLevel);
                            // Wake-up starts wait before recording, using the intent's
                            // asr.deylay.recording value or 500 ms by default.
                            if (wakeupLevel > 0) {
                                if (parameters.containsKey("asr.deylay.recording")) {
                                    delayRecordingMs = parameters.getLong("asr.deylay.recording");
                                    MyLog.d(CLASS_NAME, "delay recording," + delayRecordingMs);
                                } else {
                                    delayRecordingMs = 500L;
                                    MyLog.d(CLASS_NAME, "delay recording, default 500ms");
                                }
                            }
                            if (action.equals("asr.input.start")) {
                                MyLog.d(CLASS_NAME, "voice input mode");
                                voiceInputMode = true;
                            }
                            animationEnabled = parameters.getBoolean("asr.animation", true);
                            // The aimic.none source opens the overlay without capturing audio and
                            // waits for a result intent.
                            if (inputSource.equals("asr.voice.input.aimic.none")) {
                                startWithoutRecording();
                            } else {
                                // startRecognition runs later on messageHandler's thread through
                                // languageTask.
                                languageTask.setLanguage(languageLocale);
                                messageHandler.post(languageTask);
                            }
                        }
                    } else if (action.equals("asr.stop")) {
                        // The stop is delayed 100 ms and repeated requests are merged into one. It
                        // ends capture but keeps the upload, unlike asr.cancel.
                        messageHandler.removeMessages(MSG_STOP);
                        messageHandler.sendEmptyMessageDelayed(MSG_STOP, 100);
                    } else if (action.equals("asr.cancel")) {
                        // Cancel sets stopRequested, so the audio captured so far is not uploaded.
                        stopRecognition(false);
                    } else if (action.equals("asr.action.service.destroy")) {
                        stopRecognition(true);
                    }
                }

                String msgAction = parameters.getString("msg.action");
                if (!TextUtils.isEmpty(msgAction)) {
                    if (msgAction.equals("msg.action.clear")) {
                        MessageQueue.getInstance(context).clearAll();
                    } else if (msgAction.equals("msg.action.add")) {
                        String values = parameters.getString("msg.action.value");
                        if (!TextUtils.isEmpty(values)) {
                            String className = getClass().getName();
                            QueuedMessage node = new QueuedMessage();
                            node.name = className;
                            node.value = values;
                            // The queue is shown 500 ms later only when pushMessage reports
                            // success, and repeated adds are merged into one display.
                            if (MessageQueue.getInstance(context).pushMessage(node)) {
                                messageHandler.removeMessages(MSG_ADD_PROMPT);
                                messageHandler.sendEmptyMessageDelayed(MSG_ADD_PROMPT, 500);
                            }
                        }
                    }
                }

                text = parameters.getString("asr.Result");
                if (!TextUtils.isEmpty(text)) {
                    deliverResult(text, parameters.getBoolean("asr.input.mode", false));
                }

                String asrError = parameters.getString("asr.error");
                if (!TextUtils.isEmpty(asrError) && asrError.equals("asr.error.no.voice")) {
                    restoreVolume();
                    playNoVoicePrompt();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Drops queued forced messages that belong to this class, such as the warnings pushed by
     * showWarningMessage.
     */
    private void sendOpenMessage() {
        MessageQueue.getInstance(context).removeForcedMessages(this.getClass().getName());
    }

    /**
     * Puts back anything still saved from an earlier session first, so the level saved next is the
     * user's level and not the lowered value of 1. The music stream is always handled; the system
     * stream only when controlSystemVolume is set.
     */
    private void muteVolume() {
        restoreVolume();
        muteVolume(AudioManager.STREAM_MUSIC);
        if (AppConfig.controlSystemVolume) {
            muteVolume(AudioManager.STREAM_SYSTEM);
        }
    }

    /**
     * Records whether the stream was already silent (state 1) or audible (state 0) and changes
     * only audible streams. With muteRecording it mutes the stream and returns. Otherwise, with
     * lowerVolumeOnAsr, it drops the volume to 1, saving the current level only if no nonzero
     * level is saved. Example: music at 8 is saved as 8 and set to 1. Errors are only logged.
     */
    private void muteVolume(int stream) {
        try {
            int state;
            // On API 23+ a muted stream counts as silent even with a nonzero volume; older
            // versions only check for volume 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? audioManager.isStreamMute(stream) || audioManager.getStreamVolume(stream) == 0
                    : audioManager.getStreamVolume(stream) == 0) {
                state = 1;
            } else {
                state = 0;
            }
            streamMuteStates.put(stream, state);
            if (state != 1) {
                if (AppConfig.muteRecording) {
                    if (state != 1) {
                        audioManager.setStreamMute(stream, true);
                    }
                    MyLog.d(CLASS_NAME, "is mute mode: " + state);
                    return;
                }
                if (AppConfig.lowerVolumeOnAsr) {
                    int volume = 0;
                    if (savedVolumes != null && savedVolumes.containsKey(stream)) {
                        Integer saved = (Integer) savedVolumes.get(stream);
                        if (saved != null) {
                            volume = saved;
                        }
                    }
                    if (volume == 0) {
                        savedVolumes.put(stream, audioManager.getStreamVolume(stream));
                    }
                    audioManager.setStreamVolume(stream, 1, 0);
                }
            }
        } catch (Exception ex) {
            MyLog.e(CLASS_NAME, "volume control error!");
        }
    }

    /**
     * Clears the recorded states afterwards, so a second call without a new muteVolume changes
     * nothing.
     */
    private void restoreVolume() {
        if (AppConfig.controlSystemVolume) {
            restoreVolume(AudioManager.STREAM_SYSTEM);
        }
        restoreVolume(AudioManager.STREAM_MUSIC);
        streamMuteStates.clear();
    }

    /**
     * Acts only on streams that muteVolume recorded; a state of -1 is resolved from the live
     * stream. For an audible stream it unmutes, or restores the saved level and sets the saved
     * entry to 0 so it is not applied twice. Example: a saved 8 is restored and the entry becomes
     * 0.
     */
    private void restoreVolume(int stream) {
        if (streamMuteStates.containsKey(stream)) {
            int state = (Integer) streamMuteStates.get(stream);
            MyLog.d(CLASS_NAME, "restore volume, mute state:" + stream + ", " + state);
            if (state == -1) {
                boolean isMute;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    isMute = audioManager.isStreamMute(stream) || audioManager.getStreamVolume(stream) == 0;
                } else {
                    isMute = audioManager.getStreamVolume(stream) == 0;
                }
                state = isMute ? 1 : 0;
            }

            if (state != 1) {
                try {
                    if (AppConfig.muteRecording) {
                        audioManager.setStreamMute(stream, false);
                    } else if (AppConfig.lowerVolumeOnAsr) {
                        int volume = 0;
                        if (savedVolumes != null && savedVolumes.containsKey(stream)) {
                            Integer saved = (Integer) savedVolumes.get(stream);
                            if (saved != null) {
                                volume = saved;
                            }
                        }
                        if (volume != 0) {
                            audioManager.setStreamVolume(stream, volume, 0);
                            if (savedVolumes != null) {
                                savedVolumes.put(stream, 0);
                            }
                        }
                    }
                } catch (Exception ex) {
                    MyLog.e(CLASS_NAME, "volume control error!");
                }
            }
        }
    }

    private void requestOverlayPermission() {
        SystemIntents.sendVoiceStartIntent(this, context.getClass().getName(), Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    /**
     * Hides any current overlay first, then either re-adds the cached view or builds a new one.
     * The cached view is dropped when the orientation, top layout or RTL setting has changed since
     * it was built, which forces a fresh inflate with the matching layout. Returns with no overlay
     * when animations are disabled or when target SDK 26+ lacks overlay permission.
     */
    private void showAsrRecogFloatView() {
        MyLog.d(CLASS_NAME, "createAsrRecogFloatView####");
        String text;
        try {
            if (animationView != null) {
                animationView.startIdle();
            }
            if (windowManager != null) {
                uiHandler.sendEmptyMessage(2);
                windowManager.removeView(floatView);
            }
        } catch (Exception ex) {
        }

        if (!animationEnabled) {
            animationView = null;
            return;
        }

        int orientation = OrientationHelper.getInstance(context).getOrientation();
        if (orientation != screenOrientation) {
            screenOrientation = orientation;
            animationView = null;
        }
        boolean topMode = AppConfig.asrAnimationTop;
        // XOR of two booleans is true only when they differ.
        if (topLayout ^ topMode) {
            topLayout = topMode;
            animationView = null;
        }
        boolean rtl = ScreenUtils.isRTL;
        if (isRtl ^ rtl) {
            isRtl = rtl;
            animationView = null;
        }
        try {
            if (animationView != null && windowManager != null && floatView != null) {
                windowManager.addView(floatView, floatParams);
                floatView.bringToFront();
                text = LanguageController.getInstance(context).getResString(R.string.asr_text_speak_start_prompt1);
                animationView.setAsrResult(text);
                animationView.startPrompt();
                floatViewHidden = false;
                MyLog.d(CLASS_NAME, "acttach view to windows==========");
                // Without overlay permission the periodic re-add loops are restarted, the
                // background one first at half the interval.
                if (!overlayPermitted) {
                    uiHandler.sendEmptyMessageDelayed(3, animationIntervalMs / 2);
                    uiHandler.sendEmptyMessageDelayed(1, animationIntervalMs);
                }
                return;
            }
        } catch (Exception ex) {
        }
        LayoutParams params = new LayoutParams();
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        ScreenUtils.setCustomDensity(this);
        // For target SDK 26+ the code requires permission and uses TYPE_APPLICATION_OVERLAY; older
        // targets use TYPE_PHONE with permission and TYPE_TOAST without.
        if (BaseUtils.getTargetSdkVersion(context) >= Build.VERSION_CODES.O) {
            if (overlayPermitted) {
                params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                MyLog.e(CLASS_NAME, "overlay error!");
                return;
            }
        } else {
            if (overlayPermitted) {
                params.type = LayoutParams.TYPE_PHONE;
            } else {
                params.type = LayoutParams.TYPE_TOAST;
            }
        }
        params.format = PixelFormat.RGBA_8888;
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // The half-strength dimmed backdrop is only used with overlay permission.
        if (overlayPermitted) {
            params.dimAmount = 0.5F;
            params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_DIM_BEHIND;
        } else {
            params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        if (topLayout){
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        }else{
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }

        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        MyLog.d(CLASS_NAME, "got screen orientation:" + screenOrientation);
        if (topLayout) {
            animationView = (AsrAnimationView) LayoutInflater.from(this).inflate(R.layout.asr_animation_view_layout_top, null);
        } else {
            animationView = (AsrAnimationView) LayoutInflater.from(this).inflate(R.layout.asr_animation_view_layout, null);
        }
        animationView.setFromClassName(getClass().getName());
        floatView = animationView;
        floatView.setFocusable(true);
        // Tapping the overlay cancels the session: it hides the views, sends asr.cancel to other
        // components and stops without uploading.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    windowManager.removeView(floatView);
                } catch (Exception ex) {
                }
                uiHandler.sendEmptyMessage(2);
                SystemUtils.sendAsrAction(context, "asr.cancel");
                stopRecognition(false);
            }
        });
        // Back is consumed on both down and up events, but only the down event stops recognition.
        floatView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ret = true;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        stopRecognition(false);
                    }
                }
                return ret;
            }
        });
        // If adding fails, the same view is retried once as TYPE_TOAST; a second failure
        // propagates to the caller.
        try {
            windowManager.addView(floatView, params);
        } catch (Exception ex) {
            MyLog.e(CLASS_NAME, "create type_system_alert error!!");
            params.type = LayoutParams.TYPE_TOAST;
            try {
                windowManager.removeView(floatView);
            } catch (Exception e) {
            }
            windowManager.addView(floatView, params);
        }

        // A copy is kept so that uiHandler message 1 and later reuse of the cached view can re-add
        // it with the same parameters.
        floatParams = new LayoutParams();
        floatParams.copyFrom(params);
        // Without overlay permission, a second view in background mode is inflated with the same
        // layout and parameters and linked to the main view. uiHandler then refreshes it first at
        // 1750 ms and the main view at 3500 ms.
        if (!overlayPermitted) {
            MyLog.d(CLASS_NAME, "overlay permission false.");
            if (topLayout) {
                backgroundAnimationView = (AsrAnimationView) LayoutInflater.from(this).inflate(R.layout.asr_animation_view_layout_top, null);
            } else {
                backgroundAnimationView = (AsrAnimationView) LayoutInflater.from(this).inflate(R.layout.asr_animation_view_layout, null);
            }
            backgroundView = backgroundAnimationView;
            backgroundParams = new LayoutParams();
            backgroundParams.copyFrom(params);
            backgroundAnimationView.setBackGroundViewMode(true);
            animationView.setBackGroundView(backgroundAnimationView);
            uiHandler.sendEmptyMessageDelayed(3, animationIntervalMs / 2);
            uiHandler.sendEmptyMessageDelayed(1, animationIntervalMs);
        }

        animationView.initViews(context);
        text = LanguageController.getInstance(context).getResString(R.string.asr_text_speak_start_prompt1);
        animationView.setAsrResult(text);
        animationView.startPrompt();
        floatView.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED), android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        floatViewHidden = false;
    }

    /**
     * Handles text recognized outside this service and passed in the asr.Result extra. Each of
     * ',', the fullwidth comma, the ideographic full stop and '.' that occurs is handed to
     * WordsUtils.deleteSpecialWord, and then the word map is applied. In normal mode the text is
     * shown and sent to semantic processing, subject to authorization; in input mode it goes to
     * the monitor and the client. The session closes 2 s later through MSG_RETRY_RECOGNITION.
     */
    private void deliverResult(String result, boolean inputMode) {
        restoreVolume();
        if (!TextUtils.isEmpty(result)) {
            if (result.contains(",")) {
                result = WordsUtils.deleteSpecialWord(result, ",");
            }
            if (result.contains("，")) {
                result = WordsUtils.deleteSpecialWord(result, "，");
            }
            if (result.contains("。")) {
                result = WordsUtils.deleteSpecialWord(result, "。");
            }
            if (result.contains(".")) {
                result = WordsUtils.deleteSpecialWord(result, ".");
            }
        }

        String mapped = SemanticWordMap.getInstance(context).replaceWithMapping(result);
        if (!inputMode) {
            if (animationView != null) {
                animationView.showResult(mapped, true);
            }
            if (SystemUtils.needAuthorize(context)) {
                if (!AuthorizeController.getInstance(context).checkAuthorize()) {
                    messageHandler.sendEmptyMessageDelayed(MSG_AUTHORIZE_FAILED, 300);
                } else {
                    SystemUtils.sendTextToSemantic(context, mapped);
                }
            } else {
                SystemUtils.sendTextToSemantic(context, mapped);
            }
        } else {
            SystemUtils.sendActionToMonitorService(this, "asr.input.text", mapped);
            SystemUtils.sendActionToClient(this, "asr.input.text", mapped);
        }

        messageHandler.removeMessages(MSG_RETRY_RECOGNITION);
        messageHandler.sendEmptyMessageDelayed(MSG_RETRY_RECOGNITION, 2000);
    }

    /**
     * Chinese TTS takes priority, then Vietnamese, otherwise English. The array index comes from
     * BaseUtils.getRamValue given the array length, and each call is also counted in
     * AsrStatsHolder.
     */
    private void playNoVoicePrompt() {
        String file;
        if (LanguageController.getInstance(context).checkTtsIsChinese()) {
            int index = BaseUtils.getRamValue(promptsCn.length);
            file = promptsCn[index];
        } else if (BaseUtils.isVietnamese(context)) {
            int index = BaseUtils.getRamValue(promptsVi.length);
            file = promptsVi[index];
        } else {
            int index = BaseUtils.getRamValue(promptsEn.length);
            file = promptsEn[index];
        }
        SystemUtils.sendAudioFileToSynthesizerService(context, file);
        AsrStatsHolder.getInstance().countNoVoice();
    }

    /**
     * Frees the native handles and clears the engines even if freeing throws, leaving agcNsEnabled
     * false so that doRecord skips processing.
     */
    private void destroyAgcNs() {
        try {
            if (agc != null) {
                agc.agcFree(agcHandle);
                agc = null;
            }
            if (noiseSuppressor != null) {
                noiseSuppressor.nsxFree(nsxHandle);
                noiseSuppressor = null;
            }
        } catch (Throwable t) {
        }
        agc = null;
        noiseSuppressor = null;
        agcNsEnabled = false;
    }

    /**
     * Each engine is created and enabled independently, and agcNsEnabled becomes true if either
     * one reports available. Any exception or linkage error, such as a missing native library,
     * disables both.
     */
    private void initAgcNs() {
        MyLog.d(CLASS_NAME, "init agc ns");
        if (!AppConfig.enableAsrAgcNs) {
            MyLog.d(CLASS_NAME, "default, ignore agc ns.");
            return;
        }
        try {
            agcNsEnabled = false;
            agc = new AutomaticGainControlUtils();
            if (agc.isAvailable()) {
                agcNsEnabled = true;
                agcHandle = agc.agcCreate();
                agc.agcInit(agcHandle, 0, 255, 3, 16000);
                agc.agcSetConfig(agcHandle, (short) 3, (short) 12, true);
            }
            noiseSuppressor = new NoiseSuppressorUtils();
            if (noiseSuppressor.isAvailable()) {
                agcNsEnabled = true;
                nsxHandle = noiseSuppressor.nsxCreate();
                noiseSuppressor.nsxInit(nsxHandle, 16000);
                noiseSuppressor.nsxSetPolicy(nsxHandle, 2);
            }
        } catch (UnsatisfiedLinkError | Exception ex) {
            agc = null;
            noiseSuppressor = null;
            agcNsEnabled = false;
        } catch (Throwable t) {
            agc = null;
            noiseSuppressor = null;
            agcNsEnabled = false;
        }
    }

    /**
     * VAD is off when AppConfig disables it or the stored disableVad preference is set; otherwise
     * it is on only if the native detector reports ready. A load failure leaves vad null and
     * vadEnabled false, and doRecord then records until a stop, a timeout, empty reads or a full
     * buffer.
     */
    private void initVad() {
        MyLog.d(CLASS_NAME, "init vad");
        if (AppConfig.disableAsrVad) {
            MyLog.d(CLASS_NAME, "vad disable.");
            return;
        }
        if (new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).load(context, "disableVad", false)) {
            vad = null;
            vadEnabled = false;
            return;
        }
        try {
            vad = new Vad(VadConfig.newBuilder()
                    .setSampleRate(sampleRate)
                    .setFrameSize(frameSize)
                    .setMode(vadMode)
                    .setBeginTimeout(vadBeginTimeoutMs)
                    .setEndTimeout(vadEndTimeoutMs)
                    .build());
            if (vad.isReady()) {
                vadEnabled = true;
            }
        } catch (UnsatisfiedLinkError | Exception ex) {
            vad = null;
            vadEnabled = false;
        } catch (Throwable t) {
            vad = null;
            vadEnabled = false;
        }
    }

    /**
     * Queues the text as a forced message for this class, reopens the overlay through MSG_START,
     * and schedules the session close 4 s later, replacing any earlier close.
     */
    private void showWarningMessage(String text) {
        String className = getClass().getName();
        QueuedMessage node = new QueuedMessage();
        node.name = className;
        node.value = text;
        node.forcePlay = true;
        MessageQueue.getInstance(context).pushMessage(node);
        messageHandler.removeMessages(MSG_START);
        messageHandler.sendEmptyMessage(MSG_START);
        messageHandler.removeMessages(MSG_RETRY_RECOGNITION);
        messageHandler.sendEmptyMessageDelayed(MSG_RETRY_RECOGNITION, 4000);
    }

    /**
     * Does nothing unless the queue holds a message for this class; otherwise it shows the overlay
     * and closes after 4 s, like showWarningMessage.
     */
    private void showNextMessage() {
        QueuedMessage node = MessageQueue.getInstance(context).peekMessage(getClass().getName(), 1);
        if (node == null) {
            return;
        }
        messageHandler.removeMessages(MSG_START);
        messageHandler.sendEmptyMessage(MSG_START);
        messageHandler.removeMessages(MSG_RETRY_RECOGNITION);
        messageHandler.sendEmptyMessageDelayed(MSG_RETRY_RECOGNITION, 4000);
    }

    /**
     * Used for the aimic.none source: it shows the overlay and lowers the volume like a normal
     * session but never starts the worker, and running stays false. If no asr.Result arrives,
     * MSG_RETRY_RECOGNITION closes the session after 12 s; a result reschedules the close to 2 s.
     */
    private void startWithoutRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                overlayPermitted = Settings.canDrawOverlays(this);
            } catch (Exception ex) {
            }
        }
        messageHandler.removeMessages(MSG_RETRY_RECOGNITION);
        if (wakeupLevel > 0) {
            messageHandler.removeMessages(MSG_WAKEUP_TIMEOUT);
            messageHandler.sendEmptyMessageDelayed(MSG_WAKEUP_TIMEOUT, wakeupTimeoutMs);
        }

        messageHandler.sendEmptyMessage(MSG_SHOW_VIEW);
        messageHandler.removeMessages(MSG_START);
        messageHandler.sendEmptyMessage(MSG_START);
        messageHandler.removeMessages(MSG_ANIMATION_UPDATE);
        messageHandler.sendEmptyMessageDelayed(MSG_ANIMATION_UPDATE, 500);
        messageHandler.removeMessages(MSG_RETRY_RECOGNITION);
        messageHandler.sendEmptyMessageDelayed(MSG_RETRY_RECOGNITION, 12000);
    }

    /**
     * Runs on messageHandler's thread. Network and authorization are checked first; on failure a
     * warning message is sent after 300 ms and running stays false, so a new start is still
     * accepted.
     */
    private void startRecognition(String language) {
        recording = false;
        resultReceived = false;
        if (!BaseUtils.isNetworkAvailable(context)) {
            messageHandler.sendEmptyMessageDelayed(MSG_NETWORK_ERROR, 300);
            return;
        }
        if (SystemUtils.needAuthorize(context) && !AuthorizeController.getInstance(context).checkAuthorize()) {
            messageHandler.sendEmptyMessageDelayed(MSG_AUTHORIZE_FAILED, 300);
            return;
        }
        inputLanguage = language;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                overlayPermitted = Settings.canDrawOverlays(this);
            } catch (Exception e) {
            }
        }

        // From here on, new start intents are ignored until the session stops.
        running = true;
        messageHandler.removeMessages(MSG_RETRY_RECOGNITION);
        if (wakeupLevel > 0) {
            messageHandler.removeMessages(MSG_WAKEUP_TIMEOUT);
            messageHandler.sendEmptyMessageDelayed(MSG_WAKEUP_TIMEOUT, wakeupTimeoutMs);
        }

        try {
            if (animationView != null) {
                animationView.startIdle();
            }

            if (windowManager != null) {
                uiHandler.sendEmptyMessage(2);
                windowManager.removeView(floatView);
            }
        } catch (Exception ex) {
        }

        // MSG_START shows the overlay and MSG_SHOW_VIEW lowers the volume. A pending capture from
        // an earlier start is cancelled before the new one is queued.
        messageHandler.removeMessages(MSG_START);
        messageHandler.sendEmptyMessage(MSG_START);
        messageHandler.removeMessages(MSG_SHOW_VIEW);
        workerHandler.removeCallbacks(startRecordingTask);
        stopRequested = false;

        // Non-wake-up starts delay both the volume change and the capture by delayRecordingMs.
        // Wake-up starts show and begin at once; on API 34+ with the default input they first
        // enter the foreground, and if that fails the capture is retried after 200 ms.
        if (wakeupLevel == WakeupLevel.NONE) {
            messageHandler.sendEmptyMessageDelayed(MSG_SHOW_VIEW, delayRecordingMs);
            workerHandler.postDelayed(startRecordingTask, delayRecordingMs);
        } else {
            messageHandler.sendEmptyMessage(MSG_SHOW_VIEW);
            if (inputSource.endsWith("asr.voice.input.default") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                foregroundStarted = startForegroundService();
                if (foregroundStarted) {
                    workerHandler.post(startRecordingTask);
                } else {
                    MyLog.d(CLASS_NAME, "require sfg permission!");
                    workerHandler.postDelayed(startRecordingTask, 200);
                }
            } else {
                workerHandler.post(startRecordingTask);
            }
        }
    }

    /**
     * Full teardown used for cancel, destroy, microphone errors and the session close. Setting
     * stopRequested makes networkCheckTask skip the upload if capture is still finishing, and
     * clearing recordingRunning lets the next startRecordingTask proceed. The captured length is
     * snapshotted for saveRecordTask, which runs 1 s later. Volume is restored, the overlay is
     * removed and asr.exit is sent to the monitor, and also to the client in voice input mode.
     */
    private void stopRecognition(boolean needDestroy) {
        MyLog.d(CLASS_NAME, "stop, needDestroy " + needDestroy);
        stopRequested = true;
        workerHandler.removeCallbacks(startRecordingTask);
        recording = false;
        running = false;
        recordingRunning = false;
        if (AppConfig.saveRecording) {
            savedLength = audioBytesRecorded;
            workerHandler.postDelayed(saveRecordTask, 1000);
        }
        restoreVolume();
        try {
            if (animationView != null) {
                animationView.startIdle();
            }
            if (windowManager != null) {
                uiHandler.sendEmptyMessage(2);
                windowManager.removeView(floatView);
            }
        } catch (Exception ex) {
        }
        SystemUtils.sendActionToMonitorService(this, "asr.Status", "asr.exit");

        if (voiceInputMode) {
            SystemUtils.sendActionToClient(this, "asr.Status", "asr.exit");
        }
    }

    /**
     * Only clears the flags, so doRecord leaves its loop and still uploads what was captured.
     */
    private void stopRecord() {
        recording = false;
        running = false;
    }

    /**
     * Captures audio until recording is cleared, the buffer fills, reads stay empty too long or a
     * read fails. Each chunk is appended to audioBuffer, cleaned in place frame by frame, and fed
     * to the VAD. Afterwards it uploads and handles the result on this same thread, closes the
     * microphone, and schedules the volume restore.
     */
    private void doRecord() {
        micInputStream = null;
        // Microphone selection: the smart mic for wake-up sessions when the enableSmartMic
        // preference is on, the local AI mic when that source is requested (overriding the smart
        // mic), otherwise the default recorder. defaultMic records the last case for the
        // empty-read limit.
        if (wakeupLevel > 0 && new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).load(context, "enableSmartMic", false)) {
            micInputStream = AIMicInputStream.getInstance();
        }
        defaultMic = false;
        if (inputSource.equals("asr.voice.input.aimic.local")) {
            micInputStream = AIMicInputStreamLH.getInstance();
        }

        if (micInputStream == null) {
            defaultMic = true;
            micInputStream = DefaultMicInputStream.getInstance();
            if (micInputStream == null) {
                MyLog.e(CLASS_NAME, "init audio recorder error!");
                messageHandler.removeMessages(MSG_MIC_ERROR);
                messageHandler.sendEmptyMessageDelayed(MSG_MIC_ERROR, 100);
                return;
            }
        }

        if (TextUtils.isEmpty(channelId)) {
            channelId = CustomerController.getInstance(context).getCustomerId();
            if (TextUtils.isEmpty(channelId)) {
                channelId = BaseUtils.getChannelID(context);
            }
        }
        // Reset failures are only printed, and capture goes on.
        try {
            micInputStream.reset();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        recording = true;
        audioBytesRecorded = 0;
        // A VAD frame is 160 samples or 320 bytes, which is 10 ms at 16 kHz.
        int vadFrameLength = 160;

        short[] vadBuffer = new short[vadFrameLength];
        int vadFrameBytesSize = 320;
        // VAD is only run on audio beyond this offset
        int vadFrameIntervalSize = 11200;
        byte[] frameByte = new byte[vadFrameBytesSize];
        // Each read asks for 3200 bytes: ten VAD frames, or 100 ms of audio.
        byte[] readByte_ = new byte[10 * vadFrameBytesSize];
        int readBytesSize_ = readByte_.length;
        int agcNsFrameBytesSize = 320;
        int agcnsFrameLength = agcNsFrameBytesSize / 2;

        if (vadEnabled && vad != null && vad.isReady()) {
            vad.start();
        }

        speechStarted = false;
        speechDetected = false;
        speechStartTime = 0;
        // Number of consecutive empty reads allowed, each followed by a 50 ms sleep: 12 (about 0.6
        // s) for the default mic with shortMicTimeout, otherwise 60 (about 3 s).
        int maxEmptyCnt = defaultMic && AppConfig.shortMicTimeout ? 12 : 60;
        byte[] agcnsFrameByte = null;
        short[] srcBuffer = null;
        short[] dstBuffer1 = null;
        short[] dstBuffer2 = null;
        // writeOffset and audioBytesRecorded advance together. vadOffset and agcNsOffset trail
        // them, each marking the first byte that its stage has not yet processed.
        int writeOffset = 0;
        int noVoiceCnt = 0;
        int vadOffset = 0;
        int agcNsOffset = 0;
        while (recording) {
            int writeEnd;
            try {
                int readBytesSize = micInputStream.read(readByte_, 0, readBytesSize_);
                if (readBytesSize <= 0) {
                    ++noVoiceCnt;
                    if (noVoiceCnt > maxEmptyCnt) {
                        MyLog.e(CLASS_NAME, "recording error, timeout");
                        break;
                    }
                    Thread.sleep(50);
                    continue;
                }

                writeEnd = writeOffset + readBytesSize;
                // Stops when the next chunk would overflow the 512000-byte buffer, about 16 s of
                // audio; the chunk that did not fit is discarded.
                if (writeEnd > audioBuffer.length) {
                    break;
                }
                System.arraycopy(readByte_, 0, audioBuffer, writeOffset, readBytesSize);
                audioBytesRecorded += readBytesSize;

                // Noise suppression and then gain control rewrite each complete 320-byte frame in
                // place; a partial tail waits for the next read. Example: after reads totalling
                // 3200 bytes, ten frames are processed and agcNsOffset becomes 3200.
                if (agcNsEnabled) {
                    if (agcnsFrameByte == null) {
                        agcnsFrameByte = new byte[agcNsFrameBytesSize];
                    }
                    if (srcBuffer == null) {
                        srcBuffer = new short[agcnsFrameLength];
                    }
                    if (dstBuffer1 == null) {
                        dstBuffer1 = new short[agcnsFrameLength];
                    }
                    if (dstBuffer2 == null) {
                        dstBuffer2 = new short[agcnsFrameLength];
                    }

                    while (recording) {
                        int frameEnd = agcNsOffset + agcNsFrameBytesSize;
                        if (frameEnd > audioBytesRecorded) {
                            break;
                        }
                        System.arraycopy(audioBuffer, agcNsOffset, agcnsFrameByte, 0, agcNsFrameBytesSize);
                        // Bytes are decoded as little-endian 16-bit samples and encoded back the
                        // same way.
                        ByteBuffer.wrap(agcnsFrameByte).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(srcBuffer);
                        short[] processed = srcBuffer;

                        // Each stage reads the previous stage's output; if neither stage is
                        // available, the frame is written back unchanged.
                        if (noiseSuppressor != null && noiseSuppressor.isAvailable()) {
                            noiseSuppressor.nsxProcess(nsxHandle, srcBuffer, 1, dstBuffer1);
                            processed = dstBuffer1;
                        }
                        if (agc != null && agc.isAvailable()) {
                            agc.agcProcess(agcHandle, processed, 1, agcnsFrameLength, dstBuffer2, 0, 0, 0, false);
                            processed = dstBuffer2;
                        }

                        ByteBuffer.wrap(agcnsFrameByte).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(processed);
                        System.arraycopy(agcnsFrameByte, 0, audioBuffer, agcNsOffset, agcNsFrameBytesSize);
                        agcNsOffset = frameEnd;
                    }
                }

                // Without VAD the loop only paces the reads; capture then ends only on a stop, a
                // timeout, empty reads or a full buffer.
                if (!vadEnabled) {
                    Thread.sleep(50);
                } else {
                    // VAD runs after NS/AGC on the same buffer, so it sees processed audio. Frames
                    // are consumed while a full 320 bytes is available.
                    while (recording) {
                        int endOffset_ = vadOffset + vadFrameBytesSize;
                        if (endOffset_ > audioBytesRecorded) {
                            break;
                        }
                        try {
                            System.arraycopy(audioBuffer, vadOffset, frameByte, 0, vadFrameBytesSize);
                            ByteBuffer.wrap(frameByte).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(vadBuffer);
                        } catch (Exception ex) {
                            break;
                        }
                        // 11200 bytes is 350 ms, so speech within the first 350 ms cannot trigger
                        // the VAD callbacks.
                        if (endOffset_ < vadFrameIntervalSize) {
                            vadOffset = endOffset_;
                            continue;
                        }

                        try {
                            // processVad may call stopRecord, which ends both this inner loop and
                            // the outer one.
                            processVad(vadBuffer);
                        } catch (Exception ex) {
                            vadOffset = endOffset_;
                            break;
                        }
                        vadOffset = endOffset_;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
            // Reached only after a nonempty read, so the empty-read counter starts over.
            writeOffset = writeEnd;
            noVoiceCnt = 0;
        }

        if (vadEnabled && vad != null && vad.isReady()) {
            vad.stop();
        }

        // The animation switches to recognizing before the upload blocks this thread.
        messageHandler.removeMessages(MSG_BEGIN);
        messageHandler.sendEmptyMessage(MSG_BEGIN);
        // run() executes the task on this worker thread, so the upload and the result handling
        // finish before the microphone is closed.
        new Thread(networkCheckTask).run();

        try {
            micInputStream.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // A close that throws IllegalStateException is reported as a microphone error, and the
            // stream reference is dropped.
            messageHandler.sendEmptyMessageDelayed(MSG_MIC_ERROR, 200);
            micInputStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Volume is restored 100 ms later; wake-up sessions also signal asr.wakeup.open after 200
        // ms.
        running = false;
        messageHandler.removeMessages(MSG_RESET_VOLUME);
        messageHandler.sendEmptyMessageDelayed(MSG_RESET_VOLUME, 100);
        if (wakeupLevel > 0) {
            messageHandler.removeMessages(MSG_WAKEUP_OPEN);
            messageHandler.sendEmptyMessageDelayed(MSG_WAKEUP_OPEN, 200);
        }
    }

    /**
     * A new listener is passed with each 10 ms frame, and its callbacks run inside vad.process on
     * the worker. The first onSpeech marks speech and starts the wave animation. onSilence ends
     * capture only once 1200 ms have passed since speech began: with speech at t=1000, silence at
     * t=1900 is ignored and silence at t=2250 calls stopRecord.
     */
    private void processVad(short[] audio) {
        if (!vadEnabled || vad == null || !vad.isReady()) {
            return;
        }

        vad.process(audio, new VadListener() {
            @Override
            public void onSpeech() {
                if (!speechStarted) {
                    speechStarted = true;
                    speechDetected = true;
                    speechStartTime = System.currentTimeMillis();
                    System.out.print("AI, bos: " + System.currentTimeMillis() + "\n");
                    messageHandler.sendEmptyMessage(MSG_ANIMATION_UPDATE);
                }
            }

            @Override
            public void onSilence() {
                if (speechStarted) {
                    long startTime = speechStartTime;
                    if (System.currentTimeMillis() >= 1200L + startTime && startTime != 0) {
                        System.out.print("AI, eos: " + System.currentTimeMillis() + "\n");
                        stopRecord();
                        speechStarted = false;
                        speechStartTime = 0;
                    }
                }
            }
        });
    }

    /**
     * Rejects short or speechless captures before any network use; 19200 bytes is 600 ms at 32000
     * bytes per second. Both rejections call handleResult(null), which plays a no-voice prompt
     * unless a result was already received. Offline mode picks the CN endpoint, otherwise the US
     * one.
     */
    private void recognizeVoice() {
        if (audioBytesRecorded < 19200) {
            MyLog.d(CLASS_NAME, "voice less than 600ms, ignore!");
            handleResult(null);
            return;
        }
        if (vadEnabled && vad != null && vad.isReady() && !speechDetected) {
            MyLog.d(CLASS_NAME, "no voice detect!!");
            handleResult(null);
            return;
        }

        if (AuthorizeManager.getInstance(context).isOfflineMode()) {
            recognizeWithCnServer();
            return;
        }

        recognizeWithUsServer();
    }

    private void handleResult(String result) {
        handleResult(result, null);
    }

    /**
     * Non-empty text marks the session as answered; the text is stripped of separators,
     * word-mapped, handed to the message thread for display, routed like deliverResult, and
     * followed by processor.mp3. For empty text, if nothing was received earlier, it plays the
     * server-provided audio URL or else a no-voice prompt. Volume is restored first either way.
     * The session close is scheduled by networkCheckTask, not here.
     */
    private void handleResult(String result, String audioUrl) {
        restoreVolume();
        if (!TextUtils.isEmpty(result)) {
            resultReceived = true;
            MyLog.i(CLASS_NAME, "Final Recognize Result:" + result);
            if (!TextUtils.isEmpty(result)) {
                if (result.contains(",")) {
                    result = WordsUtils.deleteSpecialWord(result, ",");
                }
                if (result.contains("，")) {
                    result = WordsUtils.deleteSpecialWord(result, "，");
                }
                if (result.contains("。")) {
                    result = WordsUtils.deleteSpecialWord(result, "。");
                }
                if (result.contains(".")) {
                    result = WordsUtils.deleteSpecialWord(result, ".");
                }
            }
            String mapped = SemanticWordMap.getInstance(context).replaceWithMapping(result);
            if (animationView != null) {
                Message message = messageHandler.obtainMessage(MSG_NETWORK_CHECK, mapped);
                messageHandler.sendMessage(message);
            }
            if (!voiceInputMode) {
                if (SystemUtils.needAuthorize(context)) {
                    if (!AuthorizeController.getInstance(context).checkAuthorize()) {
                        messageHandler.sendEmptyMessageDelayed(MSG_AUTHORIZE_FAILED, 300);
                    } else {
                        SystemUtils.sendTextToSemantic(context, mapped);
                    }
                } else {
                    SystemUtils.sendTextToSemantic(context, mapped);
                }
            } else {
                SystemUtils.sendActionToMonitorService(context, "asr.input.text", mapped);
                SystemUtils.sendActionToClient(context, "asr.input.text", mapped);
            }
            SystemUtils.sendAudioFileToSynthesizerService(context, "processor.mp3");
            return;
        }
        if (!resultReceived) {
            if (!TextUtils.isEmpty(audioUrl)) {
                SystemUtils.playAudioUrl(context, audioUrl);
                return;
            }
            playNoVoicePrompt();
        }
    }

    /**
     * Turns the app locale, or the default locale when none is set, into the server's language
     * name. Known app locales map to fixed names and others pass through unchanged. With only the
     * default locale, zh_ becomes yueyu if it contains HK and chinese otherwise, en_ becomes
     * english, and anything else stays raw. Example: zh_HK gives yueyu, fr_FR gives fr_FR.
     */
    private void recognizeWithUsServer() {
        String lang = Locale.getDefault().toString();
        MyLog.d(CLASS_NAME, "locale:" + lang);
        String langLocale = LanguageController.getInstance(context).getLangLocale();
        if (!TextUtils.isEmpty(langLocale)) {
            if (langLocale.equalsIgnoreCase("zh_CN")) {
                lang = "chinese";
            } else if (langLocale.equalsIgnoreCase("en_US")) {
                lang = "english";
            } else if (langLocale.equalsIgnoreCase("zh_HK")) {
                lang = "yueyu";
            } else if (langLocale.equalsIgnoreCase("ms_MY")) {
                lang = "malay";
            } else if (langLocale.equalsIgnoreCase("vi_VN")) {
                lang = "vietnamese";
            } else {
                lang = langLocale;
            }
        } else {
            if (lang.startsWith("zh_")) {
                if (lang.contains("HK")) {
                    lang = "yueyu";
                } else {
                    lang = "chinese";
                }
            } else if (lang.startsWith("en_")) {
                lang = "english";
            }
        }

        openUs(lang);
    }

    /**
     * Malay, Vietnamese and Indonesian app locales are sent to the US endpoint instead. Otherwise
     * the app locale replaces the default one, the zh_ and en_ prefixes map as in
     * recognizeWithUsServer, and an empty value falls back to chinese. Example: app locale zh_TW
     * gives chinese, and ja_JP passes through.
     */
    private void recognizeWithCnServer() {
        String lang = Locale.getDefault().toString();
        MyLog.d(CLASS_NAME, "locale:" + lang);
        String langLocale = LanguageController.getInstance(context).getLangLocale();
        if (!TextUtils.isEmpty(langLocale)) {
            if (langLocale.equalsIgnoreCase("ms_MY") || langLocale.equalsIgnoreCase("vi_VN") || langLocale.equalsIgnoreCase("in_ID")) {
                recognizeWithUsServer();
                return;
            }
            lang = langLocale;
        }

        if (!TextUtils.isEmpty(lang)) {
            if (lang.startsWith("zh_")) {
                if (lang.contains("HK")) {
                    lang = "yueyu";
                } else {
                    lang = "chinese";
                }
            } else if (lang.startsWith("en_")) {
                lang = "english";
            }
        } else {
            lang = "chinese";
        }

        openCn(lang);
    }

    /**
     * Exceptions that escape openServer are dropped here; the failures it handles itself are
     * reported through messageHandler.
     */
    public void openUs(String language) {
        try {
            openServer(usServerUrl, language);
        } catch (Exception ex) {
        }
    }

    public void openCn(String language) {
        try {
            openServer(cnServerUrl, language);
        } catch (Exception ex) {
        }
    }

    /**
     * POSTs the first audioBytesRecorded bytes of audioBuffer as raw octet-stream to the base URL
     * plus the ASR path, with device identity and language as headers and 10 s connect and read
     * timeouts. A JSON reply whose result is success supplies the text in msg, and audio_url is
     * optional. Timeouts and unknown hosts send MSG_NETWORK_ERROR after 500 ms and skip
     * handleResult. Other failures, including bad JSON, drop any audio URL but still call
     * handleResult.
     */
    public void openServer(String url, String language) {
        url = url + "/voice/1.0/service/asr";
        String audioUrl = null, retMsg = null;
        HttpURLConnection conn = null;
        boolean networkError = false;
        try {
            URL addr = new URL(url);
            conn = (HttpURLConnection) addr.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestMethod("POST");
            conn.addRequestProperty("device_type", "tv");
            conn.addRequestProperty("language", language);
            conn.addRequestProperty("uuid", uuid);
            conn.addRequestProperty("model", deviceModel);
            conn.addRequestProperty("channelId", channelId);
            conn.addRequestProperty("os", osVersion);
            conn.addRequestProperty("versionName", versionName);
            conn.addRequestProperty("tag", "single");

            conn.setDoOutput(true);
            conn.getOutputStream().write(audioBuffer, 0, audioBytesRecorded);
            conn.getOutputStream().close();

            // Only the first 12 characters of the URL are logged.
            MyLog.d(CLASS_NAME, "url:" + url.substring(0, 12) + "**,language:" + language);
            String retStr = HttpResponseReader.readString(conn);
            if (retStr != null) {
                MyLog.d("retStr: ", retStr);
                JSONObject json = new JSONObject(retStr);
                String cmd = json.getString("result");
                if (cmd.equals("success")) {
                    retMsg = json.getString("msg");
                } else {
                    retMsg = null;
                }
                if (json.has("audio_url")) {
                    audioUrl = json.getString("audio_url");
                }
            }
        } catch (SocketTimeoutException ex) {
            MyLog.e(CLASS_NAME, "SocketTimeoutException");
            networkError = true;
            messageHandler.sendEmptyMessageDelayed(MSG_NETWORK_ERROR, 500);
        } catch (UnknownHostException ex) {
            MyLog.e(CLASS_NAME, "UnknownHostException");
            networkError = true;
            messageHandler.sendEmptyMessageDelayed(MSG_NETWORK_ERROR, 500);
        } catch (Exception ex) {
            MyLog.d(CLASS_NAME, "voiceToTextBase Exception");
            ex.printStackTrace();
            audioUrl = null;
        }
        if (conn != null) {
            conn.disconnect();
        }
        if (!networkError) {
            handleResult(retMsg, audioUrl);
        }
    }

}
