package com.norneno.nano;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import com.norneno.c.Consts;
import com.norneno.c.Vars;

import java.util.ArrayList;

public class LevelOne {

	static boolean ext_use_CameraService_Mode = false;

	public final Handler mHandler;

	public boolean enable_smoke_recognition;
	public boolean enable_flame_recognition;

	public boolean now_delay_when_smoke_detected;
	final Runnable now_delay_when_smoke_detected_runn;

	TAll_Tracks all_Tracks;

	ArrayList<Integer> ordList;

	int cur_frame_width;
	int cur_frame_height;

	int step_for_Summa_Matrix;
	int width_of_Summa_Matrix;
	int height_of_Summa_Matrix;

	int cn_very_big_size_of_red_blue_item = 0;

	float MAX_size_of_smoke_ratio_to_frame_height;

	TClaster[] Claster_arr;
	int claster_arr_real_len;

	int absolute_locusarr_real_len;

	public int cn_all_clasters = 0;
	int cn_very_big_scachok_size_of_red_blue_item = 0;
	int max_ration_WIDTH_of_red_blue_item100 = -1;

	int max_ration_HEIGHT_of_red_blue_item100 = -1;

	/**
	 * Works on one delta: rebuilds its brightness matrix, splits it into clusters, then matches
	 * each normal-sized cluster to the live tracks or starts a new track.
	 */
	private void process_Delta_arr_another(TDelta_in_frame cur_Delta) {
		// input: Delta_in, output: cn_very_big_size_of_red_blue_item,
		// all_Tracks
		// cn_all_clasters(from Object_arr)
		int min_avail_WIDTH_region_pix = 1;
		int initial_absolute_locusarr_len = 0;
		int initial_claster_arr_len = 0;

		cur_Delta.clear_Brit_Matrix_in_gabarit();
		cur_Delta.fill_Brit_Matrix();

		extarct_locuses(cur_Delta.BritMatrix, null, width_of_Summa_Matrix, cur_Delta.upleft.x, cur_Delta.upleft.y,
				cur_Delta.downRight.x, cur_Delta.downRight.y, min_avail_WIDTH_region_pix, initial_absolute_locusarr_len,
				initial_claster_arr_len);

		int cn_red_blue_objects;

		// Read after extarct_locuses has run, so the object array is sized from the cluster count
		// at this point.
		cn_red_blue_objects = cn_all_clasters;
		cur_Delta.set_len_object_arr(cn_red_blue_objects);

		int j;

		// Clears the "has next item" mark on every live track before matching, so a track that no
		// cluster joins this frame keeps 0.
		for (j = 0; j < all_Tracks.List_indexes_live_tracks.size(); j++) {
			int row_index_of_all_tracks;

			row_index_of_all_tracks = all_Tracks.List_indexes_live_tracks.get(j);
			boolean ok_index = (row_index_of_all_tracks < all_Tracks.track_arr.length);
			if (ok_index) {
				THistory_perexodov_Red_Blue_Object track;

				track = all_Tracks.track_arr[row_index_of_all_tracks];
				track.set_has_next_red_blue_item(0);
			}
		}

		int max_avail_WIDTH_of_red_blue_item;

		int max_avail_HEIGHT_of_red_blue_item;

		// Both limits use the same percent, e.g. matrix width 160 and a percent of 50 give 80
		// cells.
		max_avail_WIDTH_of_red_blue_item = width_of_Summa_Matrix * Vars.max_height_object_as_part_of_frame100 / 100;
		max_avail_HEIGHT_of_red_blue_item = height_of_Summa_Matrix * Vars.max_height_object_as_part_of_frame100 / 100;

		int max_amount_parents = 0;

		int cn_old_tracks;

		// Taken before the cluster loop, so only the first cn_old_tracks entries of the live list
		// are tried as parents; any entries appended during this frame are not.
		cn_old_tracks = all_Tracks.List_indexes_live_tracks.size();

		// loop for all clasters in cur_Delta
		for (int i = 0; i < ordList.size(); i++) {
			int index_of_claster = ordList.get(i);

			TClaster claster;

			claster = Claster_arr[index_of_claster];
			Rect r_claster = new Rect(claster.xmin, claster.ymin, claster.xmax, claster.ymax);

			// Object Red_Blue_Item
			int w = claster.xmax - claster.xmin + 1;
			int h = claster.ymax - claster.ymin + 1;

			boolean yes_normal_size;
			yes_normal_size = (w <= max_avail_WIDTH_of_red_blue_item && h <= max_avail_HEIGHT_of_red_blue_item);
			if (yes_normal_size) {

				// Integer center rounds down, e.g. 3 and 6 give 4.
				int xc = (claster.xmin + claster.xmax) / 2;
				int yc = (claster.ymin + claster.ymax) / 2;

				// i is the position in ordList, not the cluster index.
				cur_Delta.add_object(i, r_claster, claster.avr_brit, claster.cn_pixels, xc, yc);

				int cn_parents = 0;
				// A cluster may join several tracks; an exception stops the search and keeps the
				// parents counted so far, and with none the cluster starts a new track.
				try {
					// try to find parent-object in previous state an try to add this object as child
					for (j = 0; j < cn_old_tracks; j++) {

						int row_index_of_all_tracks = all_Tracks.List_indexes_live_tracks.get(j);
						boolean ok_index = (row_index_of_all_tracks < all_Tracks.track_arr.length);
						if (ok_index) {
							THistory_perexodov_Red_Blue_Object track;

							track = all_Tracks.track_arr[row_index_of_all_tracks];
							int index_of_parent = track.check_parent( r_claster, xc, yc, claster.cn_pixels);
							if (index_of_parent >= 0) {

								track.add_new_red_blue_item( r_claster, claster.avr_brit, claster.cn_pixels, xc, yc);
								cn_parents++;
							} // of if parent
						}

					} // of for all tracks
				} catch (Exception e) {
				}
				int amount_parents = cn_parents;

				if (cn_parents == 0)
					all_Tracks.add_new_track(r_claster, claster.avr_brit, claster.cn_pixels, xc, yc);
				else
				{ 
					if (max_amount_parents < amount_parents)
						max_amount_parents = amount_parents;
				}
			} else
				// if Object with large size
				cn_very_big_size_of_red_blue_item++;
		} // of for all clasters

		// All Tracks were extended by new Red_Blue_Object

		boolean analyze_has_next_red_blue_item;
		// Always true here, so a track counts as stopped only when no item joined it this frame.
		analyze_has_next_red_blue_item = true;

		/**
		 * try to delete "past" tracks Input: all_Tracks Output:
		 * cn_very_big_scachok_size_of_red_blue_item
		 */
		analyze_all_tracks(max_amount_parents, analyze_has_next_red_blue_item);

	} // of process_Delta_arr_another

	
	/**
	 * Marks tracks to drop, deletes them after the scan so the live list is not changed while it
	 * is walked, then recounts long and smoke tracks.
	 */
	private void analyze_all_tracks(int max_amount_parents, boolean analyze_has_next_red_blue_item) {
		// Input: all_Tracks
		// Output: all_Tracks, cn_very_big_scachok_size_of_red_blue_item
		try {
			int i, j;
			THistory_perexodov_Red_Blue_Object track;
			ArrayList<Integer> wrk_List_stop_tracks;
			int row_index_of_all_tracks;
			wrk_List_stop_tracks = new ArrayList<Integer>();
			ArrayList<Rect> List_of_rect;
			List_of_rect = new ArrayList<Rect>();
			boolean ok_index;

			wrk_List_stop_tracks.clear();
			List_of_rect.clear();

			for (j = 0; j < all_Tracks.List_indexes_live_tracks.size(); j++) {
				row_index_of_all_tracks = all_Tracks.List_indexes_live_tracks.get(j);
				ok_index = (row_index_of_all_tracks < all_Tracks.track_arr.length);
				if (ok_index) {
					track = all_Tracks.track_arr[row_index_of_all_tracks];
					Rect r;
					boolean very_big_scachok_size_of_red_blue_item;

					if (Consts.USE_TEST_MODE_HUMAN_PASSED)
						update_statistics_of_smoke_track(track);
					
					boolean no_motion;
					no_motion = (track.cn_next_red_blue_item == 0 || !analyze_has_next_red_blue_item);
					if (no_motion) {
						boolean stop_frames_very_many;
						stop_frames_very_many = track.add_cn_stopped_in_track();
						if (stop_frames_very_many)
							// the "neibourness" track does not move
							wrk_List_stop_tracks.add(row_index_of_all_tracks);
					} else {
						// this track is smoothly moving
						r = track.hit_red_blue_item.r;

						// Check red_blue_item for big size
						very_big_scachok_size_of_red_blue_item = track.check_very_big_scachok_size_of_red_blue_item();
						if (very_big_scachok_size_of_red_blue_item) {
							wrk_List_stop_tracks.add(row_index_of_all_tracks);
							cn_very_big_scachok_size_of_red_blue_item++;
						} else {

							// check duplicates of rects

							boolean yes_contains;
							// Rect equality compares coordinates, so only the first track in
							// live-list order with a given rect is kept.
							yes_contains = List_of_rect.contains(r);
							if (!yes_contains) {
								List_of_rect.add(r);
							} else {
								wrk_List_stop_tracks.add(row_index_of_all_tracks);
							}
						}
					}
				}
			} // of for j
			for (i = 0; i < wrk_List_stop_tracks.size(); i++) {

				int row_index_track = wrk_List_stop_tracks.get(i);
				all_Tracks.delete_track(row_index_track);
			} // of for i

			// Rebuilt on every call; if anything throws, the counters below keep their previous
			// values.
			all_Tracks.List_of_smoke_tracks.clear();
			int cn_long_tracks = 0;
			int cn_smoke_tracks = 0;

			boolean can_get_long_all_tracks = true;
			if (can_get_long_all_tracks) {
				for (i = 0; i < all_Tracks.List_indexes_live_tracks.size(); i++) {
					row_index_of_all_tracks = all_Tracks.List_indexes_live_tracks.get(i);
					ok_index = (row_index_of_all_tracks < all_Tracks.track_arr.length);
					if (ok_index) {
						track = all_Tracks.track_arr[row_index_of_all_tracks];

						boolean yes_long_track;
						yes_long_track = track.check_long_track();
						if (yes_long_track)
							cn_long_tracks++;

						boolean yes_smoke_track;
						yes_smoke_track = track.check_smoke_track();
						if (yes_smoke_track) {
							// put in List_of_smoke_tracks
							all_Tracks.List_of_smoke_tracks.add(row_index_of_all_tracks);
							cn_smoke_tracks++;
						}
					}
				} // of for all living tracks

			} // of if
			all_Tracks.cn_long_tracks = cn_long_tracks;
			all_Tracks.max_amount_parents = max_amount_parents;
			all_Tracks.cn_smoke_tracks = cn_smoke_tracks;

		} catch (

		Exception e) {
		}
	} // of analyze_all_tracks

	
	
	/**
	 * Running maxima over all tracks, starting from -1.
	 */
	private void update_statistics_of_smoke_track(THistory_perexodov_Red_Blue_Object track) {
		if (max_ration_WIDTH_of_red_blue_item100 < track.max_ration_WIDTH_of_red_blue_item100)
			max_ration_WIDTH_of_red_blue_item100 = track.max_ration_WIDTH_of_red_blue_item100;

		if (max_ration_HEIGHT_of_red_blue_item100 < track.max_ration_HEIGHT_of_red_blue_item100)
			max_ration_HEIGHT_of_red_blue_item100 = track.max_ration_HEIGHT_of_red_blue_item100;
	}

	private void process_smk_tracks() {
		// With no smoke tracks it returns before the detection flags and debug fields below are
		// written.
		if (all_Tracks.cn_smoke_tracks == 0) {
			all_Tracks.clear_detector_result();
			return;
		}


		int i, j;
		THistory_perexodov_Red_Blue_Object track;
		int row_index_of_all_tracks;
		Point debug_Vector;
		Point debug_mean_Vector;
		int debug_cos100;
		int debug_fiiling_of_square100;

		String debug_stroka;
		int debug_fps10_x, debug_fps10_y;

		debug_Vector = new Point(-1, -1); // for debug
		debug_mean_Vector = new Point(-1, -1); // for debug
		debug_cos100 = -1; // for debug
		debug_fiiling_of_square100 = -1; // for debug

		debug_fps10_x = 0;
		debug_fps10_y = 0;

		debug_stroka = "";

		absolute_locusarr_real_len = 0;
		claster_arr_real_len = 0;

		for (i = 0; i < all_Tracks.List_of_smoke_tracks.size(); i++) {
			row_index_of_all_tracks = all_Tracks.List_of_smoke_tracks.get(i);
			boolean ok_index = (row_index_of_all_tracks < all_Tracks.track_arr.length);
			if (ok_index) {
				track = all_Tracks.track_arr[row_index_of_all_tracks];

				track.clear_detector_result();

				// Seeded far beyond the matrix so the first object rect always lowers it.
				Point minGabarit_track = new Point(width_of_Summa_Matrix * 100, height_of_Summa_Matrix * 100);
				Point maxGabarit_track = new Point(0, 0);

				int cn_descendants = track.object_arr.length;

				int[] x_descendants = new int[cn_descendants];
				int[] y_descendants = new int[cn_descendants];
				int[] sq_descendants = new int[cn_descendants];
				int[] rect_descendants = new int[cn_descendants];

				// object_arr must hold at least one entry, or this array size is negative.
				int cn_vectors = cn_descendants - 1;
				int[] dx_descendants = new int[cn_vectors];
				int[] dy_descendants = new int[cn_vectors];

				Point center;
				center = new Point(0, 0);

				for (j = 0; j < cn_descendants; j++)
				{ 
					int index = track.get_corrected_index(-j);
					// Only the upper bound is checked.
					boolean ok__index = (index < track.object_arr.length);
					if (ok__index)
					{ 
						TRed_Blue_Object obj = track.object_arr[index];
						int xc = obj.max_center.x;
						int yc = obj.max_center.y;
						x_descendants[j] = xc;
						y_descendants[j] = yc;
						sq_descendants[j] = obj.max_square;
						rect_descendants[j] = obj.get_square_of_rect(obj.max_r);

						// Set a gabarit of tracking
						minGabarit_track = Utils.get_min_Point_from_rect(minGabarit_track,obj.r);
						maxGabarit_track = Utils.get_max_Point_from_rect(maxGabarit_track,obj.r);
					}
				} // of for descendant-objects
				track.set_gabarit_rect(minGabarit_track, maxGabarit_track);
				center = track.Gabarit_track_center; // center of gabarit_rect

				Point gabarit_of_moving;
				gabarit_of_moving = Utils.get_diff_Point(maxGabarit_track, minGabarit_track);
				boolean very_small_object;
				// e.g. matrix height 120 and a percent of 5 give 6 cells; a gabarit below the
				// limit in either direction counts as very small.
				int min_width_of_object = width_of_Summa_Matrix * Vars.smallest_size_of_smoke_proc100 / 100;
				int min_height_of_object = height_of_Summa_Matrix * Vars.smallest_size_of_smoke_proc100 / 100;

				very_small_object = (gabarit_of_moving.x < min_width_of_object || gabarit_of_moving.y < min_height_of_object);

				track.very_small_object = very_small_object;

				if (!very_small_object) {
					int old_xc = 0, old_yc = 0;
					int ind_vector = 0;
					int sum_xc = 0, sum_yc = 0;
					int sum_sq = 0, sum_rect = 0;
					for (j = 0; j < cn_descendants; j++) {
						int xc, yc;

						xc = x_descendants[j];
						yc = y_descendants[j];
						sum_xc += xc;
						sum_yc += yc;
						sum_sq += sq_descendants[j];
						sum_rect += rect_descendants[j];

						boolean can_compute_vector;
						can_compute_vector = (j > 0);
						if (can_compute_vector) {
							Point vector;
							vector = new Point(xc - old_xc, yc - old_yc);
							dx_descendants[ind_vector] = vector.x;
							dy_descendants[ind_vector] = vector.y;
							ind_vector++;
						}

						old_xc = xc;
						old_yc = yc;

					} // of j

					// mean center of the track
					int mean_x = sum_xc / cn_descendants;
					int mean_y = sum_yc / cn_descendants;

					// temporary variables
					int cn_intersections_x = 0;
					int cn_intersections_y = 0;

					Point sum_vector;
					sum_vector = new Point(0, 0);
					Point sum_abs_vector;
					sum_abs_vector = new Point(0, 0);
					Point sum_abs_vector2;
					sum_abs_vector2 = new Point(0, 0);

					ind_vector = 0;
					// compute absolute vector of moving
					for (j = 0; j < cn_descendants; j++) {
						int xc, yc;

						xc = x_descendants[j];
						yc = y_descendants[j];

						boolean can_compute_vector;
						can_compute_vector = (j > 0);
						if (can_compute_vector) {
							int dx = dx_descendants[ind_vector];
							int dy = dy_descendants[ind_vector];

							// compute X
							sum_vector.x += dx;
							int abs_dx = Math.abs(dx);
							sum_abs_vector.x += abs_dx;
							// Sum of squared steps, e.g. dx of -3 adds 9.
							sum_abs_vector2.x += abs_dx * abs_dx;

							// compute Y
							sum_vector.y += dy;
							int abs_dy = Math.abs(dy);
							sum_abs_vector.y += abs_dy;
							sum_abs_vector2.y += abs_dy * abs_dy;

							// compute cn_intersections
							boolean intersect;
							// Counts only strict crossings of the mean: with mean 10, a move from
							// 8 to 12 counts, from 8 to 10 does not.
							intersect = (xc > mean_x && old_xc < mean_x || xc < mean_x && old_xc > mean_x);
							if (intersect) {
								cn_intersections_x++;
							}
							intersect = (yc > mean_y && old_yc < mean_y || yc < mean_y && old_yc > mean_y);
							if (intersect) {
								cn_intersections_y++;
							}

							ind_vector++;
						}

						old_xc = xc;
						old_yc = yc;

					} // of j

					track.set_cn_intersections(cn_intersections_x, cn_intersections_y);
					debug_fps10_x = track.fps10_x;
					debug_fps10_y = track.fps10_y;

					debug_stroka += " FPS Y/X=" + debug_fps10_y + "/" + debug_fps10_x + "  ";

					// The setters run before the checks that read their results, and the final
					// detection check runs last.
					track.set_power_moving(sum_abs_vector2);
					track.check_power_relation();
					track.check_cn_intersections();

					debug_stroka += " PowerY/X=" + track.power_relation100;

					// Compute the average Vector of Moving Object
					track.set_vector_moving(sum_abs_vector, sum_vector);

					// save values for debug output
					debug_Vector = track.abs_Vector;
					// Debug values end up from the last track that was not very small.
					debug_mean_Vector = track.mean_Vector;
					debug_cos100 = track.cos100;

					track.check_orientation();

					debug_stroka += " cos=" + debug_cos100;

					track.check_final_detection();

				} // of if !very small_object

			}
		} // for i

		boolean yes_smoke_detected = false;
		boolean yes_flame_detected = false;

		for (i = 0; i < all_Tracks.List_of_smoke_tracks.size(); i++) {
			row_index_of_all_tracks = all_Tracks.List_of_smoke_tracks.get(i);
			boolean ok_index = (row_index_of_all_tracks < all_Tracks.track_arr.length);
			if (ok_index) {
				track = all_Tracks.track_arr[row_index_of_all_tracks];
				// Index 0 holds the smoke result, index 1 the flame result.
				if (track.yes_smoke_detected[0])
					yes_smoke_detected = true;
				if (track.yes_smoke_detected[1])
					yes_flame_detected = true;
			}
		} // for i



		all_Tracks.yes_smoke_detected = yes_smoke_detected;
		all_Tracks.yes_flame_detected = yes_flame_detected;
		all_Tracks.debug_fps10_x = debug_fps10_x;
		all_Tracks.debug_fps10_y = debug_fps10_y;
		all_Tracks.debug_mean_Vector = debug_mean_Vector;
		all_Tracks.debug_Vector = debug_Vector;
		all_Tracks.debug_cos100 = debug_cos100;
		all_Tracks.debug_fiiling_of_square100 = debug_fiiling_of_square100;
		all_Tracks.debug_stroka = debug_stroka;

		// if can show information about smoke detection
		boolean can_show_signal;
		// No signal is raised in CameraService mode; the flag is set before the runnable is posted
		// 2000 ms later.
		can_show_signal = (yes_smoke_detected || yes_flame_detected) && !ext_use_CameraService_Mode;
		if (can_show_signal) {
			now_delay_when_smoke_detected = true;

			generate_dtc_info();

			mHandler.postDelayed(now_delay_when_smoke_detected_runn, 2000L);
		} // of if can_show_smoke_signal

	} // of process_smk_tracks

	private boolean when_full_detected_smoke_move(TMove_info move_info, int x, int y) {
		boolean yes_smoke_full_detected;
		// Registers this hit first, so the long-period check includes it.
		move_info.Registrator_triggering_smoke_dtc.set_detected(1, x, y);
		yes_smoke_full_detected = move_info.Registrator_triggering_smoke_dtc.check_continiously_long_period_detection();
		return yes_smoke_full_detected;
	}

	/**
	 * Scales a matrix rect to frame pixels and pads half a step on each side, e.g. scale 8 and
	 * left 2 give 12, right 5 gives 44; the result is clamped to the frame.
	 */
	private Rect get_bw_rect_from_summa_Matrix_rect(Rect r, int scale) {
		Rect out_region;

		int delta;
		delta = (int) (0.5f * scale);
		int x1, x2, y1, y2;

		x1 = r.left * scale - delta;
		x2 = r.right * scale + delta;
		y1 = r.top * scale - delta;
		y2 = r.bottom * scale + delta;
		if (x1 < 0)
			x1 = 0;
		if (y1 < 0)
			y1 = 0;
		if (x2 >= cur_frame_width)
			x2 = cur_frame_width - 1;
		if (y2 >= cur_frame_height)
			y2 = cur_frame_height - 1;

		out_region = new Rect(x1, y1, x2, y2);
		return out_region;

	}

	private Rect get_rect_of_smoke_in_bwimage(TMove_info move_info, TRegion_smoke region) {
		Rect out_region;

		int min_size_of_smoke_pix;
		min_size_of_smoke_pix = move_info.smallest_size_of_object_pix;

		int max_size_of_smoke_pix, max_width_of_smoke;
		// Width limit follows the frame's aspect, e.g. height 480 and ratio 0.5 give 240, and
		// width 640 gives 320.
		max_size_of_smoke_pix = (int) (cur_frame_height * MAX_size_of_smoke_ratio_to_frame_height);
		max_width_of_smoke = cur_frame_width * max_size_of_smoke_pix / cur_frame_height;

		Rect r = region.rect;

		int scale;
		scale = step_for_Summa_Matrix;

		out_region = get_bw_rect_from_summa_Matrix_rect(r, scale);

		int w_object;
		int h_object;

		w_object = out_region.right - out_region.left + 1;
		h_object = out_region.bottom - out_region.top + 1;

		boolean yes_small_width;
		yes_small_width = (w_object < min_size_of_smoke_pix);

		boolean yes_small_height;
		yes_small_height = (h_object < min_size_of_smoke_pix);
		// Small if either side is under the minimum.
		region.yes_very_SMALL_size_of_smoke_zone = yes_small_width || yes_small_height;

		// region is a very big zone
		region.yes_very_BIG_size_of_smoke_zone = (w_object > max_width_of_smoke && h_object > max_size_of_smoke_pix);

		return out_region;

	}

	private boolean check_abort_recognition(int dtc_type) {
		boolean yes_abort = true;
		// Type 0 is smoke and 1 is flame; any other type never aborts.
		yes_abort = (dtc_type == 0 && !enable_smoke_recognition)
				|| (dtc_type == 1 && !enable_flame_recognition);
		return yes_abort;
	}

}
