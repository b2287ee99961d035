package com.sellator.aispeech.sylelin;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeechgl.R;
import com.spreada.utils.chinese.ZHConverter;

import security.SignatureChecker;

import app.device.AppConfig;

import java.util.ArrayList;
import java.util.Locale;

import app.message.MessageQueue;
import app.message.QueuedMessage;

import app.prompt.PromptController;

/**
 * Drives the speech screen's display states. Each start method cancels pending tasks, sets mode,
 * then repeats the same call on backgroundView, if one is set, so that view follows the same
 * state.
 */
public class AsrAnimationView extends LinearLayout {
    private Context context;
    private String tag = AsrAnimationView.class.getSimpleName();

    private IPAnimationView animationView;

    private ImageView waveImage;
    private TextView resultText;
    private TextView msgText1;
    private TextView msgText2;
    private TextView msgText3;
    private LinearLayout warningLayout;
    private TextView warningText;

    /**
     * -1 until a start method runs; 0 idle, 1 speak prompt, 2 wave, 3 recognizing, 4 prompt.
     */
    private int mode;
    private int frameCount;


    private ArrayList promptBackgrounds;
    private PromptController promptManager;
    public AsrAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mode = -1;
    }

    private String fromClassName = null;
    public void setFromClassName(String className) {
        this.fromClassName = className;
    }

    /**
     * With no caller class set, AsrRecogService's name is the queue key. An empty result hides the
     * warning area.
     */
    private void showWarningMessage() {
        String className = this.fromClassName;
        if (TextUtils.isEmpty(className)) {
            className = AsrRecogService.class.getName();
        }
        String warnMsg = "";
        QueuedMessage message = MessageQueue.getInstance(context).pollMessage(className, 1);
        if (message != null) {
            if (!TextUtils.isEmpty(warnMsg)) {
                warnMsg += "\n";
            }
            warnMsg += message.value;
            MyLog.d(tag, "show message:" + message.name + ", " + message.value);
        }
        if (!TextUtils.isEmpty(warnMsg)) {
            adjustWarningLayout();
            warningLayout.setVisibility(View.VISIBLE);
            warningText.setText(warnMsg);
            findViewById(R.id.asr_warning_layout).invalidate();
        } else {
            warningLayout.setVisibility(View.GONE);
        }
    }

    private Runnable promptTask = new Runnable() {
        @Override
        public void run() {
            try {
                ArrayList<String> msgList;

                // This task runs on the UI thread because it is posted to this view, so these
                // sleeps hold the UI thread. In background mode it shows every prompt rather than
                // three.
                if (backgroundMode) {
                    Thread.sleep(100);
                    msgList = promptManager.getSelectedMessages();
                } else {
                    msgList = promptManager.getPromptsForCurrentApp(3);
                }
                // Hide all three slots first, so slots beyond the list size stay hidden when the
                // list is short or null.
                msgText1.setVisibility(View.INVISIBLE);
                msgText2.setVisibility(View.INVISIBLE);
                msgText3.setVisibility(View.INVISIBLE);
                if (msgList != null) {
                    // This is a working copy. Each drawable used is removed, so prompts shown in
                    // one pass get different backgrounds while promptBackgrounds keeps all eight
                    // entries.
                    ArrayList<Integer> bgList = new ArrayList<>();
                    bgList.addAll(promptBackgrounds);
                    if (msgList.size() >= 1) {
                        msgText1.setVisibility(View.VISIBLE);
                        msgText1.setText(msgList.get(0));
                        int n = BaseUtils.getRamValue(bgList.size());
                        msgText1.setBackgroundResource((Integer)bgList.get(n));
                        bgList.remove(n);
                    }
                    if (msgList.size() >= 2) {
                        Thread.sleep(5);

                        msgText2.setVisibility(View.VISIBLE);
                        msgText2.setText(msgList.get(1));
                        int n = BaseUtils.getRamValue(bgList.size());
                        msgText2.setBackgroundResource((Integer)bgList.get(n));
                        bgList.remove(n);
                    }
                    if (msgList.size() >= 3) {
                        Thread.sleep(5);

                        msgText3.setVisibility(View.VISIBLE);
                        msgText3.setText(msgList.get(2));
                        int n = BaseUtils.getRamValue(bgList.size());
                        msgText3.setBackgroundResource((Integer)bgList.get(n));
                        bgList.remove(n);
                    }
                }

                // The queued warning is shown only when the signature check passes. Otherwise
                // verifySignature has already put its own text in the warning area.
                if (verifySignature()) {
                    showWarningMessage();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            invalidate();
        }
    };

    private Runnable waveTask = new Runnable() {
        @Override
        public void run() {
            // The image cycles every 200 ms: frame 1 shows wav_2, 2 shows wav_3, 3 shows wav_1, so
            // a full cycle takes 600 ms.
            frameCount++;
            switch (frameCount % 3) {
                case 0:
                    waveImage.setImageResource(R.drawable.asr_voice_wav_1);
                    break;
                case 1:
                    waveImage.setImageResource(R.drawable.asr_voice_wav_2);
                    break;
                case 2:
                    waveImage.setImageResource(R.drawable.asr_voice_wav_3);
                    break;
            }
            invalidate();

            // Remove before reposting, so only one copy is ever pending. It keeps going until
            // stopAnimations or resetTask removes it.
            removeCallbacks(waveTask);
            AsrAnimationView.this.postDelayed(waveTask, 200);
        }
    };

    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            frameCount = 0;
            if (resultText != null) {
                resultText.setText(R.string.asr_text_speak_start_prompt1);
            }

            invalidate();

            // Cancels every task, including itself, after restoring the start prompt text.
            removeCallbacks(stopTask);
            removeCallbacks(pulseTask);
            removeCallbacks(waveTask);
            removeCallbacks(recogTask);
            removeCallbacks(resetTask);
        }
    };

    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            animationView.startIdle();

            invalidate();

            removeCallbacks(stopTask);
        }
    };

    private Runnable pulseTask = new Runnable() {
        @Override
        public void run() {
            frameCount += 1;
            if (frameCount % 2 == 5) {
                removeCallbacks(pulseTask);
                AsrAnimationView.this.postDelayed(pulseTask, 2000);
            } else {
                invalidate();

                removeCallbacks(pulseTask);
                AsrAnimationView.this.postDelayed(pulseTask, 200);
            }
        }
    };

    private Runnable recogTask = new Runnable() {
        @Override
        public void run() {
            frameCount++;
            invalidate();

            removeCallbacks(recogTask);
            AsrAnimationView.this.postDelayed(recogTask, 200);
        }
    };

    /**
     * promptTask and resetTask are not removed here, so an already posted prompt pass still runs
     * after this.
     */
    private void stopAnimations() {
        removeCallbacks(stopTask);
        removeCallbacks(pulseTask);
        removeCallbacks(waveTask);
        removeCallbacks(recogTask);

        if (animationView != null) {
            animationView.stopAnimations();
        }
        if (this.backgroundView != null) {
            backgroundView.stopAnimations();
        }
    }

    private boolean verifySignature() {
        if (!SignatureChecker.getInstance(context).isSignatureValid()) {
            MyLog.d(tag, "signature failed, show warning");
            String message = LanguageController.getInstance(context).getResString(R.string.warning_text_signature_error);
            warningLayout.setVisibility(View.VISIBLE);
            warningText.setText(message);
            return false;
        }
        return true;
    }

    /**
     * Hides the prompt area. The margin is reset to R.dimen.px33 only when it is above
     * R.dimen.px100, so repeat calls change nothing once it has been lowered.
     */
    private void adjustWarningLayout() {
        findViewById(R.id.layout_asr_prompt).setVisibility(View.INVISIBLE);
        MarginLayoutParams params = (MarginLayoutParams)warningLayout.getLayoutParams();
        int bottomMargin = params.bottomMargin;
        if (bottomMargin > context.getResources().getDimensionPixelSize(R.dimen.px100)) {
            bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.px33);
            params.bottomMargin = bottomMargin;
            warningLayout.setLayoutParams(params);
            warningLayout.bringToFront();
        }
    }
    public void startWaveAnimation() {
        stopAnimations();

        this.mode = 2;

        resultText.setVisibility(View.INVISIBLE);
        waveImage.setVisibility(View.VISIBLE);

        animationView.startBlink(0, 8, 2000);

        post(waveTask);

        if (backgroundView != null) {
            backgroundView.startWaveAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setAsrResult(String result) {
        if (resultText != null) {

            // The key has the form language_country. Only zh_CN, zh_TW and zh_HK are converted;
            // plain "zh" and other locales pass through unchanged.
            String locale = Locale.getDefault().toString();
            if ("zh_CN".equals(locale)) {
                result = ZHConverter.getInstance(ZHConverter.SIMPLIFIED).convert(result);
            } else if ("zh_TW".equals(locale) || "zh_HK".equals(locale)) {
                result = ZHConverter.getInstance(ZHConverter.TRADITIONAL).convert(result);
            }


            resultText.setVisibility(View.VISIBLE);
            resultText.setText(result);
            waveImage.setVisibility(View.INVISIBLE);


            invalidate();
        }
        // backgroundView gets the converted text. When resultText is null, no conversion happens
        // and the raw text is forwarded.
        if (backgroundView != null) {
            backgroundView.setAsrResult(result);
        }
    }

    /**
     * Calls are forwarded recursively, so a view must not be its own background view.
     */
    private AsrAnimationView backgroundView = null;
    private boolean backgroundMode = false;
    public void setBackGroundView(AsrAnimationView view) {
        this.backgroundView = view;
    }

    public void setBackGroundViewMode(boolean mode) {
        this.backgroundMode = mode;
    }

    /**
     * Must run before any start method, since the view fields stay null until then. Call
     * setBackGroundView first if backgroundView should be set up too.
     */
    public void initViews(Context context) {
        this.context = context;
        animationView = (IPAnimationView)findViewById(R.id.asr_animation_view);
        animationView.init(context);
        waveImage = (ImageView)findViewById(R.id.asr_animation2_image);
        resultText = (TextView)findViewById(R.id.asr_recognize_result);

        msgText1 = findViewById(R.id.asr_recognize_msg1);
        msgText2 = findViewById(R.id.asr_recognize_msg2);
        msgText3 = findViewById(R.id.asr_recognize_msg3);
        warningLayout = findViewById(R.id.asr_warning_layout);
        warningText = findViewById(R.id.asr_warning_msg1);

        promptBackgrounds = new ArrayList();
        promptBackgrounds.add(R.drawable.shape_prompt_1);
        promptBackgrounds.add(R.drawable.shape_prompt_2);
        promptBackgrounds.add(R.drawable.shape_prompt_3);
        promptBackgrounds.add(R.drawable.shape_prompt_4);
        promptBackgrounds.add(R.drawable.shape_prompt_5);
        promptBackgrounds.add(R.drawable.shape_prompt_6);
        promptBackgrounds.add(R.drawable.shape_prompt_7);
        promptBackgrounds.add(R.drawable.shape_prompt_8);
        promptManager = PromptController.getInstance(context);

        if (backgroundView != null) {
            backgroundView.initViews(context);
        }
    }



    public void startIdle() {
        stopAnimations();

        this.mode = 0;

        if (backgroundView != null) {
            backgroundView.startIdle();
        }

    }

    public void showResult(String result, boolean vadStop) {
        if (vadStop) {
            adjustWarningLayout();
        }
        setAsrResult(result);
    }

    public void startPrompt() {
        stopAnimations();


        // With hidePromptLayout set, the prompt area stays hidden and the warning area moves down
        // in its place.
        if (AppConfig.disableAsrPrompt) {
            adjustWarningLayout();
        } else {
            findViewById(R.id.layout_asr_prompt).setVisibility(View.VISIBLE);
        }

        this.mode = 4;

        resultText.setVisibility(View.VISIBLE);
        waveImage.setVisibility(View.INVISIBLE);

        post(promptTask);

        if (backgroundView != null) {
            backgroundView.startPrompt();
        }

    }

    public void startSpeakPrompt() {
        stopAnimations();

        this.mode = 1;
        // This also sends the text to backgroundView, which then sets it again in its own
        // startSpeakPrompt.
        setAsrResult(context.getString(R.string.asr_text_speak_start_prompt1));

        resultText.setVisibility(View.VISIBLE);
        waveImage.setVisibility(View.INVISIBLE);
        animationView.startBlink(0, 8, 2000);

        if (backgroundView != null) {
            backgroundView.startSpeakPrompt();
        }

    }

    public void startRecognizing() {
        stopAnimations();

        this.mode = 3;

        waveImage.setVisibility(View.INVISIBLE);

        setAsrResult(context.getString(R.string.asr_text_speak_recog_prompt0));

        post(recogTask);
        animationView.startSpeaking();
        if (backgroundView != null) {
            backgroundView.startRecognizing();
        }

    }

}
