package com.norneno.nano;

import android.graphics.Point;
import android.graphics.Rect;

/*
 * Nested helper classes that track detected movement timing, smoke regions, triggering counters,
 * verification counters and small matrices.
 */
public class LevelOne {

    public static int cn_series_of_INTEGRAL_IMAGES = 4;

    public static int Coeff_VECTOR_SMOKE = 100;

    static int cn_RED_BLUE = 2;

    int cn_max_repeated_tick_detected = 4;

    long tick_current;
    long tick_start_detector;


    public static class TMove {

        long[] time_arr = null;
        long[] tick_detected_arr = null;
        int cur_index_tick_detected = 0;
        int MIN_PERIOD_MOVE_SMOKE_msec, MAX_PERIOD_MOVE_SMOKE_msec;
        int cn_max_repeated_tick_detected;
        long prev_tick_detected, cur_tick_detected;
        long cur_tick = 0;
        int cur_index_color = 0;

        TMove(int cn_max_repeated_tick_detected0, int MIN_PERIOD_MOVE_SMOKE_msec0, int MAX_PERIOD_MOVE_SMOKE_msec0) {
            MIN_PERIOD_MOVE_SMOKE_msec = MIN_PERIOD_MOVE_SMOKE_msec0;
            MAX_PERIOD_MOVE_SMOKE_msec = MAX_PERIOD_MOVE_SMOKE_msec0;
            cn_max_repeated_tick_detected = cn_max_repeated_tick_detected0;
            time_arr = new long[cn_RED_BLUE];
            tick_detected_arr = new long[cn_max_repeated_tick_detected];
            init();
        }

        private void change_color(int index_color, long tick) {
            time_arr[index_color] = tick;
            cur_tick = tick;
            cur_index_color = index_color;
        }

        private void init() {
            for (int i = 0; i < time_arr.length; i++) {
                time_arr[i] = 0;
            }
            for (int i = 0; i < tick_detected_arr.length; i++) {
                tick_detected_arr[i] = 0;
            }
            cur_index_tick_detected = 0;
            cur_tick = 0;
        }

        private boolean check_detected_dtc() {
            boolean result = false;

            // A time of 0 means that color has not changed since init(), so a change at tick 0
            // cannot be told apart from none.
            if (time_arr[0] == 0 || time_arr[1] == 0) {
                return result;
            }

            result = check_detected_dtc(cur_index_color, cur_tick);

            return result;
        }

        /**
         * Both limits are halved because each color change is half of a full movement period. With
         * MIN 400 and MAX 2000 ms, a gap of 200..1000 ms to the other color's last change counts.
         */
        private boolean check_detected_dtc(int index_color, long tick_current) {
            boolean yes_detected = false;

            int min_period = MIN_PERIOD_MOVE_SMOKE_msec / 2;
            int max_period = MAX_PERIOD_MOVE_SMOKE_msec / 2;


            // Valid only for index_color 0 or 1, matching the two slots of time_arr (cn_RED_BLUE).
            int inverse_index_color = 1 - index_color;
            long time2 = time_arr[inverse_index_color];
            if (time2 == 0) {
                return yes_detected;
            }
            int pass = (int) (tick_current - time2);
            pass = Math.abs(pass);
            yes_detected = pass >= min_period && pass <= max_period;

            // A hit in the half-period window is stored in the ring, and the result is replaced by
            // the chain test below. It stays true only if each of the
            // cn_max_repeated_tick_detected - 1 earlier stored ticks is at most
            // MAX_PERIOD_MOVE_SMOKE_msec from the next newer one. With 4 slots, that is the
            // current tick plus 3 earlier ones.
            if (yes_detected) {
                tick_detected_arr[cur_index_tick_detected] = tick_current;

                // Need really detecting smoke in time..
                int index = cur_index_tick_detected;
                int i;
                cur_tick_detected = tick_current;
                for (i = 0; i < cn_max_repeated_tick_detected - 1; i++) {
                    int index2 = index - 1;
                    // Walks the ring backwards with wrap-around. Slots not yet written after
                    // init() hold 0 and are compared as a tick at 0.
                    if (index2 < 0) {
                        index2 = cn_max_repeated_tick_detected - 1;
                    }
                    prev_tick_detected = tick_detected_arr[index2];
                    pass = (int) (Math.abs(cur_tick_detected - prev_tick_detected));
                    yes_detected = pass <= MAX_PERIOD_MOVE_SMOKE_msec;
                    if (!yes_detected) {
                        break;
                    } else {
                        // may be we detected..
                        cur_tick_detected = prev_tick_detected;
                    }
                    index = index2;
                }

                // The ring index advances only when the half-period window matched, so a miss
                // never overwrites stored ticks.
                cur_index_tick_detected++;
                if (cur_index_tick_detected >= cn_max_repeated_tick_detected) {
                    cur_index_tick_detected = 0;
                }
            }
            return yes_detected;
        }

    }

    public static class TMove_info {
        // default init values...
        boolean yes_dtc_really_verificated = false;

        int cur_result_SMOKE_dtc = 0;
        int yes_very_SMALL_or_BIG_size_of_smoke_zone = 0;
        int max_clasters_in_detected_smoke = 0;
        boolean bad_amount_all_clasters_in_smoke_zone = false;

        int cn_subrange_arr = 1;
        int subrange_arr_real_len = 0;
        TMove_subrange[] subrange_arr = null;

        TMove[][] Move_arr = null;
        TRegion_smoke[] region_smoke_arr = null;
        int region_smoke_arr_len = 0;
        int cn_frames_Registrator_triggering_smoke_dtc = 0;
        TRegistrator_triggering_dtc Registrator_triggering_smoke_dtc = null;
        TVerification_dtc verification_dtc = null;


        int correlation_size_of_object_procent100, smallest_size_of_object_pix, cellsize_of_BasketMatrix, min_needed_square_for_smoke_proc100;

        TMove_info(int Summa_Matrix_height0, int Summa_Matrix_width0, int cn_max_repeated_tick_detected0,
                   int MIN_PERIOD_MOVE_SMOKE_msec0, int MAX_PERIOD_MOVE_SMOKE_msec0,
                   int cn_subrange_arr0, int smallest_size_of_object_pix0, int correlation_size_of_smoke_procent100, int min_needed_square_procent_for_smoke_region100,
                   int max_clasters_in_detected_smoke0) {
            // Laid out as [height][width], one TMove per cell.
            Move_arr = new TMove[Summa_Matrix_height0][];
            for (int i = 0; i < Move_arr.length; i++) {
                Move_arr[i] = new TMove[Summa_Matrix_width0];
                for (int k = 0; k < Move_arr[i].length; k++) {
                    Move_arr[i][k] = new TMove(cn_max_repeated_tick_detected0, MIN_PERIOD_MOVE_SMOKE_msec0, MAX_PERIOD_MOVE_SMOKE_msec0);
                    Move_arr[i][k].init();
                }
            }
            correlation_size_of_object_procent100 = correlation_size_of_smoke_procent100;
            smallest_size_of_object_pix = smallest_size_of_object_pix0;
            // Integer percent with truncation. 40 px at 50 gives a cell size of 20.
            cellsize_of_BasketMatrix = smallest_size_of_object_pix * correlation_size_of_object_procent100 / 100;
            min_needed_square_for_smoke_proc100 = min_needed_square_procent_for_smoke_region100;
            region_smoke_arr_len = 0;

            max_clasters_in_detected_smoke = max_clasters_in_detected_smoke0;

            cn_subrange_arr = cn_subrange_arr0;
            subrange_arr_real_len = 0;
            // Fixed capacity. add_new_subrange ignores calls once it is full.
            subrange_arr = new TMove_subrange[cn_subrange_arr];

        }

        /**
         * Resets timing and trigger history. Per-frame results are reset separately by
         * clear_result_Move_info().
         */
        private void clear() {
            if (Move_arr != null) {
                for (int i = 0; i < Move_arr.length; i++) {
                    for (int j = 0; j < Move_arr[i].length; j++) {
                        Move_arr[i][j].init();
                    }
                }
            }
            if (Registrator_triggering_smoke_dtc != null) {
                Registrator_triggering_smoke_dtc.init();
            }
        }

        private void clear_result_Move_info() {
            region_smoke_arr_len = 0;
            cur_result_SMOKE_dtc = 0;
            yes_dtc_really_verificated = false;
            yes_very_SMALL_or_BIG_size_of_smoke_zone = 0;
            bad_amount_all_clasters_in_smoke_zone = false;
        }

        private void create_region_smoke_arr(int x1, int y1, int x2, int y2, boolean yes_init) {
            // The array length is whatever region_smoke_arr_len holds at call time, so it must be
            // set first. After clear_result_Move_info() it is 0 and the array is empty. Without
            // yes_init, the rects stay at 0,0,0,0 and the flags keep their defaults.
            region_smoke_arr = new TRegion_smoke[region_smoke_arr_len];
            for (int i = 0; i < region_smoke_arr.length; i++) {
                region_smoke_arr[i] = new TRegion_smoke();
                if (yes_init) {
                    region_smoke_arr[i].init(x1, y1, x2, y2);
                }
            }
        }

        private void create_verification_dtc(int MAX_PERIOD_MOVE_SMOKE_msec, int cn_times_detected_in_time_verification0) {
            // The window spans n detections spaced up to one period apart, plus the gaps between
            // them. With MAX 2000 and n 3, that is 2000 * 5 = 10000 ms.
            int all_long_time_verification_ms0 = MAX_PERIOD_MOVE_SMOKE_msec * (cn_times_detected_in_time_verification0 * 2 - 1);
            verification_dtc = new TVerification_dtc(all_long_time_verification_ms0, cn_times_detected_in_time_verification0);
        }


        private void create_Registrator_triggering(int All_period_analysis_dtc_ms, int Needed_1_trigger_detector_ms, int max_triggered_points) {
            Registrator_triggering_smoke_dtc = new TRegistrator_triggering_dtc(All_period_analysis_dtc_ms, Needed_1_trigger_detector_ms, max_triggered_points);
        }

        private void add_new_subrange(int min_val, int max_val, boolean Lighter_of_background) {
            int index = subrange_arr_real_len;
            if (index < subrange_arr.length) {
                subrange_arr[index] = new TMove_subrange(min_val, max_val, Lighter_of_background);
                subrange_arr_real_len++;
            }
        }

    }

    static public class TMove_subrange {
        int min_val = 0;
        int max_val = 255;
        boolean Lighter_of_background = false;

        TMove_subrange(int min_val0, int max_val0, boolean Lighter_of_background0) {
            min_val = min_val0;
            max_val = max_val0;
            Lighter_of_background = Lighter_of_background0;
        }
    }

    public static class Tintarray {
        int[] arr = null;

        Tintarray(int len) {
            arr = new int[len];
        }
    }

    public static class TTracker {
        Point[] arr = null;
        int real_len = 0;

        TTracker(int max_len) {
            arr = new Point[max_len];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = new Point();
            }
            real_len = 0;
        }
    }

    public static class T_Odnorodnaya_region {
        int xmin_gabarit, xmax_gabarit, ymin_gabarit, ymax_gabarit, height_of_region, width_of_region;
        int xstart_in_Matrix, xend_in_Matrix, ystart_in_Matrix, cn_all_pixels, xmax_in_row, xmin_in_row;
        int cn_britness, britness, avr_britness, sum_pixel_in_row, it_very_small_region;
        int x_gravity, y_gravity;
        int square_of_contur;
        int square_w_dirka_ratio;
        int was_added_to_another_region;

        T_Odnorodnaya_region() {
        }
    }

    public static class TRed_Blue_Object {
        Rect r = null;
        int index_color;
        int xc, yc;
        int[] square = null;
        int cn_next_red_blue_item = 0;

        int sum_square = 0;
        int sum_rect = 0;
        int square_factor = 0;
        int max_square = -1;
        Point max_center;
        Rect max_r;

        TRed_Blue_Object() {
            square = new int[2];
            new Rect();
        }

        private void zero_square() {
            for (int i = 0; i < square.length; i++) {
                square[i] = 0;
            }
            sum_square = 0;
            sum_rect = 0;
            max_square = -1;
            max_center = new Point();
            max_r = new Rect();
        }

        private void set_object(Rect r0, int color, int squares, int xc0, int yc0) {
            // Stores the caller's Rect itself. max_r, in contrast, gets its own copy.
            r = r0;
            zero_square();
            index_color = color;
            xc = xc0;
            yc = yc0;
            cn_next_red_blue_item = 1;
            update_square_factor(r0, squares, xc0, yc0);
        }

        /**
         * max_center is allocated only in zero_square(), so set_object() must run before this or
         * update_object(). Starting max_square at -1 makes the first square of 0 or more recorded.
         * On ties, the earlier rect is kept.
         */
        private void update_square_factor(Rect r0, int squares, int xc0, int yc0) {
            if (max_square < squares) {
                max_square = squares;
                max_center.x = xc0;
                max_center.y = yc0;
                max_r = new Rect(r0);
            }
        }

        private void update_object(Rect r0, int color, int squares, int xc0, int yc0) {
            r = Utils.get_max_rect(r, r0);
            update_square_factor(r0, squares, xc0, yc0);
            Point p = Utils.get_center_rect(r);
            xc = p.x;
            yc = p.y;
            cn_next_red_blue_item++;
        }

        private void compute_square_factor() {
            // A ratio scaled by Coeff_VECTOR_SMOKE, which makes it a percent at 100. With
            // sum_square 300 and sum_rect 1200, it gives 25. sum_rect must be nonzero.
            square_factor = Coeff_VECTOR_SMOKE * sum_square / sum_rect;
        }

        /**
         * Difference of the two color squares relative to Utils.get_max of them, scaled by
         * Coeff_VECTOR_SMOKE. If that returns 300 for squares 300 and 200, the result is 100 * 100
         * / 300 = 33. The divisor must be nonzero.
         */
        private int get_square_og_moving2222() {
            int min = Math.abs(square[0] - square[1]);
            int max = Utils.get_max(square[0], square[1]);
            int res = Coeff_VECTOR_SMOKE * min / max;
            return res;
        }

        private int get_square_of_rect(Rect r0) {
            if (r0 == null) {
                r0 = r;
            }
            // Bounds are inclusive pixels, so left 10 and right 19 give a width of 10. A null
            // argument measures the object's own rect.
            int square_rect = (r0.right - r0.left + 1) * (r0.bottom - r0.top + 1);
            return square_rect;
        }

        private int check_color_index(int color) {
            // color is 1-based; clamp the 0-based index into the square array
            int index_red_blue = color - 1;
            if (index_red_blue < 0) {
                index_red_blue = 0;
            } else if (index_red_blue >= square.length) {
                index_red_blue = square.length - 1;
            }
            return index_red_blue;
        }

    }

    public static class TRegion_smoke {
        Rect rect = null;
        int brit_of_smoke = 0;
        int index_of_main_claster = 0, index_of_main_claster2 = -1;
        int cn_all_regions = 0;
        int Claster_arr_start_index, Claster_arr_end_index;
        boolean yes_very_SMALL_size_of_smoke_zone = false;
        boolean yes_very_BIG_size_of_smoke_zone = false;
        boolean Non_square_form_deformation = false;
        boolean yes_good_square_of_main_claster = false;
        boolean bad_amount_cn_all_clasters = false;
        boolean failed_BLACK_COLOR_smoke = false;

        Rect rect_of_smoke_in_bwimage = null;

        TRegion_smoke() {
            rect = new Rect();
            rect_of_smoke_in_bwimage = new Rect();
        }

        private void init(int x1, int y1, int x2, int y2) {
            rect.left = x1;
            rect.right = x2;
            rect.top = y1;
            rect.bottom = y2;

            yes_very_SMALL_size_of_smoke_zone = false;
            yes_very_BIG_size_of_smoke_zone = false;
            Non_square_form_deformation = false;
            yes_good_square_of_main_claster = false;
            failed_BLACK_COLOR_smoke = false;

            bad_amount_cn_all_clasters = false;
        }

        /**
         * Grows the rect to include P. init() must have set the rect first, or the rect keeps 0,0
         * as a corner.
         */
        private void update_rect(Point P) {
            if (rect.left > P.x) {
                rect.left = P.x;
            }
            if (rect.top > P.y) {
                rect.top = P.y;
            }
            if (rect.right < P.x) {
                rect.right = P.x;
            }
            if (rect.bottom < P.y) {
                rect.bottom = P.y;
            }
        }

        private void set_rect_of_smoke_in_bwimage(Rect r) {
            // Keeps the caller's Rect itself, so later changes to it show here.
            rect_of_smoke_in_bwimage = r;
        }

        private void set_Claster_arr_indexes(int started_index, int ended_index) {
            Claster_arr_start_index = started_index;
            Claster_arr_end_index = ended_index;
        }

    }

    public static class TRegistrator_triggering_dtc {
        public int cur_frame = 0; //  0..len_arr-1
        int len_arr = 0;
        TTriggering_dtc[] counter_arr = null;
        int old_frame = -1;  //  0..len_arr-1
        public int Needed_1_trigger_detector_ms = 0;

        TRegistrator_triggering_dtc(int All_period_analysis_dtc_ms, int Needed_1_trigger_detector_ms0, int max_triggered_points0) {
            Needed_1_trigger_detector_ms = Needed_1_trigger_detector_ms0;
            // Integer division gives the slot count. With 10000 and 500 ms, there are 20 slots of
            // 500 ms each.
            len_arr = All_period_analysis_dtc_ms / Needed_1_trigger_detector_ms0;
            counter_arr = new TTriggering_dtc[len_arr];
            for (int i = 0; i < counter_arr.length; i++) {
                counter_arr[i] = new TTriggering_dtc(max_triggered_points0);
            }
            init();
        }

        private void init() {
            for (int i = 0; i < counter_arr.length; i++) {
                counter_arr[i].clear();
            }
            old_frame = -1;
        }

        private void set_cur_trigger_frame(long tick_current, long tick_start_detector) {
            // Maps elapsed time to a slot, wrapping every len_arr slots. A slot is cleared only
            // when it becomes current, so slots passed over without a call keep their earlier
            // flags. old_frame starts at -1 so the first slot is always cleared.
            long frame = (tick_current - tick_start_detector) / Needed_1_trigger_detector_ms;
            cur_frame = (int) (frame % len_arr);
            if (cur_frame != old_frame) {
                counter_arr[cur_frame].clear();
                old_frame = cur_frame;
            }
        }

        /**
         * Each call in the same slot appends a point. Only max_triggered_points calls per slot fit
         * in the arr of that slot.
         */
        private void set_detected(int value, int x, int y) {
            int flag_triggered = counter_arr[cur_frame].flag_triggered;
            counter_arr[cur_frame].flag_triggered = 1; // >0 <==> have detected - because just detected - no matter how many  times detected
            counter_arr[cur_frame].add_new_point(x, y);
        }

        /**
         * Counts flagged slots over the whole ring backwards from cur_frame. The result is true
         * only when every slot of the period has a flag.
         */
        private boolean check_continiously_long_period_detection() {
            boolean yes_period_detection = false;
            int i_frame = cur_frame;
            int sum_count = 0;
            for (int count = 0; count < len_arr; count++) {
                sum_count += counter_arr[i_frame].flag_triggered;
                i_frame--;
                if (i_frame < 0) {
                    i_frame += len_arr;
                }
            }
            yes_period_detection = (sum_count >= len_arr); // need continiously detecting in every frame of the whole period
            if (yes_period_detection) {
                sum_count = sum_count - 1 + 1;
            }
            return yes_period_detection;
        }

    }

    public static class TTriggering_dtc {
        public int flag_triggered = 0; // (1, 0)

        Point[] arr = null;
        int real_len = 0;


        TTriggering_dtc(int max_triggered_points) {
            arr = new Point[max_triggered_points];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = new Point();
            }
            clear();
        }

        private void clear() {
            real_len = 0;
            flag_triggered = 0;
        }

        private void add_new_point(int x, int y) {
            arr[real_len].x = x;
            arr[real_len].y = y;
            real_len++;
        }

    }

    public static class TSumma_Matrix {

        /**
         * This field shadows the outer static of the same name. The constructor value sets it.
         */
        int cn_series_of_INTEGRAL_IMAGES = 4;
        int[][][] matrix = null;

        /**
         * Width comes before height here, while TMove_info takes height first. The layout is
         * matrix[series][height][width].
         */
        TSumma_Matrix(int cn_series_of_INTEGRAL_IMAGES0, int Summa_Matrix_width, int Summa_Matrix_height) {
            cn_series_of_INTEGRAL_IMAGES = cn_series_of_INTEGRAL_IMAGES0;
            matrix = new int[cn_series_of_INTEGRAL_IMAGES][][];
            for (int k = 0; k < matrix.length; k++) {
                matrix[k] = new int[Summa_Matrix_height][];
                for (int i = 0; i < Summa_Matrix_height; i++) {
                    matrix[k][i] = new int[Summa_Matrix_width];
                }
            }
        }
    }

    public static class TVerification_dtc {
        int cur_position = -1;
        int len = 0;

        long[] arr = null;
        long cur_tick = 0;
        int cn_all_detections = 0;
        int all_long_time_verification_ms = 0;

        TVerification_dtc(int all_long_time_verification_ms0, int cn_times_detected_in_time_verification0) {
            len = cn_times_detected_in_time_verification0;
            all_long_time_verification_ms = all_long_time_verification_ms0;
            arr = new long[len];
            clear();
        }

        private void clear() {
            for (int k = 0; k < arr.length; k++) {
                arr[k] = 0;
            }
            cur_position = -1;
            cn_all_detections = 0;
        }

        private boolean when_income_new_dtc(long tick_ms) {
            boolean yes_dtc_really = false;
            cur_position++;
            if (cur_position >= len) {
                cur_position = 0;
            }
            arr[cur_position] = tick_ms;
            cur_tick = tick_ms;
            cn_all_detections++;
            yes_dtc_really = check_verification();
            return yes_dtc_really;
        }

        /**
         * Needs len detections before it can pass. It compares the newest tick with the oldest one
         * still in the ring. With len 3 and cur_position 1, start_position is -1 + 3 = 2.
         */
        private boolean check_verification() {
            boolean yes_dtc_really = false;
            if (cn_all_detections >= len) {
                int start_position = cur_position - len + 1;
                if (start_position < 0) {
                    start_position += len;
                }
                long start_tick = arr[start_position];
                int diff = (int) (cur_tick - start_tick);
                yes_dtc_really = diff <= all_long_time_verification_ms;
                // A pass empties the ring, so the next pass needs len fresh detections.
                if (yes_dtc_really) {
                    clear();
                }
            }
            return yes_dtc_really;
        }

    }

    public static class TbitMatrix_of_NANO {
        int[] localMatrix = null; // 4 x 32 bits Matrix (1-bit monochrom)

        TbitMatrix_of_NANO() {
            localMatrix = new int[4]; // 4 x 32 bits Matrix (1-bit monochrom)
            for (int i = 0; i < localMatrix.length; i++) {
                localMatrix[i] = 0;
            }
        }
    }

    public static class TNANO_FRAGMENT {

        int[] haar_coeff = null;

        TNANO_FRAGMENT() {
            haar_coeff = new int[3];
            for (int i = 0; i < haar_coeff.length; i++) {
                haar_coeff[i] = 0;
            }
        }

    }

}
