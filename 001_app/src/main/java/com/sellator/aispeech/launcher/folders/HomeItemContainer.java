/*
 * RelativeLayout for focusable tiles that grow when they gain focus and shrink when they lose it.
 * onFocusChanged brings the tile in front of its siblings, asks the root view to lay out and
 * redraw, and starts a scale-up animation; losing focus starts the scale-down one. Each animation
 * is loaded once on first use, with normalSize choosing between two resource pairs, and it fills
 * after so the tile keeps its final size.
 */
package com.sellator.aispeech.launcher.folders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.sellator.aispeechgl.R;

public class HomeItemContainer extends RelativeLayout {

	private String location;
	private Rect drawingRect;
	private Rect bounds;
	private int scale = 11;

	private boolean normalSize = false;
	private boolean borderEnabled = false;
	private Animation scaleSmallAnimation;
	private Animation scaleBigAnimation;

	public HomeItemContainer(Context context) {
		super(context);
		init();
	}

	private void startScaleSmall() {
		if (scaleSmallAnimation == null) {
			// normalSize is read only at this first load, so calling setNomalAmain later does not
			// change an animation already cached.
			if (normalSize) {
				scaleSmallAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_small);
			} else {
				scaleSmallAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_small_2);
			}
			// Keeps the final scaled size after the animation ends instead of snapping back.
			scaleSmallAnimation.setFillAfter(true);
		}
		startAnimation(scaleSmallAnimation);
	}

	private void startScaleBig() {
		if (scaleBigAnimation == null) {
			if (normalSize) {
				scaleBigAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_big);
			} else {
				scaleBigAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scale_big_2);
			}
			scaleBigAnimation.setFillAfter(true);
		}
		startAnimation(scaleBigAnimation);
	}

	/**
	 * Called by all three constructors; setWillNotDraw(false) lets onDraw run for this layout,
	 * which a ViewGroup otherwise skips.
	 */
	protected void init() {
		setWillNotDraw(false);
		drawingRect = new Rect();
		bounds = new Rect();
		setChildrenDrawingOrderEnabled(true);// 防止getchildDrawingOrder()不被调用这个问题！
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	public String getLocation() {
		return location;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While the tile has focus, each draw fills drawingRect again with the view's drawing
		// area.
		if (hasFocus()) {
            System.out.println("HomeItemContainer focus : true ");

			super.getDrawingRect(drawingRect);
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			HomeItemContainer.this.bringToFront();
			// The root is laid out and redrawn so the new child order from bringToFront shows on
			// screen.
			getRootView().requestLayout();
			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			getRootView().invalidate(rect);
			startScaleBig();

		} else {
			startScaleSmall();
		}

	}

	public void setEnableBorder(boolean enable) {
		borderEnabled = enable;
	}

	public void setLoaction(String location) {
		this.location = location;
	}

	public void setNomalAmain(boolean nomalSize) {
		this.normalSize = nomalSize;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public HomeItemContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HomeItemContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

}
