/*
 * Lists recorded files for the current archive type, lets the user play, download or delete them,
 * and polls for new recordings while the form is open. Most state lives in static Vars fields
 * shared with other screens: the file names in Vars.films, the tapped row in
 * Vars.last_selected_index, single or multi mode in Vars.playmode, and the file type and local or
 * remote mode in Vars.archive_file_index and Vars.Archive_Mode. onCreate wires the views and
 * starts the poll timer for local archives. Each onResume rebuilds the list through do_prep_films,
 * after a camera choice on the first resume. A row click goes through play, sometimes a
 * confirmation dialog, then Call_player, which posts the real launch to the main-thread handler.
 */
package com.norneno.realvisors4;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norneno.c.Vars;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Archive_Activity extends Activity {

	/**
	 * Holds the most recent instance for static access. onDestroy clears it only if it still
	 * points to this instance.
	 */
	public static Archive_Activity it=null;
	/**
	 * Counts passes of mess_when_film_noexists that found an empty list; only the first of them
	 * shows the warning toast.
	 */
	int counter=0;
	final int PLAY_FROM_ARCHIVE=110011;
	/**
	 * Extensions tried for the current archive type, in order; do_prep_films and get_real_avi_ext
	 * overwrite it before it is read.
	 */
	String[] cur_film_ext=new String[]{".avi"};	
    /**
     * Set by make_dialog and read by that dialog's buttons: 0 confirms deletion, 1 confirms
     * multi-file play or download, 2 confirms a single download.
     */
    int dialog_mode=0;
    String cur_film_postNameFix="";
    
    /**
     * Null whenever polling is stopped; start_stop_timer_dog creates a Timer only while this is
     * null, so no more than one runs at a time.
     */
    Timer timer_dog=null;
    boolean can_start_timer_waiting_new_films=false;

    
    /**
     * Film count from the first do_prep_films pass; check_stop_timer_dog and check_can_use_timer
     * compare later counts against it to detect new recordings.
     */
    int amount_films_INITIAL=0;
    int cur_amount_films=0;
    
    /**
     * Number of completed do_prep_films passes; zero means the next pass records the baseline
     * count.
     */
    int cn_passes=0;
    int itest=0;
    
    /**
     * Rechecked in onCreate and on every resume; it chooses between the external RTSP player and
     * the in-app Player, and decides whether films with the same name are hidden.
     */
    boolean rtsp_player_installed=false;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		// Published before any other setup, so static callers can reach the activity while it
    		// is still initialising.
    		it=this;
    		
        // The window feature must be requested before setContentView below; any failure is ignored
        // and the form keeps its title bar.
        try {
        	   requestWindowFeature(Window.FEATURE_NO_TITLE);
           	   this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
           	   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch(Exception ex) {
        }
        
	    setContentView(MyU.gl( this, "activity_archive"));
	    Start.add_overView_notification_bottom(this, false) ;
		rtsp_player_installed=MyU.check_rtsp_player(this,true);
	    
        // Views are looked up only after setContentView has installed the layout.
        myListView = (ListView) MyU.gv(this, "myListView");
    
        m_progressBar = (ProgressBar) MyU.gv(this, "ex_progress_bar");
    	m_progressBar.setMax(100);
    	// Kept hidden until a delete task shows it; the maximum of 100 matches the whole-number
    	// percentages the task publishes.
    	m_progressBar.setVisibility(View.INVISIBLE);
  	    
        // Each new form starts in single-file mode; only a long press switches to multi mode.
        Vars.playmode=0;
        
	    // Multiple choice lets refresh_list toggle a row's checked state without clearing the
	    // other rows.
	    myListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE); 
  	     
 	    // set onItemClickListener
  	    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
  	        @Override 
  	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
  	        	// The position is passed through the shared Vars field rather than as an argument;
  	        	// play and every player helper read it from there.
  	        	Vars.last_selected_index=position;
	            play();
  	        };
  	    };
  	  
    	// A long press on row p selects rows 0 to p as a group. Example: a long press on row 3
    	// sets playmode 1, so rows 0–3 are highlighted and a remote request spans 0 to 3. A long
    	// press on row 0 stays single, because that group would hold one file.
    	AdapterView.OnItemLongClickListener itemLongListener = new AdapterView.OnItemLongClickListener() {
            @Override 
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            	Vars.last_selected_index=position;
            	if (position>0)
            		Vars.playmode=1;
            	else
            		Vars.playmode=0;
           	    play();
                return true;
            }
        };
  	  
 	    myListView.setOnItemClickListener(itemListener);
 	    myListView.setOnItemLongClickListener(itemLongListener);
 	    
        // The optional buttons are null-checked because the layout may lack them; menu_Button is
        // used without a check, so the layout must contain it or onCreate throws.
        close_Button = (Button) MyU.gv(this, "id_close");
        if (close_Button != null)
        	close_Button.setTextColor(Color.BLACK);
        
        
        mtitle_archive=(Button)MyU.gv(this, "id_title_archive1");
        if (mtitle_archive != null) {
        	mtitle_archive.setTextColor(Color.WHITE);
        	// Hidden until set_controls_from_main_mode finds a title for the current archive type.
        	mtitle_archive.setVisibility(View.INVISIBLE);
        }
        
        menu_Button = (Button) MyU.gv(this, "MenuButton");
        menu_Button.setTextColor(Color.BLACK);
	    String text=" "+MyU.gs(this,"smenu")+" ";
       
	    menu_Button.setText(text);
	    
	    // Called only after the title and menu buttons are looked up, because it writes to both.
	    set_controls_from_main_mode();
	   	    
	    id_exit = (Button) MyU.gv(this, "id_exit");
	    if (id_exit != null) {
		    id_exit.setTextColor(Color.BLACK);
		    id_exit.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
			    	Archive_Activity.this.finish();
			    	
		      }
		     });	
	    }
 	   
	    if (close_Button != null)
		    close_Button.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  hdd_Info();
		      }
		    });	
	    
	    
             
	    menu_Button.setOnClickListener(new View.OnClickListener() {
			      public void onClick(View v) {
			    	  	invoke_menu();
			      }
			});	
	    
	    if (mtitle_archive != null)
	    	mtitle_archive.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  when_click_mtitle_archive();
		      }
		    });	
 	
	    // A nonzero start tick marks the form as waiting for new films; check_stop_timer_dog
	    // resets it to zero, which then blocks check_can_use_timer.
	    tick_when_start_archive_form=System.currentTimeMillis();
	    cn_passes=0;
	    // Polling for new recordings only runs for the local archive; remote lists arrive by
	    // request instead.
	    if (!archive_is_remote())
	    	start_stop_timer_dog(true);
	}

    
    
    
    private void invoke_menu_camera()
    {
        // After the camera choice, the runnable below reloads the list.
        dialog_select_camera.show(this, Runnable_after_dialog_camera,-1);
    }
    
    final Runnable Runnable_after_dialog_camera=new Runnable() {
        public void run() {
        	after_dialog_camera();
        }
    };
    
    private void after_dialog_camera()
    {
        // The selected camera is read from shared state, so rebuilding the list is all that
        // remains after the dialog.
        do_prep_films();
    }
 

//-----------------------------------------------
 
    private boolean archive_is_remote()
    {
    	// Modes 1 and 2 are remote; mode 2 also routes the menu and download requests through the
    	// SIP variants.
    	return (Vars.Archive_Mode==1 || Vars.Archive_Mode==2);
    }
    
    
    /**
     * Picks the title text and style from the archive type. The inner if/else applies only to
     * remote archives: index 4 gives the blue downloaded-files title and any other remote index
     * the yellow network title. The index 5 and index 0 checks then override the text whatever the
     * mode, and local indexes 1 and 2 end with an empty title. A missing title button throws, and
     * the catch skips the rest.
     */
    private void set_controls_from_main_mode()
    {
       try {
	    String st_text="";
	   
	    if (archive_is_remote())
	    if (Vars.archive_file_index==4) {// downloaded Avi's
	    	st_text=MyU.gs(this,"Downloaded_AVI");
	    	mtitle_archive.setBackgroundDrawable(getResources().getDrawable(MyU.gd(this, "custom_button_blue")));   	
	    	mtitle_archive.setTextColor(Color.WHITE);
	    	mtitle_archive.setVisibility(View.VISIBLE);
	    }
	    else {
	    	st_text=MyU.gs(this,"archive_by_net");
	    	
	    	mtitle_archive.setBackgroundDrawable(getResources().getDrawable(MyU.gd(this, "custom_button_yellow")));
	    	
	    	  
	    	mtitle_archive.setTextColor(Color.BLACK);
	    	mtitle_archive.setVisibility(View.VISIBLE);
	    }
	    
	    if (Vars.archive_file_index==5) {// LOG
	    	st_text=MyU.gs(this,"LOG_files2");
	    	mtitle_archive.setBackgroundDrawable(null);   	
	    	mtitle_archive.setTextColor(Color.BLACK);
	    	mtitle_archive.setVisibility(View.VISIBLE);
	    }
	    
	    if (Vars.archive_file_index==0) {// SHOW AVI ONLY
	    	st_text=MyU.gs(this,"videos");
	    	mtitle_archive.setBackgroundDrawable(null);   	
	    	mtitle_archive.setTextColor(Color.BLACK);
	    	mtitle_archive.setVisibility(View.VISIBLE);
	    }
	    
	    
	    mtitle_archive.setText(st_text);  	
	   
	    fill_title();
	    
	    // In mode 2 the period shown in the menu button replaces the title, and the button plays
	    // an animation.
	    if (Vars.Archive_Mode==2) {
	    	mtitle_archive.setVisibility(View.INVISIBLE);
	    	set_title_menu_Button();
	    	Animation vanish = AnimationUtils.loadAnimation(this, MyU.ganim(this, "anim_edit"));
			menu_Button.startAnimation(vanish);
	    }
      } catch (Exception ex)   { 
    	  
      }
    }
    
    
    /**
     * Only mode 2 relabels the menu button, at 15 sp, with the period stored in
     * Vars.cn_days_ago_archive.
     */
    private void set_title_menu_Button()
    {
    	if (Vars.Archive_Mode==2) {
    		int fontsize=15;
    		try {
    			String st_text=get_menu_item_title(Vars.cn_days_ago_archive);
    			
		        if (menu_Button != null) { 
			    	menu_Button.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);  	
				    menu_Button.setText(st_text);
		        
		        }
    		} catch (Exception ex)  {}
    	}
    }
    
    
    /**
     * Builds the label for a period in days. Example: 0 gives the menu text plus the "now_day"
     * text; 1 gives the menu text plus "1" and the one-day text; 3 uses the many-days text; 999
     * discards all of that for the whole-archive text.
     */
    private String get_menu_item_title(int cn_days_ago)
    {
    	        String now_day=MyU.gs(this,"now_day");
			    if (cn_days_ago>0) {
			    	String days_ago;
			    	switch (cn_days_ago) {
			    	case 1: days_ago=MyU.gs(this,"one_day_ago"); break;
			    	default: days_ago=MyU.gs(this,"many_day_ago"); break;
			    	}
			    	now_day=String.valueOf(cn_days_ago)+" "+days_ago;
			    }
			
			    String st_text=MyU.gs(this,"menu_of_archive")+" "+now_day;
			    
			    if (cn_days_ago==999)
			    	st_text=MyU.gs(this,"remote_archive__all");
			    
			    return st_text;
    }
    
    
    /**
     * For a local archive, a tap on the title goes to show_dir. For a remote archive, it switches
     * between types 3 and 4, and any other type becomes 0. The selection then resets to the first
     * row and the list is rebuilt.
     */
    private void when_click_mtitle_archive()
    {
    	if (!archive_is_remote()) {
    		show_dir();	
    		
    		return;
    	}
    		
    	int new_archive_file_index=0;
	    switch (Vars.archive_file_index) {
	    case 3: new_archive_file_index=4; break;
	    case 4: new_archive_file_index=3; break;

	    }
    	Vars.archive_file_index=new_archive_file_index;
    	set_controls_from_main_mode();	
    	Vars.last_selected_index=0;
        do_prep_films();
    }
    
 //-----------------------------------------------   
    
    ListView myListView=null;
    /**
     * A new adapter is created over the current Vars.films array each time, rather than changing
     * the old one; any failure leaves the previous adapter in place.
     */
    private void do_set_adapter()
    {
        try {
        	
        		System.gc();
        	    aa=new AppAdapter(Vars.films);
                myListView.setAdapter(aa);		       
    	  } catch (Exception ex)   {}
    }
    
    
    /**
     * Runs on the Get_films_Task background thread; it asks for one day back over the full
     * 00:00–24:00 window and passes the task so the lister can report progress.
     */
    public void do_get_list_files(Get_films_Task get_films_Task)
    {
    	MyU.Hour_Min t1 = new MyU.Hour_Min(0, 0);
        MyU.Hour_Min t2 = new MyU.Hour_Min(24, 0);
        int cn_back_days=1;
        int hide_films_w_same_name=Get_hide_films_w_same_name();
        Vars.films=Start.it.alarmObj.get_list_files(cn_back_days, t1,t2,false,0,get_films_Task,Vars.archive_file_index,true,hide_films_w_same_name);
    }
    
    private int Get_hide_films_w_same_name()
    {
        // Same-name films are hidden (1) only when no RTSP player is installed; otherwise all are
        // listed (0).
        int hide_films_w_same_name=0;
        if (!rtsp_player_installed) 
        	hide_films_w_same_name=1; 	
        
        return hide_films_w_same_name;
    }
    
	/**
	 * The same query as do_get_list_files, but run synchronously on the caller's thread and
	 * without a progress task. It also writes the result to Vars.films before returning it.
	 */
	private String[] do_get_list_files2()
	{
    	MyU.Hour_Min t1 = new MyU.Hour_Min(0, 0);
	    MyU.Hour_Min t2 = new MyU.Hour_Min(24, 0);
	    int cn_back_days=1;
	    boolean yes_delete_film_ext=true;
	    int hide_films_w_same_name=Get_hide_films_w_same_name();
	    
	    Vars.films=Start.it.alarmObj.get_list_files(cn_back_days, t1,t2,false,0,null,Vars.archive_file_index,yes_delete_film_ext,hide_films_w_same_name);
	    
	    
	    return Vars.films;
	}
    
    
    /**
     * Static, so any screen can open the archive help page with its own Context.
     */
    public static void Call_page_help(Context context)
    {
        MyU.call_help(context, MyU.gs(context,"help_archive_file"));
    }
    
    private void Call_page(Class clas)
    {
      	 Intent intent = new Intent();
         intent.setClass(this, clas);
         startActivity(intent);
    }
    
    /**
     * The help item gets an intent tagged who_sender=help, which onOptionsItemSelected checks; if
     * inflation fails, true is still returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      try {
           getMenuInflater().inflate(MyU.gmenu(this,"archive"), menu);
 
           MenuItem item_help = menu.findItem(MyU.gid(this,"action_help_archive"));
           item_help.setIntent(new Intent(this,HelpActivity.class).putExtra("who_sender", "help"));
      } catch (Exception ex)  {}
   
       return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// An item without an intent throws inside the try and is ignored, so only the tagged help
    	// item does anything; every selection reports as handled.
    	super.onOptionsItemSelected(item);
        
       try {
    	   // the help item carries an intent marked with "who_sender"
    	   String who_sender=item.getIntent().getStringExtra("who_sender");
    	   if ((who_sender != null) && who_sender.equalsIgnoreCase("help") ) {
    		   Call_page_help(this);
    	   }
       } catch (Exception ex)  {}
       
       return true;
    }
    
    
    
   /**
    * Flips one row's checked state; two calls on the same row restore it.
    */
   private void invert_ItemChecked(int position)
   {
       try {
           boolean yes_checked =myListView.isItemChecked(position);
           myListView.setItemChecked(position,!yes_checked);
       } catch (Exception ex)  {}
   }   
   
   /**
    * Stores the checked row positions in Vars in an array of exact length. Example: 5 rows with
    * rows 1 and 3 checked give a scratch array [1,3,0,0,0] and k=2, so [1,3] is stored.
    */
   private void get_checked_arr()
   {
       if (myListView != null)
    	 try {   

    	    int len=myListView.getCount();
    	    
    	    int[] arr=new int[len];
    	
    	    int k=0;
    	    for (int i=0;i<len;i++) {
                boolean yes_checked =myListView.isItemChecked(i);
                if (yes_checked) {
                	arr[k]=i;
                	k++;
                }
    	    }
    	    
    	    Vars.arr_selected_positions_of_archive=new int[k];
    	    for (int i=0;i<k;i++) Vars.arr_selected_positions_of_archive[i]=arr[i];
    	
    	 } catch (Exception ex)   {}
    	
   }
   
   
   
   /**
    * Re-checks the stored positions on the current list; the catch sits outside the loop, so a
    * position that fails stops the remaining ones.
    */
   private void set_from_checked_arr()
   {
	   if (Vars.arr_selected_positions_of_archive != null) {
		   try {
			    int len_selected=Vars.arr_selected_positions_of_archive.length;
			    for (int i=0;i<len_selected;i++) {
			    	int position=Vars.arr_selected_positions_of_archive[i];
			    	myListView.setItemChecked(position,true);
			    }
		   } catch (Exception ex)   {}
		    
	  }
   }
  
//----------------------------------------------------------------------------

    private static ProgressBar m_progressBar;
    Button menu_Button=null,helpButton2=null,mtitle_archive=null,close_Button=null,id_exit=null;
    
    /**
     * Written by delete_list_files on the deletion thread, not on the UI thread.
     */
    int percent_done=0;
    TextView title_archive=null;
    boolean yes_ACTION_POINTER_DOWN=false;

    
    
	public void fill_title()
	{
		try {
		 
		} catch (Exception ex)   {}
	}
    
    /**
     * Shown at the top of the screen; a failed toast is dropped silently.
     */
    public void Show_toast(CharSequence text) {
        int duration=Toast.LENGTH_SHORT;
    	try {
    		Toast toast = Toast.makeText(this, text, duration);
            toast.setGravity(Gravity.TOP,0,0);
            toast.show();
    	} catch (Exception ex)   {}
    	
    }
    
    
    /**
     * Takes the name suffix of the film at this row and checks it against the suffix for the
     * target type. bindView calls it with type 3 to style downloaded films; missing films or a bad
     * position give false.
     */
    private boolean check_film_postNameFix(int position,int target_index_type_archive_files)
    {
    	boolean allow_postFixName=false;
    	
    	try{
    		String cur_postFixName=MyU.get_postFixName_from_filename(Vars.films[position],"");
    	    String target_film_postNameFix=MyU.get_avi_postNameFix_from_index_type(target_index_type_archive_files);
    	    allow_postFixName=MyU.check_allow_postFixName(this,cur_postFixName, target_film_postNameFix);
    	   
    	   
    	} catch (Exception ex)  {    		
    	}
    	
    	 return allow_postFixName;
    }
    
    /**
     * Toggles the checked state of the shared selected row, so the two calls made during a
     * multi-play cycle leave it as it was.
     */
    private void refresh_list()
    {
    	int position=Vars.last_selected_index;
       	invert_ItemChecked(position);   
    }
    
    
    /**
     * In local multi mode the selected row is toggled first. Either way the launch is posted with
     * a 30 ms delay on the main-thread handler, so it runs after the current click handling
     * returns.
     */
    private void Call_player()
    {
    	

       if (Vars.playmode==1 && !archive_is_remote()) {
        	refresh_list();
        	
        	mHandler.postDelayed(delayed_play,30);
        } else {
        	   mHandler.postDelayed(delayed_play,30);
        }	    	
    }
    
    final Runnable delayed_play=new Runnable() {
        public void run() {
        	do_Call_player();
        }
    };
    
    /**
     * Only local type 1 goes to the audio path; every other case, including remote lists and logs,
     * goes through do_Call_player_AVI.
     */
    private void do_Call_player()
    {
    	if (Vars.archive_file_index==1 &&  !archive_is_remote())
	    	do_Call_player_WAV();
	    else
	    	do_Call_player_AVI();
    }

    /**
     * The in-app Player is used when no RTSP player is installed; do_Call_player_AVI only calls it
     * once the file is known to exist.
     */
    private void do_Call_player_AVI_my()
    {
  	  try{
    	  Intent intent = new Intent();
          intent.setClass(this, Player.class);
          startActivity(intent);
          
  	  } catch (Exception ex)  {}
    }
    
    
    private void play()
    {
    	// Everything reads the shared selected index; a null film list does nothing, and any
    	// exception ends the call silently.
    	try{
    		
    		boolean invoke_dialog=false;

    		int position=Vars.last_selected_index;
    		
    		if (Vars.films != null) {
    			String f_name=Vars.films[position];
      		  
    	        String file_ext=get_real_avi_ext(f_name);
    		
    	        String avi_name=f_name+file_ext;
    	        String avi=MyU.get_core_path_films(this,Vars.archive_file_index)+avi_name;
    	
    	        invoke_dialog=false;

    	        // A multi selection asks for confirmation unless
    	        // Vars.flag_zapret_show_dlg_multichoice_playmode is set; a single type-4 file asks
    	        // for download confirmation; all other cases play at once.
    	        if (Vars.playmode==1 && Vars.flag_zapret_show_dlg_multichoice_playmode==0)
    	        	invoke_dialog=true;
    	
    		    if (invoke_dialog) {
    		       	refresh_list();
    		        make_dialog(1);
    		    } else {
    		    	  invoke_dialog=(Vars.archive_file_index==4);
	    	          if (invoke_dialog)
			        	  make_dialog(2);
	    	          else
	    	          		  Call_player();
    		      }
    		}
    		
    	 } catch (Exception ex)   {}
    }
    
    
  

    
	@Override
	public void onPause() {
		super.onPause();
	}
	
    /**
     * Zero until the first resume, which offers the camera choice; later resumes only reload the
     * list.
     */
    int cn_on_resume=0;
    long tick_when_start_archive_form=0;
    
    public void on_resume()
    {
       try {
    	   // Returning to the form always drops back to single-file mode.
    	   Vars.playmode=0;

	       if (cn_on_resume==0)
	    	   show_camera_select_if_Can();
	       else
	    	   after_dialog_camera();
	       
		   cn_on_resume++;


		   // Checked again on each resume, so a player installed while the form was in the
		   // background is used on the next play.
		   rtsp_player_installed=MyU.check_rtsp_player(this,true);


       } catch (Exception ex)  {}
	}
	
	@Override
	public void onResume() {	
		super.onResume();
		on_resume();
	}
	
	
	
	
	
	
	/**
	 * Created with the activity on the main thread, so runnables posted here, including those from
	 * the timer thread, run on the UI thread.
	 */
	final Handler mHandler = new Handler();
	
	/**
	 * Rebuilds the list for the current type. A remote type-4 list uses Vars.films_for_client;
	 * every other case reads it again through do_get_list_files2. The first pass records the
	 * baseline count. Example: a first pass finds 5 films, so the baseline is 5; a later poll that
	 * finds 6 makes check_stop_timer_dog stop the timer. The stop check is skipped for the client
	 * list, whose count does not come from local recordings.
	 */
	public void do_prep_films()
	{
		boolean apply_remote_film_list=false;
		try {
		        cur_film_ext=MyU.get_ext_files_from_index_type(Vars.archive_file_index);

    	        apply_remote_film_list=(archive_is_remote() && Vars.archive_file_index==4);

            	if (apply_remote_film_list)
            		       Vars.films=Vars.films_for_client;
    	        else 
    	        	   Vars.films=do_get_list_files2();
    	        
	        cur_amount_films=how_many_films();
	        if (cn_passes==0)
	        	amount_films_INITIAL=cur_amount_films;
	        
	        cn_passes++;
            
            do_set_adapter();

		    fill_title();
		    
		    show_limitation_free_version();
		    
    	    refresh_list();
    	   
    	    mess_when_film_noexists();
    	    
        } catch (Exception ex) {}
		
		if (!apply_remote_film_list)
			 check_stop_timer_dog();
	}
	
	
	
	/**
	 * A null list counts as zero films.
	 */
	private int how_many_films()
	{
		int res=0;
		
		try {
			if (Vars.films != null) res=Vars.films.length;
		} catch (Exception ex)  {}
		
		return res;
	}
	
	
    // stops polling once new films have appeared since the form was opened
    private  void check_stop_timer_dog()
    {
		// Both parts are needed: a zero tick means the timer was already stopped once, and the
		// stop only happens after the count grows past the baseline.
		boolean need_go=	(tick_when_start_archive_form!=0) && (cur_amount_films>amount_films_INITIAL);
  
		if (need_go) {
			// Clearing the tick makes later polls fail check_can_use_timer, even if a new timer is
			// started.
			tick_when_start_archive_form=0;
			start_stop_timer_dog(false);
		}
    }

    /**
     * A poll reloads the list only while the form start tick and Vars.Tick_when_last_film_finished
     * are both nonzero and the count still equals the baseline. Once new films appear, or either
     * tick is zero, timer ticks do nothing.
     */
    private boolean check_can_use_timer()
    {
    	 long pass_msec=0;
    	 try {
    		    pass_msec=tick_when_start_archive_form-Vars.Tick_when_last_film_finished;
			
    	 } catch (Exception ex)  {}
    

    	
    	boolean can_start_timer_waiting_new_films=(tick_when_start_archive_form!=0) && 
    			(Vars.Tick_when_last_film_finished!=0) && 
    			 (pass_msec<20000 || pass_msec>0);
   
		if (can_start_timer_waiting_new_films) {
			can_start_timer_waiting_new_films=(cur_amount_films==amount_films_INITIAL);
		}	
	
		return can_start_timer_waiting_new_films; 
    }
     
    private void show_limitation_free_version()
    {
    }
    
    private void do_Call_player_WAV()
    {
      try {   
        int position=Vars.last_selected_index;
        
        String cur_wave=Vars.sdPath+Vars.films[position]+".wav";
       
        
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        File file = new File(cur_wave);
        intent.setDataAndType(Uri.fromFile(file), "audio/*");
        startActivity(intent);
        
      } catch (Exception ex) {}
    }
    
   
    
    /**
     * Maps the archive type to a label; types without a case, such as 4 locally, give an empty
     * string, and any remote mode overrides the label with the network text.
     */
    private String get_what_type()
    {
    	String res="";
    	
    	 switch (Vars.archive_file_index) {
    	 case 0: res=MyU.gs(this,"avi_native"); break;
    	 case 1: res=MyU.gs(this,"only_sound"); break;
    	 case 2: res="AVI ("+MyU.gs(this,"st_android")+")"; break;
    	 case 3: res=MyU.gs(this,"Downloaded_AVI"); break;
    	 case 5: res=MyU.gs(this,"LOG_files"); break;
    	 }
    	 
    	 if (archive_is_remote())
    		res=MyU.gs(this, "archive_by_net");
    		    		 
      	return res;
    }
    
    
    /**
     * Tries each extension for the type in order and returns the first one whose file exists, or
     * null if none exists. Example: with [".avi", ".mp4"] and only name.mp4 on disk, ".mp4" is
     * returned.
     */
    private String get_real_avi_ext(String fname)
    {
    	String res=null;
    	
    	cur_film_ext=MyU.get_ext_files_from_index_type(Vars.archive_file_index);
    	
    	for (int i=0;i<cur_film_ext.length;i++) {
	        String avi_name=fname+cur_film_ext[i];
	        String avi=MyU.get_core_path_films(this,Vars.archive_file_index)+avi_name;
	        if (MyU.check_exist_file(avi)) {
	        	res=cur_film_ext[i];
	        	
	        	break;
	        }
        }
    	
    	return res;
    }
    
    
    
    private void do_Call_player_AVI()
    {
      try {   
    	
        int position=Vars.last_selected_index;
        String fname=Vars.films[position];
        
        // Remote type 4 sends a request instead of opening a file. A multi selection asks for rows
        // 0 to the selected row; a single choice asks for just that row.
        final boolean invoke_remote_avi_file=(Vars.archive_file_index==4 && archive_is_remote());
		if (invoke_remote_avi_file) {  
			
			int position_start;
			if (Vars.playmode==1) { // multi
				position_start=0;
			} else {    // one choice
				position_start=position;
			}
			
		 	// Mode 1 calls call_remote_archive_avi and then ends multi mode, toggling the row
		 	// back. Mode 2 sends the SIP request and opens the waiting screen.
		 	if (Vars.Archive_Mode==1) {
		 		Start.it.alarmObj.call_remote_archive_avi(position_start,position,true);
		 		
		 	if (Vars.playmode==1) {
		 			Vars.playmode=0;
		 		    refresh_list();
		 	}		
		 } else {
		 		 Start.it.alarmObj.zapros_remote_archive_avi_sip(position_start,position);
		 		 MyU.Call_page(this, Activity_waite_send_file_dialog.class, Uri.parse("archive_file_index"), null, null);	 		
		 		 refresh_list();
		   }
    } else 
    	 if (Vars.archive_file_index==5) {
     		Class clas=Show_Log_Activity.class; 
    		String dir=MyU.get_core_path_films(this,Vars.archive_file_index);
    	    String file_name=dir+fname+".txt";
    	    Uri intent_data=Uri.parse(file_name);
    	    MyU.Call_page(this, clas, intent_data, null, null);   
    	  } else {
    		  
    	        // When no file with a known extension exists, this is null and the next line
    	        // throws, so the catch ends playback silently.
    	        String ext_file=get_real_avi_ext(fname);
    	        boolean yes_avi_ext=ext_file.equalsIgnoreCase(".avi");
    		
    		    String file_name=fname+ext_file;
    		 
            String cur_film=MyU.get_core_path_films(this,Vars.archive_file_index)+file_name;
            
            String cur_postFixName=MyU.get_postFixName_from_filename(file_name,ext_file);
            int target_index_type_archive_files=0;        
    	    String target_film_postNameFix=MyU.get_avi_postNameFix_from_index_type(target_index_type_archive_files);
      	    MyU.check_allow_postFixName(this,cur_postFixName, target_film_postNameFix);
      	    
            
            File afile = new File(cur_film);
            boolean yes_file=afile.exists();
    		
            // Defaults to the installed player package and is replaced by MyU.RTSP_PLAYER when the
            // RTSP player is present.
            String aviplayer= MyU.get_Installed_player();
            
            // Without the RTSP player the in-app Player activity is used; with it, an ACTION_VIEW
            // intent goes to that package.
            boolean use_igor_player=rtsp_player_installed==false;
            
            if (rtsp_player_installed==true) aviplayer=MyU.RTSP_PLAYER;
            
            

            if (use_igor_player) {
		        if (yes_file) do_Call_player_AVI_my();
        	} else {
            
               if (yes_avi_ext)
               		Player.get_size_avi(cur_film);
               
                if (yes_file) {
      
            		Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    
                    File file = new File(cur_film);
                   
                    String type="video/*";
                    
                    if (yes_avi_ext) type="video/avi";
                    intent.setDataAndType(Uri.fromFile(file), type);
                    
                    boolean bad=false;
                    // The intent is limited to one package only when a player name is known;
                    // otherwise the system picks a handler.
                    if (!bad && !MyU.Str_is_empty(aviplayer)) {
                    	intent.setPackage(aviplayer);
                    }
                    
                    startActivity(intent);
		 	    } 
		    } 
    	  }
      	} catch (Exception ex)  {}
    }
    
    
    /**
     * Joins every running process's reason component and process name as " | component-process",
     * then writes the result to the log and shows it as a toast.
     */
    private void get_palyer_name()
    {
        String pac="";
        
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> services = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo appProcess : services){
        	ComponentName cm = appProcess.importanceReasonComponent;
        	String s_short=cm.flattenToShortString();
            pac=pac+" | "+s_short+"-"+appProcess.processName;
        }	        
        
        Start.it.alarmObj.add_log(pac);
        MyU.Show_toast(this,pac,1);
    }
  
    
    final Runnable get_palyer_name_runn= new Runnable() {
      public void run() 
      {
    	  get_palyer_name();
      }
    };
    
  /**
   * Deletes each entry directly inside the folder, so a missing or empty folder does nothing. A
   * failing file does not stop the loop. Progress is i*100/len before the increment; with 4 files
   * that gives 0, 25, 50 and 75.
   */
  private void delete_list_files(String folder)
  {
	     	try{	  
	    	    File saveDir = new File(folder);
			    if (saveDir.exists()) {
			        int len=0;
			        File[] files = saveDir.listFiles();
			        len=files.length;
                    if (len>0) {
		                  int i=0;
		                  for(File file : files){
		                	  try{
		                		  file.delete();
		                		  percent_done=i*100/len;
		                		  i++;
		                		  
		                	  } catch (Exception ex) {}
		                	  
		                  }
                    }             
			    }
		     } catch (Exception ex) {}	 	
  }
    
  
  /**
   * Builds a confirmation dialog and saves its mode in the field read by the button listeners.
   * Mode 0 keeps the delete texts. Mode 1 shows the group size as last_selected_index+1, so a long
   * press on row 2 shows 3. Mode 2 names the file and uses the mail text in Archive_Mode 2.
   */
  public void make_dialog(int dialog_mode) 
  {
	     
      try {
    	  final Dialog dialog = new Dialog(this);
    	
    	  dialog.setContentView(MyU.gl( this, "delete_alert_dialog"));
    	  this.dialog_mode=dialog_mode;

          String  title = MyU.gs(this,"del_films_title");
          
          TextView header = (TextView) MyU.gv(dialog , this, "id_title"); 
          String s_title2 = MyU.gs(this,"id_you_can_delete_films");
          
          switch (dialog_mode) {
          case 1:  
        	  
            	       title = MyU.gs(this,"id_mode_of_playing");
            	       int cn_record=Vars.last_selected_index+1;
            	       if (Vars.archive_file_index==4) 
            		       title=MyU.gs(this,"id_group_of_download")+" "+cn_record+" "+MyU.gs(this,"id_group_of_download2");
            	      
            	       s_title2 = MyU.gs(this,"id_you_play_multiple_films");;
            	       if (Vars.archive_file_index==4) 
         		      	     s_title2 = MyU.gs(this,"id_you_download_multiple_films");
            	       
            	       break;
          
          case 2: 
        	           String f_name="";
        	           try { f_name=MyU.get_filename_only(Vars.films[Vars.last_selected_index]); } catch (Exception ex) {}
        	           String h=MyU.gs(this,"id_file_download");
                       if (Vars.Archive_Mode==2) 
                    	   h=MyU.gs(this,"id_file_download_mail");
                      
        	           s_title2 = h+" "+f_name;
        	           title = MyU.gs(this,"id_you_download_films");
     	   
          }
        
          dialog.setTitle(title);
  		  header.setText(s_title2);
  		  header.setTextColor(Color.BLACK);
            
  		  final Button positive =(Button) MyU.gv(dialog , this, "id_positive2") ;
  		  positive.setTextColor(Color.WHITE);
  		
  		  final Button negative = (Button) MyU.gv(dialog , this, "id_negative2");
  		  negative.setTextColor(Color.BLACK);
  		  
	      // Mode 0 deletes the files in the current folder; any other mode continues to playback
	      // or download through Call_player.
	      positive.setOnClickListener(new View.OnClickListener() {
	    	      public void onClick(View v) {
        			
    	    		  if ( Archive_Activity.this.dialog_mode == 0)
    	    	    			  Archive_Activity.this.do_delete_films();
    	    	          else
    	    	        	      Call_player();	    			
	    			      
	    	    	      try{
	    	    	    	  dialog.cancel();
	    	    	      } catch(Exception e) {}
	    	       }
		  });

	     negative.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	     // Cancelling a multi selection returns to single mode and toggles the row back;
	    	     // other modes only close the dialog.
	    	     if ( Archive_Activity.this.dialog_mode == 1) {
	    	    	       Vars.playmode=0;
	    	    	       refresh_list();
	    	     }
	    	     dialog.cancel();
	      }
	    });
  		  
    	  dialog.setCancelable(true);
    	  dialog.show();
          
      } catch(Exception e)  {}
    }
  
  
 //------------------------------------------------------------------------

  public void invoke_menu()
  {

	  // Archive_Mode 2 has its own period menu; every other mode gets the local menu with delete,
	  // help, storage and player options.
	  if (Vars.Archive_Mode==2) 
		  invoke_menu_sip();
	 
      else {
    
	  
      try {
    	final Dialog dialog = new Dialog(this);
    	dialog.setContentView(MyU.gl( this, "menu_archive_dialog"));
    
        String  title = MyU.gs(this,"menu_of_archive");
        dialog.setTitle(title);
        
        
        dialog.setCancelable(true);
       
        Button del_button = (Button) MyU.gv(dialog , this, "id_delete_records");
		del_button.setTextColor(Color.WHITE);
		
		Button help_button = (Button) MyU.gv(dialog , this, "id_help");
		help_button.setTextColor(Color.BLACK);
	      
	    Button cancel_button = (Button) MyU.gv(dialog , this, "id_cancel");
		cancel_button.setTextColor(Color.BLACK);
		
		Button id_change_sd_card= (Button) MyU.gv(dialog , this, "id_change_sd_card");
		id_change_sd_card.setTextColor(Color.BLACK);
		// The storage button also serves as the log settings entry when type 5 is shown.
		title = MyU.gs(this,"id_change_sd_card");
		
		if (Vars.archive_file_index==5) 
        	title=MyU.gs(this,"settings_title");
        	
		id_change_sd_card.setText(title);
		
        Button id_change_player = (Button)MyU.gv(dialog , this, "id_change_player");
        
        if (id_change_player != null) {
            String text=MyU.gs(this,"install_RTSP_PLAYER");
            id_change_player.setText(text);
            id_change_player.setTextColor(Color.BLACK);
            
            // The player install button is hidden for logs, when check_zapret_convert_FFMPEG is
            // true, or when the RTSP player is already present.
            if (Vars.archive_file_index==5 || MyU.check_zapret_convert_FFMPEG())
		      		     id_change_player.setVisibility(View.INVISIBLE);
        	else if (rtsp_player_installed)
        	      id_change_player.setVisibility(View.INVISIBLE);
            
            id_change_player.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
            	  Start.setup_HD_PLAYER(Archive_Activity.this);
            	  dialog.cancel();
              }
            });
        }
        
        id_change_sd_card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (Vars.archive_file_index==5) {
                	Uri data=Uri.parse(MyU.gs(Archive_Activity.this,"data_mylog"));
					MyU.Call_page(Archive_Activity.this, MyPreferencesActivity2.class, data, null, null);
        		} else
                	 MyU.call_activity(Archive_Activity.this, Dialog_sd_card_Activity.class, null, null , false);
                
            	dialog.cancel();
            }
        });
        
        
        
        del_button.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  	try {
		    	  		// Deletion is not immediate: it opens the mode-0 confirmation dialog, and
		    	  		// the menu closes behind it.
		    	  		Archive_Activity.this.make_dialog(0);    	
		    	  	    dialog.cancel();
		    	  	} catch (Exception e) {}	    	  	 
		      }
		    });
        
        help_button.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	  Call_page_help(Archive_Activity.this);
	      }
	   });
        
	   cancel_button.setOnClickListener(new View.OnClickListener() { 
		      public void onClick(View v) {
		    	   dialog.cancel();	    	  	 
		      }
		    });    
          
       dialog.show();
      
    } catch (Exception ex) {}
   }
  }
  
  //  --------- for Remote Archive via SIP
  
  private void select_item_menu(Button id_remote_archive_now, Button id_remote_archive_1_ago, Button id_remote_archive__all)
  {
     try {
	     
    	 // Bolds the button matching the stored period, with the index capped at 2. Example: 999
    	 // maps to the third, whole-archive button, and 1 maps to the second.
    	 int cn_buttons=3;
    	 
    	 Button[] arrbutton=new Button[cn_buttons];
    	 arrbutton[0]=id_remote_archive_now;
    	 arrbutton[1]=id_remote_archive_1_ago;
    	 arrbutton[2]=id_remote_archive__all;
    	 
    	 
    	 int hit_button=Vars.cn_days_ago_archive;
    	 if(hit_button>=cn_buttons) hit_button=cn_buttons-1;
    	 
	     for (int i=0;i<cn_buttons;i++) 
      	    arrbutton[i].setTypeface(null, Typeface.NORMAL);	  
    	 
	     arrbutton[hit_button].setTypeface(null, Typeface.BOLD);	  
	     
     } catch (Exception ex) {}
  }
  
    
  public void invoke_menu_sip()
  {
		
      try {
    	final Dialog dialog = new Dialog(this);
    	dialog.setContentView(MyU.gl( this, "menu_archive_sip_dialog"));
    
        String  title = MyU.gs(this,"menu_of_archive");
        
        dialog.setTitle(title);
         
        
        Button id_remote_archive__all = (Button) MyU.gv(dialog , this, "id_remote_archive__all");
        id_remote_archive__all.setTextColor(Color.BLACK);
        // The button labels come from the same builder as the menu button title, for 0 and 1 days.
        int cn_days_ago=0;
        String st_title=get_menu_item_title(cn_days_ago);
        
        
        
        Button id_remote_archive_now = (Button) MyU.gv(dialog , this, "id_remote_archive_now");
        id_remote_archive_now.setTextColor(Color.BLACK);
        
        id_remote_archive_now.setText(st_title);
		
        cn_days_ago=1;
        st_title=get_menu_item_title(cn_days_ago);
        
        Button id_remote_archive_1_ago = (Button) MyU.gv(dialog , this, "id_remote_archive_1_ago");
        id_remote_archive_1_ago.setTextColor(Color.BLACK);
        id_remote_archive_1_ago.setText(st_title);
		
        
        select_item_menu(id_remote_archive_now, id_remote_archive_1_ago, id_remote_archive__all);
        
		Button help_button = (Button) MyU.gv(dialog , this, "id_help");
		help_button.setTextColor(Color.BLACK);
	      
	    Button cancel_button = (Button) MyU.gv(dialog , this, "id_cancel");
		cancel_button.setTextColor(Color.BLACK);
		
		
		
		id_remote_archive_now.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int cn_days_ago=0;
                saproz_get_remote_sip_archive(cn_days_ago);               
            	dialog.cancel();
            }
        });
		
		id_remote_archive_1_ago.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	int cn_days_ago=1;
            	saproz_get_remote_sip_archive(cn_days_ago);   
            	dialog.cancel();
            }
        });
		
		id_remote_archive__all.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// 999 is the period value that get_menu_item_title and select_item_menu treat as
            	// the whole archive.
            	int cn_days_ago=999;
            	saproz_get_remote_sip_archive(cn_days_ago);  
            	dialog.cancel();
            }
        });
		
		
        
        help_button.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	  Call_page_help2();
	    	  dialog.cancel();
	      }
	   });
        
	   cancel_button.setOnClickListener(new View.OnClickListener() { 
		      public void onClick(View v) {
		    	   dialog.cancel();	    	  	 
		      }
		    });    
          
       dialog.show();
      
    } catch (Exception ex) {}
  }
  
  
  //-------------------------------------------------------------------------
  
  private void Call_page_help2()
  {
      MyU.call_help(this, MyU.gs(this,"remote_archive_file"));
  }
  
  
  private void saproz_get_remote_sip_archive(int cn_days_ago)
  {
     try {
    	   // The period is saved to Vars and to preferences before the request, so the menu title
    	   // and the bold button match it from then on.
    	   Vars.cn_days_ago_archive=cn_days_ago;
    	   MyU.Save_int_preferences("cn_days_ago_archive_KEY", Vars.cn_days_ago_archive);
    	   set_title_menu_Button();  
    	   
    	   String sip_addr=Vars.cur_sip_call;
    	   
    	   // The request is only sent while Start.it is set; otherwise only the stored period
    	   // changes.
    	   if (Start.it != null)
    	   		 Start.it.alarmObj.get_remote_archive_sip(cn_days_ago,sip_addr);
       
     } catch (Exception ex)   {  }
  }
  
  
  //-------------------------------------------------------------------------------  
    
      
    class AppAdapter extends ArrayAdapter<String> {
	   
	  /**
	   * Every row uses 18 sp; downloaded rows use a size of their own, currently also 18.
	   */
	  int fsize_DEFAULT=18;
	  int fsize=fsize_DEFAULT;
	  int fsize_now_Downloaded_AVI=18;
	
	  AppAdapter(String[] films) {
	      super(Archive_Activity.this, MyU.gl(Archive_Activity.this, "row"), films);
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	   View view=null;
	   try {
		    // A recycled row is reused; otherwise a new row is inflated from the row layout.
		    // Binding failures are caught inside bindView.
		    if (convertView == null)
		       convertView=newView(parent);
		   
		    bindView(position,convertView);
		    view=convertView;
	   } catch (Exception ex) {}

	   return view;
	  }
	  
	 
	  private View newView(ViewGroup parent) {
		  
	   View res=null;
	   try {
	       res=getLayoutInflater().inflate(MyU.gl(Archive_Activity.this, "row"), parent,false);
	   } catch (Exception ex) {}
		  
       return res;
	  }
	  
	  private void bindView(int position, View row) {
	   try {
		 final TextView label= (TextView) MyU.gv(row,Archive_Activity.this,"label");
	     final RelativeLayout Layout_row= (RelativeLayout) MyU.gv(row,Archive_Activity.this,"Layout_row");

	     label.setText(getItem(position));
	     
	     fsize=fsize_DEFAULT;
	     if (position==0)	   fsize=fsize_DEFAULT;
	     label.setTextSize(TypedValue.COMPLEX_UNIT_SP,fsize);
	
	     label.setTypeface(null, Typeface.BOLD );	  
	     // Log rows are bold italic; all other rows start bold.
	     if (Vars.archive_file_index==5) 	    
	    	 label.setTypeface(null, Typeface.BOLD_ITALIC );	  
	         
	     label.setTextColor(Color.BLACK);
	        
	     boolean now_Downloaded_AVI=false;   
	    	
	     // Types 0, 1, 2 and 5 each get their own icon; any other type falls through to the
	     // downloaded style.
	     ImageView icon=(ImageView) MyU.gv(row,Archive_Activity.this,"iconlist");     
	     if (Vars.archive_file_index==0)
	     	 icon.setImageDrawable(Archive_Activity.this.getResources().getDrawable(MyU.gd(Archive_Activity.this, "archiv_20")));
	     else
	     if (Vars.archive_file_index==1)
		     icon.setImageDrawable(Archive_Activity.this.getResources().getDrawable(MyU.gd(Archive_Activity.this, "sound_20")));
	     else
	     if (Vars.archive_file_index==2)
		     icon.setImageDrawable(Archive_Activity.this.getResources().getDrawable(MyU.gd(Archive_Activity.this, "ffmpeg_20")));
	     else
   	     if (Vars.archive_file_index==5)
   		     icon.setImageDrawable(Archive_Activity.this.getResources().getDrawable(MyU.gd(Archive_Activity.this, "shop24")));
	     else 
	    		 now_Downloaded_AVI=true;
	    
	     // A row whose name suffix matches type 3 also gets the downloaded style, whatever the
	     // current type.
	     boolean yes_type_of_film=check_film_postNameFix(position,3);
	     if (yes_type_of_film) now_Downloaded_AVI=true;
	     
	     if (now_Downloaded_AVI)   {  
		    	  icon.setImageDrawable(Archive_Activity.this.getResources().getDrawable(MyU.gd(Archive_Activity.this, "downloaded_avi_20")));
		    	  label.setTextSize(TypedValue.COMPLEX_UNIT_SP,fsize_now_Downloaded_AVI);
		    	  label.setTypeface(null, Typeface.BOLD );
		    	  int r=50;
		    	  int g=10;
		    	  int b=115;
		    	  label.setTextColor(Color.rgb(r, g, b));
	     }
	   
	     // Highlights the selected row, or in multi mode every row up to it. Example: selected
	     // index 2 with playmode 1 highlights rows 0–2. Type 3 uses a bluish background instead of
	     // pink.
	     boolean yes_select_fon=(Vars.last_selected_index==position );
	     if (Vars.playmode==1 && position<=Vars.last_selected_index) yes_select_fon=true;
	     
	     if (yes_select_fon) {
	    	   int col=0xFFFFCCCC;
	    	   if (Vars.archive_file_index==3) col=0xFFCCCCFF;
	    	   Layout_row.setBackgroundColor(col);
	     } else 
	    	   Layout_row.setBackgroundColor(Color.TRANSPARENT);

	     
	   } catch (Exception ex) {}
	  }
	  
    }
    
   AppAdapter aa=null;
    
   /**
    * Posted from the deletion thread so the list is rebuilt on the UI thread.
    */
   final Runnable after_delete_files_proc=new Runnable() {
    public void run() {
    	   after_delete_files();
        }
   };
    
   private void after_delete_files()
   {
	   try {
		   // The list is reread after deletion; if that throws, the adapter is rebuilt over the
		   // previous array.
		   Vars.films=do_get_list_files2();
	   } catch (Exception ex) {}
       
       do_set_adapter();
       fill_title();
   }
    
 
 //---------------------------------------------------------------------------------
 
   private void show_camera_select_if_Can()
   {
        // Logs need no camera. For other types, the camera dialog is posted rather than shown at
        // once, and only in local mode with more than one channel. Otherwise camera 0 is chosen
        // and the list is loaded directly.
        boolean abort_select_camera=Vars.archive_file_index==5;
        
        if (abort_select_camera)
        	after_dialog_camera();
        else {
                int all_avail_archive_canals=dialog_select_camera.amount_avail_archive_canals(this);
                
                boolean can_menu_camera=((Vars.Archive_Mode==0) && (all_avail_archive_canals>1));
            
                if (can_menu_camera)
        	               mHandler.post(invoke_menu_camera_proc);
                else {
        	                Vars.selected_camera_index=0;
        	                after_dialog_camera();
                }
        }	       
        	     
    }
   
  //--------------------------------------------------------------
  
   private void show_dir()
   {
	    String folder=MyU.get_core_path_films(this,Vars.archive_file_index);
	    String res=folder;
		folder.endsWith("/");
		
		// The folder is stored in Vars before show_directory is called.
		Vars.My_folder_to_show=res;
		
	    show_directory(res);
   }
    
    
    private void show_directory(String folder)
    {
    }
    
    private void show_directory2222(String folder)
    {
        File file = new File(folder);
        Uri address = Uri.fromFile(file);
        // Asks for an openable video from the folder and limits the intent to the named file
        // manager package when whatsappInstalledOrNot returns non-null for it.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setDataAndType(address, "video/*");
        String file_manager="org.openintents.filemanager";
        if (MyU.whatsappInstalledOrNot(this, file_manager) != null)
        	intent.setPackage(file_manager);
        startActivity(intent);
    }
    
    private void show_directory2(String folder)
    {
        File file = new File(folder);
        Uri address = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, address);
        intent.setDataAndType(Uri.fromFile(file), "*/*");
        // A failure to start the chooser, such as no matching handler, is caught and ignored.
        try {
        	startActivity(intent);
        } catch (Exception ex) {}
    }
    

    //--------------------------------------------------
    
    final Runnable invoke_menu_camera_proc=new Runnable() {
        public void run() {
   	     invoke_menu_camera();
        }
    };
         
      public final Handler mHandler_films = new Handler();
      	
      final Runnable prep_films=new Runnable() {
         public void run() {
      	   do_prep_films();
         }
     };
         
    final Runnable delete_films=new Runnable() {
             public void run() {
          	   do_delete_films();
             }
    };
         
    //----------------------------------------------------------------------
    
    private void do_delete_films()
    {
    	// The toast is shown on the UI thread first. The deletion itself runs on a daemon worker
    	// thread, and the list is refreshed later through a post back to the handler.
    	try {
    		String mess=MyU.gs(this, "now_delete_records");
    		this.Show_toast(mess);
    		 
            Thread myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                	do_delete_films2();
                }
            });
            myThread.setDaemon(true);
            myThread.start();
    		  	
    	
    	} catch (Exception ex)   {}
    }
    
      
    /**
     * A background task that deletes every file in the current archive folder, publishing progress
     * only when the percentage changes, then empties Vars.films. onPostExecute rebuilds the list
     * on the UI thread.
     */
    class Delete_films_Task extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
   		        try {
   		        
   		        	int percent_done=-1,old_percent_done=-1;	   		
   		        	String folder=MyU.get_core_path_films(Archive_Activity.this,Vars.archive_file_index);
                    File saveDir = new File(folder);

			        int len=0;
			        File[] files = saveDir.listFiles();
			        len=files.length;
                    if (len>0) {
		                  int steps=0;
		                  for(File file : files){
		                	  try{
		                		  if (file.exists()) file.delete();
		                		  percent_done=steps*100/len;
		                		  if (old_percent_done != percent_done) {
		                			  publishProgress(percent_done);
		                			  old_percent_done = percent_done;
		                			  steps++;
		                		  }
		                	  } catch (Exception ex) {}
		                  }
                    }             

				    Vars.films=new String[0];
			        
			    } catch (Exception ex) {}
   		        
   		        return true;
        };
    	  

    	  
    	  @Override
    	  protected void onPreExecute() {    		   		 
    		  // The title is hidden while the progress bar is shown in its place; onPostExecute
    		  // swaps them back.
    		  mtitle_archive.setVisibility(View.INVISIBLE);
    		  m_progressBar.setVisibility(View.VISIBLE);
    		  super.onPreExecute();    		  
    	  }
    	  
    	  @Override
    	  protected void onProgressUpdate(Integer... values) {
    		  super.onProgressUpdate(values);
  	    	try {
  	    		  m_progressBar.setProgress(values[0]);
  	    	} catch (Exception ex) {}
    	  }
  
    	  @Override
    	  protected void onPostExecute(Boolean result) {    

    		  super.onPostExecute(result);
    		  
    		  m_progressBar.setVisibility(View.INVISIBLE);
    		  mtitle_archive.setVisibility(View.VISIBLE);
    		  
    		  do_set_adapter();
    		  fill_title();
    	  }
    	  
      }
    
    /**
     * Loads the list in the background with itself as progress source; onPostExecute restores the
     * title and binds the result on the UI thread.
     */
    public class Get_films_Task extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
        	do_get_list_files(this);
        	return true;
        }
        
        public void doProgress(Integer value) {
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
        	m_progressBar.setVisibility(View.INVISIBLE);
        	mtitle_archive.setVisibility(View.VISIBLE);
        	
        	do_set_adapter();
        	fill_title();
        	show_limitation_free_version();
        }
    }
    	  
    /**
     * Runs on the worker thread: it deletes the archive folder and its "wave/" subfolder, then
     * posts after_delete_files_proc so the list is rebuilt on the main thread.
     */
    private void do_delete_films2()
    {
        try {
        	String now_delete_records=MyU.gs(this, "now_delete_records");
            String folder=MyU.get_core_path_films(this,Vars.archive_file_index);
            delete_list_files(folder);
            
            String folder2=folder+"wave/";
            delete_list_files(folder2);
            
            folder2="";
            if (!MyU.Str_is_empty(folder2))
            	delete_list_files(folder+"/");
    		      
            mHandler.post(after_delete_files_proc);
          	
        } catch (Exception ex)   {}
    }
    
    /**
     * Runs on the main thread through mHandler; it reloads only while check_can_use_timer still
     * allows it.
     */
    final Runnable check_new_films_runn=new Runnable() {
        public void run() {
        	
    		boolean can_continue=check_can_use_timer();
		
    		if (can_continue)
    			do_prep_films();
    		
       	   
        }
    };
    
    
    // polls the film list every few seconds while waiting for new recordings
    public void start_stop_timer_dog(boolean yes_start)
    {
    	try {
    		   // The first tick fires at once (delay 0) and then every 4000 ms. The TimerTask runs
    		   // on the Timer's own thread, so it only posts to the main-thread handler.
    		   int timer_dog_sec=4;
    		   
    		   if (yes_start) {
               	
               	    if (timer_dog==null) {
           	           
           		       timer_dog = new Timer();	    
           		       int interval_timer=timer_dog_sec*1000;
           		       timer_dog.scheduleAtFixedRate(new TimerTask() {
            	          @Override
            		      public void run() {
            		    	   mHandler.post(check_new_films_runn);
            		     }
           		   }, 0, interval_timer);
           	   }
            	    } else 
          	     	if (timer_dog != null) {
          	     			// A cancelled Timer cannot be scheduled again, so the field is cleared
          	     			// and a later start builds a new one.
          	     			timer_dog.cancel();
          	     			timer_dog=null;
           }
    	 } catch (Exception ex) {}
    
    }

    
    private void hdd_Info()
    {
    	// Passes the "oper_hdd_info" operation key to Start.it.submit with this activity.
    	Start.it.submit(this,"oper_hdd_info");
    }
    
    @Override
    public void onDestroy() {
    	
    	// The timer is stopped first so no more ticks are posted to this activity after it is
    	// destroyed.
    	start_stop_timer_dog(false);
    	
    	// A newer instance may already have replaced the static field, so it is cleared only when
    	// it still points here.
    	if (this==it)
    	    it=null;
    	
        super.onDestroy();
    };
     

    private void mess_when_film_noexists()
    {
    	try {
    		
    		// A null list and an empty list both count as no films.
    		boolean yes_warn=(Vars.films==null) || (Vars.films.length==0);
    		
    		if (yes_warn) {
    	        // Only the first empty pass shows the centred toast through Start.it; later empty
    	        // passes just increase the counter.
    	        if (counter==0) {
    	       	 String st_warning=MyU.gs(this, "film_noexists");
    	       	 if (Start.it != null)
                        Start.it.Show_toast(st_warning, Gravity.CENTER, 0);
                }  
    	        
    	        counter++;
    		}
    		
    	} catch(Exception e) {}
    };
    

}
