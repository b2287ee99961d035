/*
 * Runs a started, foreground Android service that drives one platform SpeechRecognizer session per
 * start intent. While listening it shows a floating animation overlay and mutes or ducks audio
 * streams, then sends the recognized text either to the semantic handler or, in voice input mode,
 * to the monitor service and client. onStartCommand turns intent extras into actions. A start
 * posts pendingTextTask onto workHandler, which checks network and authorization, queues overlay
 * and volume steps, and calls beginListening. RecognitionCallback turns results and errors back
 * into workHandler messages, and most paths end with msgRecognitionTimeout. That message calls
 * stopSession to restore volumes, cancel the recognizer, hide the overlay and report exit.
 */
package com.sellator.aispeech.google;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;

import com.sellator.aispeech.authorize.AuthorizeController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.sylelin.AsrAnimationView;
import com.sellator.aispeech.sylelin.LanguageController;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.aispeechgl.R;
import com.spreada.utils.chinese.ZHConverter;

import stats.AsrStatsHolder;

import app.device.AppConfig;
import app.device.SemanticWordMap;
import app.device.SystemIntents;

import k3.KeepAliveManager;

import app.message.MessageQueue;
import app.message.QueuedMessage;

import session.SessionController;

import v4.OrientationHelper;

import w3.NoticeHelper;
import common.WakeupLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Several window and view fields are static, so they outlive an instance. onCreate resets
 * windowManager and animationView but not floatView, the secondary view or their params. Callers
 * reach the service only through start intents.
 */
public class GoogleAsrRecogService extends Service {

    //no speech error variable
    protected volatile boolean listening;
    /**
     * One-shot 5 s watchdog. beginListening starts it and sets listening to true. onReadyForSpeech
     * (outside the suppressed first pass) and onError for no-match or speech-timeout cancel it. If
     * neither happens within 5000 ms, the session closes with the recognizer destroyed, a notice
     * is shown and a service-error message is queued. The tick interval equals the total, so only
     * onFinish carries logic.
     */
    protected CountDownTimer noSpeechTimer = new CountDownTimer(5000, 5000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            MyLog.d("GAsrRecogService", "CountDownTimer, onFinish()");
            listening = false;
            // Passing true destroys the recognizer, so the next beginListening builds a fresh one
            // through startRecognizerListening.
            stopSession(true);
            String msg = context.getString(R.string.vf_voice_service_running_error);
            NoticeHelper.showNotice(context, msg);
            msg = LanguageController.getInstance(context).getResString(R.string.warning_text_service_running_error);
            // sendServiceMessage also reopens the overlay and schedules the session close 4 s
            // later.
            sendServiceMessage(msg);
        }
    };
    
    /**
     * Set to this in onCreate. The watchdog, the workHandler callbacks and the listener all read
     * it, so none of them may run before onCreate.
     */
    private Context context = null;

    /**
     * True only for the asr.input.start action. Results then go out as asr.input.text to the
     * monitor service and client instead of the semantic handler. msgStartRecognition also sends a
     * ready status instead of drawing the overlay.
     */
    private boolean voiceInputMode;
    private AudioManager audioManager;

    /**
     * Per-stream bookkeeping keyed by AudioManager stream type. savedMuteStates holds 1 if the
     * stream was already silent when muteStream ran, and 0 otherwise. savedVolumes holds the
     * volume before ducking, where 0 means nothing is stored.
     */
    private static HashMap savedVolumes = null;
    private static HashMap savedMuteStates = null;

    /**
     * Overlay windows shared by the handlers. After inflation, floatView is the same object as
     * animationView. The secondary view is inflated only when overlay permission was missing when
     * the view was built.
     */
    private static WindowManager windowManager = null;
    private static LinearLayout floatView = null;
    private static LinearLayout secondaryFloatView = null;
    private static WindowManager.LayoutParams floatParams = null;
    private static WindowManager.LayoutParams secondaryFloatParams = null;
    /**
     * Set by uiHandler case 2 when the overlay is hidden and cleared when it is shown. While it is
     * set, case 3 stops re-attaching the secondary view.
     */
    private static boolean floatUpdatePaused = false;
    /**
     * Gravity and text direction the current view was built with. createFloatView compares them
     * with the current settings to decide whether to inflate again.
     */
    private boolean topGravity = false;
    private boolean rtlLayout = false;
    private AsrAnimationView animationView = null;
    private AsrAnimationView secondaryAnimationView = null;

    /**
     * Created lazily by initSpeechRecognizer and kept across sessions unless stopSession releases
     * it or keep-alive is on.
     */
    private SpeechRecognizer speechRecognizer = null;
    private RecognitionListener recognitionListener = null;
    /**
     * Bound in onCreate to the looper of the thread running onCreate. Session steps and recognizer
     * results are all sequenced through it by the msg codes below.
     */
    private static Handler workHandler = null;

    /**
     * Starts true, so the first onReadyForSpeech after creation cancels that pass and clears the
     * flag.
     */
    private boolean suppressRecognition = true;
    /**
     * Refreshed from Settings.canDrawOverlays on API 23+ at each session start. It picks the
     * window type in createFloatView. When it is false, it enables the secondary view, the
     * re-attach loops and the permission request after close.
     */
    private boolean overlayPermission = true;
    private boolean resultReceived = false;
    /**
     * Result of the latest startForegroundNotification call made from onStartCommand on API 34+.
     * startListeningSession retries the foreground start only when this is false.
     */
    private boolean foregroundStarted = false;

    private boolean animationEnabled = true;
    private boolean autoRestartEnabled = true;
    /**
     * Cleared by the first network-error message. The spoken network warning is therefore skipped
     * once per service instance and played for every later one.
     */
    private boolean ignoreFirstNetError = true;
    private int screenOrientation;

    /**
     * What codes for workHandler. They only need to differ from one another, because uiHandler
     * uses its own codes 1, 2 and 3.
     */
    private final int msgStartRecognition = 100;
    private final int msgSpeechStarted = 1001;
    private final int msgRecognitionTimeout = 101;
    private final int msgShowResult = 102;
    private final int msgWakeupTimeout = 103;
    private final int msgAuthorizeFailed = 104;
    private final int msgAddServiceMessage = 105;
    private final int msgResultDone = 107;
    private final int msgStopRequest = 108;
    private final int msgBeginListening = 109;
    private final int msgNetworkError = 110;
    private final int msgMicrophoneError = 112;
    private final int msgWakeupOpen = 113;
    private final int msgShowStatus = 114;
    /**
     * Posted 16 s after beginListening. It ends capture through stopRecognitionOnly unless
     * stopSession removes it first.
     */
    private final int msgListeningTimeout = 203;
    private final int msgVoiceServiceError = 115;

    /**
     * Created during construction without an explicit looper, so it runs on the thread that
     * constructs the service. Code 1 re-attaches floatView and reschedules itself every
     * floatDisplayMs. Code 3 does the same for the secondary view. Code 2 cancels both loops and
     * detaches the secondary view. Loops 1 and 3 keep running until code 2 or onDestroy clears
     * them.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //show float view
                    try {
                        if (windowManager != null && floatView != null) {
                            // Removing and then adding puts an attached view back on top of the
                            // window stack. The catch covers a window manager that refuses the
                            // view.
                            if (floatView.isAttachedToWindow()) {
                                windowManager.removeView(floatView);
                                windowManager.addView(floatView, floatParams);
                            } else {
                                windowManager.addView(floatView, floatParams);
                            }
                            floatView.bringToFront();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The next re-attach is scheduled whether or not this one succeeded.
                    uiHandler.sendEmptyMessageDelayed(1, floatDisplayMs);
                    break;
                case 2:
                    //hide float view
                    uiHandler.removeMessages(1);
                    uiHandler.removeMessages(3);
                    // Case 2 leaves floatView attached. Each caller detaches floatView itself
                    // right after sending 2.
                    floatUpdatePaused = true;
                    if (windowManager != null && secondaryFloatView != null) {
                        try {
                            windowManager.removeView(secondaryFloatView);
                        } catch (Exception e) {
                        }
                    }
                    break;

                case 3:
                    // Nothing is re-attached or rescheduled once the overlay has been hidden. A
                    // later createFloatView restarts the loop with floatUpdatePaused false.
                    if (!floatUpdatePaused) {
                        try {
                            if (windowManager != null && secondaryFloatView != null) {
                                if (secondaryFloatView.isAttachedToWindow()) {
                                    windowManager.removeView(secondaryFloatView);
                                    windowManager.addView(secondaryFloatView, secondaryFloatParams);
                                } else {
                                    windowManager.addView(secondaryFloatView, secondaryFloatParams);
                                }
                                secondaryFloatView.invalidate();
                                floatView.bringToFront();
                            }
                        } catch (Exception e) {
                        }
                        uiHandler.sendEmptyMessageDelayed(3, floatDisplayMs);
                    }
                    break;
            }
        }
    };
    private HandlerThread handlerThread;
    /**
     * start() is called on every start action, before the listeningActive check.
     */
    private SessionController inputController;
    /**
     * Limit for wake-up sessions (wakeUpMode > 0). When it expires, msgWakeupTimeout ends capture
     * through stopRecognitionOnly.
     */
    private final long wakeupTimeoutMs = 6000;
    /**
     * Delay before the overlay-permission request after a session closes. One fifth of it (200 ms)
     * delays the wake-up reopen in stopSession.
     */
    private final long defaultDelayMs = 1000;
    /**
     * Read from the asr.wakeup extra. Any value above 0 arms the 6 s wake-up limit and makes
     * stopSession send asr.wakeup.open. Comparing it with WakeupLevel.NONE selects the delayed
     * mute step in startListeningSession.
     */
    private int wakeUpMode = 0;

    /**
     * The value asr.voice.input.aimic.none selects startListeningNoInput, which runs the overlay
     * without any recognizer.
     */
    private String inputSource = "asr.voice.input.default";

    /**
     * No-voice prompt files per language. playNoVoicePrompt uses BaseUtils.getRamValue(length) as
     * the index, so that value must lie in 0..2 for these three-element arrays.
     */
    private final String[] chinesePrompts = {
            "vf_no_voice_detected_cn.mp3",
            "vf_speak_again_cn.mp3",
            "vf_speak_lower_cn.mp3",
    };
    private final String[] englishPrompts = {
            "vf_no_voice_detected_en.mp3",
            "vf_speak_again_en.mp3",
            "vf_pls_speak_loudly_en.mp3",
    };
    private final String[] vietnamesePrompts = {
            "vf_no_voice_detected_vi.mp3",
            "vf_speak_again_vi.mp3",
            "vf_pls_speak_loudly_vi.mp3",
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Resets per-instance state and tries to go foreground at once. If that fails, it asks
     * SystemIntents.startVoiceService to start the service by class name. It then builds the
     * volume maps, listener, session controller, audio manager and workHandler. workHandler must
     * exist before any onStartCommand, because every action posts to it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        speechRecognizer = null;
        recognitionListener = null;
        suppressRecognition = true;
        overlayPermission = true;

        if (!startForegroundNotification()) {
            SystemIntents.startVoiceService(this, getClass().getName());
        }

        // The volume maps are static and replaced here, so volumes saved by an earlier instance
        // are dropped without being restored.
        savedVolumes = new HashMap();
        savedMuteStates = new HashMap();
        handlerThread = new HandlerThread("batch_test_thread");
        handlerThread.start();

        ignoreFirstNetError = true;
        recognitionListener = new RecognitionCallback();
        inputController = SessionController.create(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        animationView = null;
        windowManager = null;

        // new Handler(Callback) binds to the looper of the calling thread, the main thread in
        // onCreate. These steps therefore run on the same thread as the window and recognizer
        // calls. Every branch returns false, which only tells Handler to continue to its own
        // handleMessage.
        workHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Shows the overlay with its speak prompt. In voice input mode it instead tells
                // the client to show the please-speak text with status asr.ready. If building the
                // view throws, animationView is set to null and later animation calls are skipped.
                if (msg.what == msgStartRecognition) {
                    if (!voiceInputMode) {
                        try {
                            createFloatView();
                            if (animationView != null) {
                                animationView.startSpeakPrompt();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            animationView = null;
                        }
                    } else {
                        animationView = null;
                        SystemUtils.sendActionToClient(context, "asr.input.text",
                                getString(R.string.please_speak));
                        SystemUtils.sendActionToClient(context, "asr.Status",
                                "asr.ready");

                    }
                } else if (msg.what == msgSpeechStarted) {
                    // Dropping other pending copies means a burst of speech-start requests runs
                    // the wave animation once.
                    workHandler.removeMessages(msgSpeechStarted);
                    if (animationView != null) {
                        animationView.startWaveAnimation();
                    }
                } else if (msg.what == msgBeginListening) {
                    // Sent by stopRecognitionOnly once capture stops. It reports asr.begin to the
                    // monitor, switches the view to its recognizing animation and restores the
                    // ducked volumes.
                    SystemUtils.sendActionToMonitorService(context, "asr.Status", "asr.begin");
                    if (animationView != null) {
                        animationView.startRecognizing();
                    }

                    resetVolumes();
                } else if (msg.what == msgShowResult) {
                    if (animationView != null) {
                        animationView.startSpeakPrompt();
                        String resultText = msg.obj.toString();
                        String orgResultText = SemanticWordMap.getInstance(context).replaceWithMapping(resultText);
                        animationView.showResult(orgResultText, true);
                    }
                } else if (msg.what == msgRecognitionTimeout) {
                    // The usual end of a session; results, most errors and service messages
                    // schedule it. It closes without releasing the recognizer and drops this
                    // service's forced messages from the queue. If the overlay could not be drawn
                    // and the target SDK is 26+, it requests overlay permission 1 s later.
                    workHandler.removeMessages(msgRecognitionTimeout);
                    stopSession(false);
                    unregisterClient();

                    if (!overlayPermission && BaseUtils.getTargetSdkVersion(context) >= 26) {
                        workHandler.removeMessages(msgVoiceServiceError);
                        workHandler.sendEmptyMessageDelayed(msgVoiceServiceError, defaultDelayMs);
                    }
                } else if (msg.what == msgStopRequest) {
                    stopRecognitionOnly();
                } else if (msg.what == msgWakeupTimeout) {
                    stopRecognitionOnly();
                } else if (msg.what == msgListeningTimeout) {
                    stopRecognitionOnly();
                } else if (msg.what == msgAuthorizeFailed) {
                    String ttsMsg = LanguageController.getInstance(context).getResString(R.string.asr_voice_file_authorize_failed);
                    String notiMsg = LanguageController.getInstance(context).getResString(R.string.warning_text_authorize_failed);

                    // Volumes are restored before the spoken warning so it plays at normal level.
                    resetVolumes();
                    int status = AuthorizeController.getInstance(context).getAuthorizeStatus();
                    // Status 3 keeps the localized failure texts. Any other status switches to the
                    // initializing texts from the plain resources.
                    if (status != 3) {
                        ttsMsg = context.getString(R.string.asr_voice_file_authorize_initializing);
                        notiMsg = context.getString(R.string.warning_text_authorize_initializing);
                    }

                    SystemUtils.sendAudioFileToSynthesizerService(context, ttsMsg);

                    sendServiceMessage(notiMsg);

                } else if (msg.what == msgNetworkError) {
                    // Pending authorization warnings are dropped so only the network warning
                    // remains.
                    workHandler.removeMessages(msgAuthorizeFailed);
                    workHandler.removeMessages(msgNetworkError);
                    String ttsMsg = context.getString(R.string.asr_voice_file_network_error);

                    resetVolumes();

                    // The first network error of this service's lifetime stops here after
                    // restoring volumes, with no sound and no queued message.
                    if (ignoreFirstNetError) {
                        ignoreFirstNetError = false;
                        MyLog.i("GAsrRecogService", "ignore first net error!");
                        return false;
                    }

                    SystemUtils.sendAudioFileToSynthesizerService(context, ttsMsg);

                    String notiMsg = LanguageController.getInstance(context).getResString(R.string.warning_text_network_error);
                    sendServiceMessage(notiMsg);

                } else if (msg.what == msgMicrophoneError) {
                    // Closes the session, plays and queues the microphone warning, and on API 23+
                    // asks SystemIntents to send a start intent naming RECORD_AUDIO.
                    workHandler.removeMessages(msgMicrophoneError);
                    stopSession(false);
                    String ttsMsg = context.getString(R.string.asr_voice_file_microphone_error);

                    resetVolumes();
                    SystemUtils.sendAudioFileToSynthesizerService(context, ttsMsg);

                    ttsMsg = LanguageController.getInstance(context).getResString(R.string.warning_text_microphone_error);
                    sendServiceMessage(ttsMsg);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        SystemIntents.sendVoiceStartIntent(context,
                                context.getClass().getName(),
                                "android.permission.RECORD_AUDIO");
                    }
                    return false;
                } else if (msg.what == msgVoiceServiceError) {
                    requestOverlayPermission();
                } else if (msg.what == msgShowStatus) {
                    // Despite the code's name, this step mutes or ducks streams.
                    // startListeningSession sends it 500 ms late when wakeUpMode equals
                    // WakeupLevel.NONE, and at once otherwise.
                    muteStreams();
                } else if (msg.what == msgWakeupOpen) {
                    // Sent 200 ms after stopSession for wake-up sessions; it broadcasts
                    // asr.wakeup.open through sendWakeupAction.
                    SystemUtils.sendWakeupAction(context, "asr.wakeup.open");
                } else if (msg.what == msgResultDone) {
                    // onResults and onError send this first, so volumes return as soon as the
                    // recognizer finishes.
                    workHandler.removeMessages(msgResultDone);
                    resetVolumes();
                } else if (msg.what == msgAddServiceMessage) {
                    // Fires 500 ms after a msg.action.add push is accepted.
                    showPendingMessage();
                }
                return false;
            }
        });

    }

    /**
     * Runs on workHandler for msgStartRecognition. It first detaches any shown overlay, then
     * either re-attaches the cached view or builds a new window. On target SDK 26+ without overlay
     * permission it logs and returns without adding a window, so callers check animationView
     * before each use.
     */
    private void createFloatView() {
        MyLog.d("GAsrRecogService", "createAsrRecogFloatView####");
        try {
            if (animationView != null) {
                animationView.startIdle();
            }
            if (windowManager != null) {
                // Code 2 cancels the pending re-attach messages so they cannot add the view back
                // after it is removed.
                uiHandler.sendEmptyMessage(2);
                windowManager.removeView(floatView);
            }
        } catch (Exception e) {
        }

        // With animation off, nothing is drawn, but the session itself still runs.
        if (!animationEnabled) {
            animationView = null;
            return;
        }

        // rebuild the view when orientation, position or text direction changed
        int orientation = OrientationHelper.getInstance(context).getOrientation();
        // Setting animationView to null forces the inflate path below. floatView keeps the old
        // object until the new one replaces it.
        if (orientation != screenOrientation) {
            screenOrientation = orientation;
            animationView = null;
        }
        // XOR is true when the stored flag differs from the current setting. The stored copy is
        // updated so the next call compares against the new value.
        if (topGravity ^ AppConfig.asrAnimationTop) {
            topGravity = AppConfig.asrAnimationTop;
            animationView = null;
        }
        if (rtlLayout ^ ScreenUtils.isRTL) {
            rtlLayout = ScreenUtils.isRTL;
            animationView = null;
        }

        // reuse the existing view
        try {
            // Reuse needs all three objects. floatParams still carries the type and gravity the
            // view was built with. If addView throws, control falls through and a new view is
            // built.
            if (animationView != null && windowManager != null && floatView != null) {
                windowManager.addView(floatView, floatParams);
                floatView.bringToFront();
                //set animation view
                String resId = LanguageController.getInstance(context).getResString(R.string.asr_text_speak_start_prompt1);
                animationView.setAsrResult(resId);
                animationView.startPrompt();
                floatUpdatePaused = false;
                MyLog.d("GAsrRecogService", "acttach view to windows==========");
                // With the default floatDisplayMs, the secondary refresh starts at 1750 ms and the
                // main one at 3500 ms. Afterwards the two loops alternate every 1750 ms.
                if (!overlayPermission) {
                    uiHandler.sendEmptyMessageDelayed(3, floatDisplayMs/2);
                    uiHandler.sendEmptyMessageDelayed(1, floatDisplayMs);
                }
                return;
            }
        } catch (Exception e) {
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        ScreenUtils.setCustomDensity(this);

        // The type depends on the target SDK, not the device level. Below 26 it is TYPE_PHONE with
        // permission and TYPE_TOAST without. From 26 only TYPE_APPLICATION_OVERLAY is used, and
        // without permission no window is made.
        int sdkVersion = BaseUtils.getTargetSdkVersion(context);
        if (sdkVersion < 26) {
            if (overlayPermission) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            if (overlayPermission) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                MyLog.e("GAsrRecogService", "overlay error!");
                return;
            }
        }
        params.format = PixelFormat.RGBA_8888;
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Dimming behind the window is applied only to a permitted overlay. FLAG_NOT_TOUCH_MODAL
        // lets touches outside the window pass to the windows below.
        if (overlayPermission) {
            params.dimAmount = 0.5f;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        if (topGravity) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
        // Full screen width, with height sized to the layout, pinned to the top or bottom by the
        // gravity above.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        MyLog.d("GAsrRecogService", "got screen orientation:" + screenOrientation);

        //layout view
        if (topGravity) {
            animationView = (AsrAnimationView) LayoutInflater.from(this).inflate(R.layout.asr_animation_view_layout_top, null);
        } else {
            animationView = (AsrAnimationView) LayoutInflater.from(this).inflate(R.layout.asr_animation_view_layout, null);
        }
        animationView.setFromClassName(this.getClass().getName());
        floatView = animationView;
        floatView.setFocusable(true);
        // A tap cancels the session. It detaches the window, stops the loops, sends asr.cancel
        // through sendAsrAction and closes without releasing the recognizer.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    windowManager.removeView(floatView);
                } catch (Exception e) {
                }
                uiHandler.sendEmptyMessage(2);
                SystemUtils.sendAsrAction(context, "asr.cancel");

                //hide float view
                stopSession(false);
            }
        });

        // Returning true for both the down and up events consumes the back key here. Only the down
        // event closes the session.
        floatView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        stopSession(false);
                    }
                    return true;
                } else
                    return false;
            }
        });

        // If adding fails, the type falls back to TYPE_TOAST. The second addView is unguarded, so
        // its exception reaches the msgStartRecognition branch, which catches it and sets
        // animationView to null.
        try {
            windowManager.addView(floatView, params);
        } catch (Exception e) {
            MyLog.e("GAsrRecogService", "create type_system_alert error!!");
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            try {
                windowManager.removeView(floatView);
            } catch (Exception e1) {
            }
            windowManager.addView(floatView, params);
        }

        // floatParams is copied after the add, so it records the TOAST fallback when that was
        // used. The reuse path and uiHandler case 1 attach with these params.
        floatParams = new WindowManager.LayoutParams();
        floatParams.copyFrom(params);
        // A second copy of the layout is inflated in background mode and linked to the main view.
        // uiHandler case 3 attaches it, not this method.
        if (!overlayPermission) {
            //set secondary float view
            MyLog.d("GAsrRecogService", "overlay permission false.");
            if (topGravity) {
                secondaryAnimationView = (AsrAnimationView) LayoutInflater.from(this).inflate(R.layout.asr_animation_view_layout_top, null);
            } else {
                secondaryAnimationView = (AsrAnimationView) LayoutInflater.from(this).inflate(R.layout.asr_animation_view_layout, null);
            }
            secondaryFloatView = secondaryAnimationView;
            secondaryFloatParams = new WindowManager.LayoutParams();
            secondaryFloatParams.copyFrom(params);
            secondaryAnimationView.setBackGroundViewMode(true);
            animationView.setBackGroundView(secondaryAnimationView);
            uiHandler.sendEmptyMessageDelayed(3, floatDisplayMs/2);
            uiHandler.sendEmptyMessageDelayed(1, floatDisplayMs);
        }

        animationView.initViews(context);

        String resId = LanguageController.getInstance(context).getResString(R.string.asr_text_speak_start_prompt1);
        animationView.setAsrResult(resId);
        animationView.startPrompt();

        // Measuring with UNSPECIFIED specs lets the view compute its natural size before its first
        // layout pass.
        floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        floatUpdatePaused = false;
    }

    /**
     * Restoring first means savedMuteStates reflects the state read now. Otherwise a stream still
     * muted by an earlier step would be recorded as silent and left muted on restore.
     */
    private void muteStreams() {
        resetVolumes();

        muteStream(AudioManager.STREAM_MUSIC);
        if (AppConfig.controlSystemVolume) {
            muteStream(AudioManager.STREAM_SYSTEM);
        }
    }

    /**
     * Example with lowerVolumeOnAsr and music at volume 8. State 0 is stored, the empty slot takes
     * 8, and the volume is set to 1. restoreStream later sets 8 back and resets the slot to 0. A
     * slot already holding a non-zero volume is kept, so a repeat call does not save the ducked 1.
     */
    private void muteStream(int streamType) {
        try {
            int muteState;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23+ an explicit mute also counts as silent. Earlier levels can only test
                // for volume 0.
                muteState = (audioManager.isStreamMute(streamType) || audioManager.getStreamVolume(streamType) == 0) ? 1 : 0;
            } else {
                muteState = audioManager.getStreamVolume(streamType) == 0 ? 1 : 0;
            }

            savedMuteStates.put(streamType, muteState);
            // Streams that were already silent are left alone. Because they are recorded as 1,
            // restoreStream skips them too.
            if (muteState != 1) {
                //not in mute mode
                if (AppConfig.muteRecording) {
                    //set this streamType to mute mode
                    if (muteState != 1) {
                        audioManager.setStreamMute(streamType, true);
                    }
                    MyLog.d("GAsrRecogService", "is mute mode: " + muteState);
                } else if (AppConfig.lowerVolumeOnAsr) {
                    int savedVolume = 0;
                    if (savedVolumes != null && savedVolumes.containsKey(streamType)) {
                        Integer vol = (Integer) savedVolumes.get(streamType);
                        if (vol != null) {
                            savedVolume = vol;
                        }
                    }
                    if (savedVolume == 0) {
                        savedVolume = audioManager.getStreamVolume(streamType);
                        savedVolumes.put(streamType, savedVolume);
                    }

                    // Flag 0 changes the volume without showing the system volume UI.
                    audioManager.setStreamVolume(streamType, 1, 0);
                }
            }
        } catch (Exception e) {
            MyLog.e("GAsrRecogService", "volume control error!");
        }
    }

    /**
     * Handles a result delivered by intent rather than by the recognizer. It strips the four
     * punctuation marks through deleteSpecialWord, maps words, then routes like onResults. Here
     * the no-UI flag, not voiceInputMode, picks the client route, no Chinese conversion is done,
     * and the close comes after 2 s instead of 1 s.
     */
    private void sendResultText(String resultText, boolean isNoUiAction) {
        if (!TextUtils.isEmpty(resultText)) {
            if (resultText.contains(",")) {
                resultText = WordsUtils.deleteSpecialWord(resultText, ",");
            }
            if (resultText.contains("，")) {
                resultText = WordsUtils.deleteSpecialWord(resultText, "，");
            }
            if (resultText.contains("。")) {
                resultText = WordsUtils.deleteSpecialWord(resultText, "。");
            }
            if (resultText.contains(".")) {
                resultText = WordsUtils.deleteSpecialWord(resultText, ".");
            }
        }
        String orgResultText = SemanticWordMap.getInstance(context).replaceWithMapping(resultText);
        if (!isNoUiAction) {
            //set animation view
            if (animationView != null) {
                animationView.showResult(orgResultText, true);
            }

            // When authorization is required and the check fails, a warning is scheduled 300 ms
            // later and the text is not sent.
            if (SystemUtils.needAuthorize(context)) {
                if (!AuthorizeController.getInstance(context).checkAuthorize()) {
                    workHandler.sendEmptyMessageDelayed(msgAuthorizeFailed, 300);
                } else {
                    SystemUtils.sendTextToSemantic(context, orgResultText);
                }
            } else {
                SystemUtils.sendTextToSemantic(context, orgResultText);
            }
        } else {
            SystemUtils.sendActionToMonitorService(this, "asr.input.text", orgResultText);
            SystemUtils.sendActionToClient(this, "asr.input.text", orgResultText);
        }

        workHandler.removeMessages(msgRecognitionTimeout);
        workHandler.sendEmptyMessageDelayed(msgRecognitionTimeout, 2000);
    }

    /**
     * Stops the watchdog and the overlay loops, then detaches both windows, ignoring any that are
     * not attached. It then quits the thread and destroys the recognizer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d("GAsrRecogService", "onDestroy");

        noSpeechTimer.cancel();
        uiHandler.removeCallbacksAndMessages(null);
        if (windowManager != null) {
            try {
                windowManager.removeView(floatView);
            } catch (Exception e) {
            }
            try {
                windowManager.removeView(secondaryFloatView);
            } catch (Exception e) {
            }
        }
        handlerThread.quit();

        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    /**
     * One intent can carry several independent extras: asr.action, msg.action, asr.Result and
     * asr.error are checked in that order. A single intent can therefore, for example, start a
     * session and also queue a message.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLog.d("GAsrRecogService", "onStartCommand===========");

        // On API 34+ the foreground start is repeated on every command, and its result is kept for
        // startListeningSession.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            foregroundStarted = startForegroundNotification();
        }
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String action = bundle.getString("asr.action");
                if (!TextUtils.isEmpty(action)) {
                    MyLog.d("GAsrRecogService", "receive action msg:" + action);

                    if (action.equals("asr.start") || action.equals("asr.input.start")) {
                        //clear input
                        inputController.start();

                        wakeUpMode = 0;
                        voiceInputMode = false;
                        // A start received while a session is listening is ignored, apart from
                        // inputController.start() and the resets of wakeUpMode and voiceInputMode
                        // above.
                        if (!listeningActive) {
                            inputSource = bundle.getString("asr.voice.input.source", "asr.voice.input.default");
                            String locale = bundle.getString("asr.lang.locale", "");
                            wakeUpMode = bundle.getInt("asr.wakeup", 0);
                            MyLog.d("GAsrRecogService", "Language:" + locale + ", input:" + inputSource + ",WakeUp:" + wakeUpMode);

                            if (action.equals("asr.input.start")) {
                                MyLog.d("GAsrRecogService", "voice input mode");
                                voiceInputMode = true;
                            }
                            animationEnabled = bundle.getBoolean("asr.animation", true);
                            if (inputSource.equals("asr.voice.input.aimic.none")) {
                                startListeningNoInput();
                            } else {
                                // The locale is stored in the one shared task object before
                                // posting. A second start before the task runs overwrites it, and
                                // both posts then run with the newer value.
                                pendingTextTask.setPendingText(locale);
                                workHandler.post(pendingTextTask);
                            }
                        }
                    } else if (action.equals("asr.stop")) {
                        // The stop is delayed 100 ms and de-duplicated, so repeated stop actions
                        // inside that window produce one stopRecognitionOnly.
                        workHandler.removeMessages(msgStopRequest);
                        workHandler.sendEmptyMessageDelayed(msgStopRequest, 100);
                    } else if (action.equals("asr.cancel")) {
                        // Cancel keeps the recognizer for reuse, while service.destroy releases
                        // it.
                        stopSession(false);
                    } else if (action.equals("asr.action.service.destroy")) {
                        stopSession(true);
                    } else if (action.equals("asr.action.service.init")) {
                        // Starts a recognizer and a listening pass outside the session flow. While
                        // suppressRecognition is still true, the first ready callback cancels that
                        // pass.
                        postInitRecognizer();
                    }
                }

                action = bundle.getString("msg.action");
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals("msg.action.clear")) {
                        MessageQueue.getInstance(context).clearAll();
                    } else if (action.equals("msg.action.add")) {
                        String value = bundle.getString("msg.action.value");
                        if (!TextUtils.isEmpty(value)) {
                            String name = getClass().getName();

                            QueuedMessage queueItem = new QueuedMessage();
                            queueItem.name = name;
                            queueItem.value = value;
                            // The delayed display is armed only when the queue accepts the item.
                            // Adds within 500 ms of each other collapse into one
                            // showPendingMessage.
                            if (MessageQueue.getInstance(context).pushMessage(queueItem)) {
                                //start timer
                                workHandler.removeMessages(msgAddServiceMessage);
                                workHandler.sendEmptyMessageDelayed(msgAddServiceMessage, 500);
                            }
                        }
                    }
                }

                String resultText = bundle.getString("asr.Result");
                if (!TextUtils.isEmpty(resultText)) {
                    // When asr.input.mode is true, the text goes to the monitor service and client
                    // instead of the semantic handler.
                    boolean isNoUiAction = bundle.getBoolean("asr.input.mode", false);
                    sendResultText(resultText, isNoUiAction);
                }

                String type = bundle.getString("asr.error");
                if (!TextUtils.isEmpty(type)) {
                    // Only the no.voice type is acted on. Volumes are restored first so the prompt
                    // plays at normal level.
                    if (type.equals("asr.error.no.voice")) {
                        resetVolumes();

                        playNoVoicePrompt();
                    }
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Drops the queued forced messages filed under this class name when a session closes.
     */
    private void unregisterClient() {
        MessageQueue.getInstance(context).removeForcedMessages(getClass().getName());
    }

    /**
     * True from startListeningSession until stopRecognitionOnly, stopSession or onError clears it.
     * While it is true, start actions do not begin another session.
     */
    private boolean listeningActive = false;

    /**
     * Requests the free-form model, one result and no partials. The controller locale is used only
     * if it contains an underscore; otherwise the device default applies, with zh_CN on API 26+
     * replaced by zh_TW. Example: "en_US" stays "en_US". A controller locale "zh" on a zh_CN
     * device at API 26+ gives "zh_TW", and the results are later passed through the SIMPLIFIED
     * converter.
     */
    private Intent buildRecognizerIntent() {
        Intent recIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        String bcp47Locale = LanguageController.getInstance(context).getLangLocale();
        if (!TextUtils.isEmpty(bcp47Locale)) {
            if (bcp47Locale.contains("_")) {
                recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, bcp47Locale);
            } else {
                Locale locale = Locale.getDefault();
                MyLog.d("GAsrRecogService", "locale:" + locale.toString());
                if ("zh_CN".equals(locale.toString()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_TW");
                } else {
                    recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString());
                }
            }
        } else {
            Locale locale = Locale.getDefault();
            MyLog.d("GAsrRecogService", "locale:" + locale.toString());
            if ("zh_CN".equals(locale.toString()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_TW");
            } else {
                recIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toString());
            }

        }
        recIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);
        recIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        return recIntent;
    }

    /**
     * new Handler() uses the calling thread's looper, so the work runs on a later turn of the
     * thread that handled the intent. It shares initSpeechRecognizer and the listener with
     * startRecognizerListening, but arms neither the watchdog nor the listening limit.
     */
    private void postInitRecognizer() {
        try {
            Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {
                    if (initSpeechRecognizer()) {
                        if (recognitionListener == null) {
                            recognitionListener = new RecognitionCallback();
                        }
                        speechRecognizer.setRecognitionListener(recognitionListener);

                        Intent intent = buildRecognizerIntent();
                        MyLog.d("GAsrRecogService", "Speech recognition started!");
                        if (speechRecognizer != null) {
                            speechRecognizer.startListening(intent);
                        }
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * One reusable Runnable holding the locale from the latest start action. run() executes on
     * workHandler's thread and logs any exception instead of letting it escape the looper.
     */
    private PendingTextTask pendingTextTask = new PendingTextTask() {
        String pendingText;

        @Override
        public void setPendingText(String text) {
            pendingText = text;
        }

        @Override
        public void run() {
            try {
                startListeningSession(pendingText);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Returns true at once if a recognizer exists. Otherwise it reads the default recognition
     * service from the secure setting. It fails if the value is empty or cannot be parsed, or if
     * no RecognitionService is installed. It creates the default recognizer when an installed
     * service shares the default's package, and otherwise one bound to the last service examined.
     */
    private boolean initSpeechRecognizer() {
        MyLog.d("GAsrRecogService", "initSpeechServer");
        if (speechRecognizer != null) {
            return true;
        }

        boolean isDefaultService = false;
        ComponentName component = null;
        //try default
        try {
            String defaultRecogService = Settings.Secure.getString(
                    context.getContentResolver(),
                    "voice_recognition_service");
            MyLog.d("GAsrRecogService", "voice_recognition_service : " + defaultRecogService);
            if (TextUtils.isEmpty(defaultRecogService)) {
                return false;
            }
            ComponentName defaultComponent = ComponentName.unflattenFromString(defaultRecogService);
            if (defaultComponent == null) {
                MyLog.d("GAsrRecogService", "voice_recognition_service component == null");
                return false;
            }
            MyLog.d("GAsrRecogService", "serviceComponent : " + defaultComponent.toShortString());

            // Check which recognition services are installed.
            Intent recogIntent = new Intent(RecognitionService.SERVICE_INTERFACE);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentServices(recogIntent, PackageManager.MATCH_ALL);
            if (list == null || list.size() == 0) {
                MyLog.d("GAsrRecogService", "No recognition services installed");
                return false;
            }
            // Example: installed services A, B and C, with the default in B's package. component
            // becomes A, the loop breaks at B, and the default recognizer is created. If nothing
            // matches, component ends as C.
            for (ResolveInfo resolveInfo : list) {
                MyLog.d("GAsrRecogService", "\t" + resolveInfo.loadLabel(context.getPackageManager()) + ": " + resolveInfo.serviceInfo.packageName + "/" + resolveInfo.serviceInfo.name);
                if (resolveInfo.serviceInfo.packageName.equals(defaultComponent.getPackageName())) {
                    isDefaultService = true;
                    break;
                }
                component = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            MyLog.d("GAsrRecogService", "createRecognizer");
            if (isDefaultService) {
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
            } else {
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context, component);
            }

            if (speechRecognizer != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Asks SystemIntents to send a start intent naming SYSTEM_ALERT_WINDOW. It runs 1 s after a
     * close when the overlay could not be drawn on target SDK 26+.
     */
    private void requestOverlayPermission() {
        SystemIntents.sendVoiceStartIntent(this, context.getClass().getName(), "android.permission.SYSTEM_ALERT_WINDOW");
    }

    /**
     * Ends capture but not the session. The listening limit is dropped, and msgBeginListening
     * restores volumes and switches the animation. stopListening lets the recognizer deliver its
     * final result or error, which then schedules the close.
     */
    private void stopRecognitionOnly() {
        listeningActive = false;

        workHandler.removeMessages(msgListeningTimeout);
        workHandler.removeMessages(msgBeginListening);
        workHandler.sendEmptyMessage(msgBeginListening);

        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
    }

    /**
     * Does nothing unless the queue holds a message for this class. Otherwise it shows the overlay
     * and closes the session after 4 s.
     */
    private void showPendingMessage() {
        if (MessageQueue.getInstance(context).peekMessage(getClass().getName(), 1) == null) {
            return;
        }
        workHandler.removeMessages(msgStartRecognition);
        workHandler.sendEmptyMessage(msgStartRecognition);
        workHandler.removeMessages(msgRecognitionTimeout);
        workHandler.sendEmptyMessageDelayed(msgRecognitionTimeout, 4000);
    }

    /**
     * Restores SYSTEM first when it is controlled, then MUSIC, then forgets the recorded states.
     * Several paths call this more than once per session, and only the first call after
     * muteStreams changes any volume.
     */
    private void resetVolumes() {
        if (AppConfig.controlSystemVolume) {
            restoreStream(AudioManager.STREAM_SYSTEM);
        }
        restoreStream(AudioManager.STREAM_MUSIC);

        savedMuteStates.clear();
    }

    /**
     * Only streams recorded by muteStream are touched. A stored -1 makes the state be read again
     * now. Streams recorded as 1 were silent before and are left as they are.
     */
    private void restoreStream(int streamType) {
        if (savedMuteStates.containsKey(streamType)) {
            int muteState = (int) savedMuteStates.get(streamType);
            MyLog.d("GAsrRecogService", "restore volume, mute state:" + streamType + ", " + muteState);
            if (muteState == -1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    muteState = (audioManager.isStreamMute(streamType) || audioManager.getStreamVolume(streamType) == 0) ? 1 : 0;
                } else {
                    muteState = audioManager.getStreamVolume(streamType) == 0 ? 1 : 0;
                }
            }

            if (muteState != 1) {
                try {
                    if (AppConfig.muteRecording) {
                        audioManager.setStreamMute(streamType, false);
                    } else if (AppConfig.lowerVolumeOnAsr) {
                        int savedVolume = 0;
                        if (savedVolumes != null && savedVolumes.containsKey(streamType)) {
                            Integer vol = (Integer) savedVolumes.get(streamType);
                            if (vol != null) {
                                savedVolume = vol;
                            }
                        }
                        // A zero slot means nothing was saved, so the volume is left unchanged.
                        // After restoring, the slot returns to 0 so the next muteStream captures a
                        // fresh volume.
                        if (savedVolume != 0) {
                            audioManager.setStreamVolume(streamType, savedVolume, 0);
                            if (savedVolumes != null) {
                                savedVolumes.put(streamType, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    MyLog.e("GAsrRecogService", "volume control error!");
                }
            }
        }
    }

    /**
     * Chinese is chosen by TTS language and Vietnamese by device setting, with English otherwise.
     * Each call also counts one no-voice event in AsrStatsHolder.
     */
    private void playNoVoicePrompt() {
        String prompt;
        if (LanguageController.getInstance(context).checkTtsIsChinese()) {
            int position = BaseUtils.getRamValue(chinesePrompts.length);
            prompt = chinesePrompts[position];
        } else if (BaseUtils.isVietnamese(context)) {
            int position = BaseUtils.getRamValue(vietnamesePrompts.length);
            prompt = vietnamesePrompts[position];
        } else {
            int position = BaseUtils.getRamValue(englishPrompts.length);
            prompt = englishPrompts[position];
        }
        SystemUtils.sendAudioFileToSynthesizerService(context, prompt);
        AsrStatsHolder.getInstance().countNoVoice();
    }

    /**
     * Queues msg as a forced message under this class name. It then shows the overlay, or the
     * client ready status, and schedules the session close after 4 s.
     */
    private void sendServiceMessage(String msg) {
        String name = getClass().getName();
        QueuedMessage queueItem = new QueuedMessage();
        queueItem.name = name;
        queueItem.value = msg;
        queueItem.forcePlay = true;
        MessageQueue.getInstance(context).pushMessage(queueItem);

        workHandler.removeMessages(msgStartRecognition);
        workHandler.sendEmptyMessage(msgStartRecognition);
        workHandler.removeMessages(msgRecognitionTimeout);
        workHandler.sendEmptyMessageDelayed(msgRecognitionTimeout, 4000);
    }

    /**
     * Closes a session: it clears listeningActive and the listening limit, restores volumes, stops
     * and cancels the recognizer, hides the overlay and reports asr.exit. The recognizer and
     * listener are destroyed only if release is true or KeepAliveManager reports keep-alive;
     * otherwise the next beginListening reuses them.
     */
    private void stopSession(boolean release) {
        MyLog.d("GAsrRecogService", "stop, needDestroy " + release);

        listeningActive = false;
        // clear no voice
        workHandler.removeMessages(msgListeningTimeout);

        //reset volume if mute
        resetVolumes();

        try {
            if (speechRecognizer != null) {
                speechRecognizer.stopListening();
                speechRecognizer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // hide float view
        try {
            if (animationView != null) {
                animationView.startIdle();
            }
            if (windowManager != null) {
                uiHandler.sendEmptyMessage(2);
                windowManager.removeView(floatView);
            }
        } catch (Exception e) {
        }

        SystemUtils.sendActionToMonitorService(this, "asr.Status", "asr.exit");
        if (voiceInputMode) {
            // The client hears about the exit only in voice input mode, matching the ready status
            // sent at start.
            SystemUtils.sendActionToClient(this, "asr.Status", "asr.exit");
        }

        if (release || KeepAliveManager.getInstance(this).isKeepAlive()) {
            if (speechRecognizer != null) {
                speechRecognizer.destroy();
                speechRecognizer = null;
            }
            // Clearing the listener makes startRecognizerListening attach a new
            // RecognitionCallback to the next recognizer.
            recognitionListener = null;
        }

        if (wakeUpMode > 0) {
            workHandler.removeMessages(msgWakeupOpen);
            workHandler.sendEmptyMessageDelayed(msgWakeupOpen, defaultDelayMs/5);
        }
    }

    /**
     * On API 26+ it creates a high-importance channel keyed by the package name and starts
     * foreground with id 10 and a minimal ongoing notification. It returns false below API 26 or
     * when any step throws. onCreate then falls back to a start request, and startListeningSession
     * retries.
     */
    private boolean startForegroundNotification() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                String channelId = context.getPackageName();

                NotificationChannel notificationChannel = new NotificationChannel(
                        channelId,
                        "VOICE SERVICE",
                        NotificationManager.IMPORTANCE_HIGH);

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);

                Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .build();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On API 29+ the microphone and connected-device service types are declared
                    // with the foreground start.
                    startForeground(10, notification,
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);

                } else {
                    startForeground(10, notification);
                }
                return true;
            }
        } catch (Exception e) {
            MyLog.e("GAsrRecogService", e.getMessage());
        }
        return false;
    }

    /**
     * Runs on workHandler's thread from pendingTextTask, so messages it sends to workHandler run
     * only after it returns, that is, after beginListening. Network and authorization failures end
     * it early with a warning 300 ms later, and listeningActive is left unset.
     */
    private void startListeningSession(String locale) {
        int tryCount = 0;

        resultReceived = false;
        if (!BaseUtils.isNetworkAvailable(context)) {
            workHandler.sendEmptyMessageDelayed(msgNetworkError, 300);
            return;
        }

        if (SystemUtils.needAuthorize(context)) {
            if (!AuthorizeController.getInstance(context).checkAuthorize()) {
                workHandler.sendEmptyMessageDelayed(msgAuthorizeFailed, 300);
                return;
            }
        }

        // Permission is read every session so createFloatView and the close step see its current
        // state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                overlayPermission = Settings.canDrawOverlays(this);
            } catch (Exception e) {
            }
        }
        listeningActive = true;
        workHandler.removeMessages(msgRecognitionTimeout);

        if (wakeUpMode > 0) {
            workHandler.removeMessages(msgWakeupTimeout);
            workHandler.sendEmptyMessageDelayed(msgWakeupTimeout, wakeupTimeoutMs);
        }

        // Any overlay still shown from a previous session is idled and detached before the new one
        // is queued.
        try {
            if (animationView != null) {
                animationView.startIdle();
            }
            if (windowManager != null) {
                uiHandler.sendEmptyMessage(2);
                windowManager.removeView(floatView);
            }
        } catch (Exception e) {
        }

        workHandler.removeMessages(msgStartRecognition);
        workHandler.sendEmptyMessage(msgStartRecognition);

        resetVolumes();
        // When wakeUpMode equals WakeupLevel.NONE, the mute step is delayed 500 ms and this thread
        // also sleeps 500 ms. Because the sleep holds the same looper, the queued overlay and mute
        // steps run together once this method returns.
        if (wakeUpMode == WakeupLevel.NONE) {
            workHandler.sendEmptyMessageDelayed(msgShowStatus, 500);
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            workHandler.sendEmptyMessage(msgShowStatus);
        }

        // retry starting the foreground service before listening
        if (!foregroundStarted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Up to 7 attempts. Each failure is followed by a 100 ms sleep, a start request and a
            // 50 ms sleep, adding at most about 1050 ms before listening. A logged count of 7
            // means every attempt failed.
            while (tryCount < 7) {
                if (startForegroundNotification()) {
                    break;
                }
                tryCount++;
                try {
                    Thread.sleep(100);
                    SystemIntents.startVoiceService(this, "");
                    Thread.sleep(50);
                } catch (Exception e) {
                    break;
                }
            }
            MyLog.d("GAsrRecogService", "sfg try " + tryCount);
        }

        beginListening();
    }

    /**
     * Session for the no-microphone input source: no recognizer starts and listeningActive stays
     * false. It refreshes the permission, arms the wake-up limit, mutes streams and shows the
     * overlay. It starts the wave animation after 500 ms and closes the session after 12 s.
     */
    private void startListeningNoInput() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                overlayPermission = Settings.canDrawOverlays(this);
            } catch (Exception e) {
            }
        }
        workHandler.removeMessages(msgRecognitionTimeout);

        if (wakeUpMode > 0) {
            workHandler.removeMessages(msgWakeupTimeout);
            workHandler.sendEmptyMessageDelayed(msgWakeupTimeout, wakeupTimeoutMs);
        }

        resetVolumes();

        workHandler.sendEmptyMessage(msgShowStatus);

        workHandler.removeMessages(msgStartRecognition);
        workHandler.sendEmptyMessage(msgStartRecognition);

        workHandler.removeMessages(msgSpeechStarted);
        workHandler.sendEmptyMessageDelayed(msgSpeechStarted, 500);

        workHandler.removeMessages(msgRecognitionTimeout);
        workHandler.sendEmptyMessageDelayed(msgRecognitionTimeout, 12000);
    }

    /**
     * Uses the cached recognizer, or startRecognizerListening when none exists. It then arms the 5
     * s watchdog and the 16 s listening limit, even when no recognizer could be created.
     */
    private void beginListening() {
        if (speechRecognizer == null) {
            startRecognizerListening();
        } else {
            Intent intent = buildRecognizerIntent();
            MyLog.d("GAsrRecogService", "Speech recognition started!");
            if (speechRecognizer != null) {
                speechRecognizer.startListening(intent);
            }
        }

        listening = true;
        noSpeechTimer.start();
        workHandler.removeMessages(msgListeningTimeout);
        workHandler.sendEmptyMessageDelayed(msgListeningTimeout, 16000);
    }

    // listener for recognition results
    public class RecognitionCallback implements RecognitionListener {

        @Override
        public void onBeginningOfSpeech() {
            MyLog.d("GAsrRecogService", "onBeginningOfSpeech");
            workHandler.removeMessages(msgSpeechStarted);
            workHandler.sendEmptyMessage(msgSpeechStarted);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            MyLog.d("GAsrRecogService", "onBufferReceived");
        }

        @Override
        public void onEndOfSpeech() {
            MyLog.d("GAsrRecogService", "onEndofSpeech");
            // Calling stopListening at end of speech moves the recognizer on to onResults or
            // onError.
            if (speechRecognizer != null) {
                speechRecognizer.stopListening();
            }
        }

        @Override
        public void onError(int error) {
            MyLog.d("GAsrRecogService", "error " + error);

            String errorMsg = "";

            // Every error clears listeningActive and restores volumes through msgResultDone.
            // ERROR_CLIENT then returns with no close scheduled. Every other code, including
            // unlisted ones, schedules the close after 1 s.
            listeningActive = false;
            workHandler.sendEmptyMessage(msgResultDone);
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    errorMsg = " audio";
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    return;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    errorMsg = " insufficient permissions";
                    break;
                case SpeechRecognizer.ERROR_NETWORK: {
                    // The spoken warning goes through msgNetworkError, so the first network error
                    // stays silent.
                    resetVolumes();
                    workHandler.sendEmptyMessageDelayed(msgNetworkError, 300);
                    errorMsg = " network";
                    break;
                }
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: {
                    // A network timeout plays its warning directly, with no first-time skip.
                    String ttsMsg = context.getString(R.string.asr_voice_file_network_time_error);
                    resetVolumes();
                    SystemUtils.sendAudioFileToSynthesizerService(context, ttsMsg);
                    errorMsg = " network timeout";
                    break;
                }
                case SpeechRecognizer.ERROR_NO_MATCH:
                    errorMsg = " no match";
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    errorMsg = " recogniser busy";
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    errorMsg = " server";
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    errorMsg = " speech time out";
                    break;
            }
            MyLog.i("GAsrRecogService", "Error: " + error + " - " + errorMsg);
            workHandler.removeMessages(msgRecognitionTimeout);
            workHandler.sendEmptyMessageDelayed(msgRecognitionTimeout, 1000);

            // Only no-match and speech-timeout stop the watchdog here.
            if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                if (listening) {
                    listening = false;
                    noSpeechTimer.cancel();
                }
            }
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            MyLog.d("GAsrRecogService", "onEvent " + eventType);

        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            // Shows the first partial hypothesis on the overlay, converted like final results on a
            // zh_CN device at API 26+. Nothing is sent onward.
            String str = new String();
            MyLog.d("GAsrRecogService", "onPartialResults " + partialResults);

            ArrayList data = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (data.size() > 0) {
                str = data.get(0).toString();
            }
            if (!TextUtils.isEmpty(str) && animationView != null) {
                if ("zh_CN".equals(Locale.getDefault().toString()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    str = ZHConverter.getInstance(ZHConverter.SIMPLIFIED).convert(str);
                }

                animationView.showResult(str, true);
            }
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            MyLog.d("GAsrRecogService", "onReadyForSpeech");
            // the first session after creation is cancelled right away
            if (suppressRecognition) {
                // Stopping and cancelling here means this pass yields no result. The flag stays
                // false for the rest of this instance's life.
                suppressRecognition = false;
                if (speechRecognizer != null) {
                    speechRecognizer.stopListening();
                    speechRecognizer.cancel();
                }
            } else {
                // Readiness stops the watchdog and pushes the close 16 s out. A later result or
                // error shortens it to 1 s.
                if (listening) {
                    listening = false;
                    noSpeechTimer.cancel();
                }

                workHandler.removeMessages(msgRecognitionTimeout);
                workHandler.sendEmptyMessageDelayed(msgRecognitionTimeout, 16000);
            }
        }

        @Override
        public void onResults(Bundle results) {
            MyLog.d("GAsrRecogService", "onResults " + results);
            ArrayList data;
            String resultRaw = null;

            // Volumes come back before the result is processed, whether or not the result turns
            // out empty.
            workHandler.sendEmptyMessage(msgResultDone);
            data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (data.size() > 0) {
                resultRaw = data.get(0).toString();
            }
            // An empty or missing first hypothesis sends nothing, but the session still closes
            // after 1 s.
            if (!TextUtils.isEmpty(resultRaw)) {
                resultReceived = true;
                MyLog.i("GAsrRecogService", "Final Recognize Result:" + resultRaw);
                String resultText = resultRaw;

                if (!TextUtils.isEmpty(resultText)) {
                    if (resultText.contains(",")) {
                        resultText = WordsUtils.deleteSpecialWord(resultText, ",");
                    }
                    if (resultText.contains("，")) {
                        resultText = WordsUtils.deleteSpecialWord(resultText, "，");
                    }
                    if (resultText.contains("。")) {
                        resultText = WordsUtils.deleteSpecialWord(resultText, "。");
                    }
                    if (resultText.contains(".")) {
                        resultText = WordsUtils.deleteSpecialWord(resultText, ".");
                    }
                }
                String orgResultText = SemanticWordMap.getInstance(context).replaceWithMapping(resultText);

                // The converted text is also what gets sent below.
                if ("zh_CN".equals(Locale.getDefault().toString()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    orgResultText = ZHConverter.getInstance(ZHConverter.SIMPLIFIED).convert(orgResultText);
                }

                if (animationView != null) {
                    animationView.showResult(orgResultText, true);
                }

                // Outside voice input mode the text goes to the semantic handler, behind the same
                // authorization check as sendResultText.
                if (!voiceInputMode) {
                    if (SystemUtils.needAuthorize(context)) {
                        if (!AuthorizeController.getInstance(context).checkAuthorize()) {
                            workHandler.sendEmptyMessageDelayed(msgAuthorizeFailed, 300);
                        } else {
                            SystemUtils.sendTextToSemantic(context, orgResultText);
                        }
                    } else {
                        SystemUtils.sendTextToSemantic(context, orgResultText);
                    }
                } else {
                    SystemUtils.sendActionToMonitorService(context, "asr.input.text", orgResultText);
                    SystemUtils.sendActionToClient(context, "asr.input.text", orgResultText);
                }
            }

            workHandler.removeMessages(msgRecognitionTimeout);
            workHandler.sendEmptyMessageDelayed(msgRecognitionTimeout, 1000);
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }
    }

    /**
     * On failure the recognizer is dropped, volumes are restored and the running-error notice is
     * shown. The overlay and timers already started are left for the watchdog and timeouts to
     * close.
     */
    private void startRecognizerListening() {
        if (initSpeechRecognizer()) {
            if (recognitionListener == null) {
                recognitionListener = new RecognitionCallback();
            }
            speechRecognizer.setRecognitionListener(recognitionListener);
            Intent intent = buildRecognizerIntent();
            MyLog.d("GAsrRecogService", "Speech recognition started!");
            if (speechRecognizer != null) {
                speechRecognizer.startListening(intent);
            }
        } else {
            MyLog.d("GAsrRecogService", "Speech Recognizer is not available!!");
            try {
                if (speechRecognizer != null) {
                    speechRecognizer.destroy();
                }
                speechRecognizer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String vf_warning = context.getString(R.string.vf_voice_service_running_error);
            resetVolumes();

            NoticeHelper.showNotice(context, vf_warning);
        }
    }

    /**
     * Period of both overlay re-attach loops; half of it delays the first secondary re-attach.
     */
    private int floatDisplayMs = 3500;

    /**
     * A Runnable that carries one string set before posting, so one task object can serve every
     * start.
     */
    private interface PendingTextTask extends Runnable {
        void setPendingText(String text);
    }


}
