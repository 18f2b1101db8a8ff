/*
 * A custom title bar for XML layouts. The constructor reads two images and a title text, size and
 * colour from the Topbar styleable attributes. It then adds a left image, a right image and a
 * centred title as children of this RelativeLayout on a grey background. Clicks on either image go
 * to the listener set through SetOnTopbarClickListener, and setText and getText replace and read
 * the title afterwards.
 */
package com.lanrator.androiddevicectrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Topbar extends RelativeLayout {
	
	private Drawable leftSrc;
	private Drawable rightSrc;
	private String titleText;
	private float titleTextSize;
	private int titleTextColor;
	
	private RelativeLayout.LayoutParams leftParams;
	private RelativeLayout.LayoutParams rightParams;
	private RelativeLayout.LayoutParams titleParams;
	
	private ImageView leftView;
	private ImageView rightView;
	private TextView tvTitle;
	//定义左右空间监听的事件，编写监听
	private TopbarClickListener listener;
	/**
	 * OnLeftClick fires for the left image and OnRightClick for the right one, so implementers
	 * must supply both.
	 */
	public interface TopbarClickListener{public void OnLeftClick();
	public void OnRightClick();
	}
	
	/**
	 * Replaces any earlier listener; until one is set, or after null is passed, clicks on either
	 * image do nothing.
	 */
	public void SetOnTopbarClickListener(TopbarClickListener tl) {
		this.listener = tl;
	}

	public Topbar(Context context, AttributeSet attrs) {
		super(context,attrs);
		//完成属性的提取
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.Topbar);
		// styleable indices: 0 title text, 1 title size, 2 title color, 3 left image, 4 right image
		leftSrc = ta.getDrawable(R.styleable.Topbar_leftSrc);
		rightSrc = ta.getDrawable(R.styleable.Topbar_rightSrc);
		// The size is read in pixels and set as pixels; a missing size falls back to 16 px and a
		// missing colour to 0, which is fully transparent.
		titleTextSize = ta.getDimension(R.styleable.Topbar_titleTextSize, 16);
		titleTextColor = ta.getColor(R.styleable.Topbar_titleTextColor, 0);
		titleText = ta.getString(R.styleable.Topbar_titleText);
		// Recycled only after every value has been read, since the TypedArray must not be used
		// once it is returned.
		ta.recycle();
		
		
	  //创建组件
		leftView = new ImageView(context);
		leftView.setImageDrawable(leftSrc);
		leftView.setPadding(5, 5, 5, 5);
		
		rightView = new ImageView(context);
		rightView.setImageDrawable(rightSrc);
		rightView.setPadding(5, 5, 5, 5);
		
		tvTitle = new TextView(context);
		tvTitle.setText(titleText);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		tvTitle.setTextColor(titleTextColor);
		tvTitle.setGravity(Gravity.CENTER);
		
	//定义布局参数
		//背景颜色
		setBackgroundColor(Color.parseColor("#6B6B6B"));
		
		//左边参数
		leftParams = new RelativeLayout.LayoutParams(64,LayoutParams.MATCH_PARENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addView(leftView, leftParams);
		
		//右边参数
		rightParams = new RelativeLayout.LayoutParams(64,LayoutParams.MATCH_PARENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(rightView,rightParams);
		
		//标题参数
		titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// The title is centred on the whole bar and has no rule tied to the side images.
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		addView(tvTitle,titleParams);
		
		leftView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (listener!=null) {
					listener.OnLeftClick();
				}
			}
		});

		rightView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (listener!=null) {
					listener.OnRightClick();
				}
			}
		});
		
	}
	
	public void setText(String strTitle){
		this.tvTitle.setText(strTitle);
	}
	public String getText(){
		return (String) this.tvTitle.getText();
	}

	
	
}
