/*
 * Lets the user pick a layout from a spinner, which splits a fixed 450 by 450 rectangle into one
 * to four drop regions (t1 to t4), then drag five images into them and press send. mlocations
 * records which region each image is in, with 0 meaning its home slot on the bottom row. On
 * release, the touch listener centers the image in the region under its top-left corner through
 * setChangedLocation. That method first sends any current occupant home through setRawLocation, so
 * a region holds at most one image. sendCommand reads mlocations to decide what to send.
 */
package com.lanrator.androiddevicectrl;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HandBroadcastActivity extends Activity{
	private Topbar mBar = null;
	private Spinner msp = null;
	private ArrayAdapter<String> adapter;
	private List<String> list = new ArrayList<String>();
	private int screenWidth;
	private int screenHeight;
	private Button btnSend;
	
	/**
	 * Pairs a draggable image with the region it sits in: 0 for its home slot, 1 to 4 for t1 to
	 * t4.
	 */
	private class ImageLocation
	{
		ImageView img;
		int lacationIndex;
	}
	/**
	 * One entry per image in a fixed order (0 vTeacherdesk, 1 vTeacherchannel, 2 vTeacher, 3
	 * vStudentchannel, 4 vStudent); setRawLocation, setChangedLocation and sendCommand all index
	 * it by that order.
	 */
	private ImageLocation[] mlocations = new ImageLocation[5];
	// target regions the images can be dropped into
	private TextView t1,t2,t3,t4;
	/**
	 * Top edge of the home row; the 650 here is replaced in onCreate once the screen height is
	 * known.
	 */
	int imageTop = 650;
	// draggable source images
	private ImageView vTeacherdesk,vTeacherchannel,vTeacher,vStudentchannel,vStudent;
	
	/**
	 * Rectangle, in the parent's pixel coordinates, that onItemSelected divides into regions; with
	 * these values it spans x 38 to 488 and y 152 to 602.
	 */
	private int nTextViewRectLeft = 38;
	private int nTextViewRectTop = 152;
	private int nTextViewRectWidth = 450;
	private int nTextViewRectHeight = 450;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.androiddevicectrl_activity_handbroadcast);
        
        // Registers this activity globally so promptConecting and promptConectInterrupt can be
        // called on it from outside; onDestroy clears it again.
        AppGlobal.handBroadcast = this;
        
        //Topbar
        mBar = (Topbar)this.findViewById(R.id.androiddevicectrl_handbroadcast_topbar);
        msp = (Spinner)this.findViewById(R.id.androiddevicectrl_handbroadcast_spinner);
        
        // The left side of the bar closes the activity; the right side does nothing.
        mBar.SetOnTopbarClickListener(new Topbar.TopbarClickListener(){
			@Override
			public void OnRightClick() {
			}
			@Override
			public void OnLeftClick() {
				finish();
			}});
        
        String sz = this.getResources().getString(R.string.androiddevciectrl_text_handbroadcast);
    	sz+=" ";
    	sz+=AppGlobal.szDeviceIP;
    	mBar.setText(sz);

		t1 = (TextView) this
				.findViewById(R.id.androiddevicectrl_handbroadcast_num1);
		t2 = (TextView) this
				.findViewById(R.id.androiddevicectrl_handbroadcast_num2);
		t3 = (TextView) this
				.findViewById(R.id.androiddevicectrl_handbroadcast_num3);
		t4 = (TextView) this
				.findViewById(R.id.androiddevicectrl_handbroadcast_num4);

		vTeacherdesk = (ImageView) this.findViewById(R.id.androiddevicectrl_img_teacherdesk);
        vTeacherchannel = (ImageView) this.findViewById(R.id.androiddevicectrl_img_teacherchannel);
        vTeacher = (ImageView) this.findViewById(R.id.androiddevicectrl_img_teacherview);
        vStudentchannel = (ImageView) this.findViewById(R.id.androiddevicectrl_img_studentchannel);
        vStudent = (ImageView) this.findViewById(R.id.androiddevicectrl_img_studentview);
        
        // spinner entries and channel images depend on the device type
        if(AppGlobal.DEVICE_RECORDER == AppGlobal.devicetype)
        {
        	list.add(this.getResources().getString(R.string.androiddevicectrl_text_showmode1));
        	list.add(this.getResources().getString(R.string.androiddevicectrl_text_showmode2));
        	list.add(this.getResources().getString(R.string.androiddevicectrl_text_showmode3));
        	list.add(this.getResources().getString(R.string.androiddevicectrl_text_showmode4));
        	list.add(this.getResources().getString(R.string.androiddevicectrl_text_showmode5));
        	list.add(this.getResources().getString(R.string.androiddevicectrl_text_showmode6));
        	vStudentchannel.setVisibility(View.VISIBLE);
        	vTeacherchannel.setVisibility(View.VISIBLE);
        }
        if(AppGlobal.DEVICE_TERMINAL == AppGlobal.devicetype)
        {
        	list.add(this.getResources().getString(R.string.androiddevicectrl_text_showmode1));
        	vStudentchannel.setVisibility(View.GONE);
        	vTeacherchannel.setVisibility(View.GONE);
        }
        // For a terminal the list has one entry, so only position 0 can be selected.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);  
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        msp.setAdapter(adapter);
        
        msp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            
           @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {  
                 parent.setVisibility(View.VISIBLE);
                 // Regions not used by a layout get zero size rather than being hidden, so isShown
                 // still reports them. The strict bounds tests in the drop handler can never match
                 // a zero-width box, so nothing can be dropped there.
                 if(0 == position)
                 {
                	 	t1.layout(nTextViewRectLeft, nTextViewRectTop,nTextViewRectLeft+nTextViewRectWidth,nTextViewRectTop+nTextViewRectHeight);
                		t2.layout(0, 0, 0, 0);
                		t3.layout(0, 0, 0, 0);
                		t4.layout(0, 0, 0, 0);
                 }
                 if(1 == position || 2 == position)
                 {
                		t1.layout(nTextViewRectLeft, nTextViewRectTop,nTextViewRectLeft+nTextViewRectWidth,nTextViewRectTop+nTextViewRectHeight);
                		t2.layout(0, 0, 0, 0);
                		t3.layout(0, 0, 0, 0);
                		t4.layout(0, 0, 0, 0);
                 }
                 // Two side-by-side halves in the middle band: t1 is (38, 264, 263, 489) and t2 is
                 // (263, 264, 488, 489), since in integer math 450/4 = 112 and 450*3/4 = 337.
                 if(3 == position)
                 {
                		t1.layout(nTextViewRectLeft, nTextViewRectTop+nTextViewRectHeight/4,nTextViewRectLeft + nTextViewRectWidth/2,nTextViewRectTop+nTextViewRectHeight*3/4);
                		t2.layout(nTextViewRectLeft+nTextViewRectWidth/2, nTextViewRectTop+nTextViewRectHeight/4,nTextViewRectLeft + nTextViewRectWidth,nTextViewRectTop+nTextViewRectHeight*3/4);
                		t3.layout(0, 0, 0, 0);
                		t4.layout(0, 0, 0, 0);
                 }
                 // Two boxes on top and one centered below them: t3 spans x 150 to 375 and y 377
                 // to 602.
                 if(4 == position)
                 {
                		t1.layout(nTextViewRectLeft, nTextViewRectTop,nTextViewRectLeft + nTextViewRectWidth/2,nTextViewRectTop +nTextViewRectHeight/2);
                		t2.layout(nTextViewRectLeft+nTextViewRectWidth/2, nTextViewRectTop,nTextViewRectLeft + nTextViewRectWidth,nTextViewRectTop +nTextViewRectHeight/2);
                		t3.layout(nTextViewRectLeft + nTextViewRectWidth/4, nTextViewRectTop+nTextViewRectHeight/2,nTextViewRectLeft + nTextViewRectWidth*3/4,nTextViewRectTop+nTextViewRectHeight);
                		t4.layout(0, 0, 0, 0);
                 }
                 // Four quadrants, each 225 by 225.
                 if(5 == position)
                 {
                		t1.layout(nTextViewRectLeft, nTextViewRectTop,nTextViewRectLeft + nTextViewRectWidth/2,nTextViewRectTop +nTextViewRectHeight/2);
                		t2.layout(nTextViewRectLeft+nTextViewRectWidth/2, nTextViewRectTop,nTextViewRectLeft + nTextViewRectWidth,nTextViewRectTop +nTextViewRectHeight/2);
                		t3.layout(nTextViewRectLeft, nTextViewRectTop+nTextViewRectHeight/2,nTextViewRectLeft + nTextViewRectWidth/2,nTextViewRectTop+nTextViewRectHeight);
                		t4.layout(nTextViewRectLeft+nTextViewRectWidth/2, nTextViewRectTop+nTextViewRectHeight/2,nTextViewRectLeft + nTextViewRectWidth,nTextViewRectTop+nTextViewRectHeight);
                 }
            }

            @Override  
            public void onNothingSelected(AdapterView<?> parent) {  
                parent.setVisibility(View.VISIBLE);
            }  
       });
        // screen size in pixels
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        screenWidth = dm.widthPixels;  
        // 50 pixels are held back from the bottom; with a 1280-pixel display, screenHeight is 1230
        // and the home row starts at imageTop 955, leaving 275 pixels for the images.
        screenHeight = dm.heightPixels-50;
        imageTop = screenHeight - 275;
        // All five images share one listener, so its lastX and lastY describe whichever image is
        // being dragged.
        vTeacherdesk.setOnTouchListener(movingEventListener); 
        vTeacherchannel.setOnTouchListener(movingEventListener); 
        vTeacher.setOnTouchListener(movingEventListener); 
        vStudentchannel.setOnTouchListener(movingEventListener); 
        vStudent.setOnTouchListener(movingEventListener); 
        
        // Every image starts with region 0, that is, in its home slot.
        mlocations[0] = new ImageLocation();
        mlocations[0].img = vTeacherdesk;
        mlocations[0].lacationIndex = 0;
        mlocations[1] = new ImageLocation();
        mlocations[1].img = vTeacherchannel;
        mlocations[1].lacationIndex = 0;
        mlocations[2] = new ImageLocation();
        mlocations[2].img = vTeacher;
        mlocations[2].lacationIndex = 0;
        mlocations[3] = new ImageLocation();
        mlocations[3].img = vStudentchannel;
        mlocations[3].lacationIndex = 0;
        mlocations[4] = new ImageLocation();
        mlocations[4].img = vStudent;
        mlocations[4].lacationIndex = 0;
        
        btnSend = (Button) this
				.findViewById(R.id.androiddevicectrl_handbroadcast_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCommand();
			}
        });
	}

	// drags an image around and snaps it into a region on release
		private View.OnTouchListener movingEventListener = new View.OnTouchListener() {
			int lastX, lastY; // last raw touch position; not DPI-aware

			// Returning true for every action, including ACTION_DOWN, makes the view receive the
			// rest of the gesture; moves are applied as raw-coordinate deltas since the previous
			// event.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Delta since the last event: for example, raw x 300 then 320 gives dx 20 and
					// shifts the view 20 pixels right.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;
					
					// These clamps keep the image right of and below t1's top-left corner and
					// inside screenWidth and screenHeight; when both horizontal clamps apply, the
					// right-edge check runs second and wins.
					if(left<= t1.getLeft())
					{
						left = t1.getLeft()+1;
						right = left + v.getWidth();
					}
					if(right > screenWidth)
					{
						right = screenWidth;
						left = right - v.getWidth();
					}
					if(top <= t1.getTop())
					{
						top = t1.getTop() + 1;
						bottom = top + v.getHeight();
					}
					if(bottom>screenHeight)
					{
						bottom = screenHeight;
						top = bottom - v.getHeight();
					}
					v.layout(left, top, right, bottom);
					// Stored after moving so that the next delta is measured from this event, not
					// from the touch-down.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();

					break;

				case MotionEvent.ACTION_UP:
					
					// Only the top-left corner decides the drop target, and t1 to t4 are tested in
					// that order, so the first region containing that corner wins.
					int x = v.getLeft();
					int y = v.getTop();

					// dropped inside a visible region: center it there; otherwise return it to its start slot
					if(t1.isShown() && x>t1.getLeft() && x<t1.getRight() && y>t1.getTop() && y<t1.getBottom())
					{
						// Centers the image: for example, an 80-pixel-wide image in the full
						// 450-pixel t1 gets x = 38 + (450 - 80) / 2 = 223.
						x = t1.getLeft() + (t1.getWidth()-v.getWidth()) / 2;
						y = t1.getTop() + (t1.getHeight()-v.getHeight()) / 2;
						setChangedLocation((ImageView)v,1, x,y);
					}
					else if(t2.isShown() && x>t2.getLeft() && x<t2.getRight() && y>t2.getTop() && y<t2.getBottom())
					{
						x = t2.getLeft() + (t2.getWidth()-v.getWidth()) / 2;
						y = t2.getTop() + (t2.getHeight()-v.getHeight()) / 2;
						setChangedLocation((ImageView)v,2, x,y);
					}
					else if(t3.isShown() && x>t3.getLeft() && x<t3.getRight() && y>t3.getTop() && y<t3.getBottom())
					{
						x = t3.getLeft() + (t3.getWidth()-v.getWidth()) / 2;
						y = t3.getTop() + (t3.getHeight()-v.getHeight()) / 2;
						setChangedLocation((ImageView)v,3, x,y);
					}
					else if(t4.isShown() && x>t4.getLeft() && x<t4.getRight() && y>t4.getTop() && y<t4.getBottom())
					{
						x = t4.getLeft() + (t4.getWidth()-v.getWidth()) / 2;
						y = t4.getTop() + (t4.getHeight()-v.getHeight()) / 2;
						setChangedLocation((ImageView)v,4, x,y);
					}
					else
					{
						setRawLocation((ImageView)v);
					}
					break;
				}
				return true;
			}

		};
	/**
	 * Puts an image back in its home slot on the bottom row and resets its region to 0. Slot k
	 * starts at k*(w+10), where w is the moved image's own width, so for w = 80, vStudent (k = 4)
	 * spans 360 to 440.
	 */
	private void setRawLocation(ImageView movedView)
	{
		int w = movedView.getWidth();
		int h = movedView.getHeight();
		if(movedView == vTeacherdesk)
		{
			vTeacherdesk.layout(0, imageTop, w, imageTop + h);
			mlocations[0].lacationIndex = 0;
		}
		if(movedView == vTeacherchannel)
		{
			vTeacherchannel.layout(w+10, imageTop, w*2+10, imageTop + h);
			mlocations[1].lacationIndex = 0;
		}
		if(movedView == vTeacher)
		{
			vTeacher.layout(w*2+20, imageTop, w*3+20, imageTop + h);
			mlocations[2].lacationIndex = 0;
		}
		if(movedView == vStudentchannel)
		{
			vStudentchannel.layout(w*3+30, imageTop, w*4+30, imageTop + h);
			mlocations[3].lacationIndex = 0;
		}
		if(movedView == vStudent)
		{
			vStudent.layout(w*4+40, imageTop, w*5+40, imageTop + h);
			mlocations[4].lacationIndex = 0;
		}
		
		
	}
	/**
	 * Places movedView at (x, y) and records region index for it. The search finds the first image
	 * already holding index. That may be movedView itself, which is then sent home and immediately
	 * placed again, so the result is the same. Because every placement evicts the previous
	 * occupant, the first match is the only one.
	 */
	private void setChangedLocation(ImageView movedView,int index,int x,int y)
	{
		int w = movedView.getWidth();
		int h = movedView.getHeight();
		// send back whichever image already occupies the target region
		int n = -1;
		for(int i=0;i<mlocations.length;i++)
		{
			if(mlocations[i].lacationIndex == index)
			{
				n = i;
				break;
			}
		}
		if(n!=-1)
		{
			setRawLocation(mlocations[n].img);
		}
		if(movedView == vTeacherdesk)
		{
			vTeacherdesk.layout(x,y, x+w, y + h);
			mlocations[0].lacationIndex = index;
		}
		if(movedView == vTeacherchannel )
		{
			vTeacherchannel.layout(x, y, x+w, y + h);	
			mlocations[1].lacationIndex = index;
		}
		if(movedView == vTeacher )
		{
			vTeacher.layout(x, y, x+w, y + h);
			mlocations[2].lacationIndex = index;
		}
		if(movedView == vStudentchannel )
		{
			vStudentchannel.layout(x, y, x+w, y + h);
			mlocations[3].lacationIndex = index;
		}
		if(movedView == vStudent )
		{
			vStudent.layout(x, y, x+w, y + h);
			mlocations[4].lacationIndex = index;
		}
	}
	
	/**
	 * Uses the region numbers set by drag and drop; nothing is reset afterwards, so pressing send
	 * again repeats the same choice.
	 */
	private void sendCommand()
	{
		// terminal: send the key code for the image placed in region 1
		if(AppGlobal.DEVICE_TERMINAL == AppGlobal.devicetype)
		{
			// Each image is checked separately, but region 1 holds at most one image, so one click
			// sends at most one key.
			if(mlocations[2].lacationIndex == 1)
			{
				NativeInterface.NativeDeviceCtrlSendKeyDown(AppGlobal.szDeviceIP,AppGlobal.DEVICE_TERMINAL ,14);
			}
			if(mlocations[4].lacationIndex==1)
			{
				NativeInterface.NativeDeviceCtrlSendKeyDown(AppGlobal.szDeviceIP,AppGlobal.DEVICE_TERMINAL ,15);
			}
			if(mlocations[0].lacationIndex==1)
			{
				NativeInterface.NativeDeviceCtrlSendKeyDown(AppGlobal.szDeviceIP,AppGlobal.DEVICE_TERMINAL ,16);
			}
		}
		if(AppGlobal.DEVICE_RECORDER == AppGlobal.devicetype)
		{
			if(mlocations[0].lacationIndex == 1)
			{
				if(mlocations[0].lacationIndex==2)
				{
				}
				if(mlocations[0].lacationIndex==3)
				{
				}
				if(mlocations[0].lacationIndex==4)
				{
				}
			}
			if(mlocations[1].lacationIndex == 1)
			{
				if(mlocations[1].lacationIndex==2)
				{
				}
				if(mlocations[1].lacationIndex==3)
				{
				}
				if(mlocations[1].lacationIndex==4)
				{
				}
			}
			if(mlocations[2].lacationIndex == 1)
			{
				if(mlocations[2].lacationIndex==2)
				{
				}
				if(mlocations[2].lacationIndex==3)
				{
				}
				if(mlocations[2].lacationIndex==4)
				{
				}
			}
			if(mlocations[3].lacationIndex == 1)
			{
				if(mlocations[3].lacationIndex==2)
				{
				}
				if(mlocations[3].lacationIndex==3)
				{
				}
				if(mlocations[3].lacationIndex==4)
				{
				}
			}
			if(mlocations[4].lacationIndex == 1)
			{
				if(mlocations[4].lacationIndex==2)
				{
				}
				if(mlocations[4].lacationIndex==3)
				{
				}
			}
		}
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppGlobal.handBroadcast = null;
	}
	/**
	 * Restores the normal title, built the same way as in onCreate, after promptConectInterrupt
	 * replaced it; setText is called only when the text differs.
	 */
	public void promptConecting() {
		String title = this.mBar.getText();
    	String sz = this.getResources().getString(R.string.androiddevciectrl_text_handbroadcast);
    	sz+=" ";
    	sz+=AppGlobal.szDeviceIP;
    	if(!title.equals(sz))
    	{
    		this.mBar.setText(sz);
    	}
    }
	/**
	 * Replaces the title with the interruption notice until promptConecting puts the device title
	 * back.
	 */
	public void promptConectInterrupt() {
    	String szinfo = this.getResources().getString(R.string.androiddevicectrl_info_connectinterrupt);
    	mBar.setText(szinfo);
    }

}
