package com.norneno.nano;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import com.norneno.c.Consts;
import com.norneno.realvisors4.MyU;

/*
 * This file shows one part of the LevelOne class. The part handles the
 * smoke and flame detection steps: filling bitmaps with detected regions,
 * building integral images and summa matrices, comparing frames, and
 * producing detector status text.
 */
public class LevelOne
{

	public static int cn_series_of_INTEGRAL_IMAGES = 4;
	static int Max_change_brit_alg = 20;//проектная величина
	
	
	int step_for_Summa_Matrix;//шаг сетки Summa_Matrix - в пикселях

	
	static int cn_RED_BLUE = 2; // RED >0, или BLUE > 0
    static int RED_delta  = 0;
	static int BLUE_delta = 1;
	
	int max_ration_WIDTH_of_red_blue_item100 = -1;
	int max_ration_HEIGHT_of_red_blue_item100 = -1;
	int cn_very_big_scachok_size_of_red_blue_item = 0;
	int cn_very_big_size_of_red_blue_item = 0;
	String glob_st_max_ratio = "";
	
	final int Weak_color = Color.rgb(200,  90, 255);//СЛАБЫЙ цвет

	final int Power_color = Color.rgb(255, 255, 180);//СИЛЬНЫЙ цвет

	
	boolean now_show_smoke_mode;


	boolean enable_color_image;//разность для цветной области тоже нужно зафиксировать

	
	static Handler  ext_handler = null;
	static Runnable ext_runnable= null;
	static Context mcontext = null;
	

	int block_size_pix;//размер блока (сторона квадрата) в пикселях

	
	int cn_pixels_in_box;//кол-во пикселей в боксе (например 70x70 пикселей)
	
	
	public int avr_brit;//усредненная яркость кадра
	

	int cur_frame_width;
	int cur_frame_height;
	
	
	TSumma_Matrix[] Summa_Matrix;


	int x1_summa_matrix;
	int x2_summa_matrix;
	int y1_summa_matrix;
	int y2_summa_matrix;
	
	
	int width_of_Summa_Matrix;
	int height_of_Summa_Matrix;	
	

	int cur_index_ii;
	
	
	int counter_all_ii_frames;
		

    boolean	flag_start_learning_dtc;
    
    
    long tick_start_learning_dtc;
    
    int max_pass_learning_sec;
    
    
	public static int code_return = 0;//зафиксируем код возврата, старт идет из потока
    
    int max_change_summa_in_box;


   	int porog_dtc_recognition_procent;//динамический параметр, зависит от величин выборки

    public static int max_change_summa_in_box_procent = 20;//стартовый параметр
                           // это значение пересчитывается в процессе LEARNING
	
    
	public boolean enable_smoke_recognition;
	public boolean enable_flame_recognition;
		
	
    public boolean cur_result_dtc;
    
	Tintarray [] ii;
 
      	
	int cur_index_frames_Delta;
	int cur_index_frames_Delta_for_SHOW;
	

	TDelta_in_frame [] Delta_arr;// В этом массиве кадров сохраняем список сдвигов за последние N кадров
	
	TMove_info[] Move_info;
	
    
	long tick_current;
	
    boolean enable_slow_dtc;
    
    
    TAll_Tracks all_Tracks;
	

	private int get_region_smoke_arr_len()
	{
		int res = 0;
		
		if(Move_info == null) return res;

		 for(int dtc_type=0; dtc_type<Move_info.length; dtc_type++)
		  {
			TMove_info move_info = Move_info[dtc_type];
			res = res + move_info.region_smoke_arr_len;
			
		  }
		return res;
	}
	
	
	private int Compute_minimal_size_of_busket_for_all_dtc()
	{
	        // If Move_info is empty, 10011 is returned.
	        int res = 10011;
	        int sz;
	        
	        
	        for(int dtc_type=0; dtc_type<Move_info.length; dtc_type++)
		  {
			TMove_info move_info = Move_info[dtc_type];
	        sz = move_info.cellsize_of_BasketMatrix;		
	        if(res > sz) res = sz;
		  }
	        
	        return res;
		        
	}
	
	
	private int get_result_Move_info()
	{
		int res = 0;
 	

	if(Move_info == null) return res;
		
	 for(int dtc_type=0; dtc_type<Move_info.length; dtc_type++)
		  {
		    TMove_info move_info = Move_info[dtc_type];
		    
		    boolean no_result = (move_info.region_smoke_arr_len > 0) && (move_info.cur_result_SMOKE_dtc == 1);
		    
		    // Bit dtc_type is set for each type that has regions and cur_result_SMOKE_dtc == 1.
		    if(no_result) res = res + (1<<dtc_type);
	      }
		return res;
	}
	
	
	private int get_very_SMALL_or_BIG_size_of_smoke_zone()
	{
		int res = 0;

		if(Move_info == null) return res;

		 for(int dtc_type=0; dtc_type<Move_info.length; dtc_type++)
		  {
			TMove_info move_info = Move_info[dtc_type];
			
			boolean unsucsess_detect = (move_info.yes_very_SMALL_or_BIG_size_of_smoke_zone==1) || (move_info.bad_amount_all_clasters_in_smoke_zone);
			 
			boolean no_result = unsucsess_detect && (move_info.region_smoke_arr_len > 0);
			
			if(no_result) res = res + (1<<dtc_type);
			

		  }
		return res;
	}
	
	 
	 private void clear_result_Move_info()
	 {
		 try{
		 if(Move_info == null) return;
		
		 for(int dtc_type=0; dtc_type<Move_info.length; dtc_type++)
		  {
			TMove_info move_info = Move_info[dtc_type];

			move_info.clear_result_Move_info();
				
		  }
		 
		 }catch(Exception z){}
		
	 }

	 private void clear_result_SMOKE_dtc()
	 {
		 	 
		 now_show_smoke_mode = false;

		 clear_result_Move_info();
	 
	 } 
	 
	//////////////////////////////////////////////////////////////////////////////////////////////////
	

	private void Compaire_2_integtal_images_ifCan()
	{
		cur_result_dtc = false;//для вывода подсказки с number tracks
		
		if(!now_use_registartor()) return;

		
		clear_result_SMOKE_dtc();	//нам надо знать где есть дым, а где его нет
	    

		 // The counter is raised before this check, so comparison starts only from the sixth
		 // frame, after every slot of the four-image ring has been filled.
		 boolean can_compaire = counter_all_ii_frames > 
			                    (  cn_series_of_INTEGRAL_IMAGES + 1);
		

		 if(!can_compaire) return;
		 
		
		 boolean enable_smoke_dtc = enable_smoke_recognition||enable_flame_recognition;
		 

		 int prev_index = cur_index_ii - 1;
		 do_Compaire_2_integtal_images_ifCan(prev_index, enable_smoke_dtc);
		 
		 // The slow pass runs only when the fast pass set no cur_result_dtc and no smoke or flame
		 // result.
		 boolean can_abort = check_abort_recognition(false);
		 
		 if(can_abort) return;
		 
		 if(enable_slow_dtc)
		 {		 
			// In a ring of 4, cur-3 is the slot after cur, the oldest kept image. Example: cur=1
			// gives -2, which wraps to 2.
			int fast_shift = (cn_series_of_INTEGRAL_IMAGES - 1); 
			prev_index = cur_index_ii - fast_shift;
			 
			// The slow pass never uses colour, and because enable_smoke_dtc is false it clears the
			// detector result in all_Tracks. Both passes write into the same cur_Delta.
			do_Compaire_2_integtal_images_ifCan(prev_index, false);
			 
			can_abort = check_abort_recognition(false);
			 
			if(can_abort) return;
		 }
	}
	
	
	private void do_Compaire_2_integtal_images_ifCan(int prev_index, boolean enable_smoke_dtc)
	{
		
		int what_color_index = 0;
		int [][] cur_summa_matrix = Summa_Matrix[what_color_index].matrix[cur_index_ii];
		
		TDelta_in_frame cur_Delta = Delta_arr[cur_index_frames_Delta];
		cur_Delta.init_object_arr();
		
		boolean future_delta = false;//cur_Delta уже инициализирован в этом проходе
		
		int cur_sum; 
		int prev_sum;
		
		int delta;
		
		int cur_sum_color;
		int prev_sum_color;
		
		boolean negative_delta;
		
		
		int max_delta = 0;
		
		// A single wrap is enough as long as prev_index >= -cn_series_of_INTEGRAL_IMAGES.
		if (prev_index < 0)
			prev_index = prev_index + cn_series_of_INTEGRAL_IMAGES; 
		

		int [][] prev_summa_matrix = Summa_Matrix[what_color_index].matrix[prev_index];
		

		int color_index = 1;
		

		int [][] cur_summa_matrix_color = null;
		int [][] prev_summa_matrix_color = null;
		
		boolean use_color_frame = enable_color_image && enable_smoke_dtc;
		
		if(use_color_frame)
		{
			cur_summa_matrix_color = Summa_Matrix[color_index].matrix[cur_index_ii];
			
			prev_summa_matrix_color = Summa_Matrix[color_index].matrix[prev_index];
		}
		
		
		cur_sum_color = 0;
		prev_sum_color = 0;
		
		// Threshold in summed brightness per box. Example: 20% * 20 * 4900 (70x70) / 100 = 19600.
		// The product is formed before the division, so it must fit in an int.
		int critival_porog = 
		                    porog_dtc_recognition_procent //это процент от возможных 100%
		                    * Max_change_brit_alg //из разницы в яркости
		                    * cn_pixels_in_box //в боксе
		                    / 100;
		
		
		try
{
		for(int y=0; y<height_of_Summa_Matrix; y++)
		{		
			for(int x=0; x<width_of_Summa_Matrix; x++)
			{				
			
				cur_sum = cur_summa_matrix[y][x];
				prev_sum = prev_summa_matrix[y][x];
				
				if(use_color_frame)
				{
					cur_sum_color = cur_summa_matrix_color[y][x];
					prev_sum_color = prev_summa_matrix_color[y][x];
					
				}				
				
				
				delta = cur_sum - prev_sum;
				
			    negative_delta = delta < 0 ;
				
				if(negative_delta) delta = -delta;
				
				if(delta > max_delta) max_delta = delta;
				
				
				//далее ФИКСАЦИЯ найденного тренда
				boolean signal_exists = (delta >= critival_porog);
		
				if(signal_exists)
				{	
			        // cur_Delta.init() runs once per pass and only when the first box passes the
			        // threshold. A pass with no signal keeps the state from init_object_arr.
			        if(!future_delta)
			        {
			        	future_delta = true;

			            cur_Delta.init();
			        }
			
					
					// A darker box goes to BLUE_delta and a brighter box goes to RED_delta.
					int index_color = negative_delta ? BLUE_delta: RED_delta;
					
					cur_Delta.add_point(index_color, x,y, 
							cur_sum, prev_sum,
							cur_sum_color, prev_sum_color);
					
					
					// During learning no detection is reported and tracks are not built; only
					// max_delta is gathered.
					if(!cur_result_dtc && !flag_start_learning_dtc) cur_result_dtc = true;
								
				}

			}       
		}


if(flag_start_learning_dtc && max_change_summa_in_box < max_delta) max_change_summa_in_box = max_delta;

if(cur_result_dtc)//кадр на котором есть изменение и оно выше порога
{				
	
	 process_Delta_arr_another(cur_Delta);
	// A raw signal counts as a detection only once it forms at least one long track.
	cur_result_dtc = (all_Tracks.cn_long_tracks)>0;
}
else 
{
	 analyze_all_tracks(0,false);
		
	}


if(enable_smoke_dtc)
{	
process_smk_tracks();
}
else {all_Tracks.clear_detector_result();}

}
catch(Exception z)
{
// Any exception ends the pass with whatever state was already written.
return;
}

	}
	

	private void move_to_next_integral_image()
	{		
		
		 cur_index_ii++;
		
		
		if(cur_index_ii >= cn_series_of_INTEGRAL_IMAGES) cur_index_ii = 0;
			
		if(flag_start_learning_dtc)//идет фиксация граничных значений (обучение)
		{
			int pass_sec = (int)((tick_current - tick_start_learning_dtc)/1000);	
		
			if(pass_sec >= max_pass_learning_sec)
			{
				flag_start_learning_dtc = false;
				int MIN_VALUE = 1;
				// Turns the largest box change seen while learning into a percent of the maximum.
				// Example: 9800 * 100 / (20 * 4900) = 10.
				max_change_summa_in_box_procent = 
						(max_change_summa_in_box * 100
									 /(Max_change_brit_alg * cn_pixels_in_box));
				
				//нижняя граница процента
				if(max_change_summa_in_box_procent<MIN_VALUE) max_change_summa_in_box_procent = MIN_VALUE;				
				
				 porog_dtc_recognition_procent = compute_porog_dtc_detection(max_change_summa_in_box_procent);
				
				
				// Learning is finished. The code is left in a static field and the external
				// runnable is posted on its handler, because the caller runs on another thread.
				code_return = 2;			
				if(ext_handler!=null) ext_handler.post(ext_runnable);	
						
			}
		
		}
		
	}

	
	private void fill_pixels_bitmap_by_Rect_of_smoke(int[] pixels_bitmap_dtc_frame, byte [] bwdata, int w, int h)
	{
		//цвет сохраняется от предыдущей зоны, если не задан заново
		int color = Color.WHITE;

		int BOX = 3;
		int sh = 2;
		
		if(Move_info == null) return;

		 for(int dtc_type=0; dtc_type<Move_info.length; dtc_type++)
		  {
			TMove_info move_info = Move_info[dtc_type];

			for(int i=0; i<move_info.region_smoke_arr_len; i++)
			{
		      TRegion_smoke region = move_info.region_smoke_arr[i];
		      
		    	 Rect r = region.rect_of_smoke_in_bwimage;
				
		        int x1 = (int) r.left;
		        int x2 = (int) r.right;
		        int y1 = (int) r.top;
		        int y2 = (int) r.bottom;
		        
		        
		        if(region.yes_very_SMALL_size_of_smoke_zone)
		        {
		        	color = Color.WHITE;//белый
		        }
		        else if(region.yes_very_BIG_size_of_smoke_zone)
		        {
		        	color = Color.WHITE;
		        	// Very big regions are neither filled nor framed.
		        	continue;//слишком большая зона не рисуется
		        }	
		        else
		        {
		        	if(region.failed_BLACK_COLOR_smoke)
		                    color = Color.BLACK;
		        	else
		          if(region.Non_square_form_deformation) color = Color.GREEN;
		        }

		        
		        boolean exists_clasters = check_normal_gabarit_of_region(region) || 
				        region.bad_amount_cn_all_clasters;
		        	
		        if(exists_clasters)
		        {
		        	if(region.yes_good_square_of_main_claster) color = Color.RED; else color = Color.YELLOW;
	        	}


		        // Regions with clusters get only a frame, in red or yellow. The others are filled
		        // first and then framed.
		        if(!exists_clasters) Utils.fill_pixels_bitmap_by_FillRect(pixels_bitmap_dtc_frame, bwdata, w, h, x1, y1, x2, y2, color);		        

		        // The frame is inset by sh=2 pixels and is BOX=3 pixels thick.
		        Utils.fill_pixels_bitmap_by_Frame(pixels_bitmap_dtc_frame, bwdata, w, h, y1+sh, x1+sh, x2-sh, y2-sh, BOX , color);
		      
			}
		  }		 
		  
	}
	
	/////////////////////////////////////////////////////
	
	
private void fill_pixels_bitmap_by_Delta_arr(int[] pixels_bitmap_dtc_frame, byte [] bwdata, int w, int h, int yes_show_region, 
		boolean yes_show_dtc_blue_red, boolean yes_show_objects) {

	try {
	
	
	int i,x,y,color;
	int Y_step_for_Summa_Matrix = step_for_Summa_Matrix;
	// Draws the Delta selected for display, not the one being filled now.
	int cur_index_frames_Delta = cur_index_frames_Delta_for_SHOW;
	
	
	 TDelta_in_frame cur_Delta;
	    
	    if((Delta_arr!=null) && cur_index_frames_Delta < Delta_arr.length)
	    {
	         cur_Delta = Delta_arr[cur_index_frames_Delta];
	    }
	    else
	        return;
	    
	    
	    if(yes_show_dtc_blue_red)
	    {
	        
        for(int rb=0; rb<cn_RED_BLUE; rb++)
        {
        	
        	int size_box = step_for_Summa_Matrix;
        	
            // Darkening uses Weak_color and brightening uses Power_color.
            if(rb == BLUE_delta) color = Weak_color; else color = Power_color;
            
            int len = cur_Delta.arr_len[rb];
            
            for(i=0; i<len; i++)            
            {         	
            	if(cur_Delta.arr[rb].length<len) return;
            	
                Point P = cur_Delta.arr[rb][i].p;
                
                // Each point is a Summa_Matrix cell. The loops are inclusive, so the square is
                // step+1 pixels wide and overlaps its neighbour by one pixel. Example: step 35,
                // P.x=2 gives x = 70..105.
                int x1 = (P.x * step_for_Summa_Matrix);
                int x2 = x1 + size_box;
                
                int y1 = (P.y * Y_step_for_Summa_Matrix);
                int y2 = y1 + Y_step_for_Summa_Matrix;                
                
                for(y=y1; y<=y2; y++)
                {
                    int dst_index = w * y;
                	 for(x=x1; x<=x2; x++)
                    {       

                        int X_index = dst_index + x;
                            pixels_bitmap_dtc_frame[X_index] = color;                   
                    }
                }
            }

        }//for(int rb=0; rb<cn_RED_BLUE; rb++)
        
	  }
	  else
	  {
	        if(yes_show_objects)
                show_red_blue_objects(pixels_bitmap_dtc_frame, cur_Delta, w, h, null, null);
       }        

	
	}
	catch(Exception z)
	{}
}	

	//////////////////////////////////////////////////

	
	public void compute_integral_image(int what_color_index, byte [] loc_src_frame)
	{
		if(loc_src_frame == null) return;

		int loc_offset;
		int loc_width = cur_frame_width; 
		int loc_height = cur_frame_height; 
		int cur_offset;
		int x_1;
		int pixel;//яркость пикселя (из 0 до 255)
	
		int dst_offset_prev;
		int dst_offset;
	
		int[] loc_ii = ii[what_color_index].arr;
		
		
		long sum_brit = 0; 
		int cn_brit = 0;
		
		
		loc_offset = 0;
	
		pixel = loc_src_frame[loc_offset] & 0xff;
		loc_ii[loc_offset] = pixel;
		
		// The first row is a plain running sum and the first column below is a running column sum.
		// Both must exist before the interior recurrence reads them.
		for(int x=1; x<loc_width; x++)
		{
			loc_offset = x;
			pixel = loc_src_frame[loc_offset] & 0xff;
			loc_ii[x] = loc_ii[x-1] + pixel;
		}
	
		
		int y2 = 1;
		
		cur_offset = y2 * loc_width;
		
		int y=1;
		while(y<loc_height)
		{
			dst_offset = y*loc_width;
			
			dst_offset_prev = dst_offset - loc_width;
		
		
			pixel = loc_src_frame[cur_offset] & 0xff;
					
			loc_ii[dst_offset] = loc_ii[dst_offset_prev] + pixel; 
					
			int x=1;
			while(x<loc_width)
			{
					
			   x_1=x-1;
			   
			   pixel = loc_src_frame[cur_offset + x] & 0xff;
			   
			   // Only pixels with x>=1 and y>=1 are counted, so avr_brit leaves out the first row
			   // and column.
			   sum_brit += pixel;
			   cn_brit++;
			   
			// === Расчёт интегрального изображения ===
			loc_ii[dst_offset + x] = loc_ii[dst_offset_prev + x]+pixel+loc_ii[dst_offset + x_1] -loc_ii[dst_offset_prev + x_1];
			
			
			x++;
			} // loop x
		
		
			y2++;
			cur_offset += loc_width;
			y++;
		} // end of loop y

		
		if(cn_brit!=0) avr_brit = (int)(sum_brit/cn_brit); 

		
	}
	
	
	private void compute_Summa_Matrix(int x1, int x2, int y1, int y2)
	{
		
		int what_color_index = 0;//сначала серый
		
		do_compute_Summa_Matrix(what_color_index, x1, x2, y1,  y2);

		
		if(enable_color_image)
		{	
		what_color_index = 1;//это цветная область		
		do_compute_Summa_Matrix(what_color_index, x1, x2, y1,  y2);
		}
		
		counter_all_ii_frames++;
		
		
		Compaire_2_integtal_images_ifCan();

		
		move_to_next_integral_image();
		
	}
	
	
	private void do_compute_Summa_Matrix(int what_color_index, int x1, int x2, int y1, int y2)
	{
		
		int margin_from_side_frame = 0;//поле от границы кадра
		
		int[] cur_ii = ii[what_color_index].arr;
		
		
		// Keeps the ring index in range before this frame's matrix is chosen.
		if(cur_index_ii >= cn_series_of_INTEGRAL_IMAGES) cur_index_ii = 0;
		
		int[][] summa_matrix 
		                 = Summa_Matrix[what_color_index].matrix[cur_index_ii];
	//здесь все матрицы для разных кадров
	
	
	cn_pixels_in_box = block_size_pix * block_size_pix;
	
	
	x1_summa_matrix = x1 + margin_from_side_frame;
	// Stopping block_size_pix short of x2 keeps x_box at or below x2. Example: x1=0, x2=639, block
	// 70, step 35 gives x = 0, 35 … 560, that is 17 columns.
	x2_summa_matrix = x2 - block_size_pix;
	
	y1_summa_matrix = y1 + margin_from_side_frame;
	y2_summa_matrix = y2 - block_size_pix;
		
	
	int x,y,pixel;
	
    int xt;
    int yt;


	int inc_offset = step_for_Summa_Matrix * cur_frame_width;
	

	int inc_offset_box = block_size_pix * cur_frame_width;
	
	int offset;
	int offset_box;
	
	int x_box;
	
	
	offset = y1_summa_matrix * cur_frame_width;
	
	y=y1_summa_matrix; yt=0;
	
	int x_step = step_for_Summa_Matrix;
	
	while(y<=y2_summa_matrix)
	{
	
		offset_box = offset + inc_offset_box;
		
      x=x1_summa_matrix; xt=0;
      while(x<=x2_summa_matrix)
      {
      
    	  x_box = x + block_size_pix;
        
    	  //сумма яркостей в боксе по интегральному изображению
    	  pixel = cur_ii[offset + x] - cur_ii[offset_box + x] - cur_ii[offset + x_box] + cur_ii[offset_box + x_box];
          
          summa_matrix[yt][xt] = pixel;
          
          x=x+x_step;
        xt++;
      } // xt loop

     y=y+step_for_Summa_Matrix;
     offset = offset + inc_offset;
     
     // Every row has the same column count, so the width is taken from the first row. If no row
     // fits, height becomes 0 and the compare loop does nothing.
     if(yt == 0) width_of_Summa_Matrix = xt;//размер x верен для всех проходов
     
   yt++;//цикл по y
	} // end of loop y
	

	height_of_Summa_Matrix = yt;
	
	}

	
////////////////////////////////////////////////////////////////////////////


	private boolean check_abort_recognition(boolean enable_smoke_dtc)
	{ 
		int cur_result_SMOKE_dtc = get_result_Move_info();
		
		boolean res = ((cur_result_dtc && !enable_smoke_dtc)||(cur_result_SMOKE_dtc!=0));
		return res;
	}
	
	
	private String what_result_smoke_dtc_message()
	{
		String res = "";
		
		int cur_result_SMOKE_dtc = get_result_Move_info();
		
		// Only bitmask values 1, 2 and 3 give a message. Any other value gives "".
		if(cur_result_SMOKE_dtc == 1) res = MyU.gs(mcontext, "smoke_dtc_is_done") + "\n";
		else
		if(cur_result_SMOKE_dtc == 2) res = MyU.gs(mcontext, "flame_dtc_is_done") + "\n";
		else
		if(cur_result_SMOKE_dtc == 3) res = MyU.gs(mcontext, "smoke_and_flame_dtc_is_done") + "\n";

		
		return res;
	}
	
	
	public String generate_dtc_info222222()
	{
		String res = null;
		
		if(all_Tracks != null)
		{
			all_Tracks.List_indexes_live_tracks.size();
			int cn_long_tracks = all_Tracks.cn_long_tracks;
			int cn_smoke_tracks = all_Tracks.cn_smoke_tracks;
			String st_smoke_info = all_Tracks.debug_stroka;
			String title = "";
			
			// Returns null unless there is at least one smoke track.
			if(cn_smoke_tracks > 0) res = title + st_smoke_info;
		}
		return res;
	}
	
	
	public String generate_dtc_info()
	{
		// Consts.USE_TEST_MODE_HUMAN_PASSED selects the short test text instead of the localized
		// track count.
		return !Consts.USE_TEST_MODE_HUMAN_PASSED ? do_generate_dtc_info() : generate_dtc_info_when_TEST();
	}
	
	
	public String do_generate_dtc_info()
	{
		String res = null;
		
		if(all_Tracks != null)
		{
			int cn_long_tracks = all_Tracks.cn_long_tracks;
			String title = MyU.gs(mcontext, "cn_track") + ": ";
			
			// Returns null when there are no long tracks, so no hint is shown.
			if(cn_long_tracks != 0) res = title + cn_long_tracks;
		}
		return res;
	}
	
	
	public String generate_dtc_info_when_TEST()
	{
		String res = null;
		
		if(all_Tracks != null)
		{
			int cn_long_tracks = all_Tracks.cn_long_tracks;
			int cn_smoke_tracks = all_Tracks.cn_smoke_tracks;
			
			String s_smoke = "";
			if(cn_smoke_tracks > 0) s_smoke = " /" + cn_smoke_tracks;
			
			String st_max_ratio = max_ration_WIDTH_of_red_blue_item100 + "/"
					+ max_ration_HEIGHT_of_red_blue_item100 + " ["
					+ cn_very_big_size_of_red_blue_item + "]";
			
			//подсказка показывается только при изменении значения
			if(!st_max_ratio.equalsIgnoreCase(glob_st_max_ratio))
				MyU.Show_toast(mcontext.getApplicationContext(), st_max_ratio, -2);
			
			glob_st_max_ratio = st_max_ratio;
			cn_very_big_scachok_size_of_red_blue_item = 0;
			
			// Returns null when there are no long tracks.
			if(cn_long_tracks != 0) res = "TR=" + cn_long_tracks + s_smoke;
		}
		return res;
	}

}
