/*
 * EditText with its text size fixed at 15 scaled pixels by the constructor, which draws a dark
 * green one-pixel line along its bottom edge after its normal drawing.
 */
package com.lanrator.androiddevicectrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

//复写EditText画横线
public class LineEditText extends EditText {
	private Paint mPaint = new Paint();
    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        mPaint.setStyle(Paint.Style.STROKE);
    	mPaint.setColor(getResources().getColor(android.R.color.holo_green_dark)); 
        
    	setTextSize(15);
    }
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
		// Drawn at height - 1, the last pixel row inside the view.
		canvas.drawLine(0, this.getHeight()-1, this.getWidth()-1, this.getHeight()-1, mPaint);
    }
}
