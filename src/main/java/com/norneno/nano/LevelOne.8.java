package com.norneno.nano;

import android.graphics.Point;
import android.graphics.Rect;

import com.ford.openxc.webcam.NativeWebcam;
import com.norneno.c.Vars;

public class LevelOne {
	public static int Coeff_FPS_SMOKE = 10;
	public static int Coeff_VECTOR_SMOKE = 100;
	static int abs_avail_ration_WIDTH_of_red_blue_item100 = 0;
	static int cn_RED_BLUE = 2;
	int Period_analysis_smoke_and_flame_dtc_ms;
	public int avr_brit;


	public static class TDelta {
		Point p = null;
		int cur_sum;
		int prev_sum;
		int cur_sum_color;
		int prev_sum_color;

		TDelta() {
			p = new Point();
		}

		private void set_new_value(int x, int y, int cur_sum, int prev_sum, int cur_sum_color, int prev_sum_color) {
			p.set(x, y);
			this.cur_sum = cur_sum;
			this.prev_sum = prev_sum;
			this.cur_sum_color = cur_sum_color;
			this.prev_sum_color = prev_sum_color;
		}
	}


	public static class TDelta_in_frame {
		final int Min_needed_cn_all_pixels = 2;
		int[][] BritMatrix = null;
		Point upleft = new Point();
		Point downRight = new Point();
		int cn_all_pixels = 0;

		TRed_Blue_Object[] object_arr = null;
		int real_len_of_object_arr = 0;
		int max_red_blue_objects;

		private void init_object_arr() {
			set_len_object_arr(0);
		}

		/**
		 * Clamps to the preallocated capacity. add_object silently ignores any index at or beyond
		 * this length.
		 */
		private void set_len_object_arr(int new_len) {
			real_len_of_object_arr = (new_len > max_red_blue_objects) ? max_red_blue_objects : new_len;
		}

		private void add_object(int index_of_object, Rect r, int color, int square, int xc, int yc) {
			if (index_of_object < real_len_of_object_arr) {
				object_arr[index_of_object].set_object(r, color, square, xc, yc);
			}
		}

		TDelta_in_frame(int Matrix_width, int Matrix_height, int max_red_blue_objects) {
			this.max_red_blue_objects = max_red_blue_objects;
			max_len = Matrix_width * Matrix_height;
			arr = new TDelta[cn_RED_BLUE][];
			for (int  index_color = 0; index_color < arr.length; index_color++) {
				arr[index_color] = new TDelta[max_len];
				for (int index_for = 0; index_for < max_len; index_for++) {
					arr[index_color][index_for] = new TDelta();
				}
			}

			arr_len = new int[cn_RED_BLUE];
			BritMatrix = new int[Matrix_height][];
			for (int index = 0; index < BritMatrix.length; index++)
				BritMatrix[index] = new int[Matrix_width];

			object_arr = new TRed_Blue_Object[max_red_blue_objects];
			for (int index = 0; index < object_arr.length; index++)
				object_arr[index] = new TRed_Blue_Object();
		}

		TDelta[][] arr = null;
		int[] arr_len = null;
		int max_len = 0;

		private void init() {
			for (int  index_color = 0; index_color < arr_len.length; index_color++) {
				arr_len[index_color] = 0;
			}
			cn_all_pixels = 0;
			init_object_arr();
		}

		public boolean check_no_small_cn_all_pixels() {
			return (cn_all_pixels >= Min_needed_cn_all_pixels);
		}

		/**
		 * Clears only the bounding box of this frame's points. With fewer than two points, nothing
		 * is cleared.
		 */
		private void clear_Brit_Matrix_in_gabarit() {
			if (check_no_small_cn_all_pixels())
				clear_Brit_Matrix(upleft.x, upleft.y, downRight.x, downRight.y);
		}

		private void clear_Brit_Matrix(int x1, int y1, int x2, int y2) {
			for (int y = y1; y <= y2; y++)
				for (int x = x1; x <= x2; x++) {
					BritMatrix[y][x] = 0;
				}
		}

		/**
		 * Marks stored points as color index + 1, so 0 means empty. Where colors share a cell, the
		 * later color overwrites the earlier one. The matrix is indexed [y][x].
		 */
		private void fill_Brit_Matrix() {
			for (int  index_color = 0; index_color < arr.length; index_color++) {
				int len = arr_len[index_color];
				for (int index = 0; index < len; index++) {
					TDelta d = arr[index_color][index];
					Point P = d.p;
					BritMatrix[P.y][P.x] = index_color+1;
				}
			}
		}

		/**
		 * When the per-color buffer is full, the point is dropped from arr but still counted and
		 * still widens the bounding box. cn_all_pixels can therefore exceed arr_len.
		 */
		private void add_point(int index_color, int x, int y, int cur_sum, int prev_sum, int cur_sum_color, int prev_sum_color) {
			int len = arr_len[index_color];
			if (len < max_len) {
				arr[index_color][len].set_new_value(x,y,cur_sum, prev_sum, cur_sum_color, prev_sum_color);
				arr_len[index_color]++;
			}

			update_gabarite(x, y);
		}

		private void update_gabarite(int x, int y) {
			cn_all_pixels++;
			if (cn_all_pixels == 1) {
				upleft.set(x, y);
				downRight.set(x, y);
			} else {
				if (upleft.x > x) upleft.x = x;
				if (upleft.y > y) upleft.y = y;
				if (downRight.x < x) downRight.x = x;
				if (downRight.y < y) downRight.y = y;
			}
		}
	}


	public static class THistory_perexodov_Red_Blue_Object {
		TAll_Tracks parentClass = null;
		TRed_Blue_Object hit_red_blue_item = null;


		boolean yes_long_track = false;
		boolean yes_smoke_track = false;
		int cn_next_red_blue_item = 0;
		TRed_Blue_Object[] object_arr = null;

		int real_len_object_arr = 0;
		int len_history_dtc_arr;
		int len_history_smoke_arr;
		int len_object_arr;

		int cn_stopped_in_track = 0;
		int max_ration_WIDTH_of_red_blue_item100 = -1;
		int max_ration_HEIGHT_of_red_blue_item100 = -1;
		int Max_avail_cn_stopped_in_track = 0;
		int cn_intersections_x = 0, cn_intersections_y = 0;
		boolean very_small_object = false;
		boolean[] yes_smoke_detected = new boolean[2];

		boolean[] yes_intersections_detected = new boolean[2];
		boolean[] yes_power_relation_detected = new boolean[2];
		boolean[] yes_orientation_detected = new boolean[2];

		Rect Gabarit_track_rect = null;
		Point Gabarit_track_center = null;

		boolean use_relation_y_to_x = true;

		int started_claster_arr_index = 0;
		int ended_claster_arr_index = 0;

		THistory_perexodov_Red_Blue_Object(TAll_Tracks parentClass, int len_history_dtc_arr, int len_history_smoke_arr) {
			this.parentClass = parentClass;
			this.len_history_dtc_arr = len_history_dtc_arr;
			this.len_history_smoke_arr = len_history_smoke_arr;
			len_object_arr = len_history_smoke_arr;
			if (len_object_arr < len_history_dtc_arr) len_object_arr = len_history_dtc_arr;
			object_arr = new TRed_Blue_Object[len_object_arr];
			for (int index = 0; index < object_arr.length; index++)
				object_arr[index] = new TRed_Blue_Object();
			clear();
			// Rounds the percentage of the window half up. For example, 30 percent of 10 gives 3.0
			// + 0.5, which truncates to 3.
			float cn_stopped = ((Vars.Max_avail_cn_stopped_in_track_proc100*this.len_history_dtc_arr)/100.f + 0.5f);
			Max_avail_cn_stopped_in_track = (int)cn_stopped;
		}

		/**
		 * Stored objects are not wiped. Resetting cur_hit_index to -1 is enough for check_parent
		 * to treat the track as empty.
		 */
		private void clear() {
			real_len_object_arr = 0;
			cur_hit_index = -1;
			cur_hit_dtc_index = -1;
			yes_long_track = false;
			yes_smoke_track = false;
			cn_next_red_blue_item = 0;

			cn_stopped_in_track = 0;
			clear_detector_result();
			max_ration_WIDTH_of_red_blue_item100 = -1;
			max_ration_HEIGHT_of_red_blue_item100 = -1;
		}

		private void clear_detector_result() {
			very_small_object = false;
			for ( int index = 0; index < 2; index++)
				yes_smoke_detected[index] =
						yes_intersections_detected[index] =
								yes_power_relation_detected[index] =
										yes_orientation_detected[index] = false;
		}

		private void set_bwClaster_arr_indexes(int started_claster_arr_index, int ended_claster_arr_index) {
			this.started_claster_arr_index = started_claster_arr_index;
			this.ended_claster_arr_index = ended_claster_arr_index;
		}

		/**
		 * Counts are reduced by one and clamped at 0. A count of 0 or 1 therefore gives a
		 * frequency of 0.
		 */
		private void set_cn_intersections(int cn_intersections_x, int cn_intersections_y) {
			int i = cn_intersections_x - 1;
			int j = cn_intersections_y - 1;
			if (i < 0) i = 0;
			if (j < 0) j = 0;
			this.cn_intersections_x = i;
			this.cn_intersections_y = j;

			int dt_x_ms = parentClass.Period_analysis_smoke_and_flame_dtc_ms;
			int dt_y_ms = parentClass.Period_analysis_smoke_and_flame_dtc_ms;
			fps10_x = fps10_y = 0;
			if (i > 0) {
				// fps10 = Coeff_FPS_SMOKE * 3.14 * i * 1000 / period. For example, i = 2 with a
				// period of 1000 ms gives 62.8, truncated to 62.
				fps10_x = (int) (Coeff_FPS_SMOKE * 3.14F * i * 1000.0F / dt_x_ms);
			}
			if (j > 0) {
				fps10_y = (int) (Coeff_FPS_SMOKE * 3.14F * j * 1000.0F / dt_y_ms);
			}

		}

		/**
		 * Both axes must reach the minimum frequency. The axis chosen by use_relation_y_to_x must
		 * also reach the higher grant level. Index 0 and index 1 are two independent threshold
		 * sets.
		 */
		private void check_cn_intersections() {
			for (int index = 0; index < 2; index++) {
				yes_intersections_detected[index] = ((fps10_x >= Utils.MIN_FREQ100_FOR_SMOKE[index]) && (fps10_y >= Utils.MIN_FREQ100_FOR_SMOKE[index]));
				int grant_fps = use_relation_y_to_x ? fps10_y : fps10_x;
				yes_intersections_detected[index] = yes_intersections_detected[index] && (grant_fps >= Utils.GRANT_FREQ100_FOR_SMOKE[index]);

			}
		}

		private void check_orientation() {
			for (int index = 0; index < 2; index++) {
				yes_orientation_detected[index] = (cos100 <= Utils.POROG_cos100[index]);
			}
		}

		private void check_power_relation() {
			for (int index = 0; index < 2; index++) {
				yes_power_relation_detected[index] = (power_relation100 > Utils.POROG_power_relation_Y_to_X_100[index]);
			}
		}

		/**
		 * Smoke is set for a threshold set only when all three checks passed for that same index.
		 */
		private void check_final_detection() {
			for (int index = 0; index < 2; index++)
				yes_smoke_detected[index] = yes_intersections_detected[index] && yes_power_relation_detected[index] && yes_orientation_detected[index];
		}

		private boolean check_any_detected() {
			boolean yes_detected = false;
			for (int index = 0; index < 2; index++)
				if (yes_smoke_detected[index])
					yes_detected = true;
			return yes_detected;
		}

		/**
		 * Allocates a new Rect and Point on every call. The center is the integer midpoint,
		 * rounded toward zero.
		 */
		private void set_gabarit_rect(Point minGabarit_track, Point maxGabarit_track) {
			Gabarit_track_rect = new Rect(minGabarit_track.x, minGabarit_track.y, maxGabarit_track.x, maxGabarit_track.y);
			int xc = (Gabarit_track_rect.left + Gabarit_track_rect.right)/2;
			int yc = (Gabarit_track_rect.top + Gabarit_track_rect.bottom)/2;
			Gabarit_track_center = new Point(xc, yc);
		}

		private void set_vector_moving(Point abs_vector, Point mean_Vector) {
			this.abs_Vector = abs_vector;
			this.mean_Vector = mean_Vector;
			int x2 = abs_Vector.x * abs_Vector.x;
			int y2 = abs_Vector.y * abs_Vector.y;
			int module = x2 + y2;
			if (module == 0) module = 1;
			// This is the share of x in the squared length, scaled to 100 (the squared cosine).
			// For example, (3,4) gives 100 * 9 / 25 = 36. A zero vector gives 0 because the module
			// is forced to 1.
			cos100 = (Coeff_VECTOR_SMOKE * x2)/module;
		}

		private void set_power_moving(Point sum_abs_vector) {
			int power_x = sum_abs_vector.x;
			int power_y = sum_abs_vector.y;

			use_relation_y_to_x = true;
			power_relation100 = -1;

			if (use_relation_y_to_x) {
				// power_relation100 stays -1 when power_x is 0, so check_power_relation's >
				// threshold test fails unless the threshold is below -1. For example, y=150 and
				// x=100 gives 150.
				if (power_x != 0) power_relation100 = (Coeff_VECTOR_SMOKE * power_y)/power_x;
			} else {
				if (power_y != 0) power_relation100 = (Coeff_VECTOR_SMOKE * power_x)/power_y;
			}
		}

		private void set_square_in_series(Point all_square) {
			int sq_of_moving = all_square.x;
			int sq_of_rect = all_square.y;
			int all = sq_of_moving + sq_of_rect;

			// Precondition: sq_of_rect must be nonzero, otherwise the integer division throws
			// ArithmeticException.
			fiiling_of_square100 = (Coeff_VECTOR_SMOKE * sq_of_moving)/sq_of_rect;
		}

		private boolean add_cn_stopped_in_track() {
			cn_stopped_in_track++;
			boolean need_clear_track = (cn_stopped_in_track > Max_avail_cn_stopped_in_track);
			return need_clear_track;
		}

		private boolean check_long_track() {
			yes_long_track = (real_len_object_arr >= len_history_dtc_arr) && ((real_len_object_arr > 0));
			return yes_long_track;
		}

		private boolean check_smoke_track() {
			yes_smoke_track = (real_len_object_arr >= len_history_smoke_arr) && ((real_len_object_arr > 0));
			return yes_smoke_track;
		}

		int cur_hit_index = -1;
		int cur_hit_dtc_index = -1;

		/**
		 * Wraps cur_hit_index plus add into the ring buffer with a single correction, so this is
		 * only valid while add stays within plus or minus object_arr.length.
		 */
		private int get_corrected_index(int add) {
			int cn = object_arr.length;
			int i = cur_hit_index + add;
			if (i < 0) i += cn;
			if (i >= cn) i -= cn;
			return i;
		}

		private void set_has_next_red_blue_item(int cn_next_red_blue_item) {
			this.cn_next_red_blue_item = cn_next_red_blue_item;
		}

		/**
		 * Only the first item in a frame (cn_next_red_blue_item == 0) moves to a new ring slot and
		 * overwrites it. Later items in the same frame are merged into that slot with
		 * update_object, and real_len_object_arr does not grow for them.
		 */
		private void add_new_red_blue_item(Rect r, int avr_brit, int square, int xc, int yc) {
			boolean need_update_hit_index = (cn_next_red_blue_item == 0);
			if (need_update_hit_index) {
				cur_hit_index++;
				cur_hit_dtc_index++;
				// The detection window wraps separately from the ring buffer. Each time it
				// restarts, the stopped counter is reset, so add_cn_stopped_in_track counts stops
				// within one window of len_history_dtc_arr entries.
				if (cur_hit_dtc_index >= len_history_dtc_arr) {
					cur_hit_dtc_index = 0;
					cn_stopped_in_track = 0;
				}

				// cur_hit_index starts at -1, so the first item lands in slot 0.
				// real_len_object_arr keeps counting past len_object_arr and is not capped.
				if (cur_hit_index >= len_object_arr) cur_hit_index -= len_object_arr;
			}

			TRed_Blue_Object red_blue_item = object_arr[cur_hit_index];
			if (need_update_hit_index) {
				red_blue_item.set_object(r, avr_brit, square, xc, yc);
			} else {
				red_blue_item.update_object(r, avr_brit, square, xc, yc);
			}
			cn_next_red_blue_item++;
			if (need_update_hit_index)
				real_len_object_arr += 1;
		}

		private void compute_square_factor(){
			TRed_Blue_Object red_blue_item = object_arr[cur_hit_index];
			red_blue_item.compute_square_factor();

		}

		private Rect get_last_rect() {
			TRed_Blue_Object red_blue_item = object_arr[cur_hit_index];
			return red_blue_item.r;
		}

		/**
		 * Returns 1 only when the native check reports 1 for the last stored rect and next_r. No
		 * history, a null rect or any exception gives -1.
		 */
		private int check_parent(Rect next_r, int xc, int yc, int square) {
			int dis = -1;
			if (cur_hit_index == -1) {
				dis = -1;
			} else {
				try {
					// Side effect: this assignment sets hit_red_blue_item, which
					// check_very_big_scachok_size_of_red_blue_item reads. That method therefore
					// relies on this call having run first.
					hit_red_blue_item = object_arr[cur_hit_index];
					Rect last_rect_in_Summa_Matrix = hit_red_blue_item.r;
					if (last_rect_in_Summa_Matrix == null)
						dis = -1;
					else {
						if (NativeWebcam.checkparent(last_rect_in_Summa_Matrix.left, last_rect_in_Summa_Matrix.top, last_rect_in_Summa_Matrix.right, last_rect_in_Summa_Matrix.bottom, next_r.left, next_r.top, next_r.right, next_r.bottom, 1) == 1) {
							dis = 1;
						}
					}
				} catch (Exception e) {
				}
			}
			return dis;
		}

		/**
		 * Returns true when the size jump from the previous ring entry to the current one is out
		 * of limits. It needs at least two entries; with fewer it returns false.
		 */
		private boolean check_very_big_scachok_size_of_red_blue_item() {
			boolean res = false;
			Rect next_r = hit_red_blue_item.r;

			int index = get_corrected_index(-1);
			boolean ok__index = (index < object_arr.length) && (real_len_object_arr > 1);
			if (ok__index) {
				TRed_Blue_Object old_obj = object_arr[index];
				Rect old_r = old_obj.r;
				if (get_ration_SIZE_of_red_blue_item(next_r, old_r))
					res = false;
				else
					res = true;
			}

			return res;
		}

		int cur_ration_WIDTH_of_red_blue_item100 = -1;
		int cur_ration_HEIGHT_of_red_blue_item100 = -1;

		/**
		 * Ratios are larger side over smaller side times 100, so they are never below 100. For
		 * example, widths 30 and 20 give 150. The +1 makes a one-pixel rect have width 1, which
		 * avoids division by zero. The max_ fields keep the largest ratio since clear().
		 */
		private boolean get_ration_SIZE_of_red_blue_item(Rect next_r, Rect old_r) {
			boolean res = true;
			if (!Vars.enable_fluence_motion)
				res = true;
			else {
				int w2 = next_r.right - next_r.left + 1;
				int w1 = old_r.right - old_r.left + 1;
				if (w2 >= w1)
					cur_ration_WIDTH_of_red_blue_item100 = (w2 * 100) / w1;
				else
					cur_ration_WIDTH_of_red_blue_item100 = (w1 * 100) / w2;
				if (max_ration_WIDTH_of_red_blue_item100 < cur_ration_WIDTH_of_red_blue_item100)
					max_ration_WIDTH_of_red_blue_item100 = cur_ration_WIDTH_of_red_blue_item100;

				int h2 = next_r.bottom - next_r.top + 1;
				int h1 = old_r.bottom - old_r.top + 1;
				if (h2 >= h1)
					cur_ration_HEIGHT_of_red_blue_item100 = (h2 * 100) / h1;
				else
					cur_ration_HEIGHT_of_red_blue_item100 = (h1 * 100) / h2;
				if (max_ration_HEIGHT_of_red_blue_item100 < cur_ration_HEIGHT_of_red_blue_item100)
					max_ration_HEIGHT_of_red_blue_item100 = cur_ration_HEIGHT_of_red_blue_item100;
				if (Vars.enable_fluence_motion &&
						(
								(cur_ration_WIDTH_of_red_blue_item100 > abs_avail_ration_WIDTH_of_red_blue_item100) ||
										(cur_ration_HEIGHT_of_red_blue_item100 > abs_avail_ration_WIDTH_of_red_blue_item100)
						)
						) {
					res = false;
				}
			}
			return res;
		}
		Point abs_Vector = new Point(0,0);
		Point mean_Vector = new Point(0,0);

		int fps10_x = 0, fps10_y = 0;
		int cos100 = 0;
		int power_relation100 = -1;
		int fiiling_of_square100 = -1;
		int square_factor100 = -1;
	}


	public static class TLocus {
		int start, finish;
		int avr_brit = 0;
		boolean it_has_normal_size = true;

		TLocus() {
		}

		public void set_start(int start_x) {
			this.start = start_x;
		}

		/**
		 * Length is inclusive of both ends. avr_brit keeps its previous value when the locus is
		 * too short or has no pixels.
		 */
		public boolean set_finish(int fin, int min_avail_len, int sum_pixel, int cn_pixels_in_locus) {
			this.finish = fin;
			int len = this.finish - this.start + 1;
			it_has_normal_size = (len >= min_avail_len);
			if (it_has_normal_size && (cn_pixels_in_locus > 0))
				this.avr_brit = sum_pixel/cn_pixels_in_locus;
			return it_has_normal_size;
		}

	}


	public static class TLocus_in_Row {
		TLocus[] arr = null;
		int real_len = 0;

		TLocus_in_Row(int max_len) {
			arr = new TLocus[max_len];
			for (int index = 0; index < arr.length; index++)
				arr[index] = new TLocus();
		}

	}


}
