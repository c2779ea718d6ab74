package com.norneno.nano;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import com.norneno.c.Consts;
import com.norneno.realvisors4.MyU;

import java.util.ArrayList;

public class LevelOne {

    static Context mcontext = null;

    /**
     * Shared by all instances. Smoke recognition doubles it as its brightness tolerance.
     */
    public static int CHANGE_BRIGHTNESS_insensitivity = 10; //  определяет порог яркости на переходе!!
    int Period_analysis_smoke_and_flame_dtc_ms;

    //--------   maximum ratio WIDTH (or HEIGHT) of items (red or blue), * 100
    int max_ration_WIDTH_of_red_blue_item100 = -1;
    int max_ration_HEIGHT_of_red_blue_item100 = -1;
    //- this is amount of VERY BIG items
    int cn_very_big_scachok_size_of_red_blue_item = 0;
    int cn_very_big_size_of_red_blue_item = 0;

    int step_for_Summa_Matrix;
    public int avr_brit;

    int cur_frame_width;
    int cur_frame_height;
    int cn_pixels_in_all_clasters;
    TAbsolute_Locus[] absolute_locusarr;
    TClaster[] Claster_arr;
    int cur_index_frames_Delta_for_SHOW;
    TDelta_in_frame[] Delta_arr;
    long tick_start_detector;
    ArrayList<Integer> ordList;
    TAll_Tracks all_Tracks;

    public static class TAbsolute_Locus {
        // горизонтальная черта в разрезе строки
        int y;
        int x1;     // координата начала черты
        int x2;         // координата конца черты
        int locus_len;   // длина черты
        /**
         * Stays -1 until set_claster assigns a cluster.
         */
        int index_of_claster = -1;
        int avr_brit = 0;

        TAbsolute_Locus() {
        }

        private void setparams(int _y, int _x, int _x2, int _locus_len, int _avr_brit) {
            y = _y;             // строка, на которой лежит черта
            x1 = _x;  // координата начала черты
            x2 = _x2;             // координата конца черты
            avr_brit = _avr_brit;
            locus_len = _locus_len;   // длина черты
        }

        private void set_claster(int index) {
            index_of_claster = index;
        }

        private void extand_locus(int _x2, int exact_lenght_of_add_parda, int _avr_brit) {
            // новая avr_brit - среднее, взвешенное по длинам старой и добавляемой частей
            int summa = exact_lenght_of_add_parda + locus_len;
            // Integer weighted mean. Example: 10 pixels at 100 plus 5 at 40 gives (1000 + 200) /
            // 15 = 80.
            avr_brit = (avr_brit * locus_len + _avr_brit * exact_lenght_of_add_parda) / summa;
            locus_len += _x2 - x2;
            x2 = _x2;

        }
    }


    public static class TClaster {

        boolean has_normal_size = true;

        int index_in_oder_list = 0;

        int xmin = -1, xmax = -1, ymin = -1, ymax = -1;
        int height_of_claster = 0;
        int avr_brit = 0;   // средняя яркость  по всему кластеру
        int cn_pixels = 0;   // размер кластера в пикселах
        int summa_x = 0;
        int summa_y = 0;
        int sum_brit = 0;   // сумма яркости для данного кластера
        int cn_locuses = 0;        // число отрезков в кластере

        ArrayList<Integer> List_of_locuses = null;

        TClaster() {
            List_of_locuses = new ArrayList<Integer>();
        }

        private void clear() {
            List_of_locuses.clear();
            cn_pixels = 0;
            sum_brit = 0;
            cn_locuses = 0;
            summa_x = 0;
            summa_y = 0;
        }

        /**
         * Starts a cluster from its first row. ymax and avr_brit are set only by
         * add_to_list_locuses.
         */
        private void set_ymin(int _ymin, int _xmin, int _xmax) {
            clear();
            ymin = _ymin;
            xmin = _xmin;
            xmax = _xmax;
        }

        /**
         * ymax is overwritten, not compared, so locuses must be added in non-decreasing row order.
         * xmin and xmax only widen.
         */
        private void add_to_list_locuses(int index_in_local_list, int _ymax, int _xmin, int _xmax, int len_locus, int summa_rgb) {
            List_of_locuses.add(index_in_local_list);
            ymax = _ymax;
            if (xmin > _xmin)
                xmin = _xmin;
            if (xmax < _xmax)
                xmax = _xmax;
            cn_pixels += len_locus;
            sum_brit += summa_rgb;
            cn_locuses++;
            avr_brit = sum_brit / cn_locuses;
        }

        private boolean check_height_of_claster(int min_avail_HEIGHT_region_pix) {
            // The height counts both end rows: ymin 10 and ymax 14 give 5. has_normal_size is kept
            // so the drawing code can skip short clusters.
            height_of_claster = ymax - ymin + 1;
            has_normal_size = (height_of_claster >= min_avail_HEIGHT_region_pix);
            return has_normal_size;
        }

    }


    public static class TDelta {
        int prev_sum;
        int cur_sum;
        int prev_sum_color;
        int cur_sum_color;
        Point p = null;                  //координаты пикселя

        TDelta() {
            p = new Point();
        }

        private void set_new_value(int x2, int y2, int _cur_sum, int _prev_sum, int _cur_sum_color, int _prev_sum_color) {
            p.set(x2, y2);
            cur_sum = _cur_sum;
            prev_sum = _prev_sum;
            cur_sum_color = _cur_sum_color;
            prev_sum_color = _prev_sum_color;
        }
    }

    public static class TAll_Tracks {

        public int cn_long_tracks = 0;
        public int cn_smoke_tracks = 0;
        public int debug_fps10_x = -1;
        public int debug_fps10_y = -1;
        public int debug_cos100 = -1;
        public Point debug_Vector = new Point(-1, -1);
        public Point debug_mean_Vector = new Point(-1, -1);
        public int debug_fiiling_of_square100 = -1;
        public boolean yes_smoke_detected = false;
        public boolean yes_flame_detected = false;
        public String debug_stroka = "";

        ArrayList<Integer> List_indexes_live_tracks = null;
        ArrayList<Integer> List_of_smoke_tracks = new ArrayList<Integer>();
        int free_track_indexes_arr[] = null;
        int real_len_free_track_indexes_arr = 0;
        int max_amount_parents = 0;
        int Period_analysis_smoke_and_flame_dtc_ms = 0;
        int len_history_dtc_arr;
        int len_history_smoke_arr;



        THistory_perexodov_Red_Blue_Object[] track_arr = null;

        TAll_Tracks (int max_red_blue_objects, int max_fps, int long_moving_analysis_ms, int Period_analysis_smoke_and_flame_dtc_ms) {

            this.Period_analysis_smoke_and_flame_dtc_ms = Period_analysis_smoke_and_flame_dtc_ms;

            // Example: 3000 ms at 25 fps gives 75 + 1 = 76 slots. The +1 keeps at least one slot
            // when ms * fps is under 1000.
            len_history_dtc_arr = (long_moving_analysis_ms * max_fps / 1000) + 1;
            len_history_smoke_arr = (Period_analysis_smoke_and_flame_dtc_ms * max_fps / 1000) + 1;
            track_arr = new THistory_perexodov_Red_Blue_Object[ max_red_blue_objects];
            for (int i=0; i<track_arr.length; i++) {
                track_arr[i] = new THistory_perexodov_Red_Blue_Object( this , len_history_dtc_arr , len_history_smoke_arr );
                track_arr[i].clear();
            }
            List_indexes_live_tracks = new ArrayList<>();
            List_of_smoke_tracks = new ArrayList<>();
            free_track_indexes_arr = new int[track_arr.length];
            init_free_track_indexes_arr();
            clear_all_tracks();
        }

        private void init_free_track_indexes_arr() {
            final int max_i = free_track_indexes_arr.length-1;
            for (int i=0; i<=max_i; i++) {
                // For length 4 this gives [3,2,1,0]. Indexes are popped from the end, so tracks
                // are handed out as 0, 1, 2, 3 in turn.
                free_track_indexes_arr[i] = max_i-i; // индексы берутся с конца массива, поэтому первым выдаётся 0
            }
            real_len_free_track_indexes_arr = free_track_indexes_arr.length;
        }

        private void clear_all_tracks() {
            List_indexes_live_tracks.clear();
            init_free_track_indexes_arr();
            cn_long_tracks = 0;
            cn_smoke_tracks = 0;
            clear_detector_result( );
        }

        private void clear_detector_result( ) {
            yes_smoke_detected = false;
            yes_flame_detected = false;
        }

        /**
         * Takes a free index from the top of the stack. When every track is in use, the new object
         * is dropped without notice.
         */
        private void add_new_track( Rect r, int avr_brit, int square, int xc, int yc ) {

            boolean abort = (real_len_free_track_indexes_arr <= 0);
            if (abort) {
                return;
            }

            int last_of_free_arr_index = real_len_free_track_indexes_arr-1;
            int free_track_index = free_track_indexes_arr[ last_of_free_arr_index ];

            abort = (free_track_index >= track_arr.length);
            if (abort) {
                // mcontext must already be set when the test mode flag is on, or this toast path
                // throws.
                if( Consts.USE_TEST_MODE_HUMAN_PASSED ) MyU.Show_toast(mcontext.getApplicationContext(), "bad add_new_track", -2);
                return;
            }

            THistory_perexodov_Red_Blue_Object new_history = track_arr[ free_track_index ];
            new_history.clear();  // очищаем потенциально новый трек

            new_history.add_new_red_blue_item( r, avr_brit, square, xc, yc );
            new_history.cn_next_red_blue_item ++;

            // включаем её в track_index
            List_indexes_live_tracks.add( free_track_index );

            // удаляем из FREE-массива
            real_len_free_track_indexes_arr--;
        }

        private void delete_track( int row_index_track ) {
            try{
                // удаление по значению, а не по позиции в списке
                Integer obj = row_index_track;
                try {
                    // Boxing to Integer selects remove(Object). Calling remove(int) would treat
                    // the track number as a list position.
                    List_indexes_live_tracks.remove(obj);
                }
                catch(Exception e2)
                {
                }

                // включаем индекс в free_track_indexes_arr
                int next_free_index = real_len_free_track_indexes_arr;
                // The index goes back on top of the free stack, so the next add_new_track reuses
                // it first. A push past capacity is ignored.
                if ( next_free_index < free_track_indexes_arr.length )
                {
                    free_track_indexes_arr[next_free_index] = row_index_track;
                    real_len_free_track_indexes_arr++;
                }
            }
            catch(Exception e1)
            {
            }

          }

    }


    public static class  TMove_subrange
    // brightness subrange
    {
        int min_val = 0;
        /**
         * The defaults cover the full 0..255 range of an 8-bit brightness.
         */
        int max_val = 255;
        boolean Lighter_of_background  = false;

        TMove_subrange(int _min_val, int _max_val, boolean _Lighter_of_background) {
            min_val = _min_val;
            max_val = _max_val;
            Lighter_of_background = _Lighter_of_background;
        }
    }

    /**
     * Collects clusters in ordList order until their pixel total reaches the required share.
     * Returns true only when that share is reached and the count of distinct clusters stays within
     * max_clasters_in_detected_smoke.
     */
    private boolean Recognize_clasters_to_smoke(int dtc_type, TMove_info move_info, TMove_subrange subrange, TRegion_smoke region) {
        boolean sucsess_recognized_smoke = false;
        // With an empty ordList, region is left as it was and the result is false.
        if (ordList.size() == 0) {
            sucsess_recognized_smoke = false;
        } else {
            int my_brit_of_smoke = -1;
            int my_index_of_claster = 0;
            int my_index_of_claster2 = -1;
            // Example: 2000 pixels in all clusters at 30 percent gives min_needed_square 600. The
            // percentage must be nonzero, because the next line divides 100 by it.
            int min_needed_square = cn_pixels_in_all_clasters * move_info.min_needed_square_for_smoke_proc100 / 100;
            int cn_interest_regions = 100 / move_info.min_needed_square_for_smoke_proc100;
            // With the default insensitivity of 10 the tolerance is 20, so a subrange of 80..120
            // accepts a first cluster of brightness 60..140.
            int porog_tolerantnost = CHANGE_BRIGHTNESS_insensitivity * 2;
            int min_brit_of_region = subrange.min_val;
            int max_brit_of_region = subrange.max_val;
            int min_porog_brit_of_smoke = min_brit_of_region - porog_tolerantnost;
            int max_porog_brit_of_smoke = max_brit_of_region + porog_tolerantnost;
            boolean yes_good_square_of_main_claster = false;
            int cn_all_regions = ordList.size();
            if (cn_all_regions != 0) {
                int cn_regions = cn_all_regions;
                int sum_square = 0;
                boolean was_good_brit = false;
                int cn_odnorodniy_regions = 0;
                // набираем площадь из кластеров, близких по яркости к первому подходящему
                for (int i = 0; i < cn_regions; i++) {
                    int index_of_claster = ordList.get(i);
                    TClaster claster = Claster_arr[index_of_claster];
                    int brit = claster.avr_brit;
                    int square = claster.cn_pixels;
                    boolean yes_good_brit;
                    if (!was_good_brit) {
                        yes_good_brit = (brit >= min_porog_brit_of_smoke && brit <= max_porog_brit_of_smoke);
                    } else {
                        // After the first match, brightness is compared with that first cluster
                        // rather than with the subrange, so later clusters may lie outside the
                        // subrange.
                        yes_good_brit = (Math.abs(my_brit_of_smoke - brit) <= porog_tolerantnost);
                    }
                    if (yes_good_brit) {
                        if (!was_good_brit) {
                            was_good_brit = true;
                            // This stores the position in ordList, not the Claster_arr index. If
                            // nothing matches it stays 0 and brit_of_smoke stays -1.
                            my_index_of_claster = i;
                            my_brit_of_smoke = brit;
                        } else {
                            if (my_index_of_claster2 == -1)
                                my_index_of_claster2 = i;
                            cn_odnorodniy_regions++;
                        }
                        sum_square += square;
                        // The loop stops as soon as the area is reached, so later clusters are not
                        // counted as homogeneous.
                        if (sum_square >= min_needed_square) {
                            yes_good_square_of_main_claster = true;
                            break;
                        }
                    }
                }
                region.yes_good_square_of_main_claster = yes_good_square_of_main_claster;
                region.brit_of_smoke = my_brit_of_smoke;
                region.index_of_main_claster = my_index_of_claster;
                region.index_of_main_claster2 = my_index_of_claster2;
                region.cn_all_regions = cn_all_regions;
                // однородные по яркости кластеры не считаются отдельными
                int legal_cn_clasters = cn_all_regions - cn_odnorodniy_regions;
                region.bad_amount_cn_all_clasters = legal_cn_clasters > move_info.max_clasters_in_detected_smoke;
                boolean failed_BLACK_smoke = false;
                boolean yes_good_color_of_region;
                if (smoke_dtc(dtc_type)) {
                    yes_good_color_of_region = true;
                } else {
                    yes_good_color_of_region = true;
                }
                region.failed_BLACK_COLOR_smoke = failed_BLACK_smoke;
                if (yes_good_square_of_main_claster && yes_good_color_of_region && !region.bad_amount_cn_all_clasters) {
                    sucsess_recognized_smoke = true;
                }
                return sucsess_recognized_smoke;
            }
            region.yes_good_square_of_main_claster = false;
            sucsess_recognized_smoke = false;
        }
        return sucsess_recognized_smoke;
    }

    private void reset_start_time() {
        // The same tick is passed as both current and start time.
        long tick_current = System.currentTimeMillis();
        tick_start_detector = tick_current;
        set_cur_trigger_frame(tick_current, tick_start_detector);
    }

    private void show_red_blue_objects( int[] pixels_bitmap_dtc_frame, TDelta_in_frame cur_Delta, final int w, final int h, Canvas canvas, Rect r_canvas) {
        final int frame_BOX = 3;
        final int pen_width = 3;
        try {
            // Without a canvas the frames are written into the pixel array of size w by h.
            boolean use_bitmap = (canvas == null);
            int color = Color.WHITE;
            int cn_red_blue_objects = cur_Delta.real_len_of_object_arr;
            Rect r;
            int index_color;
            for (int i = 0; i < cn_red_blue_objects; i++) {
                TRed_Blue_Object obj = cur_Delta.object_arr[i];
                // Object rectangles are stored in summa-matrix cells and scaled back to frame
                // pixels before drawing.
                r = get_bw_rect_from_summa_Matrix_rect(obj.r, step_for_Summa_Matrix);
                // After the minus one, 0 is drawn red and 1 blue. Any other value keeps the colour
                // of the previous object, and the first object is white.
                index_color = obj.index_color - 1;
                if (index_color == 0)
                    color = Color.RED;
                else
                if (index_color == 1)
                    color = Color.BLUE;
                if (use_bitmap) {
                    Utils.fill_pixels_bitmap_by_Frame(pixels_bitmap_dtc_frame, null, w, h, r.top, r.left, r.right, r.bottom, frame_BOX, color);
                } else {

                    Utils.draw_Frame_in_canvas(canvas, r_canvas, r, cur_frame_width, cur_frame_height, pen_width, color, false, 0);
                }
            }

        } catch (Exception e1) {
        }
    }

    public void draw_rectangles_dtc_frame( Canvas canvas, Rect r ) {
        int index = cur_index_frames_Delta_for_SHOW;
        if ( Delta_arr!=null && index < Delta_arr.length ) {
            TDelta_in_frame cur_Delta = Delta_arr[index];
            show_red_blue_objects(null, cur_Delta, cur_frame_width, cur_frame_height, canvas, r);
        }
    }


    public void draw_long_tracks(Canvas canvas, Rect r_canvas, boolean yes_draw_xc_yc, boolean yes_draw_rect ) {
        if (all_Tracks == null) return;

        final int Margin = 3;
        try {

            final int pen_width = 3;
            int color;

            // init section - must be out of CYCLE!!
            int row_index_track = 0;
            int cn_points=0, old_xc=0, old_yc=0;

            int scale = step_for_Summa_Matrix;
            // Track centres are in summa-matrix cells, so the frame is divided to match: 640
            // pixels with step 8 gives 80.
            int frame_width = cur_frame_width / scale;
            int frame_height = cur_frame_height / scale;

            int rect_index = 0;
            int cn_long_tracks = 0;
            for (int i = 0; i < all_Tracks.List_indexes_live_tracks.size(); i++) {
                row_index_track = all_Tracks.List_indexes_live_tracks.get(i);
                THistory_perexodov_Red_Blue_Object track = all_Tracks.track_arr[row_index_track];
                boolean yes_long_track = track.check_long_track(); // длинный трек

                if (yes_long_track) {
                    // Colours follow the ordinal among long tracks only, so short tracks do not
                    // shift the palette.
                    color = Utils.get_row_color(cn_long_tracks);
                    if (yes_draw_xc_yc) {
                        for (int j = 0; j < track.object_arr.length; j++) {
                            rect_index = track.get_corrected_index(-j);
                            TRed_Blue_Object obj = track.object_arr[rect_index];
                            int xc = obj.xc;
                            int yc = obj.yc;
                            if (cn_points > 0) {
                                Utils.draw_line_in_canvas(canvas, r_canvas, xc, yc, old_xc, old_yc, frame_width, frame_height, pen_width, color);
                            }
                            cn_points++;
                            old_xc = xc;
                            old_yc = yc;
                        }

                    }
                    if (yes_draw_rect) {
                        Rect r_claster = track.hit_red_blue_item.r;

                        Rect region_in_bw_space = get_bw_rect_from_summa_Matrix_rect(r_claster, step_for_Summa_Matrix);

                        int pen_width_rect = pen_width;
                        boolean yes_fill_rect = false;

                        // Very small objects get a thin frame. Tracks with any detection get a
                        // thick yellow frame instead of their track colour.
                        if (track.very_small_object) {
                            pen_width_rect = 1;
                        } else {
                            boolean yes_smoke_track = track.check_any_detected();
                            if ( yes_smoke_track ) {
                                pen_width_rect = 6;
                                color = Color.YELLOW; // двойное выделение
                            }
                        }
                        Utils.draw_Frame_in_canvas(canvas, r_canvas, region_in_bw_space, cur_frame_width, cur_frame_height, pen_width_rect, color, yes_fill_rect, Margin);
                    }
                    cn_long_tracks++;
                }
            }

        } catch (Exception e) {
        }

    }


    public void fill_pixels_bitmap_by_Claster( int[] pixels_bitmap_dtc_frame, byte[] bwdata, final int w, final int h, int yes_show_region) {
        try {

            final int black = Color.rgb(0, 0, 0);
            final int red = Color.rgb(255, 0, 0);
            int r, i_row_index, color, y, x1, x2, dst_index;

            // init section - must be out of CYCLE!!
            int row_index_of_all_tracks = 0;
            int index_of_claster = 0, index_locus, index;

            for (int i = 0; i < all_Tracks.List_indexes_live_tracks.size(); i++) {
                row_index_of_all_tracks = all_Tracks.List_indexes_live_tracks.get(i);
                THistory_perexodov_Red_Blue_Object track = all_Tracks.track_arr[row_index_of_all_tracks];
                boolean yes_smoke =  track.check_any_detected();
                if (yes_smoke) {
                    int started_index = track.started_claster_arr_index;
                    int ended_index = track.ended_claster_arr_index;
                    // The range runs from started to ended index, both inclusive.
                    for (index_of_claster = started_index; index_of_claster <= ended_index; index_of_claster++) {
                        TClaster claster = Claster_arr[index_of_claster];
                        boolean it_normal_size = claster.has_normal_size;
                        if ( it_normal_size ) {
                            r = claster.avr_brit;
                            color = Color.rgb(r, r, r);
                            i_row_index = claster.index_in_oder_list;
                            if ( i_row_index == 0 ) {
                                // первый кластер в списке - пурпурным
                                color = 0xffff00ff;
                            }
                            else {
                                color = Utils.get_row_color(i_row_index);
                            }

                            for (int j = 0; j < claster.List_of_locuses.size(); j++) {
                                index_locus = claster.List_of_locuses.get(j);
                                TAbsolute_Locus abs_locus = absolute_locusarr[index_locus];
                                x1 = abs_locus.x1;
                                x2 = abs_locus.x2;
                                y = abs_locus.y;
                                // Locus coordinates are frame pixels of a w-wide frame. For y=2
                                // and x1=5 with w=640, painting starts at index 1285, and x2
                                // itself is painted.
                                dst_index = (w * y);
                                for (int x3 = x1; x3 <= x2; x3++) {
                                    index = dst_index + x3;
                                    pixels_bitmap_dtc_frame[index] = color;
                                }

                            }

                        }
                    }

                }
            }

        } catch (Exception e1) {
        }
    }


    /**
     * Resets the maxima to -1 so that the first valid ratio is always taken.
     */
    private void clear_statistics( ) {
        max_ration_WIDTH_of_red_blue_item100 = -1;
        max_ration_HEIGHT_of_red_blue_item100 = -1;
        cn_very_big_scachok_size_of_red_blue_item = 0;
        cn_very_big_size_of_red_blue_item = 0;
    }

    /**
     * -1 means the ratio was not measured, so it never replaces the maximum. Ratios are times 100,
     * so 150 stands for 1.5.
     */
    private void update_statistics_max_ration_WIDTH_and_HEIGHT(int ratio_width, int ratio_height) {
        if ( ratio_width!=-1 && ratio_width > max_ration_WIDTH_of_red_blue_item100 ) {
            max_ration_WIDTH_of_red_blue_item100 = ratio_width;
        }
        if ( ratio_height!=-1 && ratio_height > max_ration_HEIGHT_of_red_blue_item100 ) {
            max_ration_HEIGHT_of_red_blue_item100 = ratio_height;
        }
    }


}
