/*
 * Drives the full-screen camera viewer: onResume either closes a network translation and finishes,
 * or rebuilds the screen through my_setContentView. With Consts.USE_SURFACE_ARRAY_SXEMA set, that
 * rebuild waits start_preview_all_runn1_delayMillis, inflates a layout sized by the camera count,
 * binds its TextureViews into the shared Vars.surface_view_arr and starts previews; otherwise it
 * installs a GameView with touch handlers. Overlay layouts chosen by app_sender are stacked with
 * addContentView, and set_controls_buttons recomputes button visibility from flags in Vars, Consts
 * and Start. Screen taps either toggle Vars.fullscreen_camera_index and re-inflate, or undo the
 * dimmed screen. Timer threads post progress-bar updates through Handlers, and onPause,
 * onBackPressed and before_Destroy close cameras, timers and the translation held in Vars.recepter
 * and Vars.openSocket.
 */
package com.norneno.realvisors4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norneno.c.Consts;
import com.norneno.c.Vars;

import java.util.Timer;
import java.util.TimerTask;

public class MainPageActivity extends Activity {

	/**
	 * Current instance for other classes and for listeners that call MyU.Call_page(it, ...);
	 * assigned first in onCreate and cleared in onDestroy only when it still points at this
	 * object, so a newer instance is never cleared by an older one being destroyed.
	 */
	public static MainPageActivity it = null;
	/**
	 * Layout selector filled by Get_amount_all_cameras; set_Content_View and
	 * assign_surface_view_arr both read it with the same mapping (0, 1, 2, 3, and anything larger
	 * treated as four views).
	 */
	int amount_all_cameras = 0;
	/**
	 * Counts calls to set_Content_View; it is only incremented here.
	 */
	int cn_set_Content_View = 0;
	AlarmClass alarmObj = null;
	Button Next_canal = null;
	Button Prev_canal = null;
	Button Cur_canal = null;
	Button net_Archive = null;
	Button sip_camera = null;
	Button Next_zoom = null;
	Button Cur_zoom = null;
	Button Prev_zoom = null;
	Button test_video0 = null;   
	Button test_video1 = null;
	Button test_video2 = null;
	Button test_video3 = null;
	Button test_video4 = null;
	Button test_video5 = null;
	Button test_video6 = null;
	Button test_video7 = null;
	Button dtc_control = null;
	Button dtc_control2 = null;
	RelativeLayout grid_layout = null;
	Button seekBarPrefUnitsLeft = null;
	Button seekBarPrefUnitsRight = null;
	TextView grid_title = null;
	Button id_Toggle_cam = null;
	Button id_black_scr = null;
	Button id_dtc_settings = null;
	/**
	 * Incremented at the end of each on_resume that rebuilds the view; add_overView_REALVIZOR
	 * calls ShowControls_initial only while it is 0 or 1, so only the first two rebuilds reset the
	 * realvizor controls.
	 */
	int cn_form_was_created = 0;
	/**
	 * Copied from Start.it in onResume and handed to MyU.turn_alarmservice_dog_If_need; stays -1
	 * until a resume succeeds in reading it.
	 */
	int who_sender_proga = -1;
	/**
	 * Set when net_Archive is tapped; the next on_resume sees it, clears it, closes the
	 * translation, finishes and asks Start.it to reopen the LAN connection instead of rebuilding
	 * the screen.
	 */
	boolean was_call_remote_archive = false;
	/**
	 * Delay in milliseconds before start_preview_all_runn1 runs after my_setContentView; the
	 * pending runnable is removed before each repost, so repeated resumes within 2000 ms leave one
	 * pending start.
	 */
	int start_preview_all_runn1_delayMillis = 2000;
	//===================REALVIZOR====================
	public RelativeLayout id_layout_translation = null;
	public TextureView display_surface_view = null;
	RelativeLayout id_Layout_message2 = null;
	Button cur_status_message_remote_access2 = null;
	RelativeLayout id_Layout_message = null;
	Button cur_status_message_remote_access = null;
	int hit_zoom = 0;
	long last_send_sms_msec = 0;
	//================================================
	GameView gameview = null;

	// 1: realvizor viewer, 2: camera viewer (default), 3: realvizor for server as client
	int app_sender = 2;
	
	/**
	 * False while in the foreground; on_pause closes the cameras first and then sets it, so a
	 * second on_pause (onBackPressed followed by onPause) does nothing, and do_close_cam_ifCan
	 * acts only while it is false.
	 */
	boolean fl_pause = false;
	
	TextView tv_Cur_fps = null;
	Button   Cur_fps_camera = null;
	Button  Cur_dts_button = null;
	Button 	archive = null;
	Button 	live_fps = null;
	Button 	params = null; 	
	Button 	Test_dtc = null;
	Button 	id_camera_settings = null; 	
	Button 	params_button = null; 	
	Button 	Prev_info_camera = null; 	
	Button 	closeButton = null; 	
	/**
	 * Becomes true once realvizor frames arrive (frames_was_opened__realvizor);
	 * ShowControls_for_curcanal changes nothing until then, and ShowControls_initial resets it to
	 * false.
	 */
	public boolean was_incoming_frames = false;
 	Button 	status_recording = null;
 	Button 	info_dtc = null;
	
	/**
	 * Created with the activity on the main thread, so runnables posted here from Timer threads
	 * run on the UI thread where views may be changed.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Kept separate from mHandler so the timer-stop methods and on_pause can remove pending
	 * progress updates without touching other posted work.
	 */
	final Handler mHandler_progressbar = new Handler();
	
	
    Uri alert = null;

    //=================================================

    ProgressBar opening_camera_progress_bar = null;
    TextView opening_camera_progress = null;  
	/**
	 * Start time in milliseconds of the opening-camera countdown;
	 * update_progressbar_before_opening_cam measures elapsed whole seconds from it.
	 */
	long start_tick_opening_camera_progress_bar = 0;
	/**
	 * Non-null exactly while the opening-camera timer is scheduled; the start path checks it to
	 * avoid a second Timer, the stop path cancels it and sets it back to null.
	 */
	Timer timer_before_opening_cam = null;
    
    ProgressBar silence_progress_bar = null;
    TextView silence_time_progress = null;  
	/**
	 * Non-null exactly while the countdown before work mode is scheduled; handled the same way as
	 * timer_before_opening_cam.
	 */
	Timer timer_before_workmode = null;
	/**
	 * Start time in milliseconds of the silence countdown, reset each time the NO_LIVECAMERA
	 * warning becomes visible.
	 */
	long start_tick_silence_progress_bar = 0;
	/**
	 * Set when the dimming runnable is scheduled so start_dakr_brightness_ifcan schedules it once;
	 * on_resume and dakr_brightness clear it.
	 */
	boolean started_invoke_DARK_screen = false;
	
 	/**
 	 * Posted 1000 ms after on_resume only when app_sender is none of 1, 2 or 3 and either e-mail
 	 * testing or work mode is active; the check inside still skips senders 1 and 3.
 	 */
 	final Runnable invoke_start_camera_in_workmode = new Runnable() {
		public void run() {
			boolean aborted = false;
			if(app_sender == 3 || app_sender == 1) {
		        aborted = true;
			}	
		    if(!aborted) {
				TextureView vs = get_main_SurfaceView();
		    	if(vs != null) {
		    		// get_main_SurfaceView yields null outside the surface-array scheme or when
		    		// the array is not yet bound, and then no live video is started.
		    		GameView.Try_start_LiveVideo(alarmObj, vs, true);
		    		debug(1);
		    	}
		    	// The e-mail test runs only when live video was not aborted by the sender check
		    	// above.
		    	if(Vars.need_test_sending_email){
		    		Start.it.test_email_2();
		    	}
		    }	
	     }
	};
	
	
 	final Runnable invoke_progressbar_before_opening_cam = new Runnable() {
		// Posted on mHandler_progressbar every 2000 ms by the opening-camera Timer.
		public void run() {
 			update_progressbar_before_opening_cam();
	     }
	};

 	final Runnable invoke_progressbar_before_workmode = new Runnable() {
		// Posted on mHandler_progressbar every 2000 ms by the work-mode Timer.
		public void run() {
			update_progressbar_before_workmode();
	     }
	};
	
 	final Runnable invoke_DARK_screen = new Runnable() {
		// Runs 3000 ms after start_dakr_brightness_ifcan; dakr_brightness(true) re-checks
		// check_dakr_brightness, so nothing dims if the boot-receiver start ended meanwhile.
		public void run() {
 			dakr_brightness(true);
	     }
	};
	
	
	//=================================================
	final Runnable income_1_frame_after_startpreview_runn = new Runnable() {
		// Posted from income_1_frame_after_startpreview each time previews start or the layout
		// changes.
		public void run() {
 			do_income_1_frame_after_startpreview_runn();
	     }
	};

	/**
	 * Acts only in USB-camera-only mode with ndscp set, the default format size and no earlier
	 * change; it persists the flag before submitting "oper_usbcam_formatsize_def" to Start, so
	 * later calls and later sessions find the condition false.
	 */
	private void do_income_1_frame_after_startpreview_runn() {
		if(Vars.ndscp && !Vars.was_pressed_changed_usbcam_format && Vars.enable_usb_cam && !Vars.enable_ip_cam && !Vars.enable_native_cam
				                                                  && Vars.usbcam_formatsize == AlarmClass.usbcam_formatsize_def){
    		Vars.was_pressed_changed_usbcam_format = true;
        	MyU.Save_bool_preferences("was_pressed_changed_usbcam_format_KEY", Vars.was_pressed_changed_usbcam_format);
    		Start.submit(this, "oper_usbcam_formatsize_def");
		}
	}
	
	//=================================================
	
 	final Runnable start_preview_all_runn1 = new Runnable() {
		// Posted by my_setContentView after start_preview_all_runn1_delayMillis; performs the
		// delayed layout inflation and preview start.
		public void run() {
 			start_preview_all_init();
	    }
	};
	
 	final Runnable after_content_runn2 = new Runnable() {
		public void run() {
 			mHandler.post(start_preview_all_runn);
 			add_overView();
 		}
	};
	
 	final Runnable start_preview_all_runn = new Runnable() {
		// Posted after setContentView so the new layout is attached before its TextureViews are
		// looked up and bound.
		public void run() {
 			start_preview_all(true);
 		}
	};

 	final Runnable on_test_mode_runn2 = new Runnable() {
		// Second step of the human-passed test sequence: presses test video 7, which also zooms in
		// when no camera is fullscreen.
		public void run() {
 	       	int  what_index_test_video = 7;
 			on_test_video_pressed(what_index_test_video);
 		}
	};

 	final Runnable on_test_mode_runn = new Runnable() {
		// First step of the human-passed test sequence: toggles the DTC screen as the Test button
		// would.
		public void run() {
 			on_test_dtc_click();
 		}
	};
        
	
 	final Runnable Zoom_test_dtc_runn = new Runnable() {
		// Forces camera 1 fullscreen; check_zapret_zoom puts the index back to -1 when zooming
		// that camera is forbidden, and after_click_screen then re-lays out either way.
		public void run() {
 	       	Vars.fullscreen_camera_index = 1;
	       	check_zapret_zoom();
 			after_click_screen();
 		}
	};

 	final Runnable close_cam_ifCan_runn = new Runnable() {
		public void run() {
 			do_close_cam_ifCan();
 	    }
	};

	
 	final Runnable make_dialog_runn = new Runnable() {
		public void run() {
 			make_dialog();
 		}
	};


 	final Runnable after_content_runn = new Runnable() {
		// Posted 200 ms after set_Content_View from update_Content_View; unlike
		// start_preview_all_runn it starts no preview, it only adds overlays, rebinds the surface
		// array and refreshes the controls.
		public void run() {
 			add_overView();
 			assign_surface_view_arr(amount_all_cameras);
 			income_1_frame_after_startpreview();
 		}
	};
	
	
 	final Runnable set_black_scr_runn = new Runnable() {
		// Posted 1000 ms after set_controls_buttons decided these two buttons are visible, setting
		// them visible once more a second later.
		public void run() {
 			int black_scr_vis = View.VISIBLE;
 	       	if(id_dtc_settings != null){
 				id_dtc_settings.setVisibility(black_scr_vis);
 	       	}
 	       	if(id_black_scr != null){
 				id_black_scr.setVisibility(black_scr_vis);
 	       	}
 		}
	};
	

 	final Runnable set_visible_archive_runn = new Runnable() {
		// Posted 1000 ms after set_controls_buttons decided the archive button is hidden, hiding
		// it once more a second later.
		public void run() {
 	       	if(archive != null){
 	       		archive.setVisibility(View.INVISIBLE);
 	       	}
 	    }
	};
	
  // -----------------------------------------------------------------
	
 	final Runnable waite_runn = new Runnable() {
		public void run() {
			   MyU.Call_page(MainPageActivity.this, Activity_waite_send_file_dialog.class, Uri.parse("SEND_PREF_FILE")
        		   , null, null);
 		}
	};
	
	// -----------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The overlays and content view are not built here; the first my_setContentView happens in
		// onResume.
		super.onCreate(savedInstanceState);
		
		// Published before anything else so code called during the rest of creation can reach this
		// instance.
		it = this;
		
		fl_pause = false;
		
    	Vars.onBackPressed_MainPageActivity  = false;
    	
		// The "sender" extra selects the mode (1 realvizor viewer, 2 camera viewer, 3 realvizor
		// for a server acting as client); a missing intent or extra gives 2.
		Intent i = getIntent();
		if(i != null){
			app_sender = i.getIntExtra("sender", 2);
		}else{
			app_sender = 2;
		}
		// The forced flag overrides the extra with 3 and is reset, so only this creation is
		// forced.
		if(Vars.APP_REVIZOR_FOR_SERVER_AS_CLIENT_forced){
			Vars.APP_REVIZOR_FOR_SERVER_AS_CLIENT_forced = false;
			app_sender = 3;
		}
		
		
		 try{
			 // Each window setting is wrapped separately so a failure in one does not skip the
			 // others.
			 getWindow().setFormat(PixelFormat.TRANSLUCENT);
		 }catch(Exception e){
		 }
		 

		 //Note that this MUST be called before you call setContentView
		 try{
             // The content view is first set later from onResume, so this request comes before
             // setContentView as required.
             requestWindowFeature(Window.FEATURE_NO_TITLE);
		 }catch(Exception e){
		 }

		 

		 
		 try{
			 // Display.getWidth/getHeight report the current size in pixels; the values are stored
			 // in the shared Consts for other classes.
			 Consts.display_width  = MainPageActivity.this.getWindowManager().getDefaultDisplay().getWidth();
			 Consts.display_height = MainPageActivity.this.getWindowManager().getDefaultDisplay().getHeight();
		  }catch(Exception e){
		  }

		 try{
			    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
			    		             WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		 }catch(Exception e){
		 }
			 
		 // Shares Start's AlarmClass; Start.it must already exist when this activity is created,
		 // since this line is not wrapped in a try.
		 alarmObj = Start.it.alarmObj;
			 
		 Vars.is_finish_by_limitation_free_version = false; 
		 Vars.silence_before_workmode_is_finished = false;
		 
		 // In server-as-client mode frames are treated as already arriving, so channel controls
		 // are shown without waiting.
		 if(app_sender == 3) {
			frames_was_opened__realvizor();
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  // The menu layout and item ids are resolved by name through MyU; each item gets an intent
	  // that onOptionsItemSelected starts.
	  getMenuInflater().inflate(MyU.gmenu(this, "main_page"), menu);
	  
	  Intent pref_intent = new Intent(this, MyPreferences.class);
	  MenuItem item1 = menu.findItem(MyU.gid(this, "action_settings"));
	  item1.setIntent(pref_intent);

	  Intent pref_intent2 = new Intent(this, HelpActivity.class);
	  MenuItem item2 = menu.findItem(MyU.gid(this, "action_help"));
	  item2.setIntent(pref_intent2);
	  
	  return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts whatever intent was attached to the item; a failure, such as an item without an
		// intent, is swallowed and the selection is still reported as handled.
		super.onOptionsItemSelected(item);
	        try {
	        	Intent i = item.getIntent();
	        	startActivity(i);
                } catch (Exception e) { 
                }
                return (true); 
	}
	
  // -----------------------------------------------------------------
	
	private void start_preview_all_init() {
		// Called on the main thread via start_preview_all_runn1; inflates the layout for
		// amount_all_cameras, posts the preview start so it runs after this layout is in place,
		// then adds overlays.
		try{
        	fl_pause=false;
        	set_Content_View(amount_all_cameras, null); 
        	mHandler.post(start_preview_all_runn);
     		add_overView();
        	
	      }catch(Exception e){
		  }
	}
	
	
	
	/**
	 * use_assign is true from start_preview_all_runn, so the surface array is rebound to the
	 * freshly inflated views before previews start on them.
	 */
	private void start_preview_all(boolean use_assign) {
        try{
           	if(use_assign){
           		assign_surface_view_arr(amount_all_cameras);
           	}
        	after_assign_surface_view_arr();
    		// The human-passed test sequence advances one step per preview start.
    		if(Consts.USE_TEST_MODE_HUMAN_PASSED) {
        		do_test_human_passed();
    		}	

        }catch(Exception e){
 	  }
	}
	
	
	/**
	 * Two-step state machine on Vars.need_on_test_dtc_click: value 1 stores 2 and posts the DTC
	 * toggle, value 2 stores 0 and posts the test-video press, and 0 (or any other value) does
	 * nothing.
	 */
	private void do_test_human_passed() {
 		if(Vars.need_on_test_dtc_click == 1){	
			Vars.need_on_test_dtc_click = 2;
			mHandler.postDelayed(on_test_mode_runn, 0);	
 		}else if(Vars.need_on_test_dtc_click == 2){	
			Vars.need_on_test_dtc_click = 0;
			mHandler.postDelayed(on_test_mode_runn2, 0);	
 		}	
	}

	
	/**
	 * Starts previews on the first surface of the array; vs may be null outside the surface-array
	 * scheme and is passed on as is.
	 */
	private void after_assign_surface_view_arr() {
	    	TextureView vs = get_main_SurfaceView();
	    	GameView.Start_Preview_2016(MainPageActivity.this, alarmObj, app_sender, vs);
	}

    /**
     * Runs after previews start, after each re-layout and after a tap selects a camera; it queues
     * the one-time USB format check, refreshes button visibility and the alarm-service watchdog,
     * and outside work mode hides the opening overlay.
     */
    public void income_1_frame_after_startpreview() {
		mHandler.post(income_1_frame_after_startpreview_runn);
		set_controls_buttons();
    	MyU.turn_alarmservice_dog_If_need(MainPageActivity.this, who_sender_proga, 1);
        if(!alarmObj.is_work_mode()) {
            show_layout_opening_cam(false);
            
            	try{
             	    // The toast is shown once per Vars counter value, and the current choice is
             	    // persisted each time this runs.
             	    show___apply_display_for_camera_preview();
 	            	MyU.Save_bool_preferences("apply_display_for_camera_preview", Vars.yes_apply_display_for_camera_preview);
 	            	set_controls_Toggle_cam(MainPageActivity.this, id_Toggle_cam, alarmObj, -1, false);

                }catch(Exception e){ 
                }
         }   	    	            	
	}
	
	
	private void show___apply_display_for_camera_preview(){
	    // Shows at most once while Vars.cn_show___apply_display_for_camera_preview stays at 1; the
	    // toast is skipped on camera2 devices but the counter is still set.
	    if(Vars.cn_show___apply_display_for_camera_preview <= 0) {
	    	String mess;
	    	if(Vars.yes_apply_display_for_camera_preview){
	    		mess = MyU.gs(MainPageActivity.this, "YES_apply_display_for_camera_preview");
	    	}else{
	    		mess = MyU.gs(MainPageActivity.this, "NO_apply_display_for_camera_preview");
	    	}
	    	if(!Vars.can_use_camera2) {
		    	Show_toast2(mess, Toast.LENGTH_LONG);
	    	}
	    	Vars.cn_show___apply_display_for_camera_preview = 1;
	    }
	}

	
	/**
	 * Shows the opening overlay while preview start is being checked; once checking ends with
	 * need_restart_preview, the display-for-preview option is switched on and persisted so the
	 * next start applies it.
	 */
	public void reaction_running_start_preview(boolean yes_start_checking_startPreview, boolean need_restart_preview, int camObj_Index) {
		try{
	          show_layout_opening_cam(yes_start_checking_startPreview);
	      	  if(!yes_start_checking_startPreview) {
	               if(need_restart_preview){
		              Vars.yes_apply_display_for_camera_preview = true;
				      MyU.Save_bool_preferences("apply_display_for_camera_preview", Vars.yes_apply_display_for_camera_preview);
        	       } 
	         } 
		  }catch(Exception e){ 
          }
	}


    public void debug(int counter) {
	}


	//-----------------------------------------------------------------
    private void add_overView() {
    	// Nothing is added in work mode. Sender 1 gets the realvizor overlay, sender 3 the
    	// realvizor, camera and zoom overlays, sender 2 the camera set with notifications and
    	// message, and every sender the translation overlay. addContentView stacks views above the
    	// current layout, so this must follow a setContentView.
    	try{
       		if(alarmObj.is_work_mode()) {
       			return;
       		}
           	if(app_sender == 1) {
        		add_overView_REALVIZOR();
           	}else if(app_sender == 3){
           	    add_overView_REALVIZOR();	
             	add_overView_CAMERA();
             	add_zoom_CAMERA();
           	}else if(app_sender == 2){
             	add_overView_CAMERA();	
             	add_overView_notification();
             	add_overView_notification_fps();
             	add_overView_camera_hide();
             	add_overView_opening_camera();
             	add_zoom_CAMERA();
           		add_overView_MESSAGE();
        	}
         	add_overView_REALVIZOR_translation();

      }catch(Exception e){ 
      }
    }
    
     
 //-----------------------------------------------------------------
   private TextureView get_main_SurfaceView() {
	   // Returns the first bound surface only in the surface-array scheme; otherwise, or if the
	   // array is missing, null.
	   TextureView vs = null;
       try{
		    if(Consts.USE_SURFACE_ARRAY_SXEMA){
		    	vs = Vars.surface_view_arr[0];
		    }else{
		    }
      }catch(Exception e){
	       vs = null;
      }
      return vs;
   }
    
     
//-----------------------------------------------------------------

    private void my_setContentView(boolean yes_close_cams) {
        // Recomputes the camera count first, since both branches and the delayed start depend on
        // amount_all_cameras and Vars.fullscreen_camera_index.
        try{
            gameview = null;	
		    Get_amount_all_cameras();
 		    if(Consts.USE_SURFACE_ARRAY_SXEMA){
		    	// Surfaces are destroyed before the layout is replaced so the cameras are not left
		    	// drawing into views about to be detached.
		    	if(yes_close_cams) {
		        	GameView.on_destroysurface(alarmObj);
	        	}
	        	
       		    // Removing before reposting keeps at most one delayed start pending when resumes
       		    // happen in quick succession.
       		    mHandler.removeCallbacks(start_preview_all_runn1);
       	        mHandler.postDelayed(start_preview_all_runn1, start_preview_all_runn1_delayMillis);

       		}else{
            	// Without the surface array a single GameView fills the window and receives click,
            	// touch and long-click handlers.
            	gameview  = new GameView(MainPageActivity.this, app_sender);
    	       	setContentView(gameview);
    	      	if(gameview != null) {
    	       		ViewGroup vg =  (ViewGroup)gameview.getParent();
                    if(vg != null) {
                 	   // A click on the parent reaches on_onClick with null view and event;
                 	   // on_touch aborts on those, so the click only matters when the screen is
                 	   // dimmed.
                 	   vg.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                         	  when_click_screen();
                            }
                          });
    	       	    }
           	     }	

           	     if(gameview != null) {
                	     gameview.setOnTouchListener(new View.OnTouchListener() {
                         public boolean onTouch(View v, MotionEvent event) {
              			   // The touch listener's return value comes from on_onClick, which
              			   // decides whether the event is consumed.
              			   return on_onClick(v, event);
                         }
                       });
        	     }	
           	
        	     
           	  	 if(gameview != null) {
                     gameview.setOnLongClickListener(new View.OnLongClickListener() {
                         public boolean onLongClick(View v) {
                        	 // A long press opens the black-screen dialog (or turns black screen
                        	 // off) through make_dialog.
                        	 on_onLongClick();   	                
                             return (true);
                         }
                       });
        	     }	
            	         	     

          	     // In the GameView scheme overlays are added immediately because the content view
          	     // is already set.
          	     add_overView();
 	 
       		}
      }catch(Exception e){ 
      }

    }

   
    private void when_click_screen() {
		// Passing nulls makes on_touch skip hit-testing, leaving only the brightness branch of
		// on_onClick.
		on_onClick(null, null);    	
 	}

 //=============================================================================
    private void add_overView_camera_hide() {
       // Adds the NO_LIVECAMERA overlay and keeps references to its silence progress bar and text,
       // which show_warning_NO_LIVECAMERA and the work-mode timer update.
       try{
    	  LayoutInflater mInflater=LayoutInflater.from(this);
    	  View overView=mInflater.inflate(MyU.gl(this, "overlay_notif_camera_hide"), null);
    	  if(overView != null) {
    		    RelativeLayout.LayoutParams  layoutParamsControl = new RelativeLayout.LayoutParams(
                                                                 RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                 RelativeLayout.LayoutParams.MATCH_PARENT);
    	        addContentView(overView, layoutParamsControl); 
    	       silence_progress_bar = (ProgressBar) MyU.gv(this, "silence_progress_bar"); 	              
    	       silence_time_progress = (TextView) MyU.gv(this, "silence_time_progress"); 	              	                
    	        
    	        Button warning_NO_LIVECAMERA = (Button)MyU.gv(this, "warning_NO_LIVECAMERA");
    	        warning_NO_LIVECAMERA.setTextColor(Color.WHITE);
    	        warning_NO_LIVECAMERA.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                			// Tapping the warning opens camera parameters and hides the warning,
                			// which also stops its countdown in work mode.
                			Call_page(ParamActivity.class);
                        	show_warning_NO_LIVECAMERA(false);
                        }
                     });

    	     	// The warning starts hidden; show_warning_NO_LIVECAMERA(true) shows it only in
    	     	// work mode.
    	     	show_warning_NO_LIVECAMERA(false);

   	      }
       }catch(Exception e){	
       }
    }

    
 //=============================================================================
    private void add_overView_opening_camera() {
    }

 	public void show_layout_opening_cam(boolean yes_show) {
 		// Does nothing when layout_opening_cam is missing from the current view tree.
 		try{
           	RelativeLayout lout_opening_cam = (RelativeLayout) MyU.gv(this, "layout_opening_cam");
            if(lout_opening_cam != null) {	
            	int vis = yes_show ? View.VISIBLE : View.INVISIBLE;
            	lout_opening_cam.setVisibility(vis);
        	    // Showing restarts the countdown from now and fills the text with
        	    // Vars.check_running_start_preview_sec seconds; hiding stops the timer and its
        	    // pending update.
        	    if(vis == View.VISIBLE) {
        	    	start_tick_opening_camera_progress_bar = System.currentTimeMillis();
        	 	    start_stop_delay_before_opening_cam_timer(true);
        	 	    opening_camera_progress_bar.setProgress(0);
        	 	    String text = MyU.gs(MainPageActivity.this, "silence_time_progress") + " " 
        	                 + Vars.check_running_start_preview_sec   + " " + MyU.gs(MainPageActivity.this, "sec");
        	 	    opening_camera_progress.setText(text);
        	     } else {
        	 	    start_stop_delay_before_opening_cam_timer(false);
        	     }
        	    	
         	}
 		}catch(Exception e){ 
         }
	}

	
   public void start_stop_delay_before_opening_cam_timer(boolean yes_start) {
		// Timer callbacks run on the Timer's own thread, so each tick only posts the UI update;
		// first tick after 2000 ms, then every 2000 ms.
		try{
           	if(yes_start) {
           		if(timer_before_opening_cam == null) {		
           			timer_before_opening_cam = new Timer();
           			int interval_timer = 2000;
           	    	timer_before_opening_cam.scheduleAtFixedRate(new TimerTask() {	
     					  public void run() {		
     						 // Removing before posting collapses any backlog to a single pending
     						 // update if the UI thread falls behind.
     						 mHandler_progressbar.removeCallbacks(invoke_progressbar_before_opening_cam);
     						 mHandler_progressbar.post(invoke_progressbar_before_opening_cam);
     	    	          } 
     			       }, interval_timer, interval_timer);
           		}
           	}else{
           		// A cancelled Timer cannot be rescheduled, so the field is set to null and the
           		// next start creates a new Timer.
           		if(timer_before_opening_cam != null) {
    				mHandler_progressbar.removeCallbacks(invoke_progressbar_before_opening_cam);
           			timer_before_opening_cam.cancel();
           			timer_before_opening_cam = null;
           		}	
           	}   	
 		}catch(Exception e){ 
        }
      }	

   
	private void update_progressbar_before_opening_cam() {
	   // Exits before the try when the bar was never assigned.
	   if(opening_camera_progress_bar == null) {
		   return;
	   }		
	   try{
		   long cur_tick = System.currentTimeMillis();
		   // Whole elapsed seconds scaled to percent: 10 s after start with
		   // Vars.check_running_start_preview_sec at 20 gives 10*100/20 = 50; values past the
		   // limit exceed 100 and ProgressBar clamps them to its maximum.
		   int cur_sec = (int)((cur_tick - start_tick_opening_camera_progress_bar)/1000);
		   int progress = cur_sec*100/Vars.check_running_start_preview_sec;
		   opening_camera_progress_bar.setProgress(progress);

       }catch(Exception e){
       }
	}	

	
	
	
 //=============================================================================
	public void show_warning_NO_LIVECAMERA(boolean yes_show) {
 		// Visible only in work mode and when yes_show is true. Showing restarts the countdown with
 		// Vars.delay_before_slepping_sec seconds in the text; hiding stops the countdown only in
 		// work mode.
 		try{
           	RelativeLayout NO_LIVECAMERA = (RelativeLayout) MyU.gv(this, "id_NO_LIVECAMERA");
            if(NO_LIVECAMERA != null) {
            	int vis;
   		        if(!alarmObj.is_work_mode()) {
                  vis = View.INVISIBLE;   	
     		    }else if(!yes_show) {
                  vis = View.INVISIBLE;   	
     		    }else{
                  vis = View.VISIBLE;   	
     		    }
            	NO_LIVECAMERA.setVisibility(vis);
        	    if(vis == View.VISIBLE) {
        	    	start_tick_silence_progress_bar = System.currentTimeMillis();
        	 	    silence_progress_bar.setProgress(0);
        	 	    String text = MyU.gs(MainPageActivity.this, "silence_time_progress") + " " 
        	                 + Vars.delay_before_slepping_sec   + " " + MyU.gs(MainPageActivity.this, "sec");
        	 	    silence_time_progress.setText(text);
        	 	    silence_progress_bar.setMax(100);
            	    start_stop_delay_before_workmode_timer(true);
        	     }else  if(alarmObj.is_work_mode()) {
        	 	   start_stop_delay_before_workmode_timer(false);
        	     }	
        	    	
         	}
 		}catch(Exception e){ 
         }

    }

    
 	private void add_overView_notification_fps() {
 	       // Skipped in work mode; the live_fps button starts hidden and set_controls_buttons
 	       // keeps it hidden.
 	       try{
 	          if(alarmObj.is_work_mode()) {
	    	     return;
	          }
 	    	  LayoutInflater mInflater=LayoutInflater.from(this);
 	    	  View overView=mInflater.inflate(MyU.gl(this, "overlay_notif_fps"), null);
 	    	  if(overView != null) {
 	    		    RelativeLayout.LayoutParams  layoutParamsControl = new RelativeLayout.LayoutParams(
                                                                     RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                     RelativeLayout.LayoutParams.MATCH_PARENT);
 	    	        addContentView(overView, layoutParamsControl); 
 	    	        
 	    	     live_fps = (Button)MyU.gv(this, "live_fps");
 	    	     if(live_fps != null){
 	    	        live_fps.setTextColor(Color.WHITE);    
 	    	        live_fps.setVisibility(View.INVISIBLE);

 	 	       	    // Tapping the fps button opens the black-screen dialog through
 	 	       	    // On_click_Cur_fps_camera.
 	 	       	    live_fps.setOnClickListener(new View.OnClickListener() {
                         public void onClick(View v) {
                       	  On_click_Cur_fps_camera();
                         }
                 });	
 	 	 	
 	    	     }	
 	 	    	
 	 	   }
 	       }catch(Exception e){	
 	       }
 	}

	
    private void add_overView_notification() {
 	       // Skipped in work mode. Adds the notification overlay and wires its buttons; lookups
 	       // assume these views exist in overlay_notif, and a missing one ends setup through the
 	       // catch.
 	       try{
          if(alarmObj.is_work_mode()) {
	    	     return;
	          }
 	    	  LayoutInflater mInflater=LayoutInflater.from(this);
 	    	  View overView=mInflater.inflate(MyU.gl(this, "overlay_notif"), null);
 	    	  if(overView != null) {
 	    		    RelativeLayout.LayoutParams  layoutParamsControl = new RelativeLayout.LayoutParams(
                                                                     RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                     RelativeLayout.LayoutParams.MATCH_PARENT);
 	    	        addContentView(overView, layoutParamsControl); 

 	    	    
 	    	    
 	    	    
 	    	  Cur_fps_camera = (Button)MyU.gv(this, "Cur_fps_camera");
 	    	  Cur_fps_camera.setTextColor(Color.BLACK);    
 	      	  Cur_fps_camera.setVisibility(View.INVISIBLE);		                                  

 	   Cur_dts_button = (Button)MyU.gv(this, "Cur_dts_button");
 	   Cur_dts_button.setTextColor(Color.BLACK);    
 	   Cur_dts_button.setVisibility(View.INVISIBLE);		                                  

 	    	 
  	     Button backpress = (Button)MyU.gv(this, "backpress");
 	    	 if(backpress != null){
 	    	    backpress.setTextColor(Color.BLACK);    
                // The back button stays visible only when MyU.Back_button_is_visible allows it;
                // tapping it finishes the activity.
                if(!MyU.Back_button_is_visible()) {	    	    	 
   				  backpress.setVisibility(View.INVISIBLE);			    	    
                }
 	       	    backpress.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
                    	  finish();
                      }
                    });	
 	 	 	
 	 	    } 
 	    	 
 	  
 	       	    Cur_fps_camera.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                   	  On_click_Cur_fps_camera();
                     }
             });	
 	 	 	
 	 	    archive = (Button)MyU.gv(this, "id_archive");
   	 	    archive.setTextColor(Color.BLACK);    
 	        archive.setVisibility(View.INVISIBLE);
 	        archive.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
               	        // Archive mode and file index are reset to 0 before Archive_Activity
               	        // opens, so it starts from its first file.
               	        Vars.Archive_Mode = 0;
               	        Vars.archive_file_index = 0;
             			Call_page(Archive_Activity.class);
                  }
          });	

  	 	    params = (Button)MyU.gv(this, "params");
  	 	    if(params != null){
         	    // Parameter button starts hidden; nothing in this class shows it again.
         	    params.setVisibility(View.INVISIBLE);
         	    params.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
          			Call_page(ParamActivity.class);
              }
      });	 

  	 	 	
  	 	    }

  	 	    
  	 Test_dtc = (Button)MyU.gv(this, "Test");
     Test_dtc.setTextColor(Color.WHITE);    
 	 // The Test button starts hidden; set_controls_buttons decides its final visibility.
 	 int vis = View.INVISIBLE;
 	 Test_dtc.setVisibility(vis);	 
  	      // The DTC label is prepared only when the new DTC version is enabled, the activity was
  	      // not started by the boot receiver and ndscp is off.
  	      boolean can_change_dtc = Consts.ENABLE_NEW_DTC_VERSION;
  	      if(can_change_dtc && MyU.Check_activity_started_by_bootup_receiver()){
  	         can_change_dtc = false;
  	      } 
  	      can_change_dtc = can_change_dtc && !Vars.ndscp;
  	     if(can_change_dtc){
  	  	     set_controls_NEW_DTC_VERSION(View.INVISIBLE);
  	   	 }

  	     Test_dtc.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
      			on_test_dtc_click();
        }
      });	 
 	  
	    
   	 	    id_camera_settings = (Button)MyU.gv(this, "id_camera_settings");
   	 	    id_camera_settings.setTextColor(Color.BLACK);    
 	        vis = View.INVISIBLE;
            // Camera settings are hidden when Start forbids main-screen buttons or black screen is
            // forbidden; set_controls_buttons applies the same rule later.
            if(Start.zapret_show_button_in_MainePageScreen(true) || check_zapret_black_scr()){
            	vis = View.INVISIBLE;
            }else{
            	vis = View.VISIBLE;
            }
            
 	        id_camera_settings.setVisibility(vis);
 	        id_camera_settings.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
     			Uri data = Uri.parse("preference_camera_common");
     			MyU.Call_page(it, MyPreferences.class, data, null, null);
                 }
       });	

 	  
 	  
 	      }
          }catch(Exception e){	
          }
 	       
 	       // Runs even if inflation above failed, since it is outside the try.
 	       set_controls_buttons();

    }
   
    
    private void on_test_dtc_click () {
       	// Toggles the DTC screen. Called with true, so open_setup_new_dtc returns true only when
       	// the gadget reports no cameras and the activity is not finishing; only then is zoom
       	// toggled directly.
       	boolean can_zoom = open_setup_new_dtc(true);
    	if(can_zoom){
    	   when_dtc_zoom_pressed(false);
    	}
      	
		// After the toggle, entering the DTC screen also posts the runnable that zooms camera 1.
		if(Vars.yes_display_dtc_screen){
			
        	mHandler.post(Zoom_test_dtc_runn);
			

		}
    }
    
    
	private void Call_page(Class clas) {
		   // Starts an activity of the given class with no extras.
		   Intent intent = new Intent();
    	   intent.setClass(this, clas);
 		   startActivity(intent);
	}

 	private void add_overView_CAMERA() {
  	       // Skipped in work mode. The recording-status button forwards taps to Start.it and is
  	       // hidden when Start forbids main-screen buttons.
  	       try{
   	       if(alarmObj.is_work_mode()) {
 	    	     return;
 	          }
  	    	  LayoutInflater mInflater=LayoutInflater.from(this);
  	    	  View overView=mInflater.inflate(MyU.gl(this, "overlay_camera"), null);
  	    	  if(overView != null) {
  	    		    RelativeLayout.LayoutParams  layoutParamsControl = new RelativeLayout.LayoutParams(
                                                                      RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                      RelativeLayout.LayoutParams.MATCH_PARENT);
  	    	        addContentView(overView, layoutParamsControl); 
  	    	   }

   	    	  status_recording = (Button)MyU.gv(this, "status_recording");
   	    	  status_recording.setTextColor(Color.WHITE);    
   	    	  status_recording.setOnClickListener(new View.OnClickListener() {
                   public void onClick(View v) {
                 	  if(Start.it != null){
                    	  Start.it.on_status_recording();
                 	  }
                   }
           });	 
 	       
   	    	  int vis = View.VISIBLE;
   	          if(Start.zapret_show_button_in_MainePageScreen(true)){
   	            	vis = View.INVISIBLE;
   	          }
   	          status_recording.setVisibility(vis);
   	    	  
   	    	  
   	       info_dtc = (Button)MyU.gv(this, "info_dtc");
   	    	  info_dtc.setTextColor(Color.WHITE);    
	    	  // The DTC info label starts hidden; do_show_info_dtc shows it when there is text to
	    	  // display.
	    	  vis = View.INVISIBLE;
	          info_dtc.setVisibility(vis);
	    	        
      }catch(Exception e){	
      }
 	     
      
  	}

 //-----------------------------------------------------------------
	private void add_zoom_CAMERA() {

		// The DTC overlay is added first, so the zoom overlay lies above it.
		add_overlay_dtc();
  	    
		LayoutInflater mInflater  =LayoutInflater.from(this);
  	    View overView=mInflater.inflate(MyU.gl(this, "overlay_zoom"), null);
  	    if(overView != null) {
  	    	RelativeLayout.LayoutParams  layoutParamsControl = new RelativeLayout.LayoutParams(
                                                                  RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                  RelativeLayout.LayoutParams.MATCH_PARENT);
  	    	addContentView(overView, layoutParamsControl); 
 	
  	        // Zoom buttons step the zoom by +1 or -1 through set_zoom_camera and start hidden
  	        // until set_controls_buttons decides.
  	        Next_zoom = (Button)MyU.gv(this, "Next_zoom");
  	        Next_zoom.setVisibility(View.INVISIBLE);
  	        Next_zoom.setTextColor(Color.BLACK); 
  	        Next_zoom.setOnClickListener(new View.OnClickListener(){
  	        public void onClick(View v) {
  	       	   set_zoom_camera (1); 
  	        } });	 

  	        Prev_zoom = (Button)MyU.gv(this, "Prev_zoom");
  	        Prev_zoom.setVisibility(View.INVISIBLE);
  	        Prev_zoom.setTextColor(Color.BLACK); 
  	        Prev_zoom.setOnClickListener(new View.OnClickListener(){
  	        public void onClick(View v) {
  	        	 set_zoom_camera (-1); 
    	        } });	 

  	        
  	  	 }
  	  	  
  	     // Toggle button switches between front and back camera indexes and restarts the monitor
  	     // through Toggle_camera.
  	     id_Toggle_cam = (Button)MyU.gv(this, "id_Toggle_cam");
  	        id_Toggle_cam.setVisibility(View.INVISIBLE);
  	        id_Toggle_cam.setTextColor(Color.BLACK); 
  	        id_Toggle_cam.setOnClickListener(new View.OnClickListener(){
  	        public void onClick(View v) {
  	    		Toggle_camera (); 
	        } });	 
 	
  	     id_black_scr = (Button)MyU.gv(this, "id_black_scr");
  	     if(id_black_scr != null){
  	        id_black_scr.setVisibility(View.INVISIBLE);
  	        id_black_scr.setTextColor(Color.BLACK); 
  	        id_black_scr.setOnClickListener(new View.OnClickListener(){
  	        public void onClick(View v) {
                  // The black-screen button asks for confirmation or, when black screen is already
                  // active, turns it off.
                  make_dialog();  	    		
	        } });	 
  	     }
  	     
	     id_dtc_settings = (Button)MyU.gv(this, "id_dtc_settings");
 	     if(id_dtc_settings != null){
	        id_dtc_settings.setVisibility(View.INVISIBLE);
	        id_dtc_settings.setTextColor(Color.BLACK); 
	        id_dtc_settings.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View v) {
                 // Opens the preference screen selected by the data "preference_dtc_nano".
                 Uri data = Uri.parse("preference_dtc_nano");
    			 MyU.Call_page(it, MyPreferences.class, data, null, null);
	         } });	 
 	     }
	     
  	 	
	}
 

 //-----------------------------------------------------------------
    private boolean use_native_camera() {	
    	// Only sender 2 zooms a local camera; senders 1 and 3 forward zoom to the remote side.
    	return (app_sender == 2);
    }
    	
 //-----------------------------------------------------------------
  	private void set_zoom_camera (int inc_zoom  ) {
  		// Local zoom changes the camera and refreshes the buttons from Vars.cur_zoom_camera;
  		// remote zoom only sends the step, leaving button refresh to whatever reply arrives.
  		if(use_native_camera()) {	
  			alarmObj.setzoom(inc_zoom);
  			set_enabled_zoom_buttons(Vars.cur_zoom_camera);
     	}else{
     		alarmObj.call_remote_zoom(app_sender, inc_zoom);
     	}
 	}

  	
 //-----------------------------------------------------------------
    public void set_enabled_zoom_buttons(int cur_zoom) {	
 	   // Remote mode enables Next only while cur_zoom is 0 or more (for example -1 disables it);
 	   // local mode asks alarmObj. Prev is decided by alarmObj in both modes, and Start shows the
 	   // zoom value first.
 	   Boolean Next_zoom_enabled = true;		
 	   Boolean Prev_zoom_enabled = true;		
       if(Start.it != null){
    	  Start.it.show_cur_zoom(cur_zoom, null);
       }	
 	   
 	   if(!use_native_camera()) {	
 	       Next_zoom_enabled = (cur_zoom >= 0);	
 	   }else{
 	       Next_zoom_enabled = alarmObj.check_Next_zoom_enabled(cur_zoom);
 	   }
 	   
 	   
 	  if(Next_zoom != null){
 	      Next_zoom.setEnabled(Next_zoom_enabled);
 	  }    	         
 	  Prev_zoom_enabled = alarmObj.check_Prev_zoom_enabled(cur_zoom);
   	  if(Prev_zoom != null){
   	      Prev_zoom.setEnabled(Prev_zoom_enabled);
   	  }    	         
  	  	        
 	}

 	
    
 	
    //=====================================================================
 	public void restore_video_translation_from_server() {
 		// Closes the translation, waits 300 ms on the calling thread, asks Start to start the
 		// client again and finishes; taps call this on the UI thread, which is blocked during the
 		// wait.
 		try{
 		     close_video_translation();	
 		     try{
 		        Thread.sleep(300);   
	 	     }catch(Exception e){ 
	         }
 		    if(Start.it != null) {
 		        Start.it.invoke_client();	
 		    }
 		    finish();
 		}catch(Exception e){ 
        }
 	} 
 	 
 	 
   
   public void add_overView_REALVIZOR() {
 	       // Adds the realvizor overlay; views found missing end the wiring through the catch, but
 	       // ShowControls_initial below still runs.
 	       LayoutInflater mInflater=LayoutInflater.from(this);
 	       View overView=mInflater.inflate(MyU.gl(this, "overlay"), null);
 	       try{
 	          if(overView != null) {
 	    	    RelativeLayout.LayoutParams  layoutParamsControl = new RelativeLayout.LayoutParams(
                                                               RelativeLayout.LayoutParams.MATCH_PARENT,
                                                               RelativeLayout.LayoutParams.MATCH_PARENT);
 	    	    addContentView(overView, layoutParamsControl); 
 	        }

    	    id_Layout_message = (RelativeLayout)MyU.gv(this, "id_Layout_message");
            if(id_Layout_message != null) {	
   			   id_Layout_message.setVisibility(View.INVISIBLE);	
            }	
 	    	  
           cur_status_message_remote_access = (Button)MyU.gv(this, "cur_status_message_remote_access");
           cur_status_message_remote_access.setTextColor(Color.WHITE);    
   	  
 	 	   closeButton = (Button)MyU.gv(this, "id_close");
 	 	   if(closeButton != null){
 	 	        closeButton.setTextColor(Color.BLACK);    
 	 	           closeButton.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
 	   	            	 when_finish_translation();
                       }
                 });	 
  	      }
 		  
 		  
 	 	   Button server_settings = (Button)MyU.gv(this, "server_settings");
 	 	   if(server_settings != null){
 	 		  server_settings.setTextColor(Color.BLUE);
 	 	      server_settings.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
                    	   do_server_settings();
 	 	       } });	
 	 	   }	
 	 	   
 	 	   
 	 	       
 	 	
 	       // Tapping the status message hides it; outside sender 3 it also restarts the
 	       // translation, which finishes this activity.
 	       cur_status_message_remote_access.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	  if(id_Layout_message != null) {	
           			 id_Layout_message.setVisibility(View.INVISIBLE);
           	      }
                 if(app_sender != 3) { 
                	 it.restore_video_translation_from_server();	
              	 }
              }
           });
 	    	 
 	    	  
 	    	  
 	    	 // The channel label starts hidden and appears once frames arrive and the server
 	    	 // reports more than one channel.
 	    	 Cur_canal = (Button)MyU.gv(this, "Cur_canal");
          Cur_canal.setVisibility(View.INVISIBLE);	
 	    	 net_Archive = (Button)MyU.gv(this, "net_Archive");
 	    	 net_Archive.setTextColor(Color.BLACK);    
 	     net_Archive.setVisibility(View.INVISIBLE);
 	     net_Archive.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
	             // The flag is read in on_resume when the archive screen returns focus here.
	             was_call_remote_archive = true;
  	        	  alarmObj.call_remote_archive(app_sender, true);
              }
          });	
 	    	  

	    	 sip_camera = (Button)MyU.gv(this, "sip_camera");
	    	 if(sip_camera != null){
 	    	  sip_camera.setTextColor(Color.BLACK);    
 	          sip_camera.setVisibility(View.INVISIBLE);
 	          sip_camera.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                	  // Switches between camera 0 and 1 (1 - index), persists the choice, then
                	  // asks the remote server to change camera and shows which one.
                	  Vars.cur_camera_index_for_localnet = 1 - Vars.cur_camera_index_for_localnet;
                      int cam_index = Vars.cur_camera_index_for_localnet;                         
             	      MyU.Save_int_preferences("cur_camera_index_for_localnet", cam_index);
          		      invoke_cam(cam_index);
                   }
           });	 
	    	 }
	    	 
 	    	  
  	        Cur_canal.setTextColor(Color.BLACK);    
 	 	    Cur_canal.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
 	 	        // In every sender mode except 1, tapping the channel label shows the warning from
 	 	        // alarmObj.
 	 	        if(app_sender != 1) {
 	 	           alarmObj.show_unlegal_translate_video_my_server_to_client_warning();     	
               }
 	 	    }
           });
 	    	  

 	 	   // Long-pressing the channel label opens the realvizor preferences.
 	 	   Cur_canal.setOnLongClickListener(new View.OnLongClickListener() {
               public boolean onLongClick(View v) {
         		   MyU.Call_page(MainPageActivity.this, Pref_realvizor.class, null, null, null);                         
                   return (true);
               }
       });	
 	 	
 	 	Next_canal = (Button)MyU.gv(this, "Next_canal");
   	  	Next_canal.setTextColor(Color.BLACK);  
 	 	Next_canal.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
       	        // Channel steps of +1 and -1 are normalised by select_nextcanal.
       	        select_nextcanal(1); 
 	        }
       });

   	  	Prev_canal = (Button)MyU.gv(this, "Prev_canal");
   	  	Prev_canal.setTextColor(Color.BLACK);    
  	    Prev_canal.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
               	        select_nextcanal(-1); 
                   }
           });	
 	    	  
 	      }catch(Exception e){ 
 	      }
 	       
 	      // Controls are reset to hidden only on the first two rebuilds, counted by
 	      // cn_form_was_created.
 	      if(cn_form_was_created <= 1) {
             ShowControls_initial(); 	    	  
 	      }
 	       
   }

   //==================================================================
   public void add_overView_MESSAGE() {
	       // Adds the big-message overlay; tapping the message hides it and hangs up through
	       // Start.it's AlarmClass.
	       LayoutInflater mInflater=LayoutInflater.from(this);
	       View overView=mInflater.inflate(MyU.gl(this, "overlay_message"), null);
	       try{
	          if(overView != null) {
	    	    RelativeLayout.LayoutParams  layoutParamsControl = new RelativeLayout.LayoutParams(
                                                              RelativeLayout.LayoutParams.MATCH_PARENT,
                                                              RelativeLayout.LayoutParams.MATCH_PARENT);
	    	    addContentView(overView, layoutParamsControl); 
	        }

	        id_Layout_message2 = (RelativeLayout)MyU.gv(this, "id_Layout_message2");
           cur_status_message_remote_access2 = (Button)MyU.gv(this, "cur_status_message_remote_access2");
          if(cur_status_message_remote_access2 != null) {
 	         cur_status_message_remote_access2.setTextColor(Color.WHITE);
              if(id_Layout_message2 != null) {	
      			   id_Layout_message2.setVisibility(View.INVISIBLE);	
               }
 	          cur_status_message_remote_access2.setOnClickListener(new View.OnClickListener() {
                     public void onClick(View v) {
                   	  id_Layout_message2.setVisibility(View.INVISIBLE);
 	                  Start.it.alarmObj.do_HangUp(0, 1);
                   }
               });	
          }
          
	      }catch(Exception e){ 
	      }
  }
 
   //==================================================================================== 
   private void invoke_cam(int camera_index) {
	   try{
		     // Asks the remote server to switch camera and shows the chosen camera name; errors
		     // are swallowed.
		     alarmObj.call_change_camera_at_remote_server(app_sender, true);
		   	 String MESS = MyU.gs(this, "toggleCamera")+ "  " + MyU.what_cam(this, camera_index);
 		     Show_toast2(MESS, Toast.LENGTH_SHORT);		   
	   }catch(Exception e){ 
	   }
   }
   	 

   
   public void add_overView_REALVIZOR_translation() {
	  // Keeps the translation layout hidden and stores the surf_view_webcam TextureView in
	  // display_surface_view for other classes.
	  try{
		   LayoutInflater mInflater=LayoutInflater.from(this);
           View overView=mInflater.inflate(MyU.gl(this, "overlay_translation"), null);
           if(overView != null) {
                RelativeLayout.LayoutParams  layoutParamsControl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
                addContentView(overView, layoutParamsControl);

                id_layout_translation = (RelativeLayout)MyU.gv(this, "id_layout_translation");
   	         id_layout_translation.setVisibility(View.INVISIBLE);

   			     display_surface_view = (TextureView)MyU.gv(this, "surf_view_webcam");
   		   } 	    	  
	   }catch(Exception e){ 
	   }
}
   
  //=====================================================================
   
   private void select_nextcanal(int next) {	
       // Steps the channel and passes it through MyU.get_legal_index with Vars.num_cur_canals,
       // then refreshes the label, requests a new frame and persists the index.
       Vars.cur_canal_index+=next;
       Vars.cur_canal_index = MyU.get_legal_index(Vars.num_cur_canals, Vars.cur_canal_index);
       ShowControls_for_curcanal();
       GameView.Try_requst_new_frame();

   	   MyU.Save_int_preferences("cur_canal_index", Vars.cur_canal_index);		
   }	
   
   //=====================================================================
   

	
	private void ShowControls_initial(){		
        // Marks frames as not arrived and hides the channel, DTC, black-screen, archive and camera
        // controls; any missing view ends the hiding through the catch.
        was_incoming_frames = false;
	    try{
   	        Prev_canal.setVisibility(View.INVISIBLE);	
 	        Next_canal.setVisibility(View.INVISIBLE);	
 	        Cur_canal.setVisibility(View.INVISIBLE);		
 	        id_dtc_settings.setVisibility(View.INVISIBLE);		
 	        id_black_scr.setVisibility(View.INVISIBLE);		
	       if(net_Archive != null) {
     	       net_Archive.setVisibility(View.INVISIBLE);	
    	   }
	       if(sip_camera != null) {
	    	   sip_camera.setVisibility(View.INVISIBLE);   		
	    	   }
    	     
    	 
   		}catch(Exception e){ 
        }

    }	
    
   
	public void frames_was_opened__realvizor() {
		 // Called on the first incoming realvizor frame (and from onCreate in sender 3) to reveal
		 // controls for the current channel.
		 was_incoming_frames = true;
    	 ShowControls_for_curcanal();
	}
	

	public void ShowControls_for_curcanal(){	
		// Does nothing until frames have arrived. Builds "IP [camera N]" in remote mode 1 and " N
		// " for sender 1, shows the label with more than one server channel, and shows the archive
		// with exactly one.
		boolean yes_buttons_cur_canal = false;
		boolean yes_buttons_net_Archive = false;
        if(was_incoming_frames) {
    	     try{
     	         if(id_Layout_message != null) {	
    			    id_Layout_message.setVisibility(View.INVISIBLE);	
    	        }
     	     }catch(Exception e){
    		 }
   		

    		
    		
         	 try{
         		      // Vars.cur_canal_index must be valid for Vars.cur_arr_of_canals; otherwise
         		      // the exception skips the rest of this block, including button visibility.
         		      Vars.cur_canal = Vars.cur_arr_of_canals[Vars.cur_canal_index];
         		      String st_ip = "";
         		      String st_text = "   ["+MyU.gs(this, "camera")+ " " +Vars.cur_canal+"] ";
          		      if(Vars.remote_access_mode == 1) {
          		    	  st_ip = Vars.cur_IPSend;
                      }if(Vars.remote_access_mode == 2) {
          		    	  st_ip = "";
                      }
      		          st_text = st_ip + st_text;   
                      if(app_sender == 1){
                    	  st_text = " "+Vars.cur_canal+ " ";
                      }
      		          
      		          
       	 	       Cur_canal.setText(st_text);
    	 	   
       		      yes_buttons_cur_canal = (Vars.cn_total_canals_on_server > 1);
       		      int vis_buttons_cur_canal= yes_buttons_cur_canal?View.VISIBLE:View.INVISIBLE;
       	     	  Cur_canal.setVisibility(vis_buttons_cur_canal);	
       	    	  
      		      yes_buttons_net_Archive = (Vars.cn_total_canals_on_server == 1);
      		      int vis_buttons_net_Archive= yes_buttons_net_Archive?View.VISIBLE:View.INVISIBLE;
     	          net_Archive.setVisibility(vis_buttons_net_Archive);		

     	          if(sip_camera != null) {
      		         // The camera switch also needs more than one camera on the remote device:
      		         // with one channel and two remote cameras, archive and camera buttons show
      		         // while the channel label hides.
      		         yes_buttons_net_Archive = yes_buttons_net_Archive && Vars.cn_total_cameras_at_remote_android>1;
      		         int vis_camera_button = (yes_buttons_net_Archive)?View.VISIBLE:View.INVISIBLE;
          	    	 sip_camera.setVisibility(vis_camera_button);   		
          	     }
          	    
         	      
         	      
         	    
    		     if(id_Layout_message != null) {	
    			    id_Layout_message.setVisibility(View.INVISIBLE);	
    	            // Zoom buttons follow the archive button's visibility here, and only when the
    	            // message layout exists.
    	            if(Next_zoom != null) {		 

    	                Next_zoom.setVisibility(vis_buttons_net_Archive);
    	            	Prev_zoom.setVisibility(vis_buttons_net_Archive);

    	        	}	
    	    	 }	 
    		
    	    if(id_black_scr != null) {		 
    		 	// Black-screen and DTC buttons are shown only when check_zapret_black_scr does not
    		 	// forbid them; they are never hidden here.
    		 	if(!check_zapret_black_scr()){
        	       id_black_scr.setVisibility(View.VISIBLE);
    		 	}
    	     }	 
 
    	    if(id_dtc_settings != null) {		 
    		 	if(!check_zapret_black_scr()){
       	            id_dtc_settings.setVisibility(View.VISIBLE);
    		 	}
    		 	
    	     }	 
 
    	 
         	}catch(Exception e){
   		     }

   		if(Prev_canal != null){	
    	  // Prev/Next need more than one local channel and yes_can_visible_buttons; for example,
    	  // with two local channels but remote mode 1 under sender 2 both stay hidden.
    	  boolean  yes_visible_Prev = (Vars.num_cur_canals > 1)  && yes_can_visible_buttons();   		
		  int vis = View.INVISIBLE;
		  if(yes_visible_Prev) {
		  	   vis = View.VISIBLE;	
		  }
   	      Prev_canal.setVisibility(vis);	
   		}
	
   		
   		if(Next_canal != null){	
 		  boolean  yes_visible_Next = ((Vars.num_cur_canals > 1) && yes_can_visible_buttons() );   		
  		  int vis = View.INVISIBLE;
 		  if(yes_visible_Next) {
 		  	   vis = View.VISIBLE;	
 		  }
         	      Next_canal.setVisibility(vis);	
   		}
        
        }
        
	}
 	
 	

	private boolean check_zapret_black_scr(){
		// && binds tighter than ||, so this is ij5, or USB camera on a non-VIM device, or DTC
		// screen showing; for example ndscp on a non-VIM device forbids black screen.
		boolean use_usb = (Vars.ndscp || Vars.usbca);
	    return (Vars.My_device_is_ij5 || use_usb && !MyU.Is_VIM() || Vars.yes_display_dtc_screen);
 	}
	
	
	public void show_big_message(String mess, int yes_visible) {
 		 // A null message falls back to the default remote-access text; yes_visible is passed
 		 // straight to setVisibility.
 		 try{
             if(id_Layout_message2 != null) {	
       			   id_Layout_message2.setVisibility(yes_visible);
       			   if(cur_status_message_remote_access2 != null) {
 	       		       String s = mess;
 	       		       if(s == null){
 	       		    	   s = MyU.gs(this, "cur_status_message_remote_access");
 	       		       }
 	                  cur_status_message_remote_access2.setText(s);  
 	       		   }           
            }
 		 }catch(Exception e){
 		 }
 	
 	}  	
 	

	private boolean yes_can_visible_buttons() {
		// True only when (remote mode 0 or sender 1) and the server has more than one channel:
		// remote mode 0 with three channels gives true, one channel gives false.
		boolean yes_vis = (Vars.remote_access_mode == 0) || (app_sender == 1);
		if(yes_vis && Vars.cn_total_canals_on_server > 1){
			yes_vis = true;
		}else{
			yes_vis = false;
		}
		
		return yes_vis;
		
	}

	
	public void Show_toast(String text, int gravity, int duration) {
	    try{
		    // The application context lets the toast outlive this activity; failures are
		    // swallowed.
		    Context context = getApplicationContext();
		    Toast toast = Toast.makeText(context, text, duration);
		    toast.setGravity(gravity, 0, 0);
		    toast.show();
       }catch(Exception e){
       }
	}


	
	public void show_camera_info() {
		Call_page(ParamActivity.class);
	}
	
 	public void show_camera_info3() {
		// Inflates activity_param attached to the id_dtc_param group when that view is found, and
		// shows it in a cancelable dialog with one continue button.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE); 
		View overView=inflater.inflate(MyU.gl(this, "activity_param"), (ViewGroup) MyU.gv(this, "id_dtc_param"));
		AlertDialog.Builder   builder =  new AlertDialog.Builder(MainPageActivity.this).setView(overView);
		AlertDialog dialog = builder.create();
		dialog.setTitle(MyU.gs(this, "camera_info"));
		dialog.setCancelable(true);
		String st_command = MyU.gs(this, "command_continue");
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, st_command,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}});	
		dialog.show();
	}

    public void show_camera_info2() {
    				// Shows Start's fps description in a cancelable dialog with a single continue
    				// button.
    				AlertDialog dialog = new AlertDialog.Builder(this).create();
    				dialog.setTitle(MyU.gs(this, "camera_info"));
    				String st_warning = Start.it.What_stroka_fps_camera();
    				dialog.setMessage(st_warning);
    				dialog.setCancelable(true);
   				    String st_command = MyU.gs(this, "command_continue");
		    		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, st_command,  new DialogInterface.OnClickListener() {
		    						public void onClick(DialogInterface dialog, int which) {
		    							dialog.cancel();
		    						}});	
		    		dialog.show();
	}
 
	
    @Override
    public void onLowMemory(){
        super.onLowMemory ();
   		 String mess = MyU.gs(this, "lowMemory");
   		 try{
    		 // Low memory is only recorded in the AlarmClass log.
    		 alarmObj.add_log(mess);	 
   		 }catch(Exception e){ 
    	 }
    }

	 
	@Override
	public void onPause() {
    		// Cameras are released before the framework pause completes.
    		on_pause();
		    super.onPause();
	}	
	
	
	private void close_cam_ifCan() {
		// Wrapper kept so callers do not use the returned flag.
		do_close_cam_ifCan();
	}
	
	
 	private void close_cam_ifCan222() {
 		if(!fl_pause && alarmObj.check_yes_now_writing_avi()) {	       
		    do_show_finish_mess();
 		}
		mHandler.post(close_cam_ifCan_runn);
	}
	
	
	private boolean do_close_cam_ifCan() {
		// Returns true only when the surface-array scheme destroyed surfaces; nothing is closed
		// once fl_pause is true.
		boolean res = false;
		try{
    		if(!Consts.USE_SURFACE_ARRAY_SXEMA){
    			if(!fl_pause) {		
    				alarmObj.do_close_camera();
    			}
    		}	else if(!fl_pause) {
  		        GameView.on_destroysurface(alarmObj);
                res = true;
    		}
  	    }catch(Exception e){
  	    }
		return res;
		
	}

	
	private void do_show_finish_mess() {
    	// Uses Start.it to resolve the string and shows it only when Start exists.
    	if(Start.it != null) {
   			String mess = MyU.gs(Start.it, "save_avi_file");
     		Show_toast(mess, Toast.LENGTH_SHORT);
    	}	
	}
	
	
	private void on_pause() {	
	    // Cameras are closed while fl_pause is still false, because do_close_cam_ifCan checks it;
	    // the flag is then set so repeated pauses skip all of this.
	    if(!fl_pause) {			
	       close_cam_ifCan();
	       fl_pause = true;
      		
           try{
    		    // Brightness goes back to full before leaving, and pending dimming, work-mode
    		    // start and progress updates are removed so none run while paused.
    		    dakr_brightness(false);
		        alarmObj.lock_screen_bright(Start.it, true, 1);
		        set_new_ringer_ifcan(false);
        	    

	    	    mHandler.removeCallbacks(invoke_DARK_screen);	
	    	    mHandler.removeCallbacks(invoke_start_camera_in_workmode);	
	    	    
	    	    mHandler_progressbar.removeCallbacks(invoke_progressbar_before_workmode);	
	    	    mHandler_progressbar.removeCallbacks(invoke_progressbar_before_opening_cam);	
 		   }catch(Exception e){
  		   }
	    }
    }

	@Override
	public void onResume() {	
		super.onResume();	
		
		// Cleared before on_resume so do_close_cam_ifCan and the new layout work on the next
		// pause.
		fl_pause = false;
         
		try{
     		// Wrapped because Start.it may be missing; the old value is then kept.
     		who_sender_proga = Start.it.who_sender_proga;
		}catch(Exception e){ 
 	    }	
	    on_resume();
	  	
	}
	
	
    private void on_resume() {
	  	try{
	  		// Three outcomes: returning from the remote archive reopens the LAN link and finishes;
	  		// a mirror mission sends the preferences file and finishes; otherwise the screen is
	  		// rebuilt.
	  		if(was_call_remote_archive) {
	  			was_call_remote_archive = false;
		   	    close_video_translation();	
		   	    finish();
	  			Start.it.reopen_LAN_connection();
	  		}else if(MyU.now_mirrow_mission()){
	  	   	    AlarmClassUtils.OK_oper_send_preferences_file(alarmObj, true);	
    	   	   	close_video_translation();	
  		   	    finish();
	  		}else{
		  		// Cameras are closed before the rebuild so the new layout gets fresh surfaces.
		  		my_setContentView(true);
		  		if(app_sender != 3) {
		    		alarmObj.start_stop_autotesttimer(true);
		  		}
		  		
				// Resetting the flag lets start_dakr_brightness_ifcan schedule dimming again for
				// this resume.
				started_invoke_DARK_screen = false;
                alarmObj.lock_screen_bright(Start.it, true, 1);
	  			
				start_dakr_brightness_ifcan();
    		    set_new_ringer_ifcan(true);
     		    
    		    show_warning_NO_LIVECAMERA_ifcan();

    		    // The cloud-account change flag is cleared on each rebuild.
    		    Vars.was_changed_account_for_cloude = false;

    		    boolean now_testing = Vars.need_test_sending_email;
	 		    if(app_sender != 1) {
	    	 	    if(app_sender != 2 &&  app_sender != 3) {
		 		       if(now_testing || alarmObj.is_work_mode()) {
		 		    	   mHandler.postDelayed(invoke_start_camera_in_workmode, 1000);
		 		       } 	
	    	 	    }
	    	    } 
	         
	    		// Counted only on the rebuild branch, after which add_overView_REALVIZOR stops
	    		// resetting controls.
	    		cn_form_was_created++;
   	      }
      }catch(Exception e){ 
 	    }

	}	
	
	
    @Override
    public void onBackPressed () {	  	
    	// Leaving the DTC screen drops any fullscreen camera, and the display, external-invoke and
    	// grid flags are reset before the start flags.
    	Vars.onBackPressed_MainPageActivity  = true;
    	do_wakeup(false);
    	if(Vars.yes_display_dtc_screen){
    		Vars.fullscreen_camera_index = -1;
    	}
    	Vars.yes_display_dtc_screen = false;	
    	Vars.was_external_invoked = 0;
    	Vars.yes_show_dtc_grid = false;
    	
    	AlarmClassUtils.reset_all_start_flags(MainPageActivity.this);
    	
        // Called before super so cameras close while fl_pause is false; the onPause that follows
        // finds fl_pause set and skips the work.
        on_pause();
    	super.onBackPressed ();

    }


    private void do_wakeup(boolean force_finish) {	  	
        // A boot-receiver start is cleared once and the start flags reset; finish happens only
        // when force_finish is true.
        try{
	      	if(Vars.started_by_bootup_receiver == 1){
	      		Vars.started_by_bootup_receiver = 0;
                AlarmClassUtils.reset_all_start_flags(MainPageActivity.this);

	      	}
	      	if(force_finish) {
	     	  	finish();
	      	}
	    }
       catch(Exception e){	
       }
    }
		
    public void show_warning_NO_LIVECAMERA_ifcan() {
	}

	
	
    private void set_new_ringer_ifcan(boolean on_resume) {
    }




   private boolean check_dakr_brightness() {
	 // Dimming applies only when Vars.what_mission is 0 and the activity was started by the boot
	 // receiver.
	 return (Vars.what_mission == 0 && (MyU.Check_activity_started_by_bootup_receiver()));
  }

   
   private void start_dakr_brightness_ifcan() {
	 try{
		   // Schedules dimming 3000 ms ahead at most once until started_invoke_DARK_screen is
		   // cleared.
		   if(check_dakr_brightness() && !started_invoke_DARK_screen) {  
		         started_invoke_DARK_screen = true;
       		     mHandler.removeCallbacks(invoke_DARK_screen);
     		     mHandler.postDelayed(invoke_DARK_screen, 3000);
           }
     }catch(Exception e){
     }
 }

   
   private boolean dakr_brightness(boolean yes_dark) {
	  boolean ok_done = false;
	  // Undimming is always allowed; dimming only under check_dakr_brightness. Only undimming
	  // returns true, and both hide the NO_LIVECAMERA warning.
	  if(check_dakr_brightness() || !yes_dark) {
		 started_invoke_DARK_screen = false;
	     if(yes_dark){	
	    	Vars.silence_before_workmode_is_finished = true;
	         int br = Vars.brigtness_workmode;
		     // Maps Vars.brigtness_workmode to a window brightness: 12 gives 0.1, 45 gives 0.6, 85
		     // or more gives 0.95, and below 5 gives 0.01.
		     if(br < 5) 	refreshBrightness(0.01f);
		     else if(br < 10) 	refreshBrightness(0.05f);
		     else if(br < 15) 	refreshBrightness(0.1f);
		     else if(br < 20) 	refreshBrightness(0.2f);
		     else if(br < 40) 	refreshBrightness(0.4f);
		     else if(br < 60) 	refreshBrightness(0.6f);
		     else if(br < 80) 	refreshBrightness(0.8f);
		     else 	refreshBrightness(0.95f);

	    }else{
		    	   refreshBrightness(0.95f);
			       ok_done = true;
		    }	
            show_warning_NO_LIVECAMERA(false);
	    }
		  
	  return ok_done;
  }

  
	private void refreshBrightness(float brightness){
		 try{
		     // screenBrightness (0 to 1) overrides the system brightness for this window only;
		     // buttonBrightness sets the key backlight the same way.
		     WindowManager.LayoutParams lp = getWindow().getAttributes();
		     lp.screenBrightness = brightness;
		     lp.buttonBrightness = brightness;
		     getWindow().setAttributes(lp);
        }catch(Exception e){	
       }
	}

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


     @Override
     public void onDestroy() {
    	 // Cameras, timers and the translation are released before the static reference is
    	 // cleared.
    	 before_Destroy();
		 if(this == it){
			 it = null;
		 }
         super.onDestroy();
     }
    
     
     
    public void start_stop_delay_before_workmode_timer(boolean yes_start) {
        // Same pattern as the opening-camera timer: ticks every 2000 ms after a 2000 ms delay,
        // each tick posts one update on mHandler_progressbar, and stopping cancels the Timer and
        // sets the field to null.
        try{
           	if(yes_start) {
           		if(timer_before_workmode == null) {		
           			timer_before_workmode = new Timer();
           			int interval_timer = 2000;
           	    	timer_before_workmode.scheduleAtFixedRate(new TimerTask() {	
     					  public void run() {		
     						 mHandler_progressbar.removeCallbacks(invoke_progressbar_before_workmode);
     						 mHandler_progressbar.post(invoke_progressbar_before_workmode);
     	    	          } 
     			       }, interval_timer, interval_timer);
           		}
           	}else{
           		if(timer_before_workmode != null) {
    				mHandler_progressbar.removeCallbacks(invoke_progressbar_before_workmode);
           			timer_before_workmode.cancel();
           			timer_before_workmode = null;
           		}	
           	}   	
        }catch(Exception e){ 
         }
       }	

    
 	private void update_progressbar_before_workmode() {
 	   // Exits when the NO_LIVECAMERA overlay was never added.
 	   if(silence_progress_bar == null) {
 		   return;
 	   }		
 	   try{
 		   long cur_tick = System.currentTimeMillis();
 		   // With Vars.delay_before_slepping_sec at 60, 30 s after the warning appeared gives
 		   // 30*100/60 = 50 on a bar whose maximum is 100.
 		   int cur_sec = (int)((cur_tick - start_tick_silence_progress_bar)/1000);
 		   int progress = cur_sec*100/Vars.delay_before_slepping_sec;
 		   silence_progress_bar.setProgress(progress);

        }catch(Exception e){
        }
 	}	

     
     
    public  void Show_toast(CharSequence text, int duration) {
	  	    // Top-right toast with no try, so failures reach the caller.
	  	    Context context = getApplicationContext();
 		    Toast toast = Toast.makeText(context, text, duration);
 		    toast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 0);
  		    toast.show();
	 }	
 
    
	public void Show_toast2(CharSequence text, int duration) {
		// Top-left toast; failures are swallowed.
		try{
		    Context context = getApplicationContext();
		    Toast toast = Toast.makeText(context, text, duration);
		    toast.setGravity(Gravity.TOP|Gravity.LEFT, 0, 0);
		    toast.show();
	  }catch(Exception e){	
		}
	}



	public void show_run_video_limitation_freeversion() {
 	    try{

    	    // The only button closes the dialog and finishes the activity.
    	    final AlertDialog dialog = new AlertDialog.Builder(this).create();
    	    String st_warning = MyU.gs(this, "id_runvideo_limit_FREEVERSION");
    	    dialog.setMessage(st_warning);
    	    dialog.setTitle(MyU.gs(this, "id_limitations_FREEVERSION"));
    	    String st_command = MyU.gs(this, "command_close_video");
    	    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, st_command, new DialogInterface.OnClickListener(){

    	  		public void onClick(DialogInterface dialog, int which) {
    	  		    dialog.cancel();
        	  		MainPageActivity.this.finish();
    	  		}
    	  	});	
    	    dialog.show();
    	  }catch(Exception e){	
    	  }
   	
}
	 
	
	public  void before_Destroy() {	
		// Cameras and both timers stop first and fl_pause is set so later pause handling skips.
		try{
	        close_cam_ifCan();        		
	        fl_pause = true;
	        start_stop_delay_before_workmode_timer(false);
	        start_stop_delay_before_opening_cam_timer(false);
	   }catch(Exception e){
       }
	   
		
		try{
    	    // Outside a mirror mission both translation paths are closed; in a mirror mission
    	    // translation is only forbidden through alarmObj with a message.
    	    if(!MyU.now_mirrow_mission()){
    	    	close_video_translation_from_server_as_client();
        	    close_video_translation();	
    	    }else{
    	    	
                boolean yes_message = true;
    	    	alarmObj.zapret_video_translation(app_sender, yes_message);
    	    	
    	    }
			
			
			
    	    AlarmClassUtils.Activity_waite_send_file_dialog_FINISH();
    	    alarmObj.close_log_file_if_Can();
  	       System.gc();
     	   // Dropping the shared array releases references to this activity's TextureViews.
     	   Vars.surface_view_arr = null;
   	       
  	    }catch(Exception e){
  	    }
	      
	}		
	

	 
	public  static void close_video_translation(){
	   try{
	       // Sends the finishing message, stops the receiver and waits for it; the static fields
	       // are cleared even when this fails because the assignments sit outside the try.
	       if(Vars.recepter != null){
		       Vars.recepter.send_finishing();	
           } 
 	       if(Vars.recepter != null){
      	       Vars.recepter.stopTread(0);
		       Vars.recepter.join();	
           } 
	   }catch(Exception e){	
		}
	   Vars.recepter = null;

		   
	   try{
		  if(Vars.openSocket != null){
		     // The socket is closed separately so a receiver failure does not prevent it.
		     Vars.openSocket.close_socket();
		  }
	  }catch(Exception e){   
	  }			
	  
	  Vars.openSocket = null;
    }
    
	
	public  void close_video_translation_from_server_as_client(){
			try{
		           // Outside sender 3 the peer is disconnected; in sender 3 a toast is shown and
		           // the server-as-client translation is closed.
		           if(app_sender != 3) {
		  	   	    alarmObj.disconnect_Peer();
		        }else{
	  		           String mess = MyU.gs(this, "mess_iam_disconnect_from_server_as_client");
	  		           Show_toast2(mess, Toast.LENGTH_SHORT);
	  		           alarmObj.close_video_translation_from_server_as_client();
		        }		
			
			}catch(Exception e){ 
	  	    }
			
	 }	
	    
	 
	  private void dialog_check_finish_translation() {
		    AlertDialog dialog = new AlertDialog.Builder(this).create();
  		    dialog.setTitle(MyU.gs(this, "finish_translation"));
   		    String st_warning = MyU.gs(this, "finish_translation2");
 		    dialog.setMessage(st_warning);
 		    dialog.setCancelable(true);
		    String st_command = MyU.gs(this, "command_cancel_translation");
		    dialog.setButton(AlertDialog.BUTTON_POSITIVE, st_command,  new DialogInterface.OnClickListener() {
    					  public void onClick(DialogInterface dialog, int which) {
							    when_finish_translation();
							    dialog.cancel();
						  }});	
   		    st_command = MyU.gs(this, "command_cancel");
		    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, st_command,  new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int which) {
					        dialog.cancel();
							}});
		    dialog.show();
       }
	 
  	  public void when_finish_translation(){  
  		   // Local translation closes before the client-side link, then the activity finishes.
  		   close_video_translation();
  		   close_video_translation_from_server_as_client();
   		   finish();  
  	  }
	  
	 	
 
  	  private void Check_frames_was_opened_realvizor(){
	  	boolean yes_webcam_translation = false;
  	  	try {
 		  if(Vars.recepter != null){
 		      yes_webcam_translation = Vars.recepter.frames_was_opened;
 		  }
 		  if(yes_webcam_translation || was_incoming_frames) {
  			 was_incoming_frames = true;
  			 ShowControls_for_curcanal();
 	    	 Start.it.alarmObj.invoke_live_video_translation(false);
  		  }
  	  }catch(Exception e){	
      }
  	}	  
 	
	 
   
 	private void  Toggle_camera() 
 	{
	   	    // Switches camera index 0 and 1, persists it as a string and asks Start to restart the
	   	    // monitor with the DTC screen.
	   	    Vars.camera_index = 1 - Vars.camera_index;
	    	MyU.Save_preferences("camera_index", String.valueOf(Vars.camera_index));

	    	Start.it.restart_monitor_w_dtc_screen();
	}
 
 	
 	
	public static void  set_controls_Toggle_cam(Context context, Button id_Toggle_cam, AlarmClass alarmObj, int camera_index_common, boolean yes_toast )
	{   
		// camera_index_common -1 means read it from alarmObj for camera 0; 0 gives a light-blue
		// button with black text, 1 a pink one with white text, other values keep the background
		// with black text.
		if(id_Toggle_cam != null){
		   	try{
		   		int background_res_id = 0;
		   		int camObj_Index = 0;
		   		int textColor = Color.BLACK;
		   		
		   	    if(yes_toast){
			   		String mess = alarmObj.get_name_camera(context, camObj_Index, -1);
			        MyU.Show_toast(context, mess, -2);
		   	    }
	   	    
			    // The title is fetched with the argument as passed, before -1 is resolved.
			    String tit = AlarmClassUtils.get_short_name_camera(alarmObj,context, camObj_Index, camera_index_common); 
		   		if(camera_index_common == -1){
		   			camera_index_common =alarmObj.get_camera_index_common(camObj_Index);
		   		}
		   		switch(camera_index_common){
		          case 0:
		            	 background_res_id = MyU.gd(context, "custom_button_lblue");
		            	 id_Toggle_cam.setBackgroundDrawable(context.getResources().getDrawable(background_res_id));

		            break;
		        case 1:
		            	 background_res_id = MyU.gd(context, "custom_button_pink");
		            	 id_Toggle_cam.setBackgroundDrawable(context.getResources().getDrawable(background_res_id));
			            textColor = Color.WHITE;

		            break;
		        default:
		            break;
		       }
		   		
		   		
		   		id_Toggle_cam.setTextColor(textColor);  
		   		
			    id_Toggle_cam.setText(tit);		   		

            }catch(Exception e){ 
   	        }
	   	 }
	}

   private boolean on_onClick(View v, MotionEvent event) {
	   // check_dakr_brightness already includes the boot-receiver start, so abort_make_brit is
	   // false exactly when it holds: the tap then undims, re-arms dimming in 3 s and explains the
	   // black screen instead of selecting a camera.
	   boolean abort_make_brit = false;
	   
	   if(check_dakr_brightness()){
          abort_make_brit = !MyU.Check_activity_started_by_bootup_receiver();
	  }else{
		  abort_make_brit = true;
	  }
	   
	   boolean res = true;
       if(abort_make_brit) {
		   res = on_touch(v,  event);
     }else{
	        dakr_brightness(false);
	        start_dakr_brightness_ifcan();	
	        String text = MyU.gs(this, "its_black_gadget_screen");
	        MyU.Show_toast(this, text, Toast.LENGTH_LONG);
      }
        return res;
   }
   
   
   private boolean on_touch (View v, MotionEvent event) {
	   
	   // Hit-testing is skipped with null view or event or with fewer than two cameras, returning
	   // false.
	   boolean abort =  (v == null) || (event == null) || Vars.cn_all_cameras<=1;
	   if(!abort) {
		     int x = (int) event.getX();
		     int y = (int) event.getY();
		     
			   for(int camObj_Index=0; camObj_Index<Vars.cn_all_cameras; camObj_Index++){
			       Rect r = MyU.get_Rect_camera_in_screen(camObj_Index); 
			       // Strict comparisons exclude the edges; the first camera whose rectangle
			       // contains the point becomes fullscreen and the tap is consumed.
			       boolean is_inside = (x > r.left && x<r.right && y>r.top && y<r.bottom);
			       if(is_inside){  
			    	  Vars.fullscreen_camera_index = camObj_Index;
			    	  income_1_frame_after_startpreview();
			          return true;
			        }  
 			    }
			   return false;
		}
		  
	  return false;
  }
   
  //==========================================================
    private   void set_Content_View(int all_cams, final Runnable after_runn) {	   
   	      // Layout chosen by count: 0 to 3 use main_screen0 to main_screen3 and anything larger
   	      // main_screen4; after_runn is posted 200 ms later when given.
   	      cn_set_Content_View++;
   	      int delayMillis = 200;
   	      if (all_cams == 0) {
   	    	   setContentView(MyU.gl(MainPageActivity.this, "main_screen0"));
   	      } else if (all_cams == 1) {
   	    	   setContentView(MyU.gl(MainPageActivity.this, "main_screen1"));
   	      } else if (all_cams == 2) {
   	    	   setContentView(MyU.gl(MainPageActivity.this, "main_screen2"));
    	  } else if (all_cams == 3) {
   	 	       setContentView(MyU.gl(MainPageActivity.this, "main_screen3"));
   	      } else {
   	    	   setContentView(MyU.gl(MainPageActivity.this, "main_screen4"));
  	      }
          if(after_runn != null){    	    	  
  	    	   mHandler.postDelayed(after_runn, delayMillis);
           }	    	        
  }

    
  
       /**
        * Binds the inflated views into Vars.surface_view_arr: counts 0 and 1 use camera_view, 2
        * gives [R, L], 3 gives [R1, L1, L2], more gives [R1, L1, L2, R2]. Element 0 is the surface
        * get_main_SurfaceView uses.
        */
       private void assign_surface_view_arr(int all_cams) {   
   	      if (all_cams == 0) {
   	    	  Vars.surface_view_arr = new TextureView[1];
   	    	  
  	    	  TextureView sv;
   	 	      sv = (TextureView) MyU.gv(this, "camera_view");	 
  		      Vars.surface_view_arr[0] = sv;
    	    } else  if (all_cams == 1) {
	    	  Vars.surface_view_arr = new TextureView[1];
	    	  
   	    	  TextureView sv;
    	 	      sv = (TextureView) MyU.gv(this, "camera_view"); 	 
   		      Vars.surface_view_arr[0] = sv;
    	      } else if (all_cams == 2) {
   	    	  Vars.surface_view_arr = new TextureView[2];
   	    	  
   	    	  TextureView sv_L;
		      sv_L = (TextureView) MyU.gv(this, "camera_view_L");
		      TextureView sv_R;
	 	      sv_R = (TextureView) MyU.gv(this, "camera_view_R");
		      Vars.surface_view_arr[0] = sv_R;
		      Vars.surface_view_arr[1] = sv_L;
   	      } else if (all_cams == 3) {
		    	  Vars.surface_view_arr = new TextureView[3];
		    	  
		    	  TextureView sv_L1;
			      sv_L1 = (TextureView) MyU.gv(this, "camera_view_L1");
		    	  
 		    	  TextureView sv_L2;
			      sv_L2 = (TextureView) MyU.gv(this, "camera_view_L2");
			      
 		    	  TextureView sv_R1;
		 	      sv_R1 = (TextureView) MyU.gv(this, "camera_view_R1");	             
		 	      
		 	      Vars.surface_view_arr[0] = sv_R1;
			      Vars.surface_view_arr[1] = sv_L1;
			      Vars.surface_view_arr[2] = sv_L2;
              } else {
            	  
		    	  Vars.surface_view_arr = new TextureView[4];
           	      
		    	  TextureView sv_L1;
			      sv_L1 = (TextureView) MyU.gv(this, "camera_view_L1");
		    	  
		    	  TextureView sv_L2;
			      sv_L2 = (TextureView) MyU.gv(this, "camera_view_L2");
			      
		    	  TextureView sv_R1;
		 	      sv_R1 = (TextureView) MyU.gv(this, "camera_view_R1");	             
		 	      
		    	  TextureView sv_R2;
		 	      sv_R2 = (TextureView) MyU.gv(this, "camera_view_R2");

			    
			    Vars.surface_view_arr[0] = sv_R1;
			    Vars.surface_view_arr[1] = sv_L1;
			    Vars.surface_view_arr[2] = sv_L2;
  			    Vars.surface_view_arr[3] = sv_R2;

   	      }
   	      
 		  int len = Vars.surface_view_arr.length;
 		  for(int j=0; j<len; j++) {
		      TextureView v;
 		      // Each view is tagged with its array index; on_touch_surface_view_arr reads the tag
 		      // to pick the fullscreen camera.
 		      int my_tag = j;
 		      v = Vars.surface_view_arr[my_tag];
		      v.setTag(my_tag);
		      if(v != null){
			      v.setOnClickListener(new View.OnClickListener() {
		               public void onClick(View v) {
			            	  on_onClick_surface_view_arr(v);   
		               }
		           });
		      }
		      
		      if(v != null){
			      v.setOnLongClickListener(new View.OnLongClickListener() {
		               public boolean onLongClick(View v) {
		            	   on_onLongClick();   	                
		                   return (true);
		               }
		           });
		      }
		      
   	     }  
       }
           
    
    private boolean on_onClick_surface_view_arr(View v) {
 	   boolean abort_make_brit = false;
 	   
 	   boolean res = true;
 	     
 	   
 	   // When started by the boot receiver a tap undims and posts make_dialog, which turns black
 	   // screen off unless check_zapret_black_scr forbids it; otherwise the tap toggles
 	   // fullscreen.
 	   abort_make_brit = !MyU.Check_activity_started_by_bootup_receiver();
 	   if(abort_make_brit) {
 		   res = on_touch_surface_view_arr(v);
 	 	}else{
             dakr_brightness(false);
  	  		 mHandler.post(make_dialog_runn);
 	  	}	
 	  
 	    return res;
    }
    
    
   
    private boolean on_touch_surface_view_arr (View v) {
 	   
 	   // Taps are ignored with at most one camera unless the DTC setup screen is in use.
 	   boolean abort =  (v == null) || ( (Vars.cn_all_cameras<=1) && !MyU.Check_use_setup_dtc_screen());
 	   if(!abort) {
  	       // A tap while zoomed returns to the grid (-1); a tap in the grid zooms the tapped view,
  	       // for example tag 2 sets Vars.fullscreen_camera_index to 2, unless zooming camera 1 is
  	       // forbidden.
  	       if(Vars.fullscreen_camera_index != -1){
     	       Vars.fullscreen_camera_index = -1;
     	   }else{	
        	     Object tag;
              tag = v.getTag();
              String st = tag.toString();
              if(st != null){
             	   Vars.fullscreen_camera_index = Integer.valueOf(st);
              }
          	 
          	    boolean zapret_zoom = check_zapret_zoom();
          	    if(zapret_zoom){
          	    	return false;
          	    }    
     	   }
     	   
    	     after_click_screen();
       }  
   	        
 	   // Returns false in every case.
 	   return false;
    }


	private boolean check_zapret_zoom() {
		// Zoom is forbidden only for camera 1 and only when MyU.check_zapret_zoom_dtc says so; the
		// index is then put back to -1.
		boolean zapret_zoom = (MyU.check_zapret_zoom_dtc() && Vars.fullscreen_camera_index == 1);
	    if(zapret_zoom){
	    	Vars.fullscreen_camera_index = -1;
	    }
		return zapret_zoom;
	}


	private void after_click_screen() {
		// Samsung devices restart the monitor through Start instead of re-inflating the layout
		// here.
		income_1_frame_after_startpreview();
      	if(Vars.My_device_is_samsung){
      		Start.it.restart_monitor_w_dtc_screen();
      	}else{
      		update_Content_View();	    	    		
	    }
	}


	public void set_controls_NEW_DTC_VERSION(int button_visible) {
	    // On the DTC screen the Test button reads as a return command in green with white text;
	    // otherwise the DTC setup label on oval_button3 with black text. It stays hidden on ij5
	    // and ndscp devices.
	    Button butt = Test_dtc;
	    if(butt != null) {	
  	        String tit = MyU.gs(this, "nasroyka_dtc");	
  	        if(Vars.yes_display_dtc_screen) {
  	        	tit = MyU.gs(this, "return_cmd");	
 		        butt.setBackgroundDrawable(getResources().getDrawable(MyU.gd(this, "custom_button_green")));
 		        butt.setTextColor(Color.WHITE);    
 	  	    }else{
 	  	    	butt.setBackgroundDrawable(getResources().getDrawable(MyU.gd(this, "oval_button3")));
 	  	       butt.setTextColor(Color.BLACK);    
 	  	    }
 	      butt.setText(tit); 
 	      
 	      butt.setVisibility(Vars.My_device_is_ij5 || Vars.ndscp ?View.INVISIBLE:button_visible);	 
 	  }	  

	}


	public static void set_fullscreen_camera_index_in_DTC_SCREEN() {
		   // Remembers which camera was zoomed (grid becomes 0), then leaves zoom: fullscreen 2
		   // stores 2, fullscreen -1 stores 0, and both end with -1.
		   Vars.fullscreen_camera_index_in_DTC_SCREEN = Vars.fullscreen_camera_index;
     	   if(Vars.fullscreen_camera_index_in_DTC_SCREEN == -1){
     		  Vars.fullscreen_camera_index_in_DTC_SCREEN = 0;
     	   }
     	   Vars.fullscreen_camera_index = -1;
	}
	 
	public boolean open_setup_new_dtc(boolean reload_monitor_ifNeed) {
	          
		// Returns whether the caller may toggle zoom right away; false when finishing or when the
		// monitor is restarted.
		boolean can_zoom_srazu = true;

	        Vars.yes_display_dtc_screen = !Vars.yes_display_dtc_screen;
	        
	        // Closing the DTC screen after an external invocation finishes the activity instead of
	        // re-laying out.
	        if(!Vars.yes_display_dtc_screen && Vars.was_external_invoked != 0) {	
	     	    Vars.was_external_invoked = 0;
	     	    finish();
	     	    can_zoom_srazu = false;
		       
		    }else{  
  	           int cn_all_cams = alarmObj.How_many_all_canals_in_gadget();
	           // With no cameras nothing is re-laid out and true is returned.
	           boolean can_restart_monitor = cn_all_cams > 0;
  	          if(can_restart_monitor){
  		          
  	    	        if(Vars.yes_display_dtc_screen) {	
  	    	        	set_fullscreen_camera_index_in_DTC_SCREEN();
       	    		 }else{
  	    	            Vars.fullscreen_camera_index = -1;
  	    	            // Leaving the DTC screen drops zoom and clears every test-video flag (-1
  	    	            // matches no index).
  	    	            reset_test_video_pressed(-1);
  	    		    }	
  	    	        set_controls_NEW_DTC_VERSION(View.VISIBLE);
  	    	        
  	    	        if(reload_monitor_ifNeed) {
  	    	        	can_zoom_srazu = false;
  	                   Start.it.restart_monitor_w_dtc_screen();
  	    	        }else{  
  	    	            update_Content_View();	    	    		
  	    	        }
  		    }   
		  }
		   
        return can_zoom_srazu;
       
	}


	 
	public static void reset_test_video_pressed(int krome_index) {
		
		// Clears all eight test-video flags except the one at krome_index; -1 or any value outside
		// 0 to 7 clears all.
		if(krome_index != 0)   { Vars.test_video0_pressed = false; }
		if(krome_index != 1)   { Vars.test_video1_pressed = false; }
		if(krome_index != 2)   { Vars.test_video2_pressed = false; }
		if(krome_index != 3)   { Vars.test_video3_pressed = false; }
		if(krome_index != 4)   { Vars.test_video4_pressed = false; }
		if(krome_index != 5)   { Vars.test_video5_pressed = false; }
		if(krome_index != 6)   { Vars.test_video6_pressed = false; }
		if(krome_index != 7)   { Vars.test_video7_pressed = false; }
	}

	
	 
	 
	 private void update_Content_View() {
 
    	 // The count is recomputed first because zoom and DTC state change it.
    	 Get_amount_all_cameras();
	     
		 set_Content_View(amount_all_cameras, after_content_runn);
  	}


	 private void Get_amount_all_cameras() {
  	     // With the DTC setup screen and any camera the count becomes 2 in the grid and 1 when
  	     // zoomed; otherwise a zoomed camera gives 1. Zero cameras stays 0, for example 3 cameras
  	     // with none zoomed stays 3.
  	     amount_all_cameras = alarmObj.How_many_all_canals_in_gadget(); 
  	     if(MyU.Check_use_setup_dtc_screen() && amount_all_cameras > 0){
   	    	   if(Vars.fullscreen_camera_index == -1){
        	        amount_all_cameras=2;		 
        	   }else{
        	    	amount_all_cameras=1;		 
        	   }
	     }  else if(amount_all_cameras > 0 && Vars.fullscreen_camera_index != -1 && !MyU.Check_use_setup_dtc_screen()){
 	    	  amount_all_cameras=1;		 
 	     }	    
	 }

	
   private void add_overlay_dtc()  {
	   
	       LayoutInflater mInflater=LayoutInflater.from(this);
	       // Adds the DTC overlay with the grid, size buttons, help, test-video buttons and
	       // zoom/grid toggles; the wiring assumes these views exist in overlay_dtc.
	       View overView=mInflater.inflate(MyU.gl(this, "overlay_dtc"), null);
	       if(overView != null) {
	    	    RelativeLayout.LayoutParams  layoutParamsControl = new RelativeLayout.LayoutParams(
                                                               RelativeLayout.LayoutParams.MATCH_PARENT,
                                                               RelativeLayout.LayoutParams.MATCH_PARENT);
	    	    addContentView(overView, layoutParamsControl);	    	    	
		       
	    	    grid_layout = (RelativeLayout)MyU.gv(this, "grid_layout");
	    	    show_grid_layout();

	    	    seekBarPrefUnitsLeft = (Button)MyU.gv(this, "seekBarPrefUnitsLeft");
    	  	    seekBarPrefUnitsLeft.setTextColor(Color.BLACK);  
    	  	    // Labels show the grid-size bounds 8 and 20 that when_gridButton_pressed clamps
    	  	    // to.
    	  	    seekBarPrefUnitsLeft.setText("8");
 	 	        seekBarPrefUnitsLeft.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
  	        	          when_gridButton_pressed(-1);
                      }
               });

 	            seekBarPrefUnitsRight = (Button)MyU.gv(this, "seekBarPrefUnitsRight");
         	  	seekBarPrefUnitsRight.setTextColor(Color.BLACK);  
 	 	        seekBarPrefUnitsRight.setText("20");
         	    seekBarPrefUnitsRight.setOnClickListener(new View.OnClickListener() {
                         public void onClick(View v) {
 	        	            when_gridButton_pressed(+1);
                      }
                });	

         	    Button grid_help = (Button)MyU.gv(this, "grid_help");
           	  	grid_help.setTextColor(Color.WHITE);  
                grid_help.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
        		          MyU.call_help(MainPageActivity.this, MyU.gs(MainPageActivity.this, "help_dtc_nano"));
                     }
                 });	 

         	    
         	   grid_title = (TextView)MyU.gv(this, "grid_title");
          	  	grid_title.setTextColor(Color.BLACK);  
          	   // A step of 0 refreshes the title and enables the buttons without changing the
          	   // size.
          	   when_gridButton_pressed(0);
          	   
          	   
        	    test_video0 = (Button)MyU.gv(this, "test_video0");   
        	    create_test_video_button(test_video0, 0);
     	   
        	    test_video1 = (Button)MyU.gv(this, "test_video1");   
        	    create_test_video_button(test_video1, 1);
     	   
        	    test_video2 = (Button)MyU.gv(this, "test_video2");   
        	    create_test_video_button(test_video2, 2);
     	   
        	    test_video3 = (Button)MyU.gv(this, "test_video3");   
        	    create_test_video_button(test_video3, 3);
     	   
        	    test_video4 = (Button)MyU.gv(this, "test_video4");   
        	    create_test_video_button(test_video4, 4);
     	   
        	    test_video5 = (Button)MyU.gv(this, "test_video5");   
        	    create_test_video_button(test_video5, 5);
     	   
        	    test_video6 = (Button)MyU.gv(this, "test_video6");   
        	    create_test_video_button(test_video6, 6);
     	   
        	    test_video7 = (Button)MyU.gv(this, "test_video7");   
        	    create_test_video_button(test_video7, 7);
     	   
        	    
        	         dtc_control = (Button)MyU.gv(this, "dtc_control");
        	    if(dtc_control != null){
           	    	dtc_control.setTextColor(Color.BLACK);    
              	    dtc_control.setVisibility(View.INVISIBLE);	
 	   	            set_color_dtc_zoom_button();
 	   	         
      	        dtc_control.setOnClickListener(new View.OnClickListener() {
                      public void onClick(View v) {
      	                 when_dtc_zoom_pressed(true);
                   }
              });
        	 }  

        	       dtc_control2 = (Button)MyU.gv(this, "dtc_control2");
         	    if(dtc_control2 != null){
            	    	dtc_control2.setTextColor(Color.BLACK);    
               	    dtc_control2.setVisibility(View.INVISIBLE);	
  	   	            set_color_dtc_GRID_button();
  	   	         
       	        dtc_control2.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View v) {
       	                 when_dtc_GRID_pressed();
                    }
               });
         	 }  	  
         	 
        	    Button dtc_learning = (Button)MyU.gv(this, "dtc_learning");
        	    dtc_learning.setTextColor(Color.BLACK);    
   	            // The learning button is kept hidden.
   	            boolean yes_vis = false;
        	    int vis = yes_vis?View.VISIBLE:View.INVISIBLE;
        	    dtc_learning.setVisibility(vis);	
        	    dtc_learning.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
    	                 when_dtc_learning_pressed();
                 }
           });

        }
	       
	       
	 }
  
   //=====================================================================================

      private void create_test_video_button(Button test_video, final int what_index_test_video) {
	      // Each button starts hidden and set_color_test_video recolours all eight, skipping those
	      // not yet looked up.
	      test_video.setTextColor(Color.BLACK);    
    	  test_video.setVisibility(View.INVISIBLE);	 
		  set_color_test_video();
    	  test_video.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	  on_test_video_pressed(what_index_test_video);
           }
     });
	  }
	    

	 private void on_test_video_pressed(int what_index_test_video) {
		 
		 // Other flags are cleared before the chosen one flips, so at most one test video is
		 // pressed; pressing it again releases it.
		 reset_test_video_pressed(what_index_test_video);
		 
		 if(what_index_test_video == 0) {
			 Vars.test_video0_pressed = !Vars.test_video0_pressed;
		 }else if(what_index_test_video == 1) {
			 Vars.test_video1_pressed = !Vars.test_video1_pressed;
		 }else if(what_index_test_video == 2) {
			 Vars.test_video2_pressed = !Vars.test_video2_pressed;
		 }else if(what_index_test_video == 3) {
 			 Vars.test_video3_pressed = !Vars.test_video3_pressed;
		 }else if(what_index_test_video == 4) {
			 Vars.test_video4_pressed = !Vars.test_video4_pressed;
		 }else if(what_index_test_video == 5) {
 			 Vars.test_video5_pressed = !Vars.test_video5_pressed;
		 }else if(what_index_test_video == 6) {
  			 Vars.test_video6_pressed = !Vars.test_video6_pressed;
		 }else if(what_index_test_video == 7) {
 			 Vars.test_video7_pressed = !Vars.test_video7_pressed;
		 }
		 
		 
		 press_test_video_button();
	  }
	 
	
	 
	 private boolean  check_pressed_test_video_button() {
		// True when any of the eight test-video flags is set.
		return Vars.test_video0_pressed || Vars.test_video1_pressed
				|| Vars.test_video2_pressed || Vars.test_video3_pressed
				|| Vars.test_video4_pressed || Vars.test_video5_pressed
				|| Vars.test_video6_pressed || Vars.test_video7_pressed;
	}	 
	 
	 
	 
	   private void press_test_video_button() {
		 set_color_test_video();
		 boolean yes_pressed = check_pressed_test_video_button();
		 // Pressing a test video in the grid zooms in; releasing the last one while zoomed returns
		 // to the grid.
		 boolean need_zoom = (Vars.fullscreen_camera_index == -1 && yes_pressed);
		 if(need_zoom){
		      when_dtc_zoom_pressed(false);
		 }else if(!yes_pressed && Vars.fullscreen_camera_index != -1){
			  when_dtc_zoom_pressed(false);
		 }	 
		 
		if(yes_pressed){
        	String MESS = MyU.gs(this, "test_video");
            MyU.Show_toast(this, MESS, -2);  
        }
		 // Buttons are refreshed because archive and fps visibility depend on a pressed test
		 // video.
		 set_controls_buttons();

	  }
	

	   
   private void set_color_dtc_GRID_button() {
	    // The grid toggle shows ON while the grid is hidden and is kept invisible.
	    boolean yes_ON = !Vars.yes_show_dtc_grid;
	    MyU.show_button_on_off(this, dtc_control2, yes_ON); 
 	    boolean yes_vis = false;
   	    int vis = yes_vis?View.VISIBLE:View.INVISIBLE;
    	dtc_control2.setVisibility(vis);	
  	}	
	   
	   private void when_dtc_zoom_pressed(boolean can_show_message){
		   // Zoomed returns to grid; in the grid zooms camera 1 unless forbidden, in which case
		   // only the button colour is refreshed and nothing else happens.
		   if(Vars.fullscreen_camera_index != -1){
		       Vars.fullscreen_camera_index = -1;
		   }else{
			   boolean zapret_zoom = MyU.check_zapret_zoom_dtc();
			   if(zapret_zoom){
	    	       set_color_dtc_zoom_button();
	    		   return;
			   }
		       Vars.fullscreen_camera_index = 1;
		   }
			   
	       after_click_screen();	
	       set_color_dtc_zoom_button();
	       // The fullscreen toast appears only when zoom was entered and can_show_message is true.
	       if(Vars.fullscreen_camera_index != -1 && can_show_message){
	       	   String MESS = MyU.gs(this, "fullscreen_camera");
	           MyU.Show_toast(this, MESS, -2);                  	    		
	       
	       }
	   }
	   
	   
  //=====================================================================================
  private void set_color_test_video() {
      // Recolours all eight test-video buttons from their flags.
      do_set_color_test_video(test_video0, Vars.test_video0_pressed);
      do_set_color_test_video(test_video1, Vars.test_video1_pressed);
      do_set_color_test_video(test_video2, Vars.test_video2_pressed);
      do_set_color_test_video(test_video3, Vars.test_video3_pressed);
      do_set_color_test_video(test_video4, Vars.test_video4_pressed);
      do_set_color_test_video(test_video5, Vars.test_video5_pressed);
      do_set_color_test_video(test_video6, Vars.test_video6_pressed);
      do_set_color_test_video(test_video7, Vars.test_video7_pressed);
 }	
  
   private void do_set_color_test_video(Button butt, boolean test_video_pressed) {
	     if(butt != null) {	
     	     // A pressed test video shows the OFF style; buttons are visible only on the DTC
     	     // screen and while Vars.was_external_invoked is not -1.
     	     boolean yes_ON = !test_video_pressed;
  	          MyU.show_button_on_off_YELLOW(this, butt, yes_ON); 
         	  boolean yes_vis = Vars.yes_display_dtc_screen && Vars.was_external_invoked != -1;
      	      int vis = yes_vis?View.VISIBLE:View.INVISIBLE;
       	      butt.setVisibility(vis);	
  	      }	
	}	
	

  private void set_color_dtc_zoom_button() {
	    // The zoom toggle shows ON in the grid, is visible only on the DTC screen and is disabled
	    // when zoom is forbidden.
	    boolean zapret_zoom = MyU.check_zapret_zoom_dtc();
	    boolean yes_ON = (Vars.fullscreen_camera_index == -1);
	    MyU.show_button_on_off(this, dtc_control, yes_ON); 
 	    boolean yes_vis = Vars.yes_display_dtc_screen;
   	    int vis = yes_vis?View.VISIBLE:View.INVISIBLE;
    	dtc_control.setVisibility(vis);	
    	dtc_control.setEnabled(zapret_zoom ? false:true);
	}	
  
  public void when_dtc_GRID_pressed(){
	   // Showing the grid while in grid view and with zoom allowed also zooms camera 1 and re-lays
	   // out.
	   Vars.yes_show_dtc_grid = !Vars.yes_show_dtc_grid;
	   show_grid_layout();
	   set_color_dtc_GRID_button();
	   boolean more_grid_one_camera =  (Vars.yes_show_dtc_grid && Vars.fullscreen_camera_index == -1 && !MyU.check_zapret_zoom_dtc());
	   if(more_grid_one_camera){
	     Vars.fullscreen_camera_index = 1;
         after_click_screen();	
         set_color_dtc_zoom_button();
         
	   }	   
   }
  
  private void show_grid_layout() {
	  // Visible only when the DTC setup screen is in use and the grid flag is set.
	  if(grid_layout != null) {	
	 	  int vis = View.INVISIBLE;
		  if(MyU.Check_use_setup_dtc_screen() && Vars.yes_show_dtc_grid){
		 	  vis = View.VISIBLE;
		  }
         grid_layout.setVisibility(vis);	
	  }		  
  }
  
  //================================================================================
  
  private void show_grid_title() {
	  if(grid_title != null) {	
  	      // Title shows the current grid size in pixels.
  	      String tit = MyU.gs(this, "title_dtc_grid") + ":  " + Vars.block_dtc_grid_pix + " " + MyU.gs(this, "pixel");
 	      grid_title.setText(tit);
	  }	
  }
 
  //=========================================================================
   private void when_gridButton_pressed(int dir) {
	    // The size is clamped to 8..20: at 20 a +1 stays 20, so no change is recorded and the
	    // right button becomes disabled; at 8 a -1 stays 8.
	    int block_dtc_grid_pix = Vars.block_dtc_grid_pix + dir;
	    if(block_dtc_grid_pix < 8) block_dtc_grid_pix = 8;
 	    if(block_dtc_grid_pix > 20) block_dtc_grid_pix = 20;
       	if(block_dtc_grid_pix != Vars.block_dtc_grid_pix){
     	    Vars.block_dtc_grid_pix = block_dtc_grid_pix;
        	Vars.was_changed_block_dtc_grid_pix = true;
       	}	
       	
       	show_grid_title();
       	boolean enabled_left = (Vars.block_dtc_grid_pix > 8);
       	boolean enabled_right = (Vars.block_dtc_grid_pix < 20);
  		seekBarPrefUnitsRight.setEnabled(enabled_right);
 		seekBarPrefUnitsLeft.setEnabled(enabled_left);
       	 
   }
   
   
   //=========================================================================
   public void start_dtc_learning() {
	   // Sets the learning flag; the toast is skipped in the DTC test mode.
	   Vars.start_learning_dtc = true;
       String MESS = MyU.gs(this, "attention")+ "\n" + MyU.gs(this, "attention_start_learn_dtc");
       if(!Consts.USE_TEST_MODE_NEW_DTC){
          MyU.Show_toast(this, MESS, -1);
       }
  }
  //*******************************************************************
  
   private  void  when_dtc_learning_pressed(){
	   start_dtc_learning();
   }

   //*******************************************************************

   public void when_dtc_test_pressed(){
    // Sets the DTC test flag and shows a short "Test" toast.
    Vars.start_test_dtc = true;	
    MyU.Show_toast(this, "Test", -1);          	    		
}
   
  
   
   //=====================================================================
 private  void change_black_scr(boolean yes_make_dark_scr) {
   // Turning off clears Vars.started_by_bootup_receiver. Turning on sets it, allows black screen
   // for the service and paints every camera surface black; buttons are then refreshed and
   // brightness set to match.
   if(!yes_make_dark_scr) {	  
	   Vars.started_by_bootup_receiver = 0;
   }else{

	   Vars.started_by_bootup_receiver = 1;
       Vars.can_black_screen_for_service = true;
       
       all_screen_black(alarmObj); 
   } 	  
   set_controls_buttons();
   dakr_brightness(yes_make_dark_scr);
  }

   
   //=====================================================================
 
  
  public  void make_dialog() {
      // Does nothing when black screen is forbidden; when already black, turns it off without
      // asking.
      if(check_zapret_black_scr()){
    	  
    	  return;
      }  
      boolean now_black_screen = MyU.Check_activity_started_by_bootup_receiver();
      if(now_black_screen){
		 change_black_scr(false);
      }else{
	     try{
 	        final Dialog dialog = new Dialog(this);
	        dialog.setContentView(MyU.gl(this, "delete_alert_dialog"));
 	        String title = MyU.gs(this, "can_black_screen_for_service");
  		    TextView header = (TextView) MyU.gv(dialog, this, "id_title");
  		    String title_header = MyU.gs(this, "can_black_screen_for_service_summary");
		    dialog.setTitle(title);
   		    header.setText(title_header);  
   		    header.setTextColor(Color.BLACK);    	       
    		Button positive = (Button)MyU.gv(dialog, this, "id_positive2");  	            		
   		    positive.setTextColor(Color.WHITE);	
   		    Button negative2 = (Button)MyU.gv(dialog, this, "id_negative2");  	            		
     	    negative2.setTextColor(Color.BLACK);    	       
	        positive.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
            	   change_black_scr(true);	 
		 	       dialog.cancel();
	           }
          });	
	       negative2.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
 		           dialog.cancel();
	           }
          });	
	        
	       // The confirmation cannot be dismissed without a button, and brightness is restored
	       // first so the dialog is readable.
	       dialog.setCancelable(false);
		   dakr_brightness(false);
	       dialog.show();
 	    }catch(Exception e){
      }
    }	
	
}
  
  
  
  
private  void restart_app() {
	  String text = MyU.gs(this, "restart_app");
      MyU.restart_app(Start.it, Start.class, 0, 300, text);
	  
  }
  
//=========================================================================
 private void on_onLongClick() {
	  // Long presses use the same dialog as the black-screen button.
	  make_dialog();  

 }
 
 //=========================================================================
  private void On_click_Cur_fps_camera() {
	  // The fps button also opens the black-screen dialog.
	  make_dialog();  
  }  


	private void all_screen_black(AlarmClass alarmclass) {
	 TextureView sv; 
	 Surface surface;
	 Canvas canvas = null;
	 SurfaceTexture surface_texture;
       // Each non-null camera with a view and a valid surface has its screen rectangle locked and
       // filled black; cameras without either are skipped.
       for(int i=0; i<alarmclass.cameraObj.length; i++) {	
			  if(alarmclass.cameraObj[i] == null) {
			      continue;
			  }	  
			  
			  sv = MyU.get_SurfaceView_REALLY(i);
			  if(sv==null) {
			      continue;
			  }
			  
			 surface_texture = sv.getSurfaceTexture();  
	         // A Surface wraps each view's SurfaceTexture and is released in finally, even when
	         // skipped by continue.
	         surface = new Surface(surface_texture);

		    try{
				  if(!surface.isValid()){
					  continue;
				  }  
				  
				  Rect r = MyU.get_Rect_camera_in_screen_REALLY(sv);
				  if(r==null) {
					  continue;
				   } 

  			      // Inset of 0, so the black fill covers the whole locked rectangle.
  			      int sh = 0;
				  canvas = surface.lockCanvas(r);
                 synchronized (surface) {
					 Paint paint = new Paint();
					 paint.setColor(Color.BLACK);
					 paint.setStrokeWidth(1);
					 paint.setStyle(Paint.Style.FILL);  
						
		             Rect fill_rect = new Rect(r.left + sh, r.top + sh, r.right - sh, r.bottom - sh);
				     canvas.drawRect(fill_rect, paint);
				 } 
		    }catch(Exception e){
		    }finally{	
		    	// Unlocks only when the lock succeeded and the surface is still valid.
		    	if(canvas != null && surface.isValid()){
		    	     surface.unlockCanvasAndPost(canvas);
		        }
		    	surface.release();
         	}
	         
 	  }
 } 
 


public void set_controls_buttons() {
		    // Recomputes every control's visibility from the shared flags; called after overlays
		    // are added, after previews start and after test-video or black-screen changes.
		    boolean yes_pressed = check_pressed_test_video_button();
		    // The archive hides when Start forbids main-screen buttons, the DTC screen shows, or a
		    // test video is pressed.
		    int vis_archive = ((Start.zapret_show_button_in_MainePageScreen(true) || Vars.yes_display_dtc_screen || yes_pressed)?View.INVISIBLE:View.VISIBLE);

		    if(archive != null) {	

 	    	     archive.setVisibility(vis_archive);
 	    	    
 	         }
 	    	 // The Test button shows only when not started by the boot receiver and none of LTE,
 	    	 // ij5 or ndscp applies.
 	    	 int vis = ((!MyU.Check_activity_started_by_bootup_receiver() && !Vars.LTE && !Vars.My_device_is_ij5 && !Vars.ndscp)?View.VISIBLE:View.INVISIBLE);

   			 if(Test_dtc != null) {	
 	    	       	 Test_dtc.setVisibility(vis);
       	    }
   			 
   			if(info_dtc != null) {	
   				show_info_dtc(null);
 		    } 
 	     
        
 		 
   			 // The fps button follows the same DTC and test-video rule as the archive; live_fps
   			 // stays hidden.
   			 vis = ((Vars.yes_display_dtc_screen || yes_pressed)?View.INVISIBLE:View.VISIBLE);

 		 	if(Cur_fps_camera != null) {	
   		 		Cur_fps_camera.setVisibility(vis);
 		    } 
	   		 
   	    		if (live_fps != null) {
 	    			vis = View.INVISIBLE;
  		    		live_fps.setVisibility(vis);	
  	    		}
   	    		
   	        
   	       int camObj_Index  = 0;
 	    	  
 	    	// Zoom buttons need camera 0 to support zoom and be visible; any failure in the check
 	    	// leaves them hidden.
 	    	boolean is_screen_visible = MyU.check_visible_camera_in_screen( camObj_Index );
           boolean yes_zoom = false;
	    	 try{
	   	        if(camObj_Index < alarmObj.cameraObj.length){
		              yes_zoom = (!alarmObj.cameraObj[camObj_Index].isZoomSupported || !is_screen_visible) ? false:true;
 		        }  	    	 
	    	 }catch(Exception e){
		     }
	  	     // Black-screen visibility is hidden on boot-receiver starts off VIM devices and
	  	     // whenever check_zapret_black_scr forbids it.
	  	     boolean  yes_black_scr = !check_zapret_black_scr();
	  	     int black_scr_vis = yes_black_scr?View.VISIBLE:View.INVISIBLE;
	  		 if((MyU.Check_activity_started_by_bootup_receiver() && !MyU.Is_VIM()) || check_zapret_black_scr()){
	    		 black_scr_vis = View.INVISIBLE;
	    	 }
	  		 
 	  	   boolean yes_use_zoom_buttons = MyU.check_use_zoom_buttons();
  	  		 
 	    	 int zoom_vis = (yes_zoom?View.VISIBLE:View.INVISIBLE);
 	    	 // Zoom buttons also hide on boot-receiver starts or when MyU.check_use_zoom_buttons
 	    	 // is false.
 	    	 if(( MyU.Check_activity_started_by_bootup_receiver()) || yes_use_zoom_buttons == false){
	    		   zoom_vis = View.INVISIBLE;
	    	 }
	    	 
	    	 if(Next_zoom != null) {	
	    		 Next_zoom.setVisibility(zoom_vis);	    	  		 
	         }
 	  	     
	    	 if(Prev_zoom != null) {	
 	    		 Prev_zoom.setVisibility(zoom_vis);	    	  		 
 	         }
 	    	 
	    	 if(Cur_zoom != null) {	
  	    		 Cur_zoom.setVisibility(zoom_vis);	    	  		 
  	         }
   		 
 	    	 // Recording status follows the zoom buttons but is forced visible for ndscp or usbca
 	    	 // cameras.
 	    	 int status_recording_vis = zoom_vis;
 	    	if(Vars.ndscp || Vars.usbca){
 	    	   status_recording_vis = View.VISIBLE;
 	    	  
   	        }
  	    		 
	    	 if(status_recording != null) {	
   		         status_recording.setVisibility(status_recording_vis);	    	  		 
   	         }	 
   	      
 	    	 vis = ((Start.zapret_show_button_in_MainePageScreen(true) || check_zapret_black_scr())?View.INVISIBLE:View.VISIBLE);
  	    	 
   	    	 if(id_camera_settings != null) {	
   		         id_camera_settings.setVisibility(vis);	    	  		 
   	         }	 
   	        
  
	    	 // Zoom enable states are refreshed after visibility, from the current zoom value.
	    	 set_enabled_zoom_buttons(Vars.cur_zoom_camera);
	    	 
	    	 
	    	 
 		    	  // The camera toggle needs at least two cameras, one connected native camera and
 		    	  // camera 0 visible, with the same boot-receiver and zoom-button restrictions.
 		    	  yes_zoom = (Vars.cn_cameras >= 2 && Vars.cn_native_cams_connected > 0 && MyU.check_visible_camera_in_screen( camObj_Index ));
  	    	     zoom_vis = (yes_zoom?View.VISIBLE:View.INVISIBLE);
  	    	 if(( MyU.Check_activity_started_by_bootup_receiver()) || yes_use_zoom_buttons == false){
	    		   zoom_vis = View.INVISIBLE;
	    	 }
	    	 if(id_Toggle_cam != null) {	
   		         id_Toggle_cam.setVisibility(zoom_vis);	    	  		 
  	         }
	    	 set_controls_Toggle_cam(MainPageActivity.this,  id_Toggle_cam, alarmObj, -1, false); 
	    	   
	    	   
	    	   // The free version hides the DTC settings and black-screen buttons.
	    	   vis = Consts.FREE_VERSION?View.INVISIBLE:black_scr_vis;
	    	   
	    	   if(id_dtc_settings != null) {		 
	    		        id_dtc_settings.setVisibility(vis);
		        }	 
	    	   if(id_black_scr != null) {		 		    	   
	    		   	     id_black_scr.setVisibility(vis);
		        }	 
	    	   
	    	      // Visible or hidden, each decision is applied again one second later by the
	    	      // posted runnables.
	    	      if(vis == View.VISIBLE){ 
	    	  	      mHandler.postDelayed(set_black_scr_runn, 1000);
		          } 
	    	   
	    	   if(vis_archive == View.INVISIBLE){ 
	  	    	      mHandler.postDelayed(set_visible_archive_runn, 1000);
		       } 

}



public void show_info_dtc(String text) {
	 // In the human-passed test mode the text goes to the fps button instead, with null or empty
	 // text becoming "".
	 if(!Consts.USE_TEST_MODE_HUMAN_PASSED){
		 do_show_info_dtc(text);
	 }else{
		 if(MyU.Str_is_empty(text)){
			text = "";	 
		 } 
		 if(Cur_fps_camera != null) {	
   		    Cur_fps_camera.setText(text);	    	  		 
 	     }
	 }
}


public void do_show_info_dtc(String text) {
	// The label is hidden for empty text or when Start forbids main-screen buttons, and the text
	// is set either way.
	int vis = MyU.Str_is_empty(text) || Start.zapret_show_button_in_MainePageScreen(true)?View.INVISIBLE:View.VISIBLE;
	if(info_dtc != null) {	
		    info_dtc.setVisibility(vis);
		    info_dtc.setText(text);
 	 }	   
}


 private void do_server_settings() {
  	   // dialog_mode is accepted but not read by make_dialog(int).
  	   make_dialog(0);	    
}
 
 public static void do_server_settings2(AlarmClass alarmObj) {
 	   // Asks the receiver to send the preferences file only while a receiver exists.
 	   if(Vars.recepter != null){
 		  Vars.recepter.invoke_send_preferences_file();
 	   }
 }


public  void make_dialog(final int dialog_mode) {
	// Cancelable confirmation; the positive button requests the preferences file and closes, the
	// negative only closes.
	try{
 	   final Dialog dialog = new Dialog(this);
   	   dialog.setContentView(MyU.gl(this, "delete_alert_dialog"));
	   String title = MyU.gs(this, "load_file_of_settings");
 	   TextView header = (TextView) MyU.gv(dialog, this, "id_title");
 	   String title_header = MyU.gs(this, "load_file_of_settings2");
	   dialog.setTitle(title);
 	   header.setText(title_header);  
 	   header.setTextColor(Color.BLACK);    	       
 	   Button positive = (Button)MyU.gv(dialog, this, "id_positive2");  	            		
 	   positive.setTextColor(Color.WHITE);	
 	   Button negative = (Button)MyU.gv(dialog, this, "id_negative2");  	            		
 	   negative.setTextColor(Color.BLACK);    	       
 	   
	   positive.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	  // Reaches the AlarmClass through the static it rather than this instance.
        	  MainPageActivity.do_server_settings2(MainPageActivity.it.alarmObj); 

	          try{
       		      dialog.cancel();
        	  }catch(Exception e){	
          	  }
       	   }
   });	
	   
	   
	   
	   negative.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {

      	          dialog.cancel();
  	 	   }
 });	
	   
	   
	   dialog.setCancelable(true);

  		 
	     dialog.show();
	     
     }catch(Exception e){	
     }

   }			
 
}
