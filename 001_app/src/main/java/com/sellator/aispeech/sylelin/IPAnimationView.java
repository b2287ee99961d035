/*
 * Plays short frame animations of a character face in one child ImageView by posting Runnables on
 * this view's own message queue. Each start method first calls stopAnimations to cancel anything
 * pending, resets the shared frame counter and loop settings, and then posts one runnable. That
 * runnable swaps the image and posts itself again every 200 ms, or every 150 ms while speaking.
 * The blink and wave runnables stop at their last frame. They then either wait cycleDelay and
 * replay, or, once loopIndex reaches loopCount, send message 1088 to the handler given to
 * setCallbackHandle. The speaking loop has no end frame and runs until stopAnimations or another
 * start call.
 */
package com.sellator.aispeech.sylelin;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellator.aispeechgl.R;

public class IPAnimationView extends LinearLayout {
    private String TAG = "IPAnimationView";

    /**
     * Child found by id; every runnable except idleRunnable uses it without a null check, so the
     * layout must contain ip_animation_image before any of them runs.
     */
    private ImageView imageView;
    private Context context;

    /**
     * Receives an empty message with what 1088 when a blink or wave sequence finishes; if null,
     * the sequence ends silently.
     */
    private Handler callbackHandler = null;

    /**
     * Number of passes before the callback fires; 0 or less means a single pass.
     */
    private int loopCount;
    /**
     * Pause in ms between passes, applied only when another pass follows.
     */
    private int cycleDelay;
    /**
     * Count of finished passes, compared with loopCount at each end frame.
     */
    private int loopIndex;
    /**
     * Shared by all runnables and incremented before each switch, so the first frame shown is case
     * 1, not case 0.
     */
    private int frame;
    private int mode = -1;

    /**
     * Shows the resting face once and does not reschedule itself.
     */
    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            if (imageView != null) {
                imageView.setImageResource(R.drawable.ai_smile_0);
                invalidate();
            }
            removeCallbacks(idleRunnable);
        }
    };

    private Runnable eyeBlinkRunnable = new Runnable() {
        @Override
        public void run() {
            frame++;

            // Trace of a first pass from frame 0: frames 1 to 4 show closed, open, closed, open,
            // and frame 5 ends the pass, giving two blinks 200 ms apart. A replay starts at frame
            // 6, which is case 0, so each later pass shows one extra open-eye frame first.
            switch (frame % 6) {
                case 0:
                    imageView.setImageResource(R.drawable.ai_smile_0);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.ai_eye_close);
                    break;
                case 2:
                case 4:
                    imageView.setImageResource(R.drawable.ai_smile_0);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.ai_eye_close);
                    break;
                case 5:
                    // The end frame neither invalidates nor posts the 200 ms step. With loopIndex
                    // starting at 0 and loopCount 3, passes end at loopIndex 1 and 2 with a
                    // replay, and at 3 with the callback.
                    removeCallbacks(eyeBlinkRunnable);
                    if (loopCount > 0) {
                        loopIndex += 1;

                        if (loopIndex < loopCount) {
                            postDelayed(eyeBlinkRunnable, cycleDelay);
                            return;
                        }
                    }
                    if (callbackHandler != null) {
                        callbackHandler.sendEmptyMessage(1088);
                    }
                    return;
                default:
                    break;
            }
            imageView.invalidate();
            removeCallbacks(eyeBlinkRunnable);
            postDelayed(eyeBlinkRunnable, 200);
        }
    };

    private Runnable leftWaveRunnable = new Runnable() {
        @Override
        public void run() {
            frame++;

            // First pass from frame 0: frames 1 to 5 alternate hand images 1, 2, 1, 2, 1, frame 6
            // returns to the smile, and frame 7 ends the pass.
            switch (frame % 8) {
                case 0:
                case 6:
                    imageView.setImageResource(R.drawable.ai_smile_0);
                    break;
                case 1:
                case 3:
                case 5:
                    imageView.setImageResource(R.drawable.ai_hi_left_1);
                    break;
                case 2:
                case 4:
                    imageView.setImageResource(R.drawable.ai_hi_left_2);
                    break;
                case 7:
                    removeCallbacks(leftWaveRunnable);
                    if (loopCount > 0) {
                        loopIndex += 1;

                        if (loopIndex < loopCount) {
                            postDelayed(leftWaveRunnable, cycleDelay);
                            return;
                        }
                    }
                    if (callbackHandler != null) {
                        callbackHandler.sendEmptyMessage(1088);
                    }
                    return;
                default:
                    break;
            }
            imageView.invalidate();
            removeCallbacks(leftWaveRunnable);
            postDelayed(leftWaveRunnable, 200);
        }
    };

    private Runnable rightWaveRunnable = new Runnable() {
        @Override
        public void run() {
            frame++;

            // Same timing as the left wave, using the right-hand images.
            switch (frame % 8) {
                case 0:
                case 6:
                    imageView.setImageResource(R.drawable.ai_smile_0);
                    break;
                case 1:
                case 3:
                case 5:
                    imageView.setImageResource(R.drawable.ai_hi_right_1);
                    break;
                case 2:
                case 4:
                    imageView.setImageResource(R.drawable.ai_hi_right_2);
                    break;
                case 7:
                    removeCallbacks(rightWaveRunnable);
                    if (loopCount > 0) {
                        loopIndex += 1;

                        if (loopIndex < loopCount) {
                            postDelayed(rightWaveRunnable, cycleDelay);
                            return;
                        }
                    }
                    if (callbackHandler != null) {
                        callbackHandler.sendEmptyMessage(1088);
                    }
                    return;
                default:
                    break;
            }
            imageView.invalidate();
            removeCallbacks(rightWaveRunnable);
            postDelayed(rightWaveRunnable, 200);
        }
    };

    private Runnable speakRunnable = new Runnable() {
        @Override
        public void run() {
            frame++;
            
            // Frames 1 to 6 show mouth images 2, 3, 4, 2, 1, 1, and the cycle then repeats with no
            // end case.
            switch (frame % 6) {
                case 0:
                    imageView.setImageResource(R.drawable.ai_speak_1);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.ai_speak_2);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.ai_speak_3);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.ai_speak_4);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.ai_speak_2);
                    break;
                case 5:
                    imageView.setImageResource(R.drawable.ai_speak_1);
                    break;
            }
            invalidate();
            removeCallbacks(speakRunnable);
            postDelayed(speakRunnable, 150);
        }
    };

    public IPAnimationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * When the view is inflated from XML, its children are added after the constructor, so this
     * lookup can miss; onFinishInflate repeats it.
     */
    public void init(Context context) {
        this.context = context;
        imageView = (ImageView) findViewById(R.id.ip_animation_image);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.ip_animation_image);
    }

    /**
     * Cancels any running sequence and shows the resting image on the next message-loop turn.
     */
    public void startIdle() {
        stopAnimations();

        mode = 0;
        post(idleRunnable);
    }

    /**
     * delay applies only to the first pass. An interval below 3000 ms is raised to it: for
     * example, 1000 becomes 3000, while 5000 stays 5000.
     */
    public void startLeftWave(long delay, int loopCount, int interval) {
        stopAnimations();

        mode = 2;
        this.frame = 0;
        this.loopCount = loopCount;
        cycleDelay = Math.max(interval, 3000);
        postDelayed(leftWaveRunnable, delay);
    }

    public void startRightWave(long delay, int loopCount, int interval) {
        stopAnimations();

        mode = 3;
        this.frame = 0;
        this.loopCount = loopCount;
        cycleDelay = Math.max(interval, 3000);
        postDelayed(rightWaveRunnable, delay);
    }

    /**
     * The speaking loop never reaches an end frame, so it never sends the 1088 callback.
     */
    public void startSpeaking() {
        stopAnimations();

        mode = 3;
        this.frame = 0;
        loopCount = 0;
        cycleDelay = 200;
        post(speakRunnable);
    }

    public void startBlink(long delay, int loopCount, int interval) {
        stopAnimations();

        mode = 1;
        this.frame = 0;
        this.loopCount = loopCount;
        cycleDelay = Math.max(interval, 3000);
        postDelayed(eyeBlinkRunnable, delay);
    }

    public void setCallbackHandle(Handler handle) {
        this.callbackHandler = handle;
    }

    /**
     * Only cancels pending posts, so the image from the last frame stays on screen until another
     * start call changes it.
     */
    public void stopAnimations() {
        removeCallbacks(idleRunnable);
        removeCallbacks(eyeBlinkRunnable);
        removeCallbacks(leftWaveRunnable);
        removeCallbacks(rightWaveRunnable);
        removeCallbacks(speakRunnable);
    }
}
