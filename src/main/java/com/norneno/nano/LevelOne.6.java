package com.norneno.nano;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import com.norneno.c.Vars;
import com.norneno.realvisors4.MyU;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LevelOne {    

	public static int Quantized_len;
	public static int base_of_lt;
	public static int base_of_lt2;
	public static int CHANGE_BRIGHTNESS_insensitivity = 10;
	static Context mcontext = null;
	public static byte[] NANO_recognizerArr = null;
	static int RED_delta = 0;
	static int BLUE_delta = 1;
	int min_avail_WIDTH_region_pix = 12;
	int how_long_show_SMALL_smoke_region_msec = 100;
	boolean now_show_smoke_mode;
	boolean enable_color_image;
	int cn_pixels_in_box;
	public int avr_brit;
	public final Handler mHandler;
	final Runnable finish_show_smoke_runn;
	int cur_frame_width;
	int cur_frame_height;
	public int[][] Brit_Matrix;
	public int cn_all_clasters;
	int cn_pixels_in_all_clasters;
	TAbsolute_Locus[] absolute_locusarr;
	int absolute_locusarr_real_len;
	TClaster[] Claster_arr;
	int claster_arr_real_len;
	int porog_dtc_recognition_procent;
	long old_tick_show_toast;
	long Interval_show_toast_ms;
	TMove_info[] Move_info;
	long tick_current;
	byte[] bwimage;
	ArrayList<Integer> ordList;
	
	/**
	 * A horizontal run on row y from x1 to x2. index_of_claster stays -1 until it is joined to a
	 * claster.
	 */
	public static class TAbsolute_Locus {
		int y;
		int x1, x2;
		int locus_len;
		int index_of_claster;
		int avr_brit;
		TAbsolute_Locus() {
			avr_brit = 0;
			index_of_claster = -1;
		}
		private void setparams(int y, int x_start, int x_end, int locus_len, int brit) {
			this.y = y;
			this.x1 = x_start;
			this.x2 = x_end;
			this.avr_brit = brit;
			this.locus_len = locus_len;
		}
		private void set_claster(int claster) {
			this.index_of_claster = claster;
		}

		private void extand_locus(int new_x_end, int new_locus_len, int new_brit) {
			int full_len = this.locus_len + new_locus_len;
			// This is a length-weighted brightness mean. A length of 4 at 100 extended by 2 at 40
			// gives (400+80)/6 = 80. The length itself grows by the x2 distance, not by
			// new_locus_len.
			this.avr_brit = (this.avr_brit * this.locus_len +  new_brit * new_locus_len) / full_len;  
			this.locus_len += new_x_end - this.x2;
			this.x2 = new_x_end;
		}
	}
	
	public static class TDelta {
		TDelta() {
			p = new Point();
		}
		Point p;
		int cur_sum, cur_sum_color;
		int prev_sum, prev_sum_color;
		private void set_new_value(int px, int py, int cur_sum, int prev_sum, int cur_sum_color, int prev_sum_color) {
			p.set(px, py);			
			this.cur_sum = cur_sum;
			this.prev_sum = prev_sum;
			this.cur_sum_color = cur_sum_color;
			this.prev_sum_color = prev_sum_color;
		}		
	}
	
	public static class TMove_subrange {
		int min_val, max_val;
		boolean Lighter_of_background;
		TMove_subrange(int min_val, int max_val, boolean Lighter_of_background) {
			this.min_val = 0; this.max_val = 255;
			this.min_val = min_val; this.max_val = max_val;
			this.Lighter_of_background = Lighter_of_background;
		}
	}

	/**
	 * Returns true only when some detector type had its smoke result verified during this call.
	 */
	private boolean process_Delta_arr(TDelta_in_frame cur_Delta) {
		int x, y;
		
		Rect rect; 
		TMove_info move_info;
		boolean use_this_cell = false, sucsess_detected_in_subrange;
		int delay_after_recognition_ms = 1000;
		boolean yes_smoke_full_detected;
		boolean yes_smoke = false, yes_dtc_smoke_or_flame_really_verificated = false, yes_detected_smoke_move;
		int min_brit_porog, max_brit__porog, brit_of_smoke = -1, cn_all_regions_of_smoke = 0, critical_color_porog;
		boolean Lighter_of_background;
		TMove_subrange subrange;
		boolean use_color_frame, can_recognize_smoke, possibly_smoke_full_detected;
		int index_color;
		int started_absolute_locusarr_index, started_claster_arr_index, ended_claster_arr_index;
		Point P;
		TDelta delta;
		int cur_sum, prev_sum, cur_sum_color, prev_sum_color;
		int cur_result_SMOKE_dtc, delta_len; 
		int i_subrange;
		boolean yes_abort_recognition;
		absolute_locusarr_real_len = 0;
		claster_arr_real_len = 0;
		// This is a percentage of the box pixel count. For example, 20 percent of 64 pixels gives
		// 12.
		critical_color_porog = porog_dtc_recognition_procent * 1 * cn_pixels_in_box / 100;
		
		for (int dtc_type = 0; dtc_type < Move_info.length; dtc_type++) {
			yes_abort_recognition = check_abort_recognition(dtc_type);
			if (yes_abort_recognition) continue;
			move_info = Move_info[dtc_type];
			sucsess_detected_in_subrange = false;
			use_color_frame = false;
			if (enable_color_image && dtc_type == 1) {
				use_color_frame = true;
			}
			
			for (i_subrange = 0; i_subrange < move_info.subrange_arr_real_len; i_subrange++) {
				if (move_info.cur_result_SMOKE_dtc == 1) break;
				if (sucsess_detected_in_subrange) break;
				
				subrange = move_info.subrange_arr[i_subrange];
				// The subrange limits are per-pixel brightness, scaled to box sums. For example,
				// 50 over a 16-pixel box becomes 800.
				min_brit_porog = subrange.min_val * cn_pixels_in_box;
				max_brit__porog = subrange.max_val * cn_pixels_in_box;
				Lighter_of_background = subrange.Lighter_of_background;
				yes_smoke_full_detected = false;
				
				for (index_color = 0; index_color < cur_Delta.arr.length; index_color++) {
					delta_len =  cur_Delta.arr_len[index_color];
					for (int i = 0; i < delta_len; i++) {
						delta = cur_Delta.arr[index_color][i];
						P = delta.p;
						
						cur_sum = delta.cur_sum; 
						prev_sum = delta.prev_sum;
						cur_sum_color = delta.cur_sum_color;
						prev_sum_color = delta.prev_sum_color;
						// Which sum must fall in the subrange depends on the delta colour and on
						// whether the smoke is lighter than the background.
						if (Lighter_of_background) {
							if      ((index_color == BLUE_delta && prev_sum >= min_brit_porog && prev_sum <= max_brit__porog) ||
									 (index_color == RED_delta && cur_sum >= min_brit_porog && cur_sum <= max_brit__porog)) use_this_cell = true;
							else use_this_cell = false;
						} else {
							if      ((index_color == BLUE_delta && cur_sum >= min_brit_porog && cur_sum <= max_brit__porog) ||
									 (index_color == RED_delta && prev_sum >= min_brit_porog && prev_sum <= max_brit__porog)) use_this_cell = true;
							else use_this_cell = false;
						}
						// In the colour frame, a cell is dropped when both its previous and
						// current colour sums are below the threshold.
						if (use_color_frame && use_this_cell) {
							if (prev_sum_color < critical_color_porog && cur_sum_color < critical_color_porog) {
								use_this_cell = false;
							} else use_this_cell = true;
						}
						
						if (use_this_cell){
							x = P.x;
							y = P.y;
							move_info.Move_arr[y][x].change_color(index_color, tick_current);
							yes_detected_smoke_move = move_info.Move_arr[y][x].check_detected_dtc();
							if (yes_detected_smoke_move) {
								possibly_smoke_full_detected = when_full_detected_smoke_move(move_info, x, y);
								if (possibly_smoke_full_detected) yes_smoke_full_detected = true;
							}
						}
					}	
				}
				
				can_recognize_smoke = false;
				if (Vars.was_created_NANO_recognizer && Vars.ready_NANO_recognizer) can_recognize_smoke = true;
				if (yes_smoke_full_detected && can_recognize_smoke) {
					processing_Busket_Matrix(move_info);
					// A single point or none yields no region, so this skips to the next subrange.
					if (move_info.region_smoke_arr_len == 0) continue;
					move_info.yes_very_SMALL_or_BIG_size_of_smoke_zone = 0;
					
					for (int i = 0; i < move_info.region_smoke_arr.length; i++) {
						TRegion_smoke region = move_info.region_smoke_arr[i];
						rect = get_rect_of_smoke_in_bwimage(move_info, region);
						region.set_rect_of_smoke_in_bwimage(rect);
						
						// A region of abnormal size sets the flag and is not recognised.
						if (!check_normal_gabarit_of_region(region)) {
							move_info.yes_very_SMALL_or_BIG_size_of_smoke_zone = 1;
							rect = null;
						}
						
						if (rect != null) {
							// Locuses and clasters for each region are appended after those of
							// earlier regions in this frame. The region keeps its own claster
							// index range.
							started_absolute_locusarr_index = absolute_locusarr_real_len;
							started_claster_arr_index = claster_arr_real_len;
							do_Recognizing_nano_fragments(bwimage, rect, started_absolute_locusarr_index, started_claster_arr_index, min_avail_WIDTH_region_pix);
							ended_claster_arr_index = claster_arr_real_len - 1;
							region.set_Claster_arr_indexes(started_claster_arr_index, ended_claster_arr_index);
							
							yes_smoke = Recognize_clasters_to_smoke(dtc_type, move_info, subrange, region);
							if (yes_smoke) {
								move_info.cur_result_SMOKE_dtc = 1;	
								sucsess_detected_in_subrange = true;
								
								brit_of_smoke = region.brit_of_smoke;
								cn_all_regions_of_smoke = region.cn_all_regions;
								delay_after_recognition_ms = move_info.Registrator_triggering_smoke_dtc.Needed_1_trigger_detector_ms;
								
								move_info.yes_dtc_really_verificated = move_info.verification_dtc.when_income_new_dtc(tick_current);
								if (move_info.yes_dtc_really_verificated) {
									yes_dtc_smoke_or_flame_really_verificated = true;
								}
								// Only the first recognised region in a subrange is reported.
								break;
							} else {
								if (region.bad_amount_cn_all_clasters) {
									move_info.bad_amount_all_clasters_in_smoke_zone = true;
								}
							}
						}
					}	
				}
			}
		}
		
		cur_result_SMOKE_dtc = get_result_Move_info();
		int yes_very_SMALL_or_BIG_size_of_smoke_zone = get_very_SMALL_or_BIG_size_of_smoke_zone();
		
		// Show mode is held for the sensor's trigger delay after a result, or only briefly for a
		// zone that was too small or too big.
		if (cur_result_SMOKE_dtc != 0) {
			now_show_smoke_mode = true;
			mHandler.postDelayed(finish_show_smoke_runn, delay_after_recognition_ms);
		} else if (yes_very_SMALL_or_BIG_size_of_smoke_zone != 0 && can_show_info()) {
			now_show_smoke_mode = true;
			mHandler.postDelayed(finish_show_smoke_runn, how_long_show_SMALL_smoke_region_msec);
		}
		
		if (can_show_info()) { 
			String fs = what_result_smoke_dtc_message();
			int all_region_smoke_arr_len = get_region_smoke_arr_len();
			if (cur_result_SMOKE_dtc != 0) {
				fs += MyU.gs(mcontext, "region_smoke_arr_len")+"="+all_region_smoke_arr_len+"/"+cn_all_regions_of_smoke+"\n" +MyU.gs(mcontext, "brit_of_smoke")+"="+brit_of_smoke;
				long Interval_show_toast;
				boolean yes_show_toast = false;
				// The first smoke result always passes. Later ones pass only after
				// Interval_show_toast_ms has elapsed since the last accepted one.
				if (old_tick_show_toast == 0) yes_show_toast = true;
				else {
					Interval_show_toast = tick_current - old_tick_show_toast;
					if (Interval_show_toast > Interval_show_toast_ms) yes_show_toast = true;
				}
				if (yes_show_toast) {
					old_tick_show_toast = tick_current;
				}
			}
		}
		
		return yes_dtc_smoke_or_flame_really_verificated;
	}

	private void processing_Busket_Matrix(TMove_info move_info) {
		Point P;
		int cn_points = 0;
		TRegistrator_triggering_dtc registrator = move_info.Registrator_triggering_smoke_dtc;
		int what_claster;
		move_info.region_smoke_arr_len = 1;
		move_info.create_region_smoke_arr(cur_frame_width, cur_frame_height, -1, -1, true);
		int cur_frame = registrator.cur_frame;	
		for (int j = 0; j < registrator.counter_arr[cur_frame].real_len; j++) {
			P = registrator.counter_arr[cur_frame].arr[j];
			
			// all points go to the single region
			what_claster = 0;
			TRegion_smoke region = move_info.region_smoke_arr[what_claster];
			region.update_rect(P);
			cn_points ++;
		}
		// One point or fewer is not treated as a region, so callers see a length of 0.
		if (cn_points <= 1) move_info.region_smoke_arr_len = 0;
	}
	
	private void do_Recognizing_nano_fragments(byte[] bwimage, Rect rect, int initial_absolute_locusarr_len, int initial_claster_arr_len, int min_avail_WIDTH_region_pix) {
		int x, y, src_base_index;
		
		int y1, y2, x1, x2, base_const_fast;
		int index, index2, brit, a1, a2, a3, a4, b1, b2, b3, row_index;
		int  what_nano_fragment;
		boolean no_odnorod;
		int CHANGE_BRIGHTNESS_insensitivity2 = CHANGE_BRIGHTNESS_insensitivity * 2;
		y1 = rect.top; y2 = rect.bottom;
		x1 = rect.left; x2 = rect.right;
		if (y1 < 0) y1= 0;		if (x1 < 0) x1 = 0;
		if (y2 >= cur_frame_height) y2 = cur_frame_height -1;		if (x2 >= cur_frame_width) x2 = cur_frame_width - 1;
		// Each 2x2 cell reads one column to the right and one row below, so the last start row and
		// column are pulled in by one. For example, a frame height of 480 clamps y2 to 479, then
		// to 478, so the lowest row read is 479.
		y2 = y2 - 2 + 1; x2 = x2 - 2 + 1;

		// This is the constant part of the table index, added to every cell's bucket sum.
		base_const_fast = Quantized_len * (base_of_lt2 + base_of_lt + 1) ;
		for (y = y1, src_base_index = y1 * cur_frame_width + x1;
				y <= y2; 
				src_base_index += cur_frame_width, y++ ) 
		{
			index = src_base_index;
			index2 = index + (cur_frame_width);
			a2 = bwimage[index] & 0xff;
			a4 = bwimage[index2] & 0xff;
			for (x = x1; x <= x2; index++, index2++, x++){
				
				// This is a sliding window. The old right column becomes the left column, so each
				// step reads only two new pixels.
				a1 = a2;
				a2 = bwimage[index + 1] & 0xff;
				a3 = a4;
				a4 = bwimage[index2 + 1] & 0xff;
				b1 = a1 + a2 - a3 - a4;
				b2 = a1 + a3 - a2 - a4;
				b3 = a1 + a4 - a2 - a3;
				
				// Java integer division truncates toward zero, so each difference is bucketed
				// symmetrically. With insensitivity 10 the step is 20, so 45 gives 2 and -45 gives
				// -2. base_const_fast shifts the combined value so that negative buckets still
				// land on a non-negative table index.
				row_index = b1/ CHANGE_BRIGHTNESS_insensitivity2 * base_of_lt2 +  b2/CHANGE_BRIGHTNESS_insensitivity2 * base_of_lt +  b3/CHANGE_BRIGHTNESS_insensitivity2 + base_const_fast;
				what_nano_fragment = NANO_recognizerArr[row_index];
				// a 2x2 cell is uniform when all neighbouring differences stay within the insensitivity
				if (Math.abs(a1 - a2) > CHANGE_BRIGHTNESS_insensitivity ||
						Math.abs(a3 - a4) > CHANGE_BRIGHTNESS_insensitivity ||
						Math.abs(a1 - a3) > CHANGE_BRIGHTNESS_insensitivity ||
						Math.abs(a2 - a4) > CHANGE_BRIGHTNESS_insensitivity) no_odnorod = true;
				else no_odnorod = false;

				if (!no_odnorod) brit = 1; else {
					
					brit = 0;
					what_nano_fragment += 1;				
				}
				
				// Only uniform cells get 1, and locuses start only on nonzero values, so locuses
				// are horizontal runs of uniform cells.
				Brit_Matrix[y][x] = brit;
			}
		}
		
		extarct_locuses(Brit_Matrix, bwimage, cur_frame_width, x1, y1, x2, y2, min_avail_WIDTH_region_pix, initial_absolute_locusarr_len, initial_claster_arr_len);
	}
	
	private void extarct_locuses(int[][] Brit_Matrix, byte[] bwimage, int cur_frame_width, int x1, int y1, int x2, int y2, int min_avail_WIDTH_region_pix, int initial_absolute_locusarr_len, int initial_claster_arr_len) { 	
		int min_len_overlaying_2_vert_locuses = 1;
		int src_base_index, index;
		int claster_index, last_horiz_global_index_locus, global_index_locus;
		TAbsolute_Locus abs_locus, prev_locus;
		
		int last_start_index_locus, starting_index_locus, y, src_y, x_start, x_end, src_x, start_index_prev_locus;
		int brit, cur_brit, locus_len, glob_ind_pre_locus, offset_back, offset_front, a1;
		int sum_pixel, cn_pixels_in_locus; 
		int test_global_index_locus, cn_good_clasters;
		int i, j;
		int cn_locuses_in_prev_row, cn_locuses_in_current_row;
		
		absolute_locusarr_real_len = initial_absolute_locusarr_len;
		claster_arr_real_len = initial_claster_arr_len;
		
		cur_brit = -1;
		x_start = 0;
		starting_index_locus = initial_absolute_locusarr_len;
		cn_locuses_in_prev_row = 0;
		
		sum_pixel = 0;
		cn_pixels_in_locus = 0;
		
		boolean avail_locus, it_uppest_row_of_Matrix, start_considering_locus, end_considering_locus, small_locus, was_connected_it_locus;
		
		int all_locus_small = 0;
		try {
			for (src_y = y1, src_base_index = y1 * cur_frame_width + x1;
				src_y <= y2; 
				src_base_index += cur_frame_width, src_y++ )
			{		
				avail_locus = false;
				
				last_start_index_locus = starting_index_locus;
				starting_index_locus = absolute_locusarr_real_len;
				// A row is treated as the top row whenever the previous row produced no locuses.
				// So an empty row separates clasters above from those below.
				it_uppest_row_of_Matrix = (cn_locuses_in_prev_row <= 0);
				
				for (small_locus = false, src_x = x1, index = src_base_index, last_horiz_global_index_locus = -1;
						src_x <= x2;
						src_x++, index++) {								
					
					brit = Brit_Matrix[src_y][src_x];
					start_considering_locus = ((brit != 0 ) && !avail_locus);
					if (start_considering_locus)
					{
						x_start = src_x;
						avail_locus = true;
						cur_brit = brit;
						sum_pixel = 0;
						cn_pixels_in_locus = 0;
					} else {
						end_considering_locus = ((brit != cur_brit) && avail_locus);
						if (end_considering_locus)
						{
							avail_locus = false;
							// The locus brightness is the mean grey value over its pixels, or the
							// matrix value when there is no image.
							global_index_locus = when_finish_locus(src_y, x_start, src_x - 1, src_base_index, it_uppest_row_of_Matrix, 
									bwimage != null ? (sum_pixel/cn_pixels_in_locus) : cur_brit, 
									min_avail_WIDTH_region_pix, last_horiz_global_index_locus, small_locus);
							// A -1 result is counted as small, and the next locus in the row gets
							// small_locus set.
							if (global_index_locus == -1) {
								small_locus = true;
								all_locus_small ++;
							} else {
								last_horiz_global_index_locus = global_index_locus;
								small_locus = false;
							}
						}
					}
					
					// The starting pixel is counted here and the ending pixel is not. So at least
					// one pixel is always summed before the average at the locus end is taken.
					if (avail_locus) {
						if (bwimage != null) { a1 = bwimage[index] & 0xff; sum_pixel += a1;}
						cn_pixels_in_locus++;
					}
				}
				
				if (avail_locus) {
					global_index_locus = when_finish_locus(src_y, x_start, x2, src_base_index, it_uppest_row_of_Matrix, bwimage != null ? (sum_pixel/cn_pixels_in_locus) : cur_brit, min_avail_WIDTH_region_pix, last_horiz_global_index_locus, small_locus); 
					if (global_index_locus == -1) all_locus_small ++;
				}
				
				// This is the number of locuses appended while scanning this row.
				cn_locuses_in_current_row = absolute_locusarr_real_len - 1 - starting_index_locus + 1;
				
				y = src_y;
				// join each locus of this row to the claster of an overlapping locus of the previous row
				if (!it_uppest_row_of_Matrix) {
					start_index_prev_locus = 0;
					for (i = 0; i < cn_locuses_in_current_row; i++) {
						test_global_index_locus = starting_index_locus + i;
						abs_locus = absolute_locusarr[test_global_index_locus];
						locus_len = abs_locus.locus_len;
						brit = abs_locus.avr_brit;
						x_start = abs_locus.x1;
						x_end = abs_locus.x2;
						was_connected_it_locus = false;
						
						// Previous-row locuses run left to right. Ones ending before this locus
						// starts are skipped for the rest of the row via start_index_prev_locus. A
						// join needs at least two shared columns: a previous locus 10..20 and a
						// current one 20..30 give offset_back 0 and stay apart, while a current
						// one 19..30 connects.
						for (j = start_index_prev_locus; j < cn_locuses_in_prev_row; j++) {
							glob_ind_pre_locus = last_start_index_locus + j;
							prev_locus = absolute_locusarr[glob_ind_pre_locus];
							offset_back = prev_locus.x2 - x_start;
							offset_front = x_end - prev_locus.x1;
							
							if (offset_back < min_len_overlaying_2_vert_locuses) start_index_prev_locus = j + 1;
							
							if (offset_back < min_len_overlaying_2_vert_locuses || offset_front < min_len_overlaying_2_vert_locuses) continue;
							
							was_connected_it_locus = true;
							claster_index = prev_locus.index_of_claster;
							abs_locus.set_claster(claster_index);
							Claster_arr[claster_index].add_to_list_locuses(test_global_index_locus, y, x_start, x_end, locus_len, brit);
							// Only the first overlapping previous locus decides the claster. Later
							// overlaps are not merged into it.
							break;
						}
						
						if (!was_connected_it_locus) {
							Add_new_Claster(abs_locus, test_global_index_locus, y, x_start, x_end, locus_len, brit);					
						}					
					} 
				}
				cn_locuses_in_prev_row = cn_locuses_in_current_row;
			}
			
			int min_avail_HEIGHT_region_pix;
			int square;
			
			cn_good_clasters = claster_arr_real_len - initial_claster_arr_len;
			ordList.clear();
			
			min_avail_HEIGHT_region_pix = min_avail_WIDTH_region_pix;
			for (i = initial_claster_arr_len; i < claster_arr_real_len; i++) {
				TClaster claster = Claster_arr[i];
				Integer iq = i;
				// Clasters shorter than the minimum are dropped. The minimum height reuses the
				// width minimum.
				boolean it_normal_size = claster.check_height_of_claster(min_avail_HEIGHT_region_pix);
				if (!it_normal_size) {
					cn_good_clasters = cn_good_clasters - 1;
					continue;
				}
				ordList.add(iq);
			}
			
			// largest clasters first
			Collections.sort(ordList, new Comparator<Integer>() {
				@Override
				public int compare(Integer entry1, Integer entry2) {
					TClaster claster1 = Claster_arr[entry1];
					TClaster claster2 = Claster_arr[entry2];
					int P1 = claster1.cn_pixels; 
					int P2 = claster2.cn_pixels; 
					if (P1 == P2) return 0;
					if (P1 < P2) return 1;
					else return -1;
				}
			});
			
			int index_of_claster;
			// Each kept claster gets its rank, and square totals the pixels of kept clasters only.
			for (i = 0, square = 0; i < ordList.size(); i++) {
				index_of_claster = ordList.get(i);
				TClaster claster = Claster_arr[index_of_claster];
				claster.index_in_oder_list = i;
				square += claster.cn_pixels;
			}

			cn_all_clasters = cn_good_clasters;
			cn_pixels_in_all_clasters = square;
		} catch (Exception e) {}
	}
}
