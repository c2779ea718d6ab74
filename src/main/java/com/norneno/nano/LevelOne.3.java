package com.norneno.nano;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import com.norneno.c.Vars;
import com.norneno.realvisors4.MyU;

////////////////////////////////////////
//  ------------  LevelOne  ------------
////////////////////////////////////////

public class LevelOne {
    // добавочная глубина у интеграла
    public static int cn_series_of_INTEGRAL_IMAGES = 4;
    /**
     * Cap on moving objects per frame, passed to both the delta frames and the track set at
     * allocation time.
     */
    public static int MAX_red_blue_moving_objects = 512;

    public static boolean enable_segmenting_to_odnorodnaya_regions = false;
    public static boolean enable_segmenting_to_locuses = true; // вкл/выкл генерацию локусов
    public static boolean enable_using_integral_image = true;
    static Context mcontext = null;

    static public byte[] NANO_recognizerArr = null;

    public static class T_Odnorodnaya_region {
        int xmin_gabarit, xmax_gabarit, ymin_gabarit, ymax_gabarit;
        int width_of_region;
        int height_of_region;
        int xstart_in_Matrix, xend_in_Matrix;      // начальная координата и конечная координата в пределах одной строки
        int was_added_to_another_region;           // признак того что данная область была присоединена к другой
        int xmin_in_row, xmax_in_row;
        int ystart_in_Matrix;
        int britness;                              // сумма яркостей
        int cn_britness;                           // количество яркостей
        int cn_all_pixels;                        // полное число pixels
        int avr_britness;                         // средняя яркость
        int x_gravity, y_gravity;                // центр тяжести
        int sum_pixel_in_row;                 // сумма отрезков в строке
        int square_of_contur;                // площадь внутри контура
        int square_w_dirka_ratio;     // отношение между площадью самой области и площадью ее контура

        int it_very_small_region;         // признак очень маленькой области

        //--------------------------------------
        T_Odnorodnaya_region() {
        }

    } // end-of T_Odnorodnaya_region


    //-------------------------------------------------------
    T_Odnorodnaya_region[] work_odnorodnaya_arr;

    /**
     * Duration of the last process_image call in milliseconds.
     */
    public int t_Recognizing_nano_fragments_ms;

    //-----------------------------------------------------------------------------------------
    //                                      class TAbsolute_Locus
    //-----------------------------------------------------------------------------------------
    public static class TAbsolute_Locus {
        /**
         * x1 and x2 are inclusive ends of a horizontal run on row y.
         */
        int x1, x2, y;
        int locus_len;
        /**
         * -1 means the locus is not yet assigned to a cluster.
         */
        int index_of_claster = -1;
        int avr_brit = 0;

        //---------------------------------------
        TAbsolute_Locus() {
        }

        private void setparams(int y, int x_start, int x_end, int locus_len,
                               int brit) {
            this.y = y;
            x1 = x_start;
            x2 = x_end;
            this.avr_brit = brit;
            this.locus_len = locus_len;
        }

        private void set_claster(int claster) {
            index_of_claster = claster;
        }


        //---------------------------------------
        private void extand_locus(int new_x_end, int new_locus_len, int new_brit) {
            int locus_len2 = locus_len + new_locus_len;
            // Weighted running average of brightness over both runs, truncated by integer
            // division. For example, 100 over 4 pixels joined with 200 over 6 pixels gives (400 +
            // 1200) / 10 = 160. The two lengths must not sum to zero.
            this.avr_brit = (this.avr_brit * this.locus_len + new_brit * new_locus_len) / locus_len2;
            this.locus_len += new_x_end - x2;
            x2 = new_x_end;
        }
    }

    //------------------------------------
    public static class TSumma_Matrix {
        int cn_series_of_INTEGRAL_IMAGES;
        int[][][] matrix = null;

        //------------------------------------
        TSumma_Matrix(int cn_series_of_INTEGRAL_IMAGES, int Summa_Matrix_width, int Summa_Matrix_height) {

            this.cn_series_of_INTEGRAL_IMAGES = cn_series_of_INTEGRAL_IMAGES;
            // Layout is matrix[series][row][column], with height rows of width columns per series.
            matrix = new int[cn_series_of_INTEGRAL_IMAGES][][];

            for (int i = 0; i < matrix.length; i++) {
                matrix[i] = new int[Summa_Matrix_height][];
                for (int i1 = 0; i1 < Summa_Matrix_height; i1++) {
                    matrix[i][i1] = new int[Summa_Matrix_width];          // матрицы-суммы
                }
            }

        }

    } // end-of  TSumma_Matrix


    //================
    public static class Tintarray {
        int[] arr = null;

        Tintarray(int len) {
            arr = new int[len];
        }
    } // end-of  Tintarray

    Tintarray[] ii; // интегральные изображения (яркостное и, если есть, цветное)


    TSumma_Matrix[] Summa_Matrix; // матрицы сумм по блокам step_for_Summa_Matrix


    //------------------------------------
    boolean enable_color_image;
    int block_size_pix;
    int step_for_Summa_Matrix;
    //
    TClaster[] Claster_arr;
    TAbsolute_Locus[] absolute_locusarr;

    public int avr_brit;
    int cur_frame_width;
    int cur_frame_height;
    public int[][] Brit_Matrix = null;  // матрица яркостей


    int counter_all_ii_frames; // счетчик кадров, прошедших через интегральную матрицу
    //------------------------------------
    //                                         РЕЖИМ  ОБУЧЕНИЯ
    //------------------------------------
    boolean flag_start_learning_dtc;  //  получено задание на обучение
    long tick_start_learning_dtc;          // в это время
    int max_pass_learning_sec;          // продолжительность обучения

    //-----  результат анализа на detection
    public boolean cur_result_dtc;

    //------------------------------------
    //                                  Delta
    //------------------------------------
    int cn_frames_Delta_arr;           // длина массивчика
    TDelta_in_frame[] Delta_arr;
    TMove_info[] Move_info;

    //------------------------------------
    //                                  параметры детектирования дыма и пламени
    //------------------------------------
    int Period_analysis_smoke_and_flame_dtc_ms;
    int cn_max_clasters_in_detected_smoke = 2;
    int cn_max_clasters_in_detected_flame = 4;
    int cn_max_repeated_tick_detected = 4;
    int cn_max_repeated_tick_detected__flame = 3;

    TAll_Tracks all_Tracks;

    long tick_current, tick_start_detector;

    byte[] bwimage;
    byte[] color_image;

    //-------------------------------------------
    //  пересоздание рабочих массивов при смене размера кадра
    //-------------------------------------------
    private void Check_if_changed_video_format(int b_width, int b_height) {
        boolean yes_changed;
        // Arrays are rebuilt only when the size differs from the last frame. The first frame
        // always rebuilds because the stored size starts at 0, unless the frame is 0x0.
        if (b_width == cur_frame_width && b_height == cur_frame_height) {
            yes_changed = false;
        } else {
            yes_changed = true;
        }
        if (yes_changed) {
            cur_frame_width = b_width;
            cur_frame_height = b_height;
            Brit_Matrix = new int[b_height][];
            int i;
            for (i = 0; i < b_height; i++) {
                Brit_Matrix[i] = new int[b_width];
            }
            // Worst case is one region or locus per pixel, so every per-pixel pool gets
            // width*height objects. A 640x480 frame allocates 307200 objects per pool, which is
            // why this only runs on a size change.
            int max_all_odnorod_regions = b_height * b_width;
            if (enable_segmenting_to_odnorodnaya_regions) {
                work_odnorodnaya_arr = new T_Odnorodnaya_region[max_all_odnorod_regions];
                for (i = 0; i < work_odnorodnaya_arr.length; i++) {
                    work_odnorodnaya_arr[i] = new T_Odnorodnaya_region();
                }
            }
            if (enable_segmenting_to_locuses) {
                absolute_locusarr = new TAbsolute_Locus[max_all_odnorod_regions];
                for (i = 0; i < absolute_locusarr.length; i++) {
                    absolute_locusarr[i] = new TAbsolute_Locus();
                }
                Claster_arr = new TClaster[max_all_odnorod_regions];
                for (i = 0; i < Claster_arr.length; i++) {
                    Claster_arr[i] = new TClaster();
                }
            }
            // Color presence is sampled only here, so the number of integral images matches the
            // frame that caused the rebuild, not later frames.
            enable_color_image = color_image != null;
            if (enable_using_integral_image) {
                int size_frame = cur_frame_width * cur_frame_height;
                int cn_ii = 1;
                if (enable_color_image) {
                    cn_ii++;
                }
                ii = new Tintarray[cn_ii];
                for (i = 0; i < ii.length; i++) {
                    ii[i] = new Tintarray(size_frame);
                }
                // Integer division drops any partial block at the right and bottom. For example,
                // 640x480 with a step of 16 gives a 40x30 grid. step_for_Summa_Matrix must be
                // nonzero by the first frame or this throws.
                int Summa_Matrix_height = b_height / step_for_Summa_Matrix;
                int Summa_Matrix_width = b_width / step_for_Summa_Matrix;
                Summa_Matrix = new TSumma_Matrix[cn_ii];
                // ii.length equals cn_ii, so Summa_Matrix and ii stay index-parallel: 0 is
                // brightness, 1 is color.
                for (i = 0; i < ii.length; i++) {
                    // The series count is read from the static field at allocation, so changing it
                    // later has no effect until the next resize.
                    Summa_Matrix[i] = new TSumma_Matrix(cn_series_of_INTEGRAL_IMAGES, Summa_Matrix_width,
                            Summa_Matrix_height);
                }
                // Length is taken from cn_frames_Delta_arr at allocation time.
                Delta_arr = new TDelta_in_frame[cn_frames_Delta_arr];
                int max_cn_Delta_in_frame = Summa_Matrix_height * Summa_Matrix_width;
                for (int k = 0; k < Delta_arr.length; k++) {
                    Delta_arr[k] = new TDelta_in_frame(Summa_Matrix_width, Summa_Matrix_height,
                            MAX_red_blue_moving_objects);
                    Delta_arr[k].init();
                }
                // One trigger point per summa-matrix cell is the most a frame can produce.
                int max_triggered_points = max_cn_Delta_in_frame;
                int max_fps = Vars.fps_dtc;
                int long_moving_analysis_dtc_ms = Vars.minimal_Continuous_duration_msec;
                // Local copy of the field, passed on to the track set.
                int Period_analysis_smoke_and_flame_dtc_ms = this.Period_analysis_smoke_and_flame_dtc_ms;
                all_Tracks = new TAll_Tracks(MAX_red_blue_moving_objects, max_fps, long_moving_analysis_dtc_ms,
                        Period_analysis_smoke_and_flame_dtc_ms);
                // Index 0 holds smoke and index 1 holds flame. The drawing and detection loops
                // walk both.
                Move_info = new TMove_info[2];

                // дым : светлый и темный поддиапазоны яркости
                int dtc_type = 0;
                int cn_subranges = 2;
                Move_info[dtc_type] = new TMove_info(Summa_Matrix_height, Summa_Matrix_width,
                        cn_max_repeated_tick_detected, Vars.MIN_PERIOD_MOVE_SMOKE_msec, Vars.MAX_PERIOD_MOVE_SMOKE_msec,
                        cn_subranges, Vars.smallest_size_of_smoke_pix, Vars.uncorrelation_size_of_smoke_procent100,
                        Vars.min_needed_square_for_smoke_proc100, cn_max_clasters_in_detected_smoke);
                int min_val = Vars.Minimal_Brit_of_SMOKE;
                int max_val = 255;
                boolean Lighter_of_background = true;
                // First subrange covers pixels lighter than the background, from the minimal smoke
                // brightness up to 255.
                Move_info[dtc_type].add_new_subrange(min_val, max_val, Lighter_of_background);
                min_val = 0;
                max_val = Vars.Maximal_Brit_of_BLACK_SMOKE;
                Lighter_of_background = false;
                // Second subrange covers dark pixels, from 0 to the black-smoke maximum.
                Move_info[dtc_type].add_new_subrange(min_val, max_val, Lighter_of_background);
                Move_info[dtc_type]
                        .create_Registrator_triggering(Vars.ALL_Period_analysis_smoke_dtc_ms,
                        Vars.MAX_PERIOD_MOVE_SMOKE_msec, max_triggered_points);
                Move_info[dtc_type]
                        .create_verification_dtc(Vars.MAX_PERIOD_MOVE_SMOKE_msec, Vars.amount_verification_dtc_smoke);

                // пламя
                dtc_type = 1;
                cn_subranges = 2;
                Move_info[dtc_type] = new TMove_info(Summa_Matrix_height, Summa_Matrix_width,
                        cn_max_repeated_tick_detected__flame, Vars.MIN_PERIOD_MOVE_SMOKE_msec_flame,
                        Vars.MAX_PERIOD_MOVE_SMOKE_msec_flame, cn_subranges, Vars.smallest_size_of_flame_pix,
                        Vars.uncorrelation_size_of_flame_procent100, Vars.min_needed_square_for_flame_proc100,
                        cn_max_clasters_in_detected_flame);
                Lighter_of_background = true;
                min_val = Vars.Minimal_Brit_of_FLAME;
                max_val = 255;
                Move_info[dtc_type].add_new_subrange(min_val, max_val, Lighter_of_background);
                min_val = 0;
                // The flame dark subrange uses the same black-smoke maximum as smoke.
                max_val = Vars.Maximal_Brit_of_BLACK_SMOKE;
                Lighter_of_background = false;
                Move_info[dtc_type].add_new_subrange(min_val, max_val, Lighter_of_background);
                Move_info[dtc_type]
                        .create_Registrator_triggering(Vars.ALL_Period_analysis_flame_dtc_ms,
                        Vars.MAX_PERIOD_MOVE_SMOKE_msec_flame, max_triggered_points);
                Move_info[dtc_type]
                        .create_verification_dtc(Vars.MAX_PERIOD_MOVE_SMOKE_msec_flame,
                        Vars.amount_verification_dtc_flame);
            }
        }
    }

    //-------------------------------------------
    public void process_image(byte[] bwimage, byte[] color_image, int b_width, int b_height) {
        // One timestamp serves both the trigger frame and the elapsed-time measure below.
        tick_current = System.currentTimeMillis();
        this.bwimage = bwimage;
        this.color_image = color_image;
        for (int i_test = 0; i_test < 1; i_test++) {
            Check_if_changed_video_format(b_width, b_height);
            // While the frame counter is zero, the detector start tick follows the current frame.
            if (counter_all_ii_frames == 0) {
                tick_start_detector = tick_current;
            }
            if (now_use_registartor()) {
                set_cur_trigger_frame(tick_current, tick_start_detector);
            }
            // Bounds are inclusive, so the whole frame is covered.
            int y1 = 0;
            int y2 = b_height - 1;
            int x1 = 0;
            int x2 = b_width - 1;
            if (enable_using_integral_image) {
                compute_integral_image(0, bwimage);
                if (enable_color_image) {
                    compute_integral_image(1, color_image);
                }
                compute_Summa_Matrix(x1, x2, y1, y2);
            }
        }
        long tick_current2 = System.currentTimeMillis();
        // Division by 1 leaves milliseconds as they are. The cast to int truncates.
        long dt = (tick_current2 - tick_current) / 1L;
        t_Recognizing_nano_fragments_ms = (int) dt;
    }

    //-------------------------------------------
    private static void save_to_file() {
        // Relies on mcontext set by read_file.
        String path = MyU.get_pref_file_in_SD_CARD(mcontext, "alarm.dat");
        MyU.save_bytearr_to_file(path, NANO_recognizerArr);
        MyU.get_pref_file_in_SD_CARD(mcontext, "alert.dat");
    }

    //-------------------------------------------
    public static boolean read_file(Context context) {
        boolean ok_all = false;
        mcontext = context;
        String path = MyU.get_pref_file_in_SD_CARD(context, "alarm.dat");
        // Reads into the existing static array, which must already be allocated to the file's
        // size. This is also the only place that sets mcontext, which save_to_file needs.
        boolean ok_done = MyU.read_bytearr_from_file(path, NANO_recognizerArr);
        if (ok_done) {
            MyU.get_pref_file_in_SD_CARD(context, "alert.dat");
            boolean ok_done2 = true;
            if (ok_done && ok_done2) {
                ok_all = true;
            }
        }
        return ok_all;
    }

    //-------------------------------------------
    public int get_rgbcolor_from_region(int ref_region) {
        // Opaque black and opaque white as ARGB ints.
        int black = -16777216;
        int white = -1;
        int res;
        if (enable_segmenting_to_odnorodnaya_regions) {
            T_Odnorodnaya_region odnorodnaya = work_odnorodnaya_arr[ref_region];
            if (odnorodnaya.it_very_small_region == 1) {
                res = black;
            } else if (odnorodnaya.was_added_to_another_region == 1) {
                res = -16776961;
            } else {
                int avr_brit = odnorodnaya.avr_britness;
                // Red and green are fixed at 255. Only blue follows the region's average
                // brightness.
                res = Color.rgb(255, 255, avr_brit);
            }
        } else {
            res = white;
        }
        return res;
    }

    //-------------------------------------------
    public void draw_grid(Canvas canvas, Rect r) {
        Utils.draw_grid(canvas, r, block_size_pix, cur_frame_width, cur_frame_height);
    }

    //-------------------------------------------
    public void draw_smoke_in_canvas(Canvas canvas, Rect r) {
        int pen_width = 5;
        if (Move_info != null) {
            for (int dtc_type = 0; dtc_type < Move_info.length; dtc_type++) {
                TMove_info move_info = Move_info[dtc_type];
                for (int i = 0; i < move_info.region_smoke_arr_len; i++) {
                    TRegion_smoke region = move_info.region_smoke_arr[i];
                    // Only regions with normal size and shape and a good main-cluster square get a
                    // frame.
                    if (check_normal_gabarit_of_region(region) && region.yes_good_square_of_main_claster) {
                        Rect smoke_rect = region.rect_of_smoke_in_bwimage;
                        Utils.draw_Frame_in_canvas(canvas, r, smoke_rect, cur_frame_width, cur_frame_height, pen_width,
                                -65536, false, 0);
                    }
                }
            }
        }
    }

    //-------------------------------------------
    public boolean check_smoke_or_flame_detected2222() {
        boolean yes_detected = false;
        if (Move_info != null) {
            for (int dtc_type = 0; dtc_type < Move_info.length; dtc_type++) {
                TMove_info move_info = Move_info[dtc_type];
                if (move_info.region_smoke_arr_len > 0) {
                    yes_detected = true;
                    break;
                }
            }
            return yes_detected;
        }
        return false;
    }

    //-------------------------------------------
    public boolean check_smoke_or_flame_detected() {
        // Stays false until the first frame has allocated the tracks.
        return all_Tracks != null && (all_Tracks.yes_smoke_detected || all_Tracks.yes_flame_detected);
    }

    //-------------------------------------------
    public void fill_pixels_bitmap(int[] pixels_bitmap_dtc_frame, byte[] bwdata, int w, int h, int yes_show_region,
                                   boolean yes_show_dtc_blue_red, boolean yes_show_objects) {
        // Brightness is always painted first, and the detection overlay is drawn on top of it.
        int yes_show_conrur = 1;
        fill_pixels_bitmap_by_brit(pixels_bitmap_dtc_frame, bwdata, w, h, yes_show_conrur);
        boolean yes_regions = false;
        if (yes_regions) {
            fill_pixels_bitmap_by_Claster(pixels_bitmap_dtc_frame, bwdata, w, h, yes_show_region);
        } else if (cur_result_dtc) {
            fill_pixels_bitmap_by_Delta_arr(pixels_bitmap_dtc_frame, bwdata, w, h, yes_show_region,
                    yes_show_dtc_blue_red, yes_show_objects);
        }
    }

    //-------------------------------------------
    //  заливка: черная полоса посередине по высоте, остальное - голубое
    //-------------------------------------------
    public void fill_pixels_clear(int[] pixels_bitmap_dtc_frame, byte[] bwdata, int w, int h) {
        int dst_base_index = 0;
        int h_bar = 1;
        int y_middle = h / 2;
        for (int y = 0; y < h; y++) {
            int dst_index = dst_base_index;
            int color;
            // The bar is 2*h_bar+1 = 3 rows centred on h/2. For h = 240 that is rows 119 to 121.
            if (Math.abs(y - y_middle) <= h_bar) {
                color = -16777216;
            } else {
                color = -16711681;
            }
            for (int x = 0; x < w; x++) {
                pixels_bitmap_dtc_frame[dst_index] = color;
                dst_index++;
            }
            dst_base_index += w;
        }
    }

    //-------------------------------------------
    public void fill_pixels_bitmap_by_Claster22222(int[] pixels_bitmap_dtc_frame, byte[] bwdata, int w, int h,
                                                   int yes_show_region) {
        Color.rgb(0, 0, 0);
        Color.rgb(255, 0, 0);
        if (Move_info != null) {
            for (int dtc_type = 0; dtc_type < Move_info.length; dtc_type++) {
                TMove_info move_info = Move_info[dtc_type];
                for (int i_region = 0; i_region < move_info.region_smoke_arr_len; i_region++) {
                    TRegion_smoke region = move_info.region_smoke_arr[i_region];
                    // Very big regions are never drawn. Other regions are drawn if their size and
                    // shape are normal or if only the cluster count is bad.
                    boolean abort = region.yes_very_BIG_size_of_smoke_zone;
                    if (!abort && (check_normal_gabarit_of_region(region) || region.bad_amount_cn_all_clasters)) {
                        Rect rect = region.rect_of_smoke_in_bwimage;
                        Utils.fill_pixels_bitmap_by_BRIT_MATRIX(pixels_bitmap_dtc_frame, bwdata, w, h, rect,
                                Brit_Matrix);
                        int started_index = region.Claster_arr_start_index;
                        int ended_index = region.Claster_arr_end_index;
                        // End index is inclusive.
                        for (int index_of_claster = started_index; index_of_claster <= ended_index; index_of_claster++) {
                            TClaster claster = Claster_arr[index_of_claster];
                            boolean it_normal_size = claster.has_normal_size;
                            if (it_normal_size) {
                                int r = claster.avr_brit;
                                int color = Color.rgb(r, r, r);
                                int i_row_index = claster.index_in_oder_list;
                                // основной кластер - красный, второй - темно-красный; при плохой площади или числе кластеров - желтые
                                if (i_row_index == region.index_of_main_claster) {
                                    color = -65536;
                                    if (!region.yes_good_square_of_main_claster) {
                                        color = -256;
                                    }
                                    if (region.bad_amount_cn_all_clasters) {
                                        color = -256;
                                    }
                                } else if (i_row_index == region.index_of_main_claster2) {
                                    color = Color.rgb(170, 0, 0);
                                    if (!region.yes_good_square_of_main_claster) {
                                        color = Color.rgb(170, 170, 0);
                                    }
                                    if (region.bad_amount_cn_all_clasters) {
                                        color = Color.rgb(170, 170, 0);
                                    }
                                }
                                for (int i = 0; i < claster.List_of_locuses.size(); i++) {
                                    int index_locus = claster.List_of_locuses.get(i);
                                    TAbsolute_Locus abs_locus = absolute_locusarr[index_locus];
                                    int x1 = abs_locus.x1;
                                    int x2 = abs_locus.x2;
                                    int y = abs_locus.y;
                                    // Row start in a buffer of width w. Locus x1..x2 is inclusive,
                                    // so w must match the frame the locuses came from.
                                    int dst_index = w * y;
                                    for (int x = x1; x <= x2; x++) {
                                        int index = dst_index + x;
                                        pixels_bitmap_dtc_frame[index] = color;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //-------------------------------------------
    public void fill_pixels_bitmap_by_brit(int[] pixels_bitmap_dtc_frame, byte[] bwdata, int w, int h,
                                           int yes_show_region) {
        int i = 0;
        int black_color = -16777216;
        Color.rgb(255, 0, 0);
        int color_learn_dtc = Color.rgb(200, 200, 10);
        int dst_base_index = 0;
        int src_base_index = 0;
        int pass_width = 0;
        long tick_current = System.currentTimeMillis();
        if (flag_start_learning_dtc) {
            // ширина полосы, показывающей оставшееся время обучения
            long all_learn_time = max_pass_learning_sec * 1000;
            // Width of the learning stripe shrinks from w towards 0 as learning time passes. For
            // example, w = 320 with 30 s of learning and 15 s elapsed gives 320 - 320 * 15000 /
            // 30000 = 160. After the time is up the value goes to zero or below.
            pass_width = (int) (w - w * (tick_current - tick_start_learning_dtc) / all_learn_time);
        }
        for (int y = 0; y < h; y++) {
            int dst_index = dst_base_index;
            int index = src_base_index;
            for (int x = 0; x < w; x++) {
                int color;
                if (i == 0) {
                    // серый пиксель из исходной яркости
                    int pixel = bwdata[index] & 0xff;
                    // The byte is masked to 0..255 and copied into red, green and blue with opaque
                    // alpha. For example, byte -1 becomes 255, giving 0xFFFFFFFF.
                    color = 0xff000000 | pixel & 0xff | pixel << 8 & 0xff00 | pixel << 16 & 0xff0000;
                } else {
                    int brit = Brit_Matrix[y][x];
                    // Zero brightness stays black and is never covered by the learning stripe.
                    if (brit == 0) {
                        color = black_color;
                    } else {
                        color = Color.rgb(brit, brit, brit);
                        if (flag_start_learning_dtc && x <= pass_width) {
                            color = color_learn_dtc;
                        }
                    }
                }
                pixels_bitmap_dtc_frame[dst_index] = color;
                dst_index++;
                index++;
            }
            src_base_index += w;
            dst_base_index += w;
        }
    }

    //-------------------------------------------
    private boolean check_normal_gabarit_of_region(TRegion_smoke region) {
        // True only when none of the four rejection flags is set.
        return !region.yes_very_SMALL_size_of_smoke_zone && !region.yes_very_BIG_size_of_smoke_zone
                && !region.Non_square_form_deformation && !region.bad_amount_cn_all_clasters;
    }
}
