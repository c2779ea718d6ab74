/*
 * A SurfaceView that paints bitmap frames onto its surface. The holder callbacks record whether
 * the surface exists, store its size in static fields and note the orientation at creation.
 * try_draw_frame resizes each frame to that size, rotated 90 degrees in portrait, and draw_frame
 * locks the canvas, draws at the top-left corner and posts it. The static it is set to the view
 * whose surface was created most recently.
 */
package com.norneno.realvisors4;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

public class PlayView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Zero until the first surfaceChanged, and shared by all PlayView instances.
	 */
	public static int screen__width = 0;
	public static int screen__height = 0;
	public static PlayView it = null;
	
	
	boolean mnow_portrait_orientation = false;
	
	final Handler  mHandler= new Handler();
	
	public boolean was_created_surf = false;
	
    public SurfaceHolder mSurfaceHolder = getHolder();
    
	Context mcontext;
	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mSurfaceHolder.addCallback(this);
        mcontext = context;
    }


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		was_created_surf = true;
		screen__width = width;
		screen__height =  height;
		
	}

	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		it = this;
		// Orientation is read only when the surface is created, so a rotation that keeps the
		// surface alive leaves the draw angle unchanged.
		mnow_portrait_orientation = (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
		was_created_surf = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		was_created_surf = false;
	}	
	
/**
 * Returning true reports every key as handled by this view.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {

	
		return true;

}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {

	   
		return true;

}	
	

public void Show_toast(String st, int period){
	
    Toast toast = Toast.makeText(mcontext, st, period);
    toast.setGravity(Gravity.BOTTOM|Gravity.LEFT, 0, 0);
    toast.show();
	 
}	
	

@SuppressWarnings("deprecation")
public synchronized void draw_frame(Bitmap bitmap) {
		Canvas 	canvas = null;
		boolean lock = false;
		
		if (bitmap != null)
		 if (mSurfaceHolder != null){ 
			try{
				if (mSurfaceHolder.getSurface().isValid()){ 
					lock = true;
	        		canvas = mSurfaceHolder.lockCanvas(); 
	        		if (canvas != null)
			   		 synchronized (mSurfaceHolder) {
			   			canvas.drawBitmap(bitmap, 0, 0, null);
			   		 }
				} 
			} catch (Exception e) {
			} 
			finally { 
				if (lock)
				if (canvas != null)
				if (mSurfaceHolder.getSurface().isValid()) 
	        	mSurfaceHolder.unlockCanvasAndPost(canvas); 
			}
		 }
	}

/////////////////////////////////////
public void try_draw_frame(Bitmap bm){
	if (mSurfaceHolder != null){
		// portrait orientation draws the frame rotated by 90 degrees
		int angle = 0;
		if (mnow_portrait_orientation)
			angle = 90;
		draw_frame(MyU.resize_bitmap_ifneed(bm, screen__width, screen__height, angle));
	}
}

}
