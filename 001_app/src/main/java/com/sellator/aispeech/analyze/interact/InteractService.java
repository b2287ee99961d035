/*
 * Shows a spoken query's answer in a floating overlay window and reads it aloud as it streams in.
 * submitQuery starts a QueryTask that calls InteractClient in the background, and answer chunks
 * reach ttsHandler as message 100, where appendResult adds them to fullText. Speech works on
 * fullText by offsets: message 301 (beginTtsTask) plays the first segment locally, 302
 * (prepareNextTtsAudio) fetches the next segment's audio over HTTP into a MemoryFile, and 300
 * (sendNextTtsAudioTask) hands that file to SpeechSynthesizerService and moves playedLength
 * forward. Message 303 switches to text-only mode, while uiHandler keeps the overlay windows in
 * front and syncs their scrolling; hideTimer closes the overlay after a countdown.
 */
package com.sellator.aispeech.analyze.interact;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.MemoryFile;
import android.os.Message;
import android.provider.Settings;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.sylelin.IPAnimationView;
import com.sellator.aispeech.sylelin.SpeechSynthesizerService;
import com.sellator.aispeech.utils.Md5Utils;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeechgl.R;
import com.spreada.utils.chinese.ZHConverter;

import chat.AppCategoryChecker;
import memfile.MemoryFileManager;
import client.InteractClient;
import app.authorize.AuthorizeManager;
import tts.HttpResponseReader;
import tts.ServiceException;
import tts.TtsPlayer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a started service driven by intent extras in onStartCommand. Views, offsets and counters
 * are touched on the main looper, except in two places: QueryTask.fetchAnswer runs on an AsyncTask
 * worker, and prepareNextTtsAudio starts a plain thread that writes pendingAudioName and
 * errorCount.
 */
public class InteractService extends Service {
    private static String TAG = "InteractService";
    private Context appContext;
    /**
     * Created once in onCreate; QueryTask runs its query and forceStopTask cancels it.
     */
    InteractClient interactClient;
    /**
     * Stays null until the first overlay is shown; both show methods refetch it from the
     * application context each time.
     */
    WindowManager windowManager = null;
    /**
     * The overlay window currently attached. Each show call replaces it, and the uiHandler
     * scroll-sync messages read it.
     */
    LinearLayout mainView = null;
    /**
     * A second copy of the overlay, inflated only when overlay permission is missing on the
     * TYPE_TOAST path. It is not added at once; message 3 adds it and re-adds it on a timer.
     */
    LinearLayout floatView = null;
    /**
     * Copies of the window params, filled in only on the no-permission path, so messages 1 and 3
     * can re-add the two copies with the same layout.
     */
    WindowManager.LayoutParams mainParams = null;
    WindowManager.LayoutParams floatParams = null;
    QueryTask queryTask = null;
    /**
     * Main-looper handler for answer and speech messages: 100 answer chunk, 200 stopSelf, 300 play
     * fetched audio, 301 first segment, 302 fetch next segment, 303 speech unavailable, 1088
     * default animation. hideTimer is also posted here.
     */
    Handler ttsHandler;
    /**
     * Used as the overlay title and as the text sent to InteractClient. When it is empty,
     * showInteractText refuses to show the answer overlay.
     */
    private String queryText;
    /**
     * Set by message 303 and cleared only when a new answer session starts in appendResult. While
     * it is true, every speech step returns at once, no yellow highlight is drawn, and the text
     * follows the bottom instead.
     */
    private boolean ttsUnsupported = false;

    private IPAnimationView animView;
    private IPAnimationView floatAnimView;

    private String softUuid;
    private String customerId;

    /**
     * Cleared by fetchAnswer before each query; the first chunk that appendResult receives
     * afterwards sets it again and resets all per-answer state.
     */
    private boolean sessionActive = false;

    /**
     * Full answer text of the current session. It starts as a single space so showInteractText
     * accepts it as non-empty, and it only grows within a session, so offsets into it stay valid.
     */
    private String fullText = "";
    /**
     * Number of chunks appended in this session; applyAnswer skips the closing prompt when there
     * were two or fewer.
     */
    private int updateCount = 0;
    /**
     * End of the answer, set to fullText's length when the query finishes. It stays 0 while text
     * is still streaming, and when it is positive it caps the last speech segment and marks
     * playback as done.
     */
    private int stopOffset = 0;
    private boolean promptShown = false;

    /**
     * Exclusive end offset of text already handed to speech. A value of 0 means the first segment
     * has not been spoken yet, which is what separates beginTtsTask's job from
     * prepareNextTtsAudio's.
     */
    private int playedLength = 0;
    /**
     * Size of the look-ahead window, in characters, that is searched for a sentence break; it can
     * grow by this step up to five times.
     */
    private final int chunkSize = 64;
    /**
     * Start offset of the segment being spoken. It is used with displayLength for the yellow
     * highlight and for scroll position.
     */
    private int segmentStart = 0;
    /**
     * End offset of the segment whose audio has been requested but not played;
     * sendNextTtsAudioTask moves it into playedLength and resets it to 0.
     */
    private int nextEnd = 0;
    /**
     * Shared by beginTtsTask (up to 8 tries) and prepareNextTtsAudio (up to 5 reschedules) to
     * bound polling while no usable break exists yet.
     */
    private int retryCount = 0;
    /**
     * Consecutive failed audio fetches; it is written on the fetch thread, and the eleventh
     * consecutive failure sends 303.
     */
    private int errorCount = 0;
    /**
     * Number of 300 polls that found no audio ready; it is reset when audio is played.
     */
    private int idleCount = 0;
    /**
     * Name of the MemoryFile holding fetched audio. It is volatile because the fetch thread writes
     * it and the main thread reads and clears it.
     */
    private volatile String pendingAudioName = null;
    /**
     * Length of the segment being fetched; it becomes displayLength only when that audio starts
     * playing, so the highlight matches what is heard.
     */
    private int segmentLength = 0;
    private int displayLength = 0;
    /**
     * Set by forceStopTask so that every speech step returns early; only a new session in
     * appendResult clears it.
     */
    private boolean stopped = false;

    /**
     * Seconds left before auto-hide. The show methods set it from text length, and appendResult
     * raises it as the answer grows.
     */
    int countdown = 6;
    /**
     * Ticks once per second on ttsHandler. It reposts itself before checking, and once countdown
     * drops below 0 it cancels that repost, drops the float copy, stops the query and speech, and
     * hides gently, so chat mode can keep the view. Example: with countdown 6 and a first post
     * after 1000 ms, runs 1 to 7 count down to -1, so the overlay hides about 7 s after showing.
     */
    Runnable hideTimer = new Runnable() {
        @Override
        public void run() {
            countdown--;
            ttsHandler.postDelayed(hideTimer, 1000);
            if (countdown < 0) {
                uiHandler.sendEmptyMessage(2);
                ttsHandler.removeCallbacks(hideTimer);
                forceStopTask();
                hideViews(false);
            }
        }
    };

    /**
     * Period in ms of the re-add loops on the no-permission path. The float copy first appears at
     * half this value, so one copy or the other is re-added every 1750 ms.
     */
    private int displayDuration = 3500;


    /**
     * Speaks the first segment of a new answer. It returns unless playedLength is still 0, finds
     * the last sentence break in the first 64 characters, widens the window when none is found,
     * and plays the prefix up to and including that break with TtsPlayer directly. Later segments
     * go through the remote fetch path instead.
     */
    private void beginTtsTask() {
        MyLog.d(TAG, "beginTtsTask");
        if (ttsUnsupported) {
            MyLog.e(TAG, "tts not support!");
            return;
        }
        if (stopped || TextUtils.isEmpty(fullText) || playedLength > 0) {
            return;
        }
        // Because playedLength is 0 here, windowEnd is both the window length and its absolute
        // end; for a 30-character answer the window is the whole text.
        int windowEnd = Math.min(fullText.length() - playedLength, chunkSize);
        String window = fullText.substring(0, playedLength + windowEnd);
        int segmentEnd = findSentenceBreak(window);
        int retried = 0;
        // Widening example: with 150 characters and no break, the window grows to 128 and then to
        // 150; at that point 150 < 192 ends the loop.
        while (segmentEnd < 0 && retried <= 4 && fullText.length() >= (retried + 1) * chunkSize) {
            retried++;
            windowEnd = Math.min(fullText.length(), (retried + 1) * chunkSize);
            window = fullText.substring(0, windowEnd);
            segmentEnd = findSentenceBreak(window);
        }
        // A paragraph break, or failing that a line break, more than 5 characters in wins over the
        // punctuation break even when it comes earlier, so a segment never runs across a line.
        int newlineEnd = window.lastIndexOf("\n\n");
        if (newlineEnd > playedLength + 5) {
            segmentEnd = newlineEnd;
        } else {
            newlineEnd = window.lastIndexOf("\n");
            if (newlineEnd > playedLength + 5) {
                segmentEnd = newlineEnd;
            }
        }
        // The answer has finished and the window reaches its end, so the whole answer becomes the
        // segment.
        if (stopOffset > 0 && windowEnd > 0 && windowEnd >= stopOffset) {
            segmentEnd = stopOffset;
        }
        // No break is found (-1) but the answer is complete, so the text up to stopOffset is
        // spoken rather than waiting for a break that cannot come.
        if (segmentEnd <= 1 && stopOffset > 0) {
            segmentEnd = stopOffset;
        }
        // Moves past the break character so the punctuation is spoken with its sentence. This is
        // skipped when it would run past the text, so the substring stays in bounds.
        int effectiveEnd = segmentEnd + 1;
        if (effectiveEnd < fullText.length()) {
            segmentEnd = effectiveEnd;
        }
        // Ends of 2 or less are ignored; since fullText starts with a space, such a segment holds
        // at most one real character.
        if (segmentEnd > 2) {
            displayLength = segmentEnd;
            segmentLength = segmentEnd;
            String segment = fullText.substring(0, segmentEnd);
            TtsPlayer.play(appContext, segment, null);
            segmentStart = 0;
            playedLength = segmentEnd;
            retryCount = 0;
        }
        // On success, the fetch of the following segment is queued; otherwise this method retries
        // every 500 ms, at most 7 more times, while text keeps streaming.
        if (playedLength > 0) {
            retryCount = 0;
            highlightSpokenText();
            ttsHandler.sendEmptyMessageDelayed(302, 500);
        } else {
            retryCount++;
            if (retryCount < 8) {
                ttsHandler.sendEmptyMessageDelayed(301, 500);
            }
        }
    }

    /**
     * Immediate removal, which closes the overlay even in chat mode and ends the service.
     */
    private void hideAllViews() {
        removeViews(true, false);
    }

    /**
     * The flag means immediate: false lets chat mode keep the view on screen, and true removes it
     * regardless.
     */
    private void hideViews(boolean gentle) {
        removeViews(gentle, false);
    }

    /**
     * Removes the overlay. Unless this is a teardown, it first decides whether the service should
     * end: in chat mode with a non-immediate call, it keeps the view and only stops the countdown.
     * Otherwise it leaves chat mode and queues stopSelf (message 200) after 100 ms. A teardown
     * only clears windows before a new overlay replaces them.
     */
    private synchronized void removeViews(boolean immediate, boolean teardown) {
        if (!teardown) {
            try {
                if (!immediate && AppCategoryChecker.getInstance(appContext).isChatMode()) {
                    MyLog.d(TAG, "chat mode, hold chat view!");
                    ttsHandler.removeCallbacks(hideTimer);
                    return;
                }
                AppCategoryChecker.getInstance(appContext).setChatMode(false);
                ttsHandler.sendEmptyMessageDelayed(200, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (mainView != null && windowManager != null) {
                try {
                    windowManager.removeView(mainView);
                } catch (Exception e) {
                }
                // Message 2 stops the re-add loops and removes the float copy, so both windows go
                // together.
                uiHandler.sendEmptyMessage(2);
                mainView = null;
            }

            if (animView != null) {
                animView.stopAnimations();
            }
            if (floatAnimView != null) {
                floatAnimView.stopAnimations();
            }
            ttsHandler.removeCallbacks(hideTimer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and attaches the answer overlay, a centered, dimmed, fixed-size window with title,
     * scrollable detail and animation view. It returns without showing anything if title or detail
     * is empty. On the overlay-permission-less path, it also prepares the second float copy and
     * starts the alternating re-add loops.
     */
    private void showInteractText(String title, String detail) {
        if (TextUtils.isEmpty(detail) || TextUtils.isEmpty(title)) {
            return;
        }

        // Cancels a pending stopSelf and float removal left over from an earlier hide, so the
        // service and the new windows survive.
        ttsHandler.removeMessages(200);
        uiHandler.removeMessages(2);
        if (windowManager != null && floatView != null) {
            uiHandler.removeMessages(1);
            uiHandler.removeMessages(3);
            try {
                windowManager.removeView(floatView);
            } catch (Exception e) {
            }
            floatView = null;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Context context = getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        ScreenUtils.setCustomDensity(this);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        boolean canDraw = true;
        // Overlay permission exists only from API 23; on older devices drawing is assumed to be
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDraw = Settings.canDrawOverlays(this);
        }
        // Apps targeting below API 26 may fall back to TYPE_PHONE or TYPE_TOAST, while newer
        // targets must use TYPE_APPLICATION_OVERLAY and need the permission; without it nothing is
        // shown.
        if (BaseUtils.getTargetSdkVersion(appContext) < 26) {
            if (canDraw) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            if (!canDraw) {
                MyLog.e(TAG, "overlay error!");
                return;
            }
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        params.format = PixelFormat.RGBA_8888;
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // The dim behind the window is applied only with overlay permission; the toast fallback
        // gets only non-modal touch.
        if (canDraw) {
            params.dimAmount = 0.5f;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        params.gravity = Gravity.CENTER;
        int width = appContext.getResources().getDimensionPixelSize(R.dimen.px800);
        int height = appContext.getResources().getDimensionPixelSize(R.dimen.px660);
        params.width = width;
        params.height = height;

        LayoutInflater inflater = LayoutInflater.from(this);
        mainView = (LinearLayout) inflater.inflate(R.layout.interact_view_layout, null);

        mainView.setFocusable(true);
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceStopTask();
                hideAllViews();
                Context context = appContext;
                SystemUtils.sendCommand(context, "asr.audio.cancel.synthesizer");
            }
        });

        mainView.findViewById(R.id.ip_animation_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceStopTask();
                hideAllViews();
                Context context = appContext;
                SystemUtils.sendCommand(context, "asr.audio.cancel.synthesizer");
            }
        });

        mainView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                MyLog.d(TAG, "onKey:" + event.getKeyCode());
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        forceStopTask();
                        hideAllViews();
                        Context context = appContext;
                        SystemUtils.sendCommand(context, "asr.audio.cancel.synthesizer");
                    }
                    return true; //true, 拦截消息，系统不继续处理
                }
                return false; //false, 系统继续处理
            }
        });
        // If the chosen type is rejected, the window is added again as TYPE_TOAST; a failure on
        // that second attempt propagates to the caller.
        try {
            windowManager.addView(mainView, params);
        } catch (Exception e) {
            MyLog.e(TAG, "create type_system_alert error!!");
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            try {
                windowManager.removeView(mainView);
            } catch (Exception ex) {
            }
            windowManager.addView(mainView, params);
        }

        String newTitle = title;
        String newDetail = detail;
        // The displayed text is converted to match the device's Chinese script: simplified for
        // zh_CN, traditional for zh_TW and zh_HK; other locales keep it unchanged.
        if ("zh_CN".equals(Locale.getDefault().toString())) {
            ZHConverter converter = ZHConverter.getInstance(ZHConverter.SIMPLIFIED);
            newTitle = converter.convert(title);
            newDetail = converter.convert(detail);
        } else if ("zh_TW".equals(Locale.getDefault().toString()) || "zh_HK".equals(Locale.getDefault().toString())) {
            ZHConverter converter = ZHConverter.getInstance(ZHConverter.TRADITIONAL);
            newTitle = converter.convert(title);
            newDetail = converter.convert(detail);
        }

        ((TextView) mainView.findViewById(R.id.interact_title)).setText(newTitle);
        ((TextView) mainView.findViewById(R.id.interact_detail)).setText(" " + newDetail);
        ((TextView) mainView.findViewById(R.id.interact_detail)).setFocusable(true);
        ((TextView) mainView.findViewById(R.id.interact_detail)).requestFocus();
        ((TextView) mainView.findViewById(R.id.interact_detail)).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    ttsHandler.removeCallbacks(hideTimer);
                    uiHandler.sendEmptyMessageDelayed(5, 200);
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        forceStopTask();
                        hideAllViews();
                        Context context = appContext;
                        SystemUtils.sendCommand(context, "asr.audio.cancel.synthesizer");
                    }
                    return true; //true, 拦截消息，系统不继续处理
                }
                return false; //false, 系统继续处理
            }
        });
        // The chat-mode marker is set to INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        if (AppCategoryChecker.getInstance(appContext).isChatMode()) {
            mainView.findViewById(R.id.ly_interact_mode).setVisibility(View.VISIBLE);
        } else {
            mainView.findViewById(R.id.ly_interact_mode).setVisibility(View.INVISIBLE);
        }

        mainView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // In chat mode the overlay gets no auto-hide. Otherwise it stays about one second per 4
        // characters plus 5, with at least 6: 40 characters give 15 s, and 2 characters give 6 s.
        if(!AppCategoryChecker.getInstance(appContext).isChatMode()){
            countdown = (newDetail.length() / 4) + 5;
            countdown = countdown > 6 ? countdown : 6;

            // auto hide views
            ttsHandler.postDelayed(hideTimer, 1000);
        }

        animView = mainView.findViewById(R.id.splash_ai_animation);
        animView.init(this);
        animView.bringToFront();
        animView.setCallbackHandle(ttsHandler);


        // Only reached with target SDK below 26 and no permission, where the window is a toast.
        // Both copies share one set of params and are re-added alternately by uiHandler messages 3
        // and 1.
        if (!canDraw) {
            mainParams = new WindowManager.LayoutParams();
            mainParams.copyFrom(params);

            floatView = (LinearLayout) inflater.inflate(R.layout.interact_view_layout, null);
            floatParams = new WindowManager.LayoutParams();
            floatParams.copyFrom(params);
            ((TextView) floatView.findViewById(R.id.interact_title)).setText(newTitle);
            ((TextView) floatView.findViewById(R.id.interact_detail)).setText(" " + newDetail);

            ((TextView) floatView.findViewById(R.id.interact_detail)).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    MyLog.d(TAG, "detailB onKey:" + event.getKeyCode());
                    // Scrolling in the float copy stops the auto-hide and, after 200 ms, copies
                    // its scroll position to the main copy (message 4).
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        ttsHandler.removeCallbacks(hideTimer);
                        uiHandler.sendEmptyMessageDelayed(4, 200);
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            forceStopTask();
                            hideAllViews();
                            Context context = appContext;
                            SystemUtils.sendCommand(context, "asr.audio.cancel.synthesizer");
                        }
                        return true; //true, 拦截消息，系统不继续处理
                    }
                    return false; //false, 系统继续处理
                }
            });

            floatView.findViewById(R.id.ip_animation_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forceStopTask();
                    hideAllViews();
                    Context context = appContext;
                    SystemUtils.sendCommand(context, "asr.audio.cancel.synthesizer");
                }
            });

            if (AppCategoryChecker.getInstance(appContext).isChatMode()) {
                floatView.findViewById(R.id.ly_interact_mode).setVisibility(View.VISIBLE);
            } else {
                floatView.findViewById(R.id.ly_interact_mode).setVisibility(View.INVISIBLE);
            }

            uiHandler.sendEmptyMessageDelayed(3, displayDuration / 2); // show float interact view
            uiHandler.sendEmptyMessageDelayed(1, displayDuration);

            floatAnimView = floatView.findViewById(R.id.splash_ai_animation);
            floatAnimView.init(this);
            floatAnimView.bringToFront();
        }

        // Re-enables the re-add loops that an earlier message 2 turned off.
        dismissing = false;
    }

    /**
     * Shows a short one-line notice at the top of the screen using the same window-type rules as
     * showInteractText, with no title and no animation view. Unlike showInteractText it does not
     * remove an old float copy itself, so onStartCommand hides everything first.
     */
    private void showMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        ttsHandler.removeMessages(200);
        uiHandler.removeMessages(2);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Context context = getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        ScreenUtils.setCustomDensity(this);
        boolean canDraw = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDraw = Settings.canDrawOverlays(this);
        }
        if (BaseUtils.getTargetSdkVersion(appContext) < 26) {
            if (canDraw) {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            if (!canDraw) {
                MyLog.e(TAG, "overlay error!");
                return;
            }
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        params.format = PixelFormat.RGBA_8888;
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (canDraw) {
            params.dimAmount = 0.5f;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        // Top-centered banner, offset downward by px18 from the top edge.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        int width = appContext.getResources().getDimensionPixelSize(R.dimen.px818);
        int height = appContext.getResources().getDimensionPixelSize(R.dimen.px93);
        params.width = width;
        params.height = height;

        params.y = appContext.getResources().getDimensionPixelSize(R.dimen.px18);

        LayoutInflater inflater = LayoutInflater.from(this);
        mainView = (LinearLayout) inflater.inflate(R.layout.interact_msg_layout, null);

        mainView.setFocusable(false);
        mainView.setClickable(false);
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forceStopTask();
                hideAllViews();
                Context context = appContext;
                SystemUtils.sendCommand(context, "asr.audio.cancel.synthesizer");
            }
        });

        mainView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        forceStopTask();
                        hideAllViews();
                        Context context = appContext;
                        SystemUtils.sendCommand(context, "asr.audio.cancel.synthesizer");
                    }
                    return true; //true, 拦截消息，系统不继续处理
                }
                return false; //false, 系统继续处理
            }
        });
        try {
            windowManager.addView(mainView, params);
        } catch (Exception e) {
            MyLog.e(TAG, "create type_system_alert error!!");
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            try {
                windowManager.removeView(mainView);
            } catch (Exception ex) {
            }
            windowManager.addView(mainView, params);
        }

        ((TextView) mainView.findViewById(R.id.interact_detail)).setText(" " + msg);
        ((TextView) mainView.findViewById(R.id.interact_detail)).setFocusable(true);
        ((TextView) mainView.findViewById(R.id.interact_detail)).requestFocus();

        ((TextView) mainView.findViewById(R.id.interact_detail)).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    ttsHandler.removeCallbacks(hideTimer);
                    uiHandler.sendEmptyMessageDelayed(5, 200);
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        forceStopTask();
                        hideAllViews();
                        Context context = appContext;
                        SystemUtils.sendCommand(context, "asr.audio.cancel.synthesizer");
                    }
                    return true; //true, 拦截消息，系统不继续处理
                }
                return false; //false, 系统继续处理
            }
        });

        mainView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Auto-hide here is one second per 6 characters plus 5, with at least 6, and it applies in
        // chat mode too: 30 characters give 10 s.
        countdown = (msg.length() / 6) + 5;
        countdown = countdown > 6 ? countdown : 6;
        // auto hide views
        ttsHandler.postDelayed(hideTimer, 1000);

        if (!canDraw) {
            mainParams = new WindowManager.LayoutParams();
            mainParams.copyFrom(params);

            floatView = (LinearLayout) inflater.inflate(R.layout.interact_msg_layout, null);
            floatParams = new WindowManager.LayoutParams();
            floatParams.copyFrom(params);
            ((TextView) floatView.findViewById(R.id.interact_detail)).setText(" " + msg);

            ((TextView) floatView.findViewById(R.id.interact_detail)).setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    MyLog.d(TAG, "detailB onKey:" + event.getKeyCode());
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        ttsHandler.removeCallbacks(hideTimer);
                        uiHandler.sendEmptyMessageDelayed(4, 200);
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            forceStopTask();
                            hideAllViews();
                            Context context = appContext;
                            SystemUtils.sendCommand(context, "asr.audio.cancel.synthesizer");
                        }
                        return true; //true, 拦截消息，系统不继续处理
                    }
                    return false; //false, 系统继续处理
                }
            });

            uiHandler.sendEmptyMessageDelayed(3, displayDuration / 2); // show float interact view
            uiHandler.sendEmptyMessageDelayed(1, displayDuration);
        }

        dismissing = false;
    }

    /**
     * Cancels the running query and speech, but leaves the windows in place. Setting stopped makes
     * every later speech step return until appendResult starts a new session. Messages 200 and
     * 1088 and the hideTimer are left queued.
     */
    private void forceStopTask() {
        MyLog.d(TAG, "forceStopInteractTask");
        try {
            if (interactClient != null) {
                interactClient.cancel();
            }
        } catch (Exception e) {
        }
        try {
            if (queryTask != null && !queryTask.isCancelled()) {
                // Passing true interrupts the worker thread, which can cut short the sleep in
                // fetchAnswer.
                queryTask.cancel(true);
                queryTask = null;
            }

            stopped = true;
            ttsHandler.removeMessages(100);
            ttsHandler.removeMessages(300);
            ttsHandler.removeMessages(301);
            ttsHandler.removeMessages(302);
            ttsHandler.removeMessages(303);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest last-occurrence index, among the CJK and ASCII full stop, exclamation,
     * question mark, colon and newline, or -1 when none occurs past index 0. Index 0 never counts.
     */
    private int findSentenceBreak(String text) {
        ArrayList<String> tokens = new ArrayList<>();
        tokens.add("。");
        tokens.add("！");
        tokens.add("？");
        tokens.add("：");
        tokens.add(".");
        tokens.add("!");
        tokens.add("?");
        tokens.add(":");
        tokens.add("\n");
        int bestIdx = -1;
        for (int i = 0; i < tokens.size(); i++) {
            int idx = text.lastIndexOf(tokens.get(i));
            // A period is ignored when BaseUtils.checkNumString accepts the character after it.
            // Because only the last period is checked, a rejected last period excludes every
            // period in this window. A period that ends the text is not checked and still counts.
            if (idx >= 1 && idx + 1 < text.length() && tokens.get(i).equals(".")
                    && BaseUtils.checkNumString(text.substring(idx + 1, idx + 2))) {
                continue;
            }
            if (idx >= 1) {
                bestIdx = Math.max(idx, bestIdx);
            }
        }
        return bestIdx;
    }

    /**
     * Fetches audio for the next segment after playedLength. It uses the same break search as
     * beginTtsTask, but the window starts where speech stopped, and the window is widened also
     * when the only break is one already spoken. The fetch runs on a new thread, leaves the
     * audio's name in pendingAudioName, and records the segment end in nextEnd for
     * sendNextTtsAudioTask.
     */
    private void prepareNextTtsAudio() {
        MyLog.d(TAG, "prepareNextTtsAudio");
        if (ttsUnsupported) {
            MyLog.e(TAG, "tts not support!");
            return;
        }
        if (stopped || TextUtils.isEmpty(fullText) || playedLength == 0 || nextEnd == playedLength) {
            return;
        }
        // Everything up to the answer's end has been handed to speech, so nothing remains to
        // fetch.
        if (stopOffset > 0 && playedLength >= stopOffset) {
            return;
        }
        int windowEnd = Math.min(fullText.length() - playedLength, chunkSize);
        String window = fullText.substring(0, playedLength + windowEnd);
        int segmentEnd = findSentenceBreak(window);
        int retried = 0;
        // Example: playedLength 40 and length 200 give a window ending at 104. If no new break
        // appears, it grows to 168, then to 200, and 160 < 192 ends the loop.
        while ((segmentEnd < 0 || segmentEnd <= playedLength) && retried <= 4
                && fullText.length() - playedLength >= (retried + 1) * chunkSize) {
            retried++;
            windowEnd = Math.min(fullText.length() - playedLength, (retried + 1) * chunkSize);
            window = fullText.substring(0, playedLength + windowEnd);
            segmentEnd = findSentenceBreak(window);
        }
        int newlineEnd = window.lastIndexOf("\n\n");
        if (newlineEnd > playedLength + 5) {
            segmentEnd = newlineEnd;
        } else {
            newlineEnd = window.lastIndexOf("\n");
            if (newlineEnd > playedLength + 5) {
                segmentEnd = newlineEnd;
            }
        }
        // Unlike beginTtsTask, this compares the window's absolute end, playedLength + windowEnd,
        // against stopOffset.
        if (stopOffset > 0 && windowEnd > 0 && playedLength + windowEnd >= stopOffset) {
            segmentEnd = stopOffset;
        }
        // No break exists past the spoken text yet, so this retries every 500 ms, at most 5 times,
        // while more text streams in. Removing 302 first keeps only one retry queued.
        if (playedLength >= segmentEnd) {
            retryCount++;
            ttsHandler.removeMessages(302);
            if (retryCount < 6) {
                ttsHandler.sendEmptyMessageDelayed(302, 500);
            }
            return;
        }
        retryCount = 0;
        int effectiveEnd = segmentEnd + 1;
        // Bounded by the window, not the full text, because the segment is cut from window.
        if (effectiveEnd < window.length()) {
            segmentEnd = effectiveEnd;
        }
        final String segment = window.substring(playedLength, segmentEnd);
        segmentLength = segmentEnd - playedLength;
        // The network call runs off the main thread. On failure the same segment is fetched again,
        // because playedLength has not moved; after 10 retries the eleventh consecutive failure
        // sends 303 to stop speech.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String lang = "";
                try {
                    if (TextUtils.isEmpty(lang)) {
                        lang = Locale.getDefault().toString();
                    }
                    String ttsUrl = "http://gw.tts.service.example/tts/tv/1.0/short/";
                    // The request goes to one of two fixed endpoints, chosen by AuthorizeManager's
                    // region check.
                    if (!AuthorizeManager.getInstance(appContext).isChinaRegion()) {
                        ttsUrl = "http://us.tts.service.example/tts/1.0/short/audio/";
                    }
                    speakTextRemote(ttsUrl, segment, lang);
                    errorCount = 0;
                } catch (Exception e) {
                    MyLog.e(TAG, "query tts error");
                    ttsHandler.removeMessages(302);
                    if (errorCount++ < 10) {
                        ttsHandler.sendEmptyMessageDelayed(302, 500);
                    } else {
                        ttsHandler.sendEmptyMessage(303);
                    }
                }
            }
        }).start();
        // Set as soon as the thread starts, before any audio arrives; sendNextTtsAudioTask only
        // uses it once pendingAudioName is filled.
        nextEnd = segmentEnd;
    }

    /**
     * Teardown mode: removes the windows without the chat-mode check or stopSelf, so a new overlay
     * can take their place.
     */
    private void removeViewsOnly() {
        removeViews(false, true);
    }

    /**
     * Redraws the answer without the yellow span, used when speech finishes or becomes
     * unavailable.
     */
    private void refreshDetailText() {
        if (mainView != null) {
            TextView textView = mainView.findViewById(R.id.interact_detail);
            textView.setText(fullText);
            mainView.invalidate();
        }
        if (floatView != null) {
            TextView textView = floatView.findViewById(R.id.interact_detail);
            textView.setText(fullText);
            floatView.invalidate();
        }
    }

    /**
     * Hands the fetched audio file's name to SpeechSynthesizerService and returns whether it did.
     * The name is cleared before the service is started, so each file is queued at most once, and
     * if starting fails the name is lost and false is returned.
     */
    private boolean playPendingAudio() {
        if (TextUtils.isEmpty(pendingAudioName)) {
            return false;
        }
        try {
            Intent intent = new Intent(appContext, SpeechSynthesizerService.class);
            Bundle bundle = new Bundle();
            String audioName = pendingAudioName;
            bundle.putString("asr.audio.play.parcel", audioName);
            pendingAudioName = null;
            intent.putExtras(bundle);
            appContext.startService(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Plays the audio that prepareNextTtsAudio fetched, then queues the next fetch. Only one
     * segment is prefetched at a time, in a 302 then 300 cycle. Message 300 comes from the
     * "asr.interact.text.audio.complete" command or from this method's own polling.
     */
    private void sendNextTtsAudioTask() {
        MyLog.d(TAG, "sendNextTtsAudioTask");
        if (ttsUnsupported) {
            MyLog.e(TAG, "tts not support!");
            return;
        }
        if (stopped || TextUtils.isEmpty(fullText)) {
            return;
        }
        // All of the answer has been spoken: a short animation, the unhighlighted text, and a jump
        // to the end.
        if (stopOffset > 0 && playedLength >= stopOffset) {
            startAnimation(500);
            refreshDetailText();
            scrollToBottom();
            return;
        }
        if (!playPendingAudio()) {
            // Polls every 500 ms while audio is not ready. The 12th call with nothing ready
            // (idleCount already 11) schedules 303 after 1.5 s instead, about 5.5 s after polling
            // started.
            if (idleCount++ > 10) {
                ttsHandler.removeMessages(303);
                ttsHandler.sendEmptyMessageDelayed(303, 1500);
                return;
            }
            ttsHandler.removeMessages(300);
            ttsHandler.sendEmptyMessageDelayed(300, 500);
            return;
        }
        idleCount = 0;
        // The segment now playing spans from the old playedLength to nextEnd, and segmentLength
        // equals that span, so the highlight covers exactly the audio being heard.
        segmentStart = playedLength;
        playedLength = nextEnd;
        nextEnd = 0;
        displayLength = segmentLength;
        try {
            highlightSpokenText();
            scrollToCurrentText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ttsHandler.removeMessages(302);
        ttsHandler.sendEmptyMessageDelayed(302, 500);
    }

    /**
     * Example: if BaseUtils.getRamValue(5) returns 2, the animation runs (2 + 3) * 1000 = 5000 ms;
     * startAnimation calls getRamValue again, separately, to pick the style.
     */
    private void startDefaultAnimation() {
        startAnimation((BaseUtils.getRamValue(5) + 3) * 1000L);
    }

    /**
     * A getRamValue(5) result of 0 selects the right-wave animation; any other value selects
     * blinking. Both views animate for the same duration.
     */
    private void startAnimation(long duration) {
        if (BaseUtils.getRamValue(5) == 0) {
            if (animView != null) {
                animView.startRightWave(duration, 1, 0);
            }
            if (floatAnimView != null) {
                floatAnimView.startRightWave(duration, 1, 0);
            }
            return;
        }
        if (animView != null) {
            animView.startBlink(duration, 1, 0);
        }
        if (floatAnimView != null) {
            floatAnimView.startBlink(duration, 1, 0);
        }
    }

    /**
     * Posts one segment's text to the speech service and stores the returned audio in a
     * MemoryFile, publishing its name through pendingAudioName. Headers carry client identity,
     * language, role and timestamp, plus an authorization value that signs them. A JSON error
     * reply with code "1" sends 303; other non-audio replies return without audio, leaving message
     * 300 to time out.
     */
    private void speakTextRemote(String baseUrl, String text, String lang)
            throws IOException, JSONException, ServiceException {
        MyLog.d(TAG, "speakTextRemote, " + text.length());
        URL url = new URL(baseUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.addRequestProperty("tag", "single");
        conn.setRequestProperty("User-Agent", appContext.getPackageName());
        conn.setRequestProperty("Content-Type", "application/txt");
        conn.setRequestProperty("language", lang);
        conn.setRequestProperty("role", "Female");

        conn.addRequestProperty("channel_id", customerId);
        conn.setRequestProperty("uuid", softUuid);
        String timestamp = BaseUtils.getTimeStamp();
        conn.setRequestProperty("timestamp", timestamp);

        // The signature string is each key followed by its value, in the insertion order kept by
        // LinkedHashMap, then a fixed suffix, hashed with MD5 and uppercased. The header values
        // must match these entries exactly, and audio_format is signed only below API 23, where it
        // is also sent.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            conn.setRequestProperty("audio_format", "pcm_16k_16bit");
            paramMap.put("audio_format", "pcm_16k_16bit");
        }
        paramMap.put("channel_id", customerId);
        paramMap.put("language", lang);
        paramMap.put("role", "Female");
        paramMap.put("tag", "single");
        paramMap.put("timestamp", timestamp);
        paramMap.put("uuid", softUuid);

        StringBuilder paramValueStr = new StringBuilder();
        Set<Map.Entry<String, String>> iterable_element = paramMap.entrySet();
        for (Map.Entry<String, String> entry : iterable_element) {
            String key = String.valueOf(entry.getKey());
            String value = String.valueOf(entry.getValue());
            paramValueStr.append(key);
            paramValueStr.append(value);
        }
        paramValueStr.append("TTS_SIGN_SECRET");
        String authorization = Md5Utils.getMD5(paramValueStr.toString()).toUpperCase();
        conn.setRequestProperty("authorization", authorization);

        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);

        // The body is the raw segment text; connection and read time out at 10 s and 15 s.
        try {
            PrintWriter writer = new PrintWriter(conn.getOutputStream());
            writer.write(text);
            writer.close();

            String contentType = conn.getContentType();
            MyLog.d(TAG, "contentType:" + contentType);
            if (contentType.contains("audio/")) {
                byte[] buffer = HttpResponseReader.readBytes(conn);
                String suffix = "";
                try {
                    // The file extension is the media subtype, so "audio/wav" would give ".wav";
                    // if the substring step fails, the name ends in a bare dot.
                    suffix = contentType.substring(contentType.lastIndexOf("/") + 1);
                } catch (Exception e) {
                }
                String name = BaseUtils.getTimeStamp() + "." + suffix;
                // The MemoryFile is 32000 bytes larger than the audio, and purging is turned off
                // so the system cannot discard it before the synthesizer service reads it.
                int length = buffer.length + 32000;
                MemoryFile memoryFile = MemoryFileManager.getInstance().allocate(name, length);
                memoryFile.allowPurging(false);
                OutputStream outputStream = memoryFile.getOutputStream();
                outputStream.write(buffer);
                outputStream.flush();
                outputStream.close();
                // Set only after the file is fully written and closed, so the main thread never
                // sees a partial file.
                pendingAudioName = name;
            } else {
                System.err.println("ERROR: content-type= " + contentType);
                String error = HttpResponseReader.readString(conn);
                if (!TextUtils.isEmpty(contentType) && contentType.contains("json")
                        && !TextUtils.isEmpty(error)) {
                    JSONObject json = new JSONObject(error);
                    String code = json.getString("code");
                    if (!TextUtils.isEmpty(code) && code.equals("1")) {
                        ttsHandler.sendEmptyMessage(303);
                    }
                }
                System.err.println(error);
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Rebuilds the detail text with the segment being spoken in yellow and sets it on both copies.
     * The span range [segmentStart, segmentStart + displayLength) must lie inside fullText, which
     * holds because fullText only grows within a session.
     */
    private void highlightSpokenText() {
        SpannableString spannable = new SpannableString(fullText);
        if (!ttsUnsupported) {
            ForegroundColorSpan color = new ForegroundColorSpan(Color.YELLOW);
            spannable.setSpan(color, segmentStart, segmentStart + displayLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (mainView != null) {
            TextView textView = mainView.findViewById(R.id.interact_detail);
            textView.setText(spannable);
            mainView.invalidate();
        }
        if (floatView != null) {
            TextView textView = floatView.findViewById(R.id.interact_detail);
            textView.setText(spannable);
            floatView.invalidate();
        }
    }

    /**
     * Adds one answer chunk. The first chunk after a query resets all speech state, tears down any
     * old overlay, opens a new one titled with the query, starts the speaking animation and
     * schedules the first segment after 500 ms. Each chunk is converted to the device's Chinese
     * script, appended, redrawn with the current highlight, and pushes the auto-hide countdown
     * later.
     */
    private void appendResult(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!sessionActive) {
            ttsUnsupported = false;
            promptShown = false;
            sessionActive = true;
            // A single space rather than an empty string, because showInteractText returns early
            // on empty detail.
            fullText = " ";
            updateCount = 0;
            playedLength = 0;
            stopOffset = 0;
            segmentLength = 0;
            displayLength = 0;
            retryCount = 0;
            errorCount = 0;
            idleCount = 0;
            nextEnd = 0;
            segmentStart = 0;
            stopped = false;
            // After this teardown and the new showInteractText, mainView belongs to the new
            // session.
            removeViewsOnly();
            showInteractText(queryText, fullText);
            if (animView != null) {
                animView.startSpeaking();
            }
            if (floatAnimView != null) {
                floatAnimView.startSpeaking();
            }
            ttsHandler.sendEmptyMessageDelayed(301, 500);
        }
        try {
            String input = text;
            if ("zh_CN".equals(Locale.getDefault().toString())) {
                ZHConverter converter = ZHConverter.getInstance(ZHConverter.SIMPLIFIED);
                input = converter.convert(text);
            } else if ("zh_TW".equals(Locale.getDefault().toString()) || "zh_HK".equals(Locale.getDefault().toString())) {
                ZHConverter converter = ZHConverter.getInstance(ZHConverter.TRADITIONAL);
                input = converter.convert(text);
            }
            updateCount++;
            fullText += input;
            highlightSpokenText();
            if (ttsUnsupported) {
                scrollToCurrentText();
            }
            // Recomputed from the whole text, with no minimum of 6: 200 characters give 55 s, so a
            // long answer stays on screen while it is read.
            countdown = (fullText.length() / 4) + 5;
        } catch (Exception e) {
            MyLog.e(TAG, "update continue result error!");
        }
    }

    /**
     * Jumps both copies to the end of the text. The second fullScroll, run 100 ms later, catches
     * layout changes from text set just before; the sleep blocks the main thread for that time.
     */
    private void scrollToBottom() {
        if (mainView != null) {
            ScrollView scrollView = mainView.findViewById(R.id.interact_scroll);
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            Thread.sleep(100);
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            scrollView.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        if (floatView != null) {
            ScrollView scrollView = floatView.findViewById(R.id.interact_scroll);
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            Thread.sleep(100);
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            scrollView.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void scrollToCurrentText() {
        if (mainView != null) {
            ScrollView scrollView = mainView.findViewById(R.id.interact_scroll);
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ttsUnsupported) {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            scrollView.invalidate();
                            return;
                        }
                        try {
                            TextView textView = mainView.findViewById(R.id.interact_detail);
                            Layout layout = textView.getLayout();
                            int displayedEnd = segmentStart + (displayLength / 3);
                            // getLayout returns null until the TextView has been laid out; the
                            // resulting exception is caught and the scroll skipped.
                            int line = layout.getLineForOffset(displayedEnd);
                            int targetLine = Math.max(0, line - 3);
                            Rect bounds = new Rect();
                            layout.getLineBounds(targetLine, bounds);
                            int y = bounds.bottom;
                            scrollView.smoothScrollTo(0, y);
                            scrollView.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        if (floatView != null) {
            ScrollView scrollView = floatView.findViewById(R.id.interact_scroll);
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ttsUnsupported) {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            scrollView.invalidate();
                            return;
                        }
                        try {
                            TextView textView = floatView.findViewById(R.id.interact_detail);
                            Layout layout = textView.getLayout();
                            int displayedEnd = segmentStart + (displayLength / 3);
                            int line = layout.getLineForOffset(displayedEnd);
                            int targetLine = Math.max(0, line - 3);
                            Rect bounds = new Rect();
                            layout.getLineBounds(targetLine, bounds);
                            int y = bounds.bottom;
                            scrollView.smoothScrollTo(0, y);
                            scrollView.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts a new query and stops any running one first. The stopped flag set by forceStopTask
     * stays set until the new answer's first chunk starts a session in appendResult. It returns
     * false and does nothing for empty text.
     */
    public boolean submitQuery(String text) {
        MyLog.d(TAG, "raw text:" + text);
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        queryText = text;
        forceStopTask();
        queryTask = new QueryTask();
        queryTask.execute(new String[0]);
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers drive the service only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        MyLog.d(TAG, "onCreate");
        super.onCreate();
        appContext = this;
        // Read once, for use in every speech request's headers and signature.
        softUuid = CustomerController.getInstance(appContext)
                .getSoftUUID();
        customerId = CustomerController.getInstance(this)
                .getCustomerId();
        interactClient = InteractClient.create(this);
        mainView = null;
        windowManager = null;
        // Bound to the main looper, so every speech step runs on the same thread that owns the
        // windows.
        ttsHandler = new Handler(this.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        try {
                            Bundle bundle = msg.getData();
                            String resultStr = bundle.getString("result");
                            if (!TextUtils.isEmpty(resultStr)) {
                                JSONObject object = new JSONObject(resultStr);
                                int code = object.getInt("code");
                                // Only replies with code 0 add text; the spoken text is "say" when
                                // present, otherwise "result".
                                if (code == 0) {
                                    String speakText;
                                    if (object.has("say")) {
                                        speakText = object.getString("say");
                                    } else {
                                        speakText = object.getString("result");
                                    }
                                    appendResult(speakText);
                                }
                                try {
                                    if (object.has("result")) {
                                        JSONObject resultObject = object.getJSONObject("result");
                                        String audioPath = resultObject.getString("audio_url");
                                        TextUtils.isEmpty(audioPath);
                                    }
                                } catch (JSONException e) {
                                    // ignore
                                }
                            }
                        } catch (Exception e) {
                            MyLog.e(TAG, "interact update error");
                        }
                        break;
                    case 200:
                        InteractService.this.stopSelf();
                        break;
                    case 300:
                        try {
                            sendNextTtsAudioTask();
                        } catch (Exception e) {
                            MyLog.d(TAG, "sendNextTtsAudioTask error");
                        }
                        break;
                    case 301:
                        try {
                            beginTtsTask();
                        } catch (Exception e) {
                            MyLog.d(TAG, "beginTtsTask error");
                        }
                        break;
                    case 302:
                        try {
                            prepareNextTtsAudio();
                        } catch (Exception e) {
                            MyLog.d(TAG, "prepareNextTtsAudio error");
                        }
                        break;
                    case 303:
                        // Drops queued duplicates, since both the fetch thread and the polling
                        // logic can send 303.
                        removeMessages(303);
                        ttsUnsupported = true;
                        // promptShown means the answer is complete, so the speaking animation is
                        // replaced by a short one.
                        if (promptShown) {
                            startAnimation(500);
                        }
                        refreshDetailText();
                        break;
                    case 1088:
                        startDefaultAnimation();
                        break;
                }
            }
        };
    }

    /**
     * Static flag that halts the re-add loops. Message 2 sets it, and both show methods clear it
     * once new windows exist.
     */
    static boolean dismissing = false;

    /**
     * Created when the service object is constructed on the main thread, so the no-argument
     * constructor binds it to the main looper. Messages 1 and 3 re-add the main or float copy
     * every displayDuration ms until message 2 or dismissing stops them; 4 and 5 copy scroll
     * positions between the two copies.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (dismissing) {
                        break;
                    }
                    try {
                        if (windowManager != null && mainView != null) {
                            // An attached view is removed and added again, which raises it above
                            // other windows; a detached one is simply added.
                            if(mainView.isAttachedToWindow()) {
                                windowManager.removeView(mainView);  //first remove
                                windowManager.addView(mainView, mainParams); //add again
                            } else {
                                windowManager.addView(mainView, mainParams);
                            }
                            mainView.bringToFront();
                        }
                    } catch (Exception e) {
                    }

                    // re-add main window again later
                    uiHandler.sendEmptyMessageDelayed(1, displayDuration);
                    break;

                case 2:
                    uiHandler.removeMessages(1);
                    uiHandler.removeMessages(3);

                    dismissing = true;
                    if (windowManager != null && floatView != null) {
                        try {
                            windowManager.removeView(floatView);
                        } catch (Exception e) {
                        }

                        floatView = null;
                    }
                    break;

                case 3:
                    if (dismissing) {
                        break;
                    }
                    try {
                        if (windowManager != null && floatView != null) {
                            if(floatView.isAttachedToWindow()) {
                                windowManager.removeView(floatView); //first remove
                                windowManager.addView(floatView, floatParams);  //add again
                            } else {
                                windowManager.addView(floatView, floatParams);
                            }
                            floatView.bringToFront();
                        }
                    } catch (Exception e) {
                    }
                    // re-add float window again later
                    uiHandler.sendEmptyMessageDelayed(3, displayDuration);
                    break;
                case 4:
                    if (floatView != null) {
                        int yOffset = ((ScrollView) floatView.findViewById(R.id.interact_scroll)).getScrollY();
                        // mainView is not null-checked here; any exception propagates from
                        // handleMessage.
                        ScrollView scrollView = mainView.findViewById(R.id.interact_scroll);
                        scrollView.setScrollY(yOffset);
                        scrollView.invalidate();
                    }
                    break;

                case 5:
                    if (floatView != null) {
                        int yOffset = ((ScrollView) mainView.findViewById(R.id.interact_scroll)).getScrollY();
                        ScrollView scrollView = floatView.findViewById(R.id.interact_scroll);
                        scrollView.setScrollY(yOffset);
                        scrollView.invalidate();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Cancels all queued speech and answer messages, then removes the main window and sends
     * message 2 to remove the float copy. If no window exists, it returns after the message
     * cleanup.
     */
    @Override
    public void onDestroy() {
        MyLog.d(TAG, "onDestroy");
        super.onDestroy();
         try {
            ttsHandler.removeMessages(303);
            ttsHandler.removeMessages(301);
            ttsHandler.removeMessages(300);
            ttsHandler.removeMessages(302);
            ttsHandler.removeMessages(100);
            ttsHandler.removeMessages(1088);
            if (mainView == null) {
                return;
            }

            try {
                windowManager.removeView(mainView);
            } catch (Exception e) {
            }
            uiHandler.sendEmptyMessage(2);
            mainView = null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Several commands can arrive in one intent, and they are handled in this order: new query,
     * operation, static text, short message. The base class's default start mode is returned in
     * every case.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String cmd = bundle.getString("asr.interact.query");
        if (!TextUtils.isEmpty(cmd)) {
            submitQuery(cmd);
        }

        String operation = bundle.getString("asr.interact");
        if (!TextUtils.isEmpty(operation)) {
            // Cancels the query and speech. The optional force-close flag (default false) is
            // passed as immediate, so without it chat mode keeps the view.
            if (operation.equals("asr.interact.cancel")) {
                boolean forceClose = false;
                if (bundle.containsKey("asr.interact.force.close")) {
                    forceClose = bundle.getBoolean("asr.interact.force.close");
                }

                forceStopTask();

                hideViews(forceClose);
            } else if (operation.equals("asr.interact.text.audio.query")) {
                long delay = bundle.getLong("delay", 0);

                ttsHandler.sendEmptyMessageDelayed(302, delay);
                MyLog.d(TAG, "query text audio, delay " + delay);
            } else if (operation.equals("asr.interact.text.audio.complete")) {
                long delay = bundle.getLong("delay", 0);

                ttsHandler.sendEmptyMessageDelayed(300, delay);
            }
        }

        String detailText = bundle.getString("asr.interact.display.text");
        // Static text replaces the current overlay; a missing title makes showInteractText show
        // nothing.
        if (!TextUtils.isEmpty(detailText)) {
            String title = bundle.getString("asr.interact.display.title");
            removeViewsOnly();
            showInteractText(title, detailText);
        }

        String displayMsg = bundle.getString("asr.interact.display.msg");
        if (!TextUtils.isEmpty(displayMsg)) {
            hideAllViews();
            showMessage(displayMsg);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Raw AsyncTask that runs InteractClient.query on a worker thread and finishes the answer on
     * the main thread. The client receives ttsHandler, whose message 100 parses answer chunks as
     * they arrive.
     */
    public class QueryTask extends AsyncTask {
        @Override
        protected String doInBackground(Object[] params) {
            return fetchAnswer((String[]) params);
        }

        protected String fetchAnswer(String... strings) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            // Cleared before querying, so the next chunk received opens a fresh session instead of
            // extending the previous answer.
            sessionActive = false;
            return interactClient.query(queryText, ttsHandler);
        }

 
        @Override
        protected void onPreExecute() {
            // Discards chunk messages still queued from an earlier query so they cannot mix into
            // this one.
            ttsHandler.removeMessages(100);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyAnswer((String) o);
        }

        /**
         * Marks the end of the answer and decides how to close it. stopOffset is set before the
         * prompt is appended, so speech stops at the answer and the prompt line is only displayed.
         * With no session or two or fewer chunks, an empty result triggers the spoken "don't know"
         * fallback and no prompt is added.
         */
        protected void applyAnswer(String result) {
            if (!TextUtils.isEmpty(fullText)) {
                stopOffset = fullText.length();
            }
            if (!sessionActive || updateCount <= 2) {
                if (TextUtils.isEmpty(result)) {
                     String txt = appContext.getString(R.string.asr_voice_file_donot_know_this_question);
                    SystemUtils.sendAudioFileToSynthesizerService(appContext,
                     txt);
                }
                return;
            }
            // Makes message 303 play a short closing animation, since the answer is now complete.
            promptShown = true;
            appendResult("\n\n*" + appContext.getString(R.string.ai_text_interact_prompt));
            if (ttsUnsupported) {
                startDefaultAnimation();
            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((Integer[]) values);
        }

        protected void reportProgress(Integer... values) {
        }
    }
}
