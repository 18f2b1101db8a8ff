/*
 * Draws the switch as a coloured track with a white square knob, and keeps the state only in
 * mChecked. A finger lift in onTouchEvent and a direct performClick both end up in performClick.
 * That method flips the state through SetCheckBitmap and then reports the new value.
 */
package com.lanrator.androiddevicectrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch: a tap flips the state, redraws and notifies the listener; SetCheckBitmap shows a
 * state without notifying.
 */
public class SlideButton extends View {

	private boolean mChecked = false;
	private OnChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnChangedListener {
		public void OnChanged(boolean checkState);
	}

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	public void SetCheckBitmap(boolean checkState) {
		mChecked = checkState;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift triggers a click. Returning true for every action keeps the gesture, so
		// the ACTION_UP reaches this view.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// The state flips before the listener runs, so OnChanged receives the new value.
		SetCheckBitmap(!mChecked);
		if (mListener != null) {
			mListener.OnChanged(mChecked);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 96 by 48 px. resolveSize takes the spec size under EXACTLY and caps at it under
		// AT_MOST.
		setMeasuredDimension(resolveSize(96, widthMeasureSpec), resolveSize(48, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		mPaint.setColor(mChecked ? Color.rgb(0x2E, 0x8B, 0x57) : Color.GRAY);
		canvas.drawRect(0, 0, w, h, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob is an h by h square inset 4 px on each side: at 96x48 it spans x 4..44 when off
		// and 52..92 when on.
		int left = mChecked ? w - h : 0;
		canvas.drawRect(left + 4, 4, left + h - 4, h - 4, mPaint);
	}
}
