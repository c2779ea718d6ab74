/*
 * Shows the "activity_param" layout full screen, adds the bottom notification overlay from Start,
 * and inflates the "param" options menu.
 */
package com.norneno.realvisors4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

public class ParamActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		////full screen
		try{
	        // The no-title feature must be requested before setContentView, or Android throws; the
	        // try lets the screen still open if the request fails.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch(Exception e)  { 
        }
		
		setContentView(MyU.gl(this, "activity_param"));
		Start.add_overView_notification_bottom(this, false);
	}

	private void Call_page(java.lang.Class mClass) {
		Intent intent = new Intent();
       	intent.setClass(this, mClass);
       	
       	startActivity(intent);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MyU.gmenu(this, "param"), menu);
		return true;
	}

}
