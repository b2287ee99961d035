/*
 * Shows one line of text, or a centred icon, in a popup placed against an anchor view, and can
 * hide it after a delay. showText measures the inner TextOrIconView, sizes the window to it, and
 * posts a show or a move through PositionTimer. showForDuration then posts the dismissal.
 * PositionTimer holds one pending action, and each new schedule is preceded by a cancel. Because
 * showText cancels too, it also drops any earlier dismissal, so call showForDuration after
 * showText to get an auto-hide.
 */
package app.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.sellator.aispeech.utils.ScreenUtils;

import v4.OrientationHelper;

public class AnchoredPopup extends PopupWindow {
    private View anchor;
    private int mode;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    /**
     * Filled by setBackground from the background drawable's own padding; a null background resets
     * it to zero.
     */
    private Rect padding = new Rect();
    private PositionTimer timer;
    /**
     * Reused buffer for the anchor's window coordinates, rewritten on every show or move.
     */
    private int anchorLocation[] = new int[2];
    private Context context;
    AnchoredPopup.TextOrIconView contentView;

    public AnchoredPopup(Context context, View view, int mode) {
        super(context);
        this.context = context;
        this.anchor = view;
        this.mode = mode;

        ScreenUtils.setCustomDensity(context);

        this.paddingLeft = this.paddingRight = this.paddingTop = this.paddingBottom = 0;
        // With no input method needed and touch off, touches pass to the windows behind the popup.
        // The transparent ColorDrawable leaves only the content view's own background visible.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        setTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0));

        contentView = new TextOrIconView(context);
        contentView.setClickable(false);
        setContentView(contentView);

        timer = new PositionTimer();
    }

    public void showForDuration(long duration) {
        // A pending show or move (state 1 or 3) is run at once rather than lost, so the popup
        // appears before its dismissal is scheduled. A pending dismiss (state 2) is simply
        // dropped, and so is anything pending when duration is 0.
        if (timer.isPending()) {
            timer.cancel();

            int state = timer.getState();
            if (0L != duration && 2 != state) {
                timer.run();
            }
        }
        // Zero or a negative value hides now; otherwise the popup is dismissed after duration ms.
        // Example: showText and then showForDuration(2000) shows the popup at once and hides it
        // two seconds later.
        if (duration <= 0) {
            dismiss();
        } else {
            timer.schedule(duration, 2, null, -1, -1);
        }
    }

    /**
     * Shows one line of text with its top-left corner at position (x in the anchor's window, y
     * relative to the anchor's top), or moves the popup there when it is already shown.
     */
    public void showText(String text, int[] position) {
        contentView.text = text;
        // Both specs are UNSPECIFIED with size 0, so onMeasure grows to the text width and line
        // height, capped at the screen width.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setWidth(contentView.getMeasuredWidth());
        setHeight(contentView.getMeasuredHeight());
        timer.cancel();
        // Delay 0: state 3 moves an already shown popup with update, and state 1 shows it. The
        // measured width and height travel in the offset slots for update.
        timer.schedule(0, isShowing() ? 3 : 1, position, getWidth(), getHeight());
        contentView.invalidate();
    }

    public void setBackground(Drawable background) {
        // The same drawable again leaves both the view and padding untouched.
        if (contentView.getBackground() == background) {
            return;
        }

        contentView.setBackgroundDrawable(background);

        if (background != null) {
            background.getPadding(padding);
        } else {
            padding.set(0, 0, 0, 0);
        }
    }

    /**
     * Draws the icon centred, or the text centred and shortened when it doesn't fit. When both are
     * set, the icon is drawn.
     */
    private class TextOrIconView extends View {
        private Paint paint;
        private Paint.FontMetricsInt fontMetrics;
        private int textColor = 0xFF000000;
        private Drawable icon;
        private String text;
        private float textOffset;

        public TextOrIconView(Context context) {
            super(context);
            this.paint = new Paint();
            this.paint.setColor(textColor);
            this.paint.setAntiAlias(true);
            this.paint.setFakeBoldText(true);
            this.fontMetrics = this.paint.getFontMetricsInt();
        }

        /**
         * Drops characters from the end until the prefix plus textOffset fits width, keeping at
         * least one, then appends "...". Text of length 0 or 1 is returned unchanged. Example: if
         * only "abc" of "abcdef" fits, the loop tries 5, 4 and then 3 characters and returns
         * "abc...".
         */
        private String ellipsize(String text, float width) {
            int count = text.length();

            if (count <= 1) {
                return text;
            }

            do {
                if (this.paint.measureText(text, 0, --count)
                        + this.textOffset <= width)
                    break;
            } while (1 < count);
            return (text.substring(0, count) + "...");
        }

        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();

            if (this.icon != null) {
                int offsetH = (width - this.icon.getIntrinsicWidth()) / 2;
                int rightH = width - this.icon.getIntrinsicWidth() - offsetH;
                int offsetV = (height - this.icon.getIntrinsicHeight()) / 2;
                int rightV = height - this.icon.getIntrinsicHeight() - offsetV;

                // The bounds keep the icon's intrinsic size, and any odd leftover pixel goes right
                // or below. Example: width 45 and icon width 20 give offsetH 12 and rightH 13, so
                // the bounds span 12 to 32.
                this.icon.setBounds(offsetH, offsetV, width - rightH, height - rightV);
                this.icon.draw(canvas);
            } else if (this.text != null) {
                float len = this.paint.measureText(text);
                float offset = paddingLeft + (width - len - paddingLeft - paddingRight) / 2;
                String shownText = this.text;

                // A start left of the padding means the text is wider than the space between the
                // paddings. It is then drawn from the left padding and shortened to fit.
                if (offset < paddingLeft) {
                    offset = paddingLeft;
                    shownText = ellipsize(shownText, width - paddingLeft - paddingRight);
                }
                // fontMetrics.top is negative, so subtracting it centres the top-to-bottom line
                // box vertically. Example: height 40, top -30 and bottom 8 give a baseline at (40
                // - 38) / 2 + 30 = 31.
                canvas.drawText(shownText, offset, (height - (this.fontMetrics.bottom - this.fontMetrics.top)) / 2.0f - this.fontMetrics.top, paint);
            }
        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int wMode = MeasureSpec.getMode(widthMeasureSpec);
            int hMode = MeasureSpec.getMode(heightMeasureSpec);
            int wSize = MeasureSpec.getSize(widthMeasureSpec);
            int hSize = MeasureSpec.getSize(heightMeasureSpec);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // An exact width takes both spec sizes as given, whatever the height mode.
            if (wMode == MeasureSpec.EXACTLY) {
                setMeasuredDimension(wSize, hSize);
                return;
            }

            int contentWidth = paddingLeft + paddingRight;
            int contentHeight = paddingTop + paddingBottom;
            if (this.icon != null) {
                contentWidth += this.icon.getIntrinsicWidth();
                contentHeight += this.icon.getIntrinsicHeight();
            } else if (this.text != null) {
                contentWidth += (int) this.paint.measureText(this.text);
                contentHeight += this.fontMetrics.bottom - this.fontMetrics.top;
            }

            // Grows each side to fit the content unless the mode is AT_MOST; in that case the spec
            // size is kept.
            if (wSize <= contentWidth && wMode != MeasureSpec.AT_MOST) {
                wSize = contentWidth;
            }
            if (hSize <= contentHeight && hMode != MeasureSpec.AT_MOST) {
                hSize = contentHeight;
            }

            // Only the width is capped, at the screen width minus the horizontal padding.
            int w = OrientationHelper.getInstance(context).getScreenWidth() - paddingLeft - paddingRight;
            setMeasuredDimension(wSize > w ? w : wSize, hSize);
        }
    }

    /**
     * Runs one deferred window action on the thread whose Looper the Handler was created with.
     * State 1 shows the popup, 2 dismisses it, and 3 moves and resizes it. pending marks a post
     * that has neither run nor been cancelled.
     */
    private class PositionTimer extends Handler implements Runnable {
        private int[] position;
        private int state;
        private boolean pending;
        private int offsetX;
        private int offsetY;

        public PositionTimer() {
            this.position = new int[2];
            this.pending = false;
        }

        public int getState() {
            return this.state;
        }

        public void schedule(long delay, int state, int[] position, int offsetX, int offsetY) {
            this.state = state;
            // A dismiss needs no position, so state 2 accepts a null array. Other states copy the
            // values, so later changes to the caller's array don't move the popup.
            if (2 != state) {
                this.position[0] = position[0];
                this.position[1] = position[1];
            }
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            // An earlier post is not removed here; callers cancel first.
            postDelayed(this, delay);
            this.pending = true;
        }

        public boolean isPending() {
            return this.pending;
        }

        public boolean cancel() {
            boolean cancelled = this.pending;

            if (cancelled) {
                this.pending = false;
                removeCallbacks(this);
            }
            return cancelled;
        }

        public void run() {
            switch (state) {
                case 1:
                    anchor.getLocationInWindow(anchorLocation);
                    // x is used as given, and y is offset by the anchor's window y read at run
                    // time. Example: an anchor at y 600 with position {40, -50} shows the popup at
                    // (40, 550).
                    showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, position[0], this.position[1] + anchorLocation[1]);
                    break;
                case 2:
                    dismiss();
                    break;
                case 3:
                    anchor.getLocationInWindow(anchorLocation);
                    update(position[0], this.position[1] + anchorLocation[1], offsetX, offsetY);
                    break;
            }
            // Cleared for every state, so showForDuration won't rerun an action that has already
            // finished.
            this.pending = false;
        }
    }
}
