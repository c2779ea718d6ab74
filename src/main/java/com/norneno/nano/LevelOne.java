package com.norneno.nano;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import com.ford.openxc.webcam.NativeWebcam;
import com.norneno.c.Consts;
import com.norneno.c.Vars;
import com.norneno.realvisors4.MyU;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Mixes static state shared by every instance (the recognizer table, its sizes, the external
 * handler and context) with per-instance detector state. The Runnables below are posted to
 * mHandler, which the default Handler constructor binds to the Looper of the thread that creates
 * the instance, so they run there and not inside process_image.
 */
public class LevelOne {


    public static final int MaxRedPixel = 1;


    public static final int ALL_NUM_DTC = 2; // количество детекторов: SMOKE_DTC и FLAME_DTC

    /**
     * Indexes into Move_info and into the per-track yes_* arrays, which have ALL_NUM_DTC entries;
     * detector loops run 0 and 1 in this order.
     */
    public static final int SMOKE_DTC = 0;
    public static final int FLAME_DTC = 1;
    public static final int MAN_DTC = 2;
    /**
     * Match the bitmask built by get_result_Move_info, which adds 1<<dtc_type for each detector
     * with a result: smoke alone gives 1, flame alone gives 2, and both give 3.
     */
    public static final int SUCCSESS_SMOKE_DETECTED = 1;
    public static final int SUCCSESS_FLAME_DETECTED = 2;
    public static final int SUCCSESS_SMOKE_AND_FLAME_DETECTED = 3;


    public static final int MAX_GRAY = 255;   //0xFF

    public static final int No_NANO_fragment = 0;

    /**
     * The fragment window is 2x2 pixels, described by 3 difference coefficients. The 14 patterns
     * are every 2x2 on/off mask except all-off and all-on, because uniform cells carry no pattern.
     */
    public static final int fragment_NANO_width = 2;
    public static final int fragment_NANO_height = 2;
    public static final int cn_haar_coeff = 3;
    public static final int NUM_NANO_FRAGMENTS = 14;
    //---------------------------recognizer size-----------------------------
    public static int Quantized_len;
    /**
     * Total table size, base_of_lt cubed: 53*53*53 = 148877 bytes with the default insensitivity.
     */
    public static int all_recognizer_len;

    /**
     * Number of bins per coefficient (53 by default); the table index is b1*base_of_lt2 +
     * b2*base_of_lt + b3.
     */
    public static int base_of_lt;

    /**
     * base_of_lt squared, the stride of the first coefficient: 53*53 = 2809 by default.
     */
    public static int base_of_lt2;

    /**
     * With the defaults this is 53/20 = 2 after integer division.
     */
    public static int base_of_lt_FAST;

    /**
     * With the defaults this is 2809/20 = 140.
     */
    public static int base_of_lt2_FAST;

    /**
     * Index of the all-zero coefficient triple, where each of the three digits equals
     * Quantized_len: (2809+53+1)*26 = 74438 by default. The lookup in
     * do_Recognizing_nano_fragments adds the same offset to recentre signed coefficients.
     */
    public static int base_of_lt_CONST;

    /**
     * Used in three places: twice its value is the bin width of the recognizer lookup, its value
     * is the largest pixel difference allowed inside a uniform 2x2 cell, and it is the brightness
     * tolerance for merging row runs across a short gap.
     */
    public static int CHANGE_BRIGHTNESS_insensitivity = 10; // нечуствительность при вычислении interframe_diff

    /**
     * Number of ring slots for integral-image sums. Comparisons look back one slot, or three slots
     * in slow mode, so the ring must hold at least four frames.
     */
    public static int cn_series_of_INTEGRAL_IMAGES = 4;

    /**
     * Capacity both of the track pool in TAll_Tracks and of the object array in each
     * TDelta_in_frame.
     */
    public static int MAX_red_blue_moving_objects = 4*128;

    public static int Ration_when_changed_to_black_screen = 10; //  отношение площадей: one_Busket.square_of_all_000_black_pixels to cn_pixels_in_box



    /**
     * A pattern counts as a candidate only when its signed correlation with the test coefficients,
     * on a 0..100 scale, is strictly above this value.
     */
    public static int Porog_corr100_to_recognize_nano_fragment = 60;

    static final boolean USE_BRIT_ALG=true;
    /**
     * Value written into the set cells of each 2x2 mask; the coefficients of every pattern are
     * therefore multiples of 50, such as 100, 0 or -50.
     */
    static final int WHITE_PIXEL=50;
    /**
     * Largest per-pixel brightness change treated as a full 100 percent. The change threshold in
     * do_Compaire_2_integtal_images_ifCan is porog_percent * this * cn_pixels_in_box / 100, and
     * learning converts its measured maximum back to a percent with the same factor.
     */
    static int Max_change_brit_alg =20;

    /**
     * These flags decide which work arrays Check_if_changed_video_format allocates; a flag turned
     * on after the arrays were built takes effect only at the next frame-size change.
     */
    public static boolean enable_segmenting_to_odnorodnaya_regions=false;
    public static boolean enable_segmenting_to_locuses=true;
    public static boolean enable_using_integral_image=true;


    /**
     * Set before each post of ext_runnable so the receiver can tell which event fired: 1 after the
     * recognizer table is built or skipped, 2 when threshold learning ends.
     */
    public static int code_return;

    public static final int CODE_NANO_RECOGNIZE_MAKER_IS_FINISHED=1;
    public static final int CODE_LEARNING_FINISHED=2;

    /**
     * Static, so the most recent Create_NANO_recognizer call decides where completion events of
     * every instance are posted.
     */
    static Handler ext_handler=null;
    static Runnable ext_runnable=null;
    static Context mcontext=null;

    static boolean ext_use_CameraService_Mode=false;
    /**
     * When true, create_recognizer_NANO_fragments still computes the table sizes but neither
     * builds nor saves the table.
     */
    public static boolean ext_ok_was_read_file=false;


    /**
     * One horizontal run of non-zero cells in a single row, with x1 and x2 inclusive.
     * index_of_claster stays -1 until the run is attached to a cluster, and avr_brit is the mean
     * source brightness of the run, or the cell value itself when no source image is given.
     */
    public static class TAbsolute_Locus
    {
        int x1;
        int x2;
        int y;
        int locus_len;
        int index_of_claster=-1;
        int avr_brit=0;

        TAbsolute_Locus() {}
        private void setparams(int y, int x_start,int x_end,int locus_len,int brit)
        {
            this.y=y;
            this.x1=x_start;
            this.x2=x_end;
            this.avr_brit=brit;
            this.locus_len=locus_len;
        }
        private void set_claster(int claster)
        {
            index_of_claster=claster;
        }

        /**
         * Grows this run to a new end across a skipped short run. The brightness becomes a
         * length-weighted mean: a run of length 4 at 100 extended by a piece of length 2 at 130
         * gives (400+260)/6 = 110. The length grows by the distance to the new end, so the skipped
         * cells in between are counted too.
         */
        private void extand_locus(int new_x_end,int new_locus_len,int new_brit)
        {
            int sum_len=locus_len+new_locus_len;
            avr_brit=(avr_brit*locus_len+new_brit*new_locus_len) /sum_len;
            locus_len+=(new_x_end-x2);
            x2=new_x_end;
        }
    }


    /**
     * A preallocated row of max_len TLocus entries, filled in place rather than reallocated.
     */
    public static class TLocus_in_Row
    {
        TLocus[] arr=null;
        int real_len=0;

        TLocus_in_Row(int max_len)
        {
            arr=new TLocus[max_len];
            for(int i=0;i<arr.length;i++)
            {
                arr[i]=new TLocus();
            }
        }
    } //-----------------------



    /**
     * matrix[k][y][x] holds the box sum at grid cell (x, y) for ring slot k. A whole ring exists
     * for the gray plane and, when color frames are enabled, another one for the color plane.
     */
    public static class TSumma_Matrix
    {
        int[][][] matrix=null;
        int cn_series_of_INTEGRAL_IMAGES;

        TSumma_Matrix(int cn_series_of_INTEGRAL_IMAGES,int Summa_Matrix_width,int Summa_Matrix_height)
        {
            this.cn_series_of_INTEGRAL_IMAGES=cn_series_of_INTEGRAL_IMAGES;
            matrix=new int[cn_series_of_INTEGRAL_IMAGES][][];

            for(int k=0;k<matrix.length;k++)
            {
                matrix[k]=new int[Summa_Matrix_height][];
                for(int i=0;i<Summa_Matrix_height;i++)
                {
                    matrix[k][i]=new int[Summa_Matrix_width];
                }
            }
        } //конструктор
    }

    /**
     * Record of one uniform region; work_odnorodnaya_arr holds these only when
     * enable_segmenting_to_odnorodnaya_regions is set, and get_rgbcolor_from_region reads three of
     * the flags and the mean brightness.
     */
    public static class T_Odnorodnaya_region
    {
        int  xstart_in_Matrix;
        int  xend_in_Matrix; //x1,x2 - индексы в Summa_Matrix
        int  ystart_in_Matrix;//y1,y2-индексы в Summa_Matrix
        int was_added_to_another_region;
        int x_gravity;
        int y_gravity;
        int ymin_gabarit;
        int ymax_gabarit;
        int xmin_gabarit;
        int xmax_gabarit;
        int width_of_region;
        int height_of_region;
        int square_w_dirka_ratio;
        int it_very_small_region;
        int xmax_in_row;
        int xmin_in_row;
        int cn_all_pixels;
        int sum_pixel_in_row;
        int square_of_contur;
        int avr_britness;
        int cn_britness;
        int britness;

        T_Odnorodnaya_region() {}
    }

    /**
     * The three difference coefficients of one of the 14 reference patterns, filled by
     * compute_diff_features_like_HAAAR.
     */
    public static class TNANO_FRAGMENT
    {
        int[] haar_coeff=null;

        TNANO_FRAGMENT()
        {
            haar_coeff=new int[cn_haar_coeff];

            for(int i=0;i<haar_coeff.length;i++)
            {
                haar_coeff[i]=0;
            }
        }
    } //-----------------------



    /**
     * A 2x2 mask stored row-major: index 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
     * Cells start at 0 and Fill_BitMatrix_for_what_nano_fragment_Arr sets the lit ones to
     * WHITE_PIXEL.
     */
    public static class TbitMatrix_of_NANO
    {
        int[] localMatrix=null;

        TbitMatrix_of_NANO()
        {
            localMatrix=new int[fragment_NANO_width*fragment_NANO_height];

            for(int i=0;i<localMatrix.length;i++)
            {
                localMatrix[i]=0;
            }
        }
    } //-----------------------

    public static class Tintarray
    {
        int[] arr=null;


        Tintarray(int len)
        {
            arr=new int[len];
        }
    }   //-----------------------


public static TNANO_FRAGMENT[] nanoArr=null;

/**
 * One byte per quantized coefficient triple, holding the pattern number 1..14 of the best match,
 * or 0 for the uniform triple or when no pattern passes the correlation threshold.
 */
public static byte[] NANO_recognizerArr=null;

public static TbitMatrix_of_NANO[] BitMatrix_for_what_nano_fragment_Arr=null;

/**
 * Static, so a learning run in any instance replaces the value for all of them.
 * move_to_next_integral_image writes the learned percent here and derives
 * porog_dtc_recognition_procent from it.
 */
public static int max_change_summa_in_box_procent=20;


/**
 * Copied into TAll_Tracks only when the tracks are created on a frame-size change, so set_params
 * has to run before the first frame at a given size for a new value to apply.
 */
int Period_analysis_smoke_and_flame_dtc_ms;



    /**
     * Scale for the oscillation-frequency formula in set_cn_intersections.
     */
    public static int Coeff_FPS_SMOKE=10;
    /**
     * Percent scale (100) for the cosine, the power ratio and the area ratios.
     */
    public static int Coeff_VECTOR_SMOKE=100;


    /**
     * Two change directions per cell: RED_delta (0) marks a box that got brighter than the earlier
     * frame, BLUE_delta (1) one that got darker. BritMatrix stores them as index+1, that is 1 and
     * 2.
     */
    static int cn_RED_BLUE=2;
    static int RED_delta=0;
    static int BLUE_delta=1;

    /**
     * Largest allowed frame-to-frame size ratio of a tracked item, in percent, set by prep_params
     * from Vars.fluence_motion; a larger jump ends the track.
     */
    static int abs_avail_ration_WIDTH_of_red_blue_item100=0;


    /**
     * Highest width and height ratios seen, kept for the test-mode toast; clear_statistics resets
     * them to -1.
     */
    int max_ration_WIDTH_of_red_blue_item100=-1;
    int max_ration_HEIGHT_of_red_blue_item100=-1;
    int min_avail_WIDTH_region_pix=12;
    int cn_max_clasters_in_detected_smoke=2;
    int cn_max_clasters_in_detected_flame=4;
    int cn_max_repeated_tick_detected=4;
    int cn_max_repeated_tick_detected__flame=3;
    int cn_very_big_scachok_size_of_red_blue_item=0;
    int cn_very_big_size_of_red_blue_item=0;


    /**
     * The last toast text shown in test mode, compared so that the same text is not shown again.
     */
    String glob_st_max_ratio="";


    /**
     * How long smoke-show mode lasts after a region that is too small or too big, compared with
     * the longer delay used after a real detection.
     */
    int how_long_show_SMALL_smoke_region_msec =100;


    /**
     * Weak_color paints darker (blue) cells and Power_color brighter (red) cells in
     * fill_pixels_bitmap_by_Delta_arr.
     */
    final int Weak_color = Color.rgb(200, 90, 255);
    final int Power_color = Color.rgb(255, 255, 180);


    /**
     * Index 0 is the gray plane and index 1 the color plane, in both ii and Summa_Matrix.
     */
    final int BW_INDEX=0;
    final int COLOR_INDEX=1;


    int width_of_Busket;
    int height_of_Busket;

    /**
     * A smoke zone counts as too big only when its height exceeds 90 percent of the frame height
     * and its width exceeds the same share scaled to the frame aspect.
     */
    float MAX_size_of_smoke_ratio_to_frame_height=0.9f;
    int Non_square_form_deformation_of_smoke=4;

    /**
     * Grid spacing in pixels between box origins. Boxes are block_size_pix wide, so with block 16
     * and step 2 neighbouring boxes overlap by 14 pixels, and a grid cell (x, y) maps back to
     * pixel (2x, 2y).
     */
    int step_for_Summa_Matrix=2;

    /**
     * While true, now_use_registartor returns false, so frame comparison and registrator slot
     * updates pause until finish_show_smoke_runn clears it.
     */
    boolean now_show_smoke_mode=false;

    /**
     * Time in milliseconds that the last process_image call took from start to end.
     */
    public int t_Recognizing_nano_fragments_ms;

    /**
     * Decided once per frame size, from whether color_image was non-null on the first frame at
     * that size.
     */
    boolean enable_color_image=false;







    /**
     * Last box origin in each direction, frame end minus block size, so the far corner of every
     * box stays inside the frame.
     */
    int x2_summa_matrix;
    int y2_summa_matrix;


    /**
     * Starts from the shared setting; set_params replaces it, and do_compute_Summa_Matrix
     * recomputes cn_pixels_in_box from it on every frame.
     */
    int block_size_pix=Vars.block_dtc_grid_pix;  //size of box in pixels

    int cn_pixels_in_box=block_size_pix*block_size_pix;  //square of box in pixels


    /**
     * Mean gray level of the last frame, taken over rows and columns from 1 on, because row 0 and
     * column 0 are summed without being counted.
     */
    public int        avr_brit=0;
    /**
     * Sum of cn_pixels over the clusters that passed the height check in the last extraction;
     * Recognize_clasters_to_smoke needs this total to work out the area share of the main cluster.
     */
    int cn_pixels_in_all_clasters;




    public final Handler mHandler = new Handler();


    /**
     * Posted with a delay by start_learning_dtc, so learning begins only after the wait that the
     * caller asked for.
     */
    final Runnable start_learning_runn  = new Runnable() {
        public void run() {
            start_learning();
        }
    };


    /**
     * Ends smoke-show mode and restarts the time base of the registrators, so the slot counting
     * starts over after the pause.
     */
    final Runnable finish_show_smoke_runn  = new Runnable() {
        public void run() {
            now_show_smoke_mode=false;
            reset_start_time();
        }
    };


    int cur_frame_width=0;
    int cur_frame_height=0;

    /**
     * Per-pixel work matrix [y][x]; do_Recognizing_nano_fragments writes 1 for uniform 2x2 cells
     * and 0 otherwise, and extarct_locuses reads runs of equal non-zero values from it.
     */
    public int[][] Brit_Matrix=null;
    public int[][] Brit_Matrix2=null;

    T_Odnorodnaya_region []work_odnorodnaya_arr=null;
    boolean WAS_new_odnorodnayz_region=false;


    /**
     * Both belong to the uniform-region segmentation, which is off by default.
     */
    ArrayList<Integer> List_of_good_odnorodnaya_regions=new ArrayList<>();
    public int[] look_table_of_good_odnorodnaya_regions=null;


    TLocus_in_Row[] locusarr=null;
    /**
     * Number of clusters that passed the height check in the last extraction; it also caps how
     * many objects the current delta frame can hold.
     */
    public int cn_all_clasters=0;
    public int cn_all_locus_small=0;

    /**
     * Pool of runs, sized to frame width times height so that every cell could be its own run;
     * absolute_locusarr_real_len is the fill level and is reset before each extraction pass.
     */
    TAbsolute_Locus[] absolute_locusarr=null;
    int absolute_locusarr_real_len=0;

    /**
     * Pool of clusters, sized like the run pool; entries are reused, and claster_arr_real_len
     * marks how many are in use in the current pass.
     */
    TClaster[] Claster_arr=null;
    int claster_arr_real_len=0;

    /**
     * Integral images, one per plane; each holds width*height ints and is overwritten by every
     * frame.
     */
    Tintarray[] ii=null;

    int []reconstracted_image=null;


    /**
     * One ring of box-sum matrices per plane, indexed like ii.
     */
    TSumma_Matrix []Summa_Matrix=null;

    int x1_summa_matrix=0;
    int y1_summa_matrix=0;

    int width_of_Summa_Matrix=0;
    int height_of_Summa_Matrix=0;

    /**
     * Ring slot written by the current frame; move_to_next_integral_image advances it after the
     * comparison, so the next frame overwrites the oldest slot.
     */
    int cur_index_ii=0;

    /**
     * Frames processed since the last initialize; comparisons start once it passes
     * cn_series_of_INTEGRAL_IMAGES+1, so that all compared slots hold real frames.
     */
    int counter_all_ii_frames=0;

    int index_in_event_dtc_result_arr=0;

    /**
     * While true, comparisons record only the largest box change in max_change_summa_in_box,
     * cur_result_dtc is not raised, and fill_pixels_bitmap_by_brit computes a countdown bar.
     */
    boolean flag_start_learning_dtc=false;
    long tick_start_learning_dtc=0;
    int max_pass_learning_sec=0;
    int max_change_summa_in_box=0;
    /**
     * Initial detection threshold in percent, replaced by set_params and again when learning ends.
     */
    int  porog_dtc_recognition_procent=(int)(max_change_summa_in_box_procent*Vars.sigma_of_porog_dtc_recognition);


    public boolean enable_smoke_recognition=false;
    public boolean enable_flame_recognition=false;


    /**
     * True when the last comparison found at least one long track, or during that comparison any
     * above-threshold cell; reset at the start of each comparison.
     */
    public boolean cur_result_dtc=false;


    /**
     * With a single entry, cur_index_frames_Delta and cur_index_frames_Delta_for_SHOW both stay 0,
     * so drawing shows the same delta frame that the detector fills.
     */
    int cn_frames_Delta_arr=1;
    int cur_index_frames_Delta=0;
    int cur_index_frames_Delta_for_SHOW=0;
    int index_frames_Delta_when_start_object_detected=0;
    TDelta_in_frame []Delta_arr=null;

    /**
     * A toast time is recorded at most once every 3000 ms in process_Delta_arr.
     */
    String mess_show_toast="";
    long old_tick_show_toast=0;
    long Interval_show_toast_ms=3000;

    /**
     * One entry per detector type (smoke, flame), created when the frame size changes; null before
     * the first frame.
     */
    TMove_info []Move_info=null;

    long tick_current=0;

    /**
     * Time base for the registrator slots; set on the first frame after initialize and by
     * reset_start_time.
     */
    long tick_start_detector=0;

    boolean enable_slow_dtc=false;



    int min_height_smoke_object_pix=0;

    int [][]Triggering_Busket_Matrix=null;


    byte []bwimage=null;
    byte []color_image=null;

    /**
     * Indexes of the clusters from the last extraction that passed the height check, sorted
     * largest first. process_Delta_arr_another and Recognize_clasters_to_smoke read it right after
     * extarct_locuses rebuilds it.
     */
    ArrayList<Integer> ordList=new ArrayList<>();

    /**
     * Null until the first frame sets the frame size, which is why the query and drawing methods
     * check it.
     */
    TAll_Tracks all_Tracks=null;

    /**
     * Set when process_smk_tracks raises an alarm outside camera-service mode; the runnable below
     * clears it after 2 seconds and also empties the track pool.
     */
    public boolean now_delay_when_smoke_detected=false;

    final Runnable now_delay_when_smoke_detected_runn  = new Runnable() {
        public void run() {
            now_delay_when_smoke_detected=false;
            all_Tracks.clear_all_tracks();
        }
    };


    private boolean now_use_registartor()
    {
       // Comparisons and registrator updates run only outside smoke-show mode.
       return !now_show_smoke_mode;
    }


    /**
     * Stores the handler, runnable, flags and application context in static fields, then builds
     * the recognizer on a new thread so the caller does not block on the table loop. Completion is
     * signalled only by posting ext_runnable with code_return set to 1.
     */
    public static void Create_NANO_recognizer(Context context, boolean use_CameraService_Mode, boolean ok_was_read_file, Handler ext_hdl, Runnable ext_runn)
    {
        ext_handler = ext_hdl;
        ext_runnable = ext_runn;
        ext_use_CameraService_Mode = use_CameraService_Mode;
        mcontext =  context.getApplicationContext();
        ext_ok_was_read_file = ok_was_read_file;

        new Thread(new Runnable(){
            public void run(){

                LevelOne.Add_predefined_images();
        }
        }).start();
    }


    /**
     * Order matters: the fragment and mask arrays must exist before the masks are filled, the
     * masks before the coefficients are computed, and the coefficients before the table is built.
     * An exception anywhere is swallowed, and completion is still posted below.
     */
    public static void Add_predefined_images()
    {
        try {




            nanoArr = new TNANO_FRAGMENT[NUM_NANO_FRAGMENTS];
            for (int i = 0; i < nanoArr.length; i++) {
                nanoArr[i] = new TNANO_FRAGMENT();
            }
////////////////////////////////////////////////////

            BitMatrix_for_what_nano_fragment_Arr = new TbitMatrix_of_NANO[NUM_NANO_FRAGMENTS];
            for (int i = 0; i < BitMatrix_for_what_nano_fragment_Arr.length; i++) {
                BitMatrix_for_what_nano_fragment_Arr[i] = new TbitMatrix_of_NANO();
            }

            Fill_BitMatrix_for_what_nano_fragment_Arr();

            for (int i = 0; i < nanoArr.length; i++) {
                compute_diff_features_like_HAAAR(i);
            }

            create_recognizer_NANO_fragments();
        }
        catch (Exception ex)
        {

        }

        // Reached even after an exception, so the receiver cannot tell a failed build from a
        // finished one by this code alone.
        code_return =  CODE_NANO_RECOGNIZE_MAKER_IS_FINISHED;

        if(LevelOne.ext_handler!=null)
        LevelOne.ext_handler.post(LevelOne.ext_runnable);
    }


    /**
     * Derives the three coefficients of pattern ind_image from its mask: top row minus bottom row,
     * left column minus right column, and diagonal minus anti-diagonal. Pattern 0 (top row lit)
     * gives (100, 0, 0), pattern 12 (main diagonal lit) gives (0, 0, 100), and pattern 4 (all but
     * top-left lit) gives (-50, -50, -50).
     */
    public static void compute_diff_features_like_HAAAR(int ind_image)
    {
        TNANO_FRAGMENT nano=nanoArr[ind_image];
        TbitMatrix_of_NANO mask=BitMatrix_for_what_nano_fragment_Arr[ind_image];

int a1=mask.localMatrix[0];
int a2=mask.localMatrix[1];
int a3=mask.localMatrix[2];
int a4=mask.localMatrix[3];

        // верхняя строка минус нижняя
        int b1=a1+a2-a3-a4;

        // левый столбец минус правый
        int b2=a1+a3-a2-a4;

        //------------------------------
//1f
//f1

        int b3=a1+a4-a2-a3;


        nano.haar_coeff[0]=b1;
        nano.haar_coeff[1]=b2;
        nano.haar_coeff[2]=b3;
    }




    /**
     * Returns 100 times the squared cosine between two coefficient vectors, with the sign of their
     * dot product, so the range is -100..100. Test (1,0,0) against pattern 0 (100,0,0) gives
     * 100*10000/(1*10000) = 100; against pattern 4 (-50,-50,-50) it gives dot -50 and
     * 100*2500/7500 = 33, returned as -33. When either vector is all zero the result is -100.
     */
    public static int compute_cross_correlation_HAAAR100(int []ar1,   int []ar2,  int cn_haar)
    {
        // Offset added to every coefficient before summing; at 0 the sums are the plain dot
        // products.
        final int UNSENSITIVITY=0;

        double s1=0.0;
        for(int i=0;i<cn_haar;i++)  s1+=(ar1[i]+UNSENSITIVITY)*(ar1[i]+UNSENSITIVITY);

        double s2=0.0;
        for(int i=0;i<cn_haar;i++)  s2+=(ar2[i]+UNSENSITIVITY)*(ar2[i]+UNSENSITIVITY);

        double  znam=s1;
        znam*=s2;

        if(znam!=0.0)
        {
            double s=0.0;

            for(int i=0;i<cn_haar;i++)  s+=(ar1[i]+UNSENSITIVITY)*(ar2[i]+UNSENSITIVITY);

            double kvadr=s;
            kvadr*=kvadr;

            int res=(int) (100.0*kvadr/znam);

            // Squaring loses the sign, so a negative dot product is restored here; opposite
            // patterns therefore never exceed the positive threshold.
            boolean isNegative=(s<0.0)?true:false;

            if(isNegative)
            {
               res=-Math.abs(res);
            }

            return res;
        }
        else return -100;

    }


    /**
     * Lights only the cells drawn in the comments above each group; the other cells keep the 0 set
     * by the constructor. The list covers each of the 14 non-uniform masks once.
     */
    public static void Fill_BitMatrix_for_what_nano_fragment_Arr() {
//11
//00
        BitMatrix_for_what_nano_fragment_Arr[0].localMatrix[0] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[0].localMatrix[1] = WHITE_PIXEL;
//00
//11
        BitMatrix_for_what_nano_fragment_Arr[1].localMatrix[2] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[1].localMatrix[3] = WHITE_PIXEL;
//10
//10
        BitMatrix_for_what_nano_fragment_Arr[2].localMatrix[0] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[2].localMatrix[2] = WHITE_PIXEL;
//01
//01
        BitMatrix_for_what_nano_fragment_Arr[3].localMatrix[1] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[3].localMatrix[3] = WHITE_PIXEL;
//01
//11
        BitMatrix_for_what_nano_fragment_Arr[4].localMatrix[1] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[4].localMatrix[2] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[4].localMatrix[3] = WHITE_PIXEL;
//10
//00
        BitMatrix_for_what_nano_fragment_Arr[5].localMatrix[0] = WHITE_PIXEL;
//10
//11
        BitMatrix_for_what_nano_fragment_Arr[6].localMatrix[0] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[6].localMatrix[2] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[6].localMatrix[3] = WHITE_PIXEL;
//01
//00
        BitMatrix_for_what_nano_fragment_Arr[7].localMatrix[1] = WHITE_PIXEL;
//11
//10
        BitMatrix_for_what_nano_fragment_Arr[8].localMatrix[0] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[8].localMatrix[1] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[8].localMatrix[2] = WHITE_PIXEL;
//00
//01
        BitMatrix_for_what_nano_fragment_Arr[9].localMatrix[3] = WHITE_PIXEL;
//11
//01
        BitMatrix_for_what_nano_fragment_Arr[10].localMatrix[0] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[10].localMatrix[1] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[10].localMatrix[3] = WHITE_PIXEL;
//00
//10
        BitMatrix_for_what_nano_fragment_Arr[11].localMatrix[2] = WHITE_PIXEL;
//10
//01
        BitMatrix_for_what_nano_fragment_Arr[12].localMatrix[0] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[12].localMatrix[3] = WHITE_PIXEL;
//01
//10
        BitMatrix_for_what_nano_fragment_Arr[13].localMatrix[1] = WHITE_PIXEL;
        BitMatrix_for_what_nano_fragment_Arr[13].localMatrix[2] = WHITE_PIXEL;
    }

  
  
  
  /**
   * Fills the static size fields on every call, then, unless the table was read from file, scans
   * every quantized triple (b1, b2, b3). Each triple is centred by subtracting Quantized_len,
   * correlated with all 14 patterns, and gets the number of the best pattern above the threshold,
   * or 0. The table is then written to file.
   */
  public static void create_recognizer_NANO_fragments() {
    
    final int []test_haar_coeff = new int[cn_haar_coeff];
    ArrayList<Integer> ordList=new ArrayList<Integer>();
    
    // Number of non-negative bins; with insensitivity 10 this is 26, so each coefficient covers
    // -26..26 in bins.
    Quantized_len = MAX_GRAY / CHANGE_BRIGHTNESS_insensitivity + 1; //0All possible variants of 3-x diferences
    int lt_len = 2 * Quantized_len + 1;
    base_of_lt = lt_len;
    base_of_lt2 = base_of_lt * base_of_lt;
    
    // Both are derived from the bin sizes divided by twice the insensitivity; with the defaults
    // they come to 140 and 2.
    base_of_lt2_FAST = base_of_lt2 / (2 * CHANGE_BRIGHTNESS_insensitivity);
    base_of_lt_FAST = base_of_lt / (2 * CHANGE_BRIGHTNESS_insensitivity);
    
    base_of_lt_CONST = (base_of_lt2 + base_of_lt + 1) * Quantized_len;
    
    all_recognizer_len = base_of_lt * base_of_lt * base_of_lt;
    
    if (!ext_ok_was_read_file) {
      
      NANO_recognizerArr = new byte[all_recognizer_len];
      
      
      // The outer loop sleeps 1 ms every inter_delay values of b1; with 53 bins and 4 delays that
      // is at b1 = 0, 13, 26, 39 and 52, which spreads the load of the loop.
      int cn_delays = 4;
      int inter_delay = lt_len / cn_delays;
      if (inter_delay<1) {        inter_delay=1;      }
      
      for (int b1 = 0; b1 < lt_len; b1++) {
        test_haar_coeff[0] = (b1 - Quantized_len);
        // The three row offsets add to b1*base^2 + b2*base + b3, the same layout the lookup in
        // do_Recognizing_nano_fragments uses.
        int row_index_b1 = b1 * base_of_lt2;
        
        for (int b2 = 0; b2 < lt_len; b2++) {
          test_haar_coeff[1] = (b2 - Quantized_len);
          int row_index_b2 = b2 * base_of_lt;
          
          for (int b3 = 0; b3 < lt_len; b3++) {
            test_haar_coeff[2] = (b3 - Quantized_len);
            int row_index = b3 + row_index_b2 + row_index_b1;
            
            // The all-zero triple is a uniform cell and gets 0 without being correlated.
            boolean yes_full_odnorodnaya = true;
            for (int k = 0; k < test_haar_coeff.length; k++) {                
              if (test_haar_coeff[k] != 0) {
                yes_full_odnorodnaya = false;
                break;
              }
            }
            
            if (!yes_full_odnorodnaya) {
              
              //поиск максимального
              
              int cn_recognized = 0;
              int max_corr = -1;
              
              ordList.clear();
              for (int i = 0; i < nanoArr.length; i++) {
                
                int corr100 = compute_cross_correlation_HAAAR100(test_haar_coeff,
                                                                 nanoArr[i].haar_coeff,
                                                                 cn_haar_coeff
                );
                // Only candidates strictly above the threshold are kept, so a triple whose best
                // correlation is 60 or less stays 0.
                if (corr100 > Porog_corr100_to_recognize_nano_fragment) {
                  if (corr100 > max_corr) {
                    max_corr = corr100;
                    
                      int i1=i+1;
                    
                  }
                  cn_recognized++;
                  // fragment number in the low byte, correlation from bit 16
                  ordList.add(((i + 1) & 0xFF) + (corr100 << 16));
                }
                
              }
              
              // No pattern passed the threshold, so the entry stays 0.
              if (ordList.size()==0) {
                NANO_recognizerArr[row_index] = 0;  
              }
              else {
              // Sorts ascending by the correlation packed from bit 16, which fits because it is at
              // most 100. Collections.sort is stable, so among equal correlations the pattern
              // added last, the highest index, ends up last and wins.
              Collections.sort(ordList, new Comparator<Integer>() {
                @Override
                public int compare(Integer entry1, Integer entry2) {
                  
                  int P1 = ((entry1 >> 16) & 0xFF);
                  int P2 = ((entry2 >> 16) & 0xFF);
                  return (P1 == P2) ? 0 : (P1 < P2 ? -1 : 1);
                }
              });
              // the last entry has the highest correlation
              NANO_recognizerArr[row_index] = (byte) (ordList.get(ordList.size() - 1) & 0xFF);
              }//else
              
            }//dont odnorodnaya !!!
            else {
              NANO_recognizerArr[row_index] = 0;
            }
          }
        }
        
        int mod = (b1 % inter_delay);
        if (mod == 0) {
          MyU.do_sleep(1);
        }
      }
      
      // Persists the new table so a later start can load it with read_file instead of rebuilding.
      save_to_file();
      
    }
  }
  
  /**
   * Clears every cell for the current frame size; the matrix must already be allocated by
   * Check_if_changed_video_format.
   */
  private void Zero_Brit_Matrix() {
    for (int y=0;y<cur_frame_height;y++) {
      for (int x=0;x<cur_frame_width;x++) {
        Brit_Matrix[y][x]= 0;
      }
    }
  }

  /**
   * Closes a run ending at x_end and returns its pool index, or -1 when it is narrower than
   * min_avail_WIDTH_region_pix. If the previous run in this row was too narrow and an earlier run
   * in the row exists, a run whose brightness is within the insensitivity extends that earlier run
   * instead. Otherwise a new pool entry is used, and on a row with no runs above it a new cluster
   * is started at once; runs on other rows get their cluster later in extarct_locuses.
   */
  private int when_finish_locus(int y, int x_start, int x_end, int src_base_index, boolean it_uppest_row_of_Matrix,
      int brit, int min_avail_WIDTH_region_pix, int last_horiz_global_index_locus, boolean last_locus_very_small) {
    int global_index_of_it_locus = -1;
    int len_locus = x_end - x_start + 1;

    boolean ok_done = (len_locus >= min_avail_WIDTH_region_pix);
    if (!ok_done) {
      return global_index_of_it_locus;
    }

    global_index_of_it_locus = last_horiz_global_index_locus;

    // last_horiz_global_index_locus is reset to -1 at each row start, so merging never reaches
    // across rows.
    boolean can_connect_to_last_locus = (last_locus_very_small && (global_index_of_it_locus >= 0));
    if (can_connect_to_last_locus) { // check that connect
      TAbsolute_Locus locus = absolute_locusarr[global_index_of_it_locus];
      int delta_int_abs = Math.abs(brit - locus.avr_brit);
      can_connect_to_last_locus = (delta_int_abs <= CHANGE_BRIGHTNESS_insensitivity);

      if (can_connect_to_last_locus) {
        locus.extand_locus(x_end, len_locus, brit);
        return global_index_of_it_locus;
      }
    }

    global_index_of_it_locus = absolute_locusarr_real_len;
    TAbsolute_Locus abs_locus = absolute_locusarr[global_index_of_it_locus];
    abs_locus.setparams(y, x_start, x_end, len_locus, brit);

    if (it_uppest_row_of_Matrix) {
      Add_new_Claster(abs_locus, global_index_of_it_locus, y, x_start, x_end, len_locus, brit);
    }

    // The pool count grows only for a new entry; extending a run reuses the old index.
    absolute_locusarr_real_len++;

    return global_index_of_it_locus;

  }

  /**
   * Takes the next free cluster from the pool, resets it through set_ymin, makes the given run its
   * first member and returns the cluster index.
   */
  private int Add_new_Claster(TAbsolute_Locus abs_locus, int global_index_of_it_locus, int y_coord, int x_start,
      int x_end, int len_locus, int brit) {
    int index_of_claster = claster_arr_real_len;
    abs_locus.set_claster(index_of_claster);
    TClaster claster = Claster_arr[index_of_claster];

    claster.set_ymin(y_coord, x_start, x_end);

    claster.add_to_list_locuses(global_index_of_it_locus, y_coord, x_start, x_end, len_locus, brit);

    claster_arr_real_len++;

    return index_of_claster;
  }
  
  
  /**
   * Resets detection state immediately, then starts learning after waite_before_pass_sec seconds.
   * Learning lasts max_pass_learning_sec seconds, and move_to_next_integral_image ends it.
   */
  public void start_learning_dtc(int max_pass_learning_sec, int waite_before_pass_sec) {
    initialize();
    
      int delayMillis=waite_before_pass_sec*1000;
      this.max_pass_learning_sec=max_pass_learning_sec;
      mHandler.postDelayed(start_learning_runn, delayMillis);
    }
  
  private void start_learning() {
      // Learning keeps the largest box change it sees, so it has to start from zero.
      max_change_summa_in_box=0;
      
      tick_start_learning_dtc=System.currentTimeMillis();
      flag_start_learning_dtc=true;
    }
  
  /**
   * Restarts detection: the ring slot and frame counter go back to 0, so at least six frames must
   * pass before comparisons resume, and delta frames, per-cell timing, per-type results and
   * statistics are cleared. The next frame also resets the registrator time base.
   */
  public void initialize() {

    cur_index_ii = 0;
    counter_all_ii_frames = 0;

    index_in_event_dtc_result_arr = 0;
    cur_index_frames_Delta = 0;

    clear_result_SMOKE_dtc();

    clear_Data_arr();
    clear_Move_info();
    clear_statistics();
    prep_params();
  }

  /**
   * Maps Vars.fluence_motion onto a 2x..8x size-jump limit, inverted, so a higher value allows
   * smaller jumps. At 0 the limit is 800 percent, at 100 it is 200, and at 50 it is 2+6*50/100 =
   * 5x, stored as 500.
   */
  private void prep_params() {
    // обработка реакции на fluence_motion
    float min_avail_ration_WIDTH_of_red_blue_item = 2;
    float max_avail_ration_WIDTH_of_red_blue_item = 8;
    float real_val = 100 - Vars.fluence_motion;
    float f_abs_avail_ration_WIDTH_of_red_blue_item100 = min_avail_ration_WIDTH_of_red_blue_item
        + ((max_avail_ration_WIDTH_of_red_blue_item - min_avail_ration_WIDTH_of_red_blue_item) * real_val / 100);

    abs_avail_ration_WIDTH_of_red_blue_item100 = (int) (100 * f_abs_avail_ration_WIDTH_of_red_blue_item100);

  }

  /**
   * Replaces the frame buffer with a synthetic test scene: the buffer is cleared on every call,
   * and once the ring has been filled a box of gray 180 is drawn moving 13.9 pixels per frame. The
   * frame number comes from counter_all_ii_frames, so this must be paired with process_image
   * calls, and initialize restarts the sequence when Utils reports it finished.
   */
  public void push_src_frame_in_testmode(byte[] dst_Buffer, int frame_width, int frame_height) {
    // очищать каждый кадр

    Utils.clear_buffer(dst_Buffer, frame_width, frame_height);

    boolean can_compaire = (counter_all_ii_frames >= LevelOne.cn_series_of_INTEGRAL_IMAGES);

    if (can_compaire) {

      int i_test_frame = counter_all_ii_frames - LevelOne.cn_series_of_INTEGRAL_IMAGES;
      int color = 180;
      float speed_as_pixels_for_frame = 13.9f;

      boolean yes_all_finished = Utils.fill_buffer(dst_Buffer, frame_width, frame_height, block_size_pix, color,
          i_test_frame, speed_as_pixels_for_frame);

      if (yes_all_finished) {
        initialize();
      }

    }

  }

  /**
   * Stores thresholds and switches. block_dtc_grid_pix takes effect on the next frame, while
   * Period_analysis_smoke_and_flame_dtc_ms reaches the tracks only when they are recreated on a
   * frame-size change.
   */
  public void set_params(int porog_dtc_recognition_procent, 
      int block_dtc_grid_pix,
      int min_height_smoke_object_pix, 
      boolean enable_smoke_recognition,
      boolean enable_flame_recognition,
      boolean enable_slow_dtc,
      int Period_analysis_smoke_and_flame_dtc_ms) {    
    
    this.porog_dtc_recognition_procent = porog_dtc_recognition_procent;
    block_size_pix = block_dtc_grid_pix;
    this.enable_smoke_recognition= enable_smoke_recognition;
    this.enable_flame_recognition= enable_flame_recognition;
    this.min_height_smoke_object_pix = min_height_smoke_object_pix;
    this.enable_slow_dtc=enable_slow_dtc;
    this.Period_analysis_smoke_and_flame_dtc_ms = Period_analysis_smoke_and_flame_dtc_ms;
    
  }  

  private boolean smoke_dtc(int dtc_type) {
    return dtc_type==SMOKE_DTC;
  }
  
  private boolean flame_dtc(int dtc_type) {    
    return dtc_type==FLAME_DTC;
  }
  
  private boolean can_show_info() {
    return Vars.yes_display_dtc_screen;
  }
  
  
  /**
   * Reads the track-based result from the last process_smk_tracks run; false before the first
   * frame and for any dtc_type other than SMOKE_DTC or FLAME_DTC.
   */
  public boolean sucsess_smoke_detected(int dtc_type) {
    boolean sucsess_detected=false;
    
    if (all_Tracks==null) {
      sucsess_detected=false;
    }
    else {
      if (dtc_type==SMOKE_DTC) {
        sucsess_detected=all_Tracks.yes_smoke_detected;
      }
      else if (dtc_type==FLAME_DTC) {
        sucsess_detected=all_Tracks.yes_flame_detected;
      }
    }
    
    return sucsess_detected;
  }
  
  /**
   * Reads the verified result of the per-cell timing detector for dtc_type, which must be 0 or 1
   * once Move_info exists.
   */
  public boolean sucsess_smoke_detected3333(int dtc_type) {
    boolean sucsess_detected3333=false;
    if (Move_info==null) {
      sucsess_detected3333=false;
    }
    else {
      TMove_info move_info=Move_info[dtc_type];
      sucsess_detected3333=move_info.yes_dtc_really_verificated;    
    }
    return sucsess_detected3333;
  }
  
  
  /**
   * Scales the learned percent by Vars.sigma_of_porog_dtc_recognition and clamps the result to
   * 3..97. For example, with a sigma of 1.5, 40 gives 60 and 80 gives 120, clamped to 97.
   */
  public static int compute_porog_dtc_detection(int max_change_summa_in_box_procent) {
    int max_avail_porog=97;
    int min_avail_porog=3;
    
    int porog_dtc_recognition=(int)(max_change_summa_in_box_procent*Vars.sigma_of_porog_dtc_recognition);
    if (porog_dtc_recognition>max_avail_porog) {      porog_dtc_recognition=max_avail_porog;    }
    if (porog_dtc_recognition<min_avail_porog) {      porog_dtc_recognition=min_avail_porog;    }    
    
    return porog_dtc_recognition;
  }
  
  
  /**
   * Rebuilds pixel values from an integral image through Utils and copies them into Brit_Matrix
   * one row at a time, stepping the flat offset by the frame width.
   */
  private void reconstract_from_Integral_image(int Fwidth,int Fheight
      ,int[] ii,int[] reconstracted_image) {
    
    Utils.reconstract_from_Integral_image(Fwidth,Fheight,ii,reconstracted_image);
    
    
    int offset = 0;
    for (int y=0;y<Fheight;y++) {
      for (int x=0;x<Fwidth;x++) {
        Brit_Matrix[y][x]= reconstracted_image[offset+x];  
      }
      offset+= Fwidth;
    }
    
  }
  
  
  /**
   * Resets every delta frame; any exception is swallowed so a reset never fails.
   */
  private void clear_Data_arr() {
    try {
      if (Delta_arr!=null) {
        for (int i=0;i<Delta_arr.length;i++) {
          TDelta_in_frame cur_Delta= Delta_arr[i];
          cur_Delta.init();
        }
      }
    } catch (Exception e) { }
  }
  
  /**
   * Resets the per-cell timing and the registrator of each detector type.
   */
  private void clear_Move_info() {
    try {
      if (Move_info!=null) {
        for (int i=0;i<Move_info.length;i++) {
          Move_info[i].clear();
        }
      }
    } catch (Exception e) { }
  }

  /**
   * Moves each registrator to the time slot for tick_current, clearing a slot when it is entered.
   */
  private void set_cur_trigger_frame(long tick_current, long tick_start_detector) {
    if (Move_info!=null) {
      for (int i=0;i<Move_info.length;i++) {
        if (Move_info[i].Registrator_triggering_smoke_dtc!=null) {
          Move_info[i].Registrator_triggering_smoke_dtc.set_cur_trigger_frame(tick_current, tick_start_detector);
        }
      }
    }
  }


    //-------------------------------------------
    //  пересоздание рабочих массивов при смене размера кадра
    //-------------------------------------------
    private void Check_if_changed_video_format(int b_width, int b_height) {
        boolean yes_changed;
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
            // Worst case of one region, run or cluster per pixel.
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
                // Sized from the frame divided by the step; the filled part is smaller, because
                // boxes must fit, and its real size is width_of_Summa_Matrix by
                // height_of_Summa_Matrix.
                int Summa_Matrix_height = b_height / step_for_Summa_Matrix;
                int Summa_Matrix_width = b_width / step_for_Summa_Matrix;
                Summa_Matrix = new TSumma_Matrix[cn_ii];
                for (i = 0; i < ii.length; i++) {
                    Summa_Matrix[i] = new TSumma_Matrix(cn_series_of_INTEGRAL_IMAGES, Summa_Matrix_width,
                            Summa_Matrix_height);
                }
                Delta_arr = new TDelta_in_frame[cn_frames_Delta_arr];
                int max_cn_Delta_in_frame = Summa_Matrix_height * Summa_Matrix_width;
                for (int k = 0; k < Delta_arr.length; k++) {
                    Delta_arr[k] = new TDelta_in_frame(Summa_Matrix_width, Summa_Matrix_height,
                            MAX_red_blue_moving_objects);
                    Delta_arr[k].init();
                }
                // A registrator slot can hold at most one point per grid cell.
                int max_triggered_points = max_cn_Delta_in_frame;
                int max_fps = Vars.fps_dtc;
                int long_moving_analysis_dtc_ms = Vars.minimal_Continuous_duration_msec;
                // Track history lengths come from the frame rate and durations in Vars, together
                // with the analysis period stored by set_params.
                all_Tracks = new TAll_Tracks(MAX_red_blue_moving_objects, max_fps, long_moving_analysis_dtc_ms,
                        Period_analysis_smoke_and_flame_dtc_ms);
                Move_info = new TMove_info[ALL_NUM_DTC];

                // дым : светлый и темный поддиапазоны яркости
                int dtc_type = SMOKE_DTC;
                int cn_subranges = 2;
                Move_info[dtc_type] = new TMove_info(Summa_Matrix_height, Summa_Matrix_width,
                        cn_max_repeated_tick_detected, Vars.MIN_PERIOD_MOVE_SMOKE_msec, Vars.MAX_PERIOD_MOVE_SMOKE_msec,
                        cn_subranges, Vars.smallest_size_of_smoke_pix, Vars.uncorrelation_size_of_smoke_procent100,
                        Vars.min_needed_square_for_smoke_proc100, cn_max_clasters_in_detected_smoke);
                // The first smoke subrange covers bright smoke, lighter than the background, from
                // Minimal_Brit_of_SMOKE to 255; the second covers dark smoke from 0 to
                // Maximal_Brit_of_BLACK_SMOKE. process_Delta_arr tries them in this order and
                // stops at the first success.
                int min_val = Vars.Minimal_Brit_of_SMOKE;
                int max_val = MAX_GRAY;
                boolean Lighter_of_background = true;
                Move_info[dtc_type].add_new_subrange(min_val, max_val, Lighter_of_background);
                min_val = 0;
                max_val = Vars.Maximal_Brit_of_BLACK_SMOKE;
                Lighter_of_background = false;
                Move_info[dtc_type].add_new_subrange(min_val, max_val, Lighter_of_background);
                // The registrator splits the whole analysis period into slots of
                // MAX_PERIOD_MOVE_SMOKE_msec each, and a full detection needs a trigger in every
                // slot.
                Move_info[dtc_type]
                        .create_Registrator_triggering(Vars.ALL_Period_analysis_smoke_dtc_ms,
                        Vars.MAX_PERIOD_MOVE_SMOKE_msec, max_triggered_points);
                // Verification needs amount_verification_dtc_smoke detections within a window
                // built from the same period.
                Move_info[dtc_type]
                        .create_verification_dtc(Vars.MAX_PERIOD_MOVE_SMOKE_msec, Vars.amount_verification_dtc_smoke);

                // пламя
                dtc_type = FLAME_DTC;
                // Flame uses its own period limits, sizes and cluster limit, but the same dark
                // subrange bound as smoke.
                cn_subranges = 2;
                Move_info[dtc_type] = new TMove_info(Summa_Matrix_height, Summa_Matrix_width,
                        cn_max_repeated_tick_detected__flame, Vars.MIN_PERIOD_MOVE_SMOKE_msec_flame,
                        Vars.MAX_PERIOD_MOVE_SMOKE_msec_flame, cn_subranges, Vars.smallest_size_of_flame_pix,
                        Vars.uncorrelation_size_of_flame_procent100, Vars.min_needed_square_for_flame_proc100,
                        cn_max_clasters_in_detected_flame);
                Lighter_of_background = true;
                min_val = Vars.Minimal_Brit_of_FLAME;
                max_val = MAX_GRAY;
                Move_info[dtc_type].add_new_subrange(min_val, max_val, Lighter_of_background);
                min_val = 0;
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
        tick_current = System.currentTimeMillis();
        this.bwimage = bwimage;
        this.color_image = color_image;
        for (int i_test = 0; i_test < 1; i_test++) {
            Check_if_changed_video_format(b_width, b_height);
            if (counter_all_ii_frames == 0) {
                tick_start_detector = tick_current;
            }
            // While smoke-show mode is on, the registrator slot is left alone, and the comparison
            // is skipped as well.
            if (now_use_registartor()) {
                set_cur_trigger_frame(tick_current, tick_start_detector);
            }
            int y1 = 0;
            int y2 = b_height - 1;
            int x1 = 0;
            int x2 = b_width - 1;
            if (enable_using_integral_image) {
                compute_integral_image(BW_INDEX, bwimage);
                if (enable_color_image) {
                    compute_integral_image(COLOR_INDEX, color_image);
                }
                compute_Summa_Matrix(x1, x2, y1, y2);
            }
        }
        // The elapsed time covers integral images, box sums, comparison and tracking.
        long tick_current2 = System.currentTimeMillis();
        long dt = (tick_current2 - tick_current) / 1L;
        t_Recognizing_nano_fragments_ms = (int) dt;
    }

    //-------------------------------------------
    private static void save_to_file() {
        String path = MyU.get_pref_file_in_SD_CARD(mcontext, "alarm.dat");
        MyU.save_bytearr_to_file(path, NANO_recognizerArr);
        MyU.get_pref_file_in_SD_CARD(mcontext, "alert.dat");
    }

    //-------------------------------------------
    public static boolean read_file(Context context) {
        boolean ok_all = false;
        mcontext = context;
        String path = MyU.get_pref_file_in_SD_CARD(context, "alarm.dat");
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
        int black = Color.BLACK;
        int white = Color.WHITE;
        int res;
        if (enable_segmenting_to_odnorodnaya_regions) {
            T_Odnorodnaya_region odnorodnaya = work_odnorodnaya_arr[ref_region];
            if (odnorodnaya.it_very_small_region == 1) {
                res = black;
            } else if (odnorodnaya.was_added_to_another_region == 1) {
                res = Color.BLUE;
            } else {
                int avr_brit = odnorodnaya.avr_britness;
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
                    if (check_normal_gabarit_of_region(region) && region.yes_good_square_of_main_claster) {
                        Rect smoke_rect = region.rect_of_smoke_in_bwimage;
                        Utils.draw_Frame_in_canvas(canvas, r, smoke_rect, cur_frame_width, cur_frame_height, pen_width,
                                Color.RED, false, 0);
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
        return all_Tracks != null && (all_Tracks.yes_smoke_detected || all_Tracks.yes_flame_detected);
    }

    //-------------------------------------------
    public void fill_pixels_bitmap(int[] pixels_bitmap_dtc_frame, byte[] bwdata, int w, int h, int yes_show_region,
                                   boolean yes_show_dtc_blue_red, boolean yes_show_objects) {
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
            if (Math.abs(y - y_middle) <= h_bar) {
                color = Color.BLACK;
            } else {
                color = Color.CYAN;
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
        if (Move_info != null) {
            for (int dtc_type = 0; dtc_type < Move_info.length; dtc_type++) {
                TMove_info move_info = Move_info[dtc_type];
                for (int i_region = 0; i_region < move_info.region_smoke_arr_len; i_region++) {
                    TRegion_smoke region = move_info.region_smoke_arr[i_region];
                    boolean abort = region.yes_very_BIG_size_of_smoke_zone;
                    if (!abort && (check_normal_gabarit_of_region(region) || region.bad_amount_cn_all_clasters)) {
                        Rect rect = region.rect_of_smoke_in_bwimage;
                        Utils.fill_pixels_bitmap_by_BRIT_MATRIX(pixels_bitmap_dtc_frame, bwdata, w, h, rect,
                                Brit_Matrix);
                        int started_index = region.Claster_arr_start_index;
                        int ended_index = region.Claster_arr_end_index;
                        for (int index_of_claster = started_index; index_of_claster <= ended_index; index_of_claster++) {
                            TClaster claster = Claster_arr[index_of_claster];
                            boolean it_normal_size = claster.has_normal_size;
                            if (it_normal_size) {
                                int r = claster.avr_brit;
                                int color = Color.rgb(r, r, r);
                                int i_row_index = claster.index_in_oder_list;
                                // основной кластер - красный, второй - темно-красный; при плохой площади или числе кластеров - желтые
                                if (i_row_index == region.index_of_main_claster) {
                                    color = Color.RED;
                                    if (!region.yes_good_square_of_main_claster) {
                                        color = Color.YELLOW;
                                    }
                                    if (region.bad_amount_cn_all_clasters) {
                                        color = Color.YELLOW;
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
        int black_color = Color.BLACK;
        int color_learn_dtc = Color.rgb(200, 200, 10);
        int dst_base_index = 0;
        int src_base_index = 0;
        int pass_width = 0;
        long tick_current = System.currentTimeMillis();
        if (flag_start_learning_dtc) {
            // ширина полосы, показывающей оставшееся время обучения
            long all_learn_time = max_pass_learning_sec * 1000;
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
                    // Builds ARGB with full alpha and the same byte in red, green and blue.
                    color = 0xff000000 | pixel & 0xff | pixel << 8 & 0xff00 | pixel << 16 & 0xff0000;
                } else {
                    int brit = Brit_Matrix[y][x];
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
        return !region.yes_very_SMALL_size_of_smoke_zone && !region.yes_very_BIG_size_of_smoke_zone
                && !region.Non_square_form_deformation && !region.bad_amount_cn_all_clasters;
    }

	

	/**
	 * Sums the smoke regions of all detector types; 0 before Move_info exists.
	 */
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
	
	
	/**
	 * Smallest BasketMatrix cell size across detector types, starting from 10011 so any real size
	 * replaces it; Move_info must already exist.
	 */
	private int Compute_minimal_size_of_busket_for_all_dtc()
	{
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
	
	
	/**
	 * Builds the SUCCSESS_* bitmask from the detector types that have both a region and a result.
	 */
	private int get_result_Move_info()
	{
		int res = 0;
 	

	if(Move_info == null) return res;
		
	 for(int dtc_type=0; dtc_type<Move_info.length; dtc_type++)
		  {
		    TMove_info move_info = Move_info[dtc_type];
		    
		    boolean yes_result = (move_info.region_smoke_arr_len > 0) && (move_info.cur_result_SMOKE_dtc == 1);
		    
		    if(yes_result) res = res + (1<<dtc_type);
	      }
		return res;
	}
	
	
	/**
	 * Bitmask of the detector types whose last region was rejected as too small, too big or having
	 * too many clusters.
	 */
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
	
	 
	 /**
	  * Clears the per-type results at the start of each comparison; exceptions are swallowed.
	  */
	 private void clear_result_Move_info()
	 {
		 try{
		 if(Move_info == null) return;
		
		 for(int dtc_type=0; dtc_type<Move_info.length; dtc_type++)
		  {
			TMove_info move_info = Move_info[dtc_type];

			move_info.clear_result_Move_info();
				
		  }
		 
		 }catch(Exception e){}
		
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
	    

		 // The counter is incremented before this call, so the first comparison happens on the
		 // sixth frame after initialize.
		 boolean can_compaire = counter_all_ii_frames > 
			                    (  cn_series_of_INTEGRAL_IMAGES + 1);
		

		 if(!can_compaire) return;
		 
		
		 boolean enable_smoke_dtc = enable_smoke_recognition||enable_flame_recognition;
		 

		 int prev_index = cur_index_ii - 1;
		 do_Compaire_2_integtal_images_ifCan(prev_index, enable_smoke_dtc);
		 
		 boolean can_abort = check_abort_recognition(false);
		 
		 if(can_abort) return;
		 
		 if(enable_slow_dtc)
		 {		 
			int fast_shift = (cn_series_of_INTEGRAL_IMAGES - 1); 
			prev_index = cur_index_ii - fast_shift;
			 
			do_Compaire_2_integtal_images_ifCan(prev_index, false);
			 
			can_abort = check_abort_recognition(false);
			 
			if(can_abort) return;
		 }
	}
	
	
	/**
	 * For every grid cell, the absolute change of the box sum against slot prev_index is tested
	 * against the threshold. Cells at or above it are stored as red (brighter) or blue (darker)
	 * points. If any cell passed outside learning, clusters and tracks are updated; otherwise
	 * every live track is aged as stopped. The smoke and flame track analysis follows when
	 * enable_smoke_dtc is set, and an exception ends the pass silently.
	 */
	private void do_Compaire_2_integtal_images_ifCan(int prev_index, boolean enable_smoke_dtc)
	{
		
		int what_color_index = BW_INDEX;
		int [][] cur_summa_matrix = Summa_Matrix[what_color_index].matrix[cur_index_ii];
		
		// Only the object count is reset here; the point lists and bounding box are reset on the
		// first passing cell, so a frame with no change leaves the previous points in place for
		// drawing.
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
		
		// Wraps the slot index into the ring: with 4 slots, current slot 0 minus 1 gives -1, which
		// becomes 3.
		if (prev_index < 0)
			prev_index = prev_index + cn_series_of_INTEGRAL_IMAGES; 
		

		int [][] prev_summa_matrix = Summa_Matrix[what_color_index].matrix[prev_index];
		

		int color_index = COLOR_INDEX;
		

		int [][] cur_summa_matrix_color = null;
		int [][] prev_summa_matrix_color = null;
		
		// The color plane is used only when it exists and the smoke analysis is on.
		boolean use_color_frame = enable_color_image && enable_smoke_dtc;
		
		if(use_color_frame)
		{
			cur_summa_matrix_color = Summa_Matrix[color_index].matrix[cur_index_ii];
			
			prev_summa_matrix_color = Summa_Matrix[color_index].matrix[prev_index];
		}
		
		
		cur_sum_color = 0;
		prev_sum_color = 0;
		
		// Threshold on a box-sum change. For example, 20 percent, Max_change_brit_alg 20 and a
		// 16x16 box (256 pixels) give 20*20*256/100 = 1024, an average change of 4 gray levels per
		// pixel.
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
			        if(!future_delta)
			        {
			        	future_delta = true;

			            cur_Delta.init();
			        }
			
					
					int index_color = negative_delta ? BLUE_delta: RED_delta;
					
					cur_Delta.add_point(index_color, x,y, 
							cur_sum, prev_sum,
							cur_sum_color, prev_sum_color);
					
					
					// During learning the result stays false, so no tracks are built, and only the
					// largest change is recorded.
					if(!cur_result_dtc && !flag_start_learning_dtc) cur_result_dtc = true;
								
				}

			}       
		}


// Keeps the largest box change seen while learning; move_to_next_integral_image turns it into a
// percent.
if(flag_start_learning_dtc && max_change_summa_in_box < max_delta) max_change_summa_in_box = max_delta;

if(cur_result_dtc)//кадр на котором есть изменение и оно выше порога
{				
	
	 process_Delta_arr_another(cur_Delta);
	// From here on cur_result_dtc means that at least one long track exists.
	cur_result_dtc = (all_Tracks.cn_long_tracks)>0;
}
else 
{
	 // With the flag false, analyze_all_tracks treats every live track as stopped, so tracks die
	 // after their allowed number of frames without change.
	 analyze_all_tracks(0,false);
		
	}


if(enable_smoke_dtc)
{	
process_smk_tracks();
}
else {all_Tracks.clear_detector_result();}

}
catch(Exception e)
{
return;
}

	}
	

	/**
	 * Advances the ring slot after the comparison. When the learning time has passed, the largest
	 * box change becomes the base percent: a maximum of 3072 with a 256-pixel box gives
	 * 3072*100/(20*256) = 60. The detection threshold is then derived from it and the listener is
	 * told with code 2.
	 */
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
				// A percent of 0 would clamp the threshold to its minimum, so at least 1 is kept.
				int MIN_VALUE = 1;
				max_change_summa_in_box_procent = 
						(max_change_summa_in_box * 100
									 /(Max_change_brit_alg * cn_pixels_in_box));
				
				//нижняя граница процента
				if(max_change_summa_in_box_procent<MIN_VALUE) max_change_summa_in_box_procent = MIN_VALUE;				
				
				 porog_dtc_recognition_procent = compute_porog_dtc_detection(max_change_summa_in_box_procent);
				
				
				code_return = CODE_LEARNING_FINISHED;			
				if(ext_handler!=null) ext_handler.post(ext_runnable);	
						
			}
		
		}
		
	}

	
	/**
	 * Paints each smoke region: white when too small, skipped when too big, black or green for the
	 * failure flags. Regions with usable clusters are red or yellow by the main-cluster area and
	 * get only an inset frame; the others are also filled. The frame is 3 pixels thick and inset
	 * by 2.
	 */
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
				
		        int x1 = r.left;
		        int x2 = r.right;
		        int y1 = r.top;
		        int y2 = r.bottom;
		        
		        
		        if(region.yes_very_SMALL_size_of_smoke_zone)
		        {
		        	color = Color.WHITE;//белый
		        }
		        else if(region.yes_very_BIG_size_of_smoke_zone)
		        {
		        	color = Color.WHITE;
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


		        if(!exists_clasters) Utils.fill_pixels_bitmap_by_FillRect(pixels_bitmap_dtc_frame, bwdata, w, h, x1, y1, x2, y2, color);		        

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
        	
            if(rb == BLUE_delta) color = Weak_color; else color = Power_color;
            
            int len = cur_Delta.arr_len[rb];
            
            for(i=0; i<len; i++)            
            {         	
            	// Stops drawing if the recorded length exceeds the allocated list.
            	if(cur_Delta.arr[rb].length<len) return;
            	
                Point P = cur_Delta.arr[rb][i].p;
                
                // Maps a grid cell to pixels: cell (10, 5) with step 2 covers x 20..22 and y
                // 10..12.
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
	catch(Exception e)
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
	
		// The first row is a running sum along x, because there is no row above it.
		pixel = loc_src_frame[loc_offset] & 0xff;
		loc_ii[loc_offset] = pixel;
		
		for(int x=1; x<loc_width; x++)
		{
			loc_offset = x;
			pixel = loc_src_frame[loc_offset] & 0xff;
			loc_ii[x] = loc_ii[x-1] + pixel;
		}
	
		
		// cur_offset tracks the start of the source row; y2 counts the same rows and is not read.
		int y2 = 1;
		
		cur_offset = y2 * loc_width;
		
		int y=1;
		while(y<loc_height)
		{
			dst_offset = y*loc_width;
			
			dst_offset_prev = dst_offset - loc_width;
		
		
			// The first column adds only the entry above, because there is nothing to its left.
			pixel = loc_src_frame[cur_offset] & 0xff;
					
			loc_ii[dst_offset] = loc_ii[dst_offset_prev] + pixel; 
					
			int x=1;
			while(x<loc_width)
			{
					
			   x_1=x-1;
			   
			   pixel = loc_src_frame[cur_offset + x] & 0xff;
			   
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

		
		// Only updated when there were counted pixels, that is when the frame is at least 2x2.
		if(cn_brit!=0) avr_brit = (int)(sum_brit/cn_brit); 

		
	}
	
	
	/**
	 * Fills the gray box sums, then the color ones if enabled. The frame counter is incremented
	 * before the comparison, so the counter check includes this frame, and the slot moves on only
	 * after the comparison has used it.
	 */
	private void compute_Summa_Matrix(int x1, int x2, int y1, int y2)
	{
		
		int what_color_index = BW_INDEX;//сначала серый
		
		do_compute_Summa_Matrix(what_color_index, x1, x2, y1,  y2);

		
		if(enable_color_image)
		{	
		what_color_index = COLOR_INDEX;//это цветная область		
		do_compute_Summa_Matrix(what_color_index, x1, x2, y1,  y2);
		}
		
		counter_all_ii_frames++;
		
		
		Compaire_2_integtal_images_ifCan();

		
		move_to_next_integral_image();
		
	}
	
	
	/**
	 * Fills the current ring slot with box sums taken from the integral image with four corner
	 * reads. The box at origin (x, y) covers rows y+1..y+block and columns x+1..x+block. For
	 * 640x480, block 16 and step 2, origins run 0..622 by 2 in x (312 columns) and 0..462 by 2 in
	 * y (232 rows).
	 */
	private void do_compute_Summa_Matrix(int what_color_index, int x1, int x2, int y1, int y2)
	{
		
		int margin_from_side_frame = 0;//поле от границы кадра
		
		int[] cur_ii = ii[what_color_index].arr;
		
		
		// Guards the ring index if the slot counter was left past the end.
		if(cur_index_ii >= cn_series_of_INTEGRAL_IMAGES) cur_index_ii = 0;
		
		int[][] summa_matrix 
		                 = Summa_Matrix[what_color_index].matrix[cur_index_ii];
	//здесь все матрицы для разных кадров
	
	
	cn_pixels_in_box = block_size_pix * block_size_pix;
	
	
	x1_summa_matrix = x1 + margin_from_side_frame;
	// The last origin stops a whole block before the frame edge, so the far corner x+block stays
	// inside the frame.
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
     
     // Every row has the same number of columns, so the count from the first row is kept.
     if(yt == 0) width_of_Summa_Matrix = xt;//размер x верен для всех проходов
     
   yt++;//цикл по y
	} // end of loop y
	

	height_of_Summa_Matrix = yt;
	
	}

	
////////////////////////////////////////////////////////////////////////////


	private boolean check_abort_recognition(boolean enable_smoke_dtc)
	{ 
		int cur_result_SMOKE_dtc = get_result_Move_info();
		
		return ((cur_result_dtc && !enable_smoke_dtc)||(cur_result_SMOKE_dtc!=0));
	}
	
	
	/**
	 * Turns the SUCCSESS_* bitmask into a localized message line; an empty string when nothing was
	 * detected.
	 */
	private String what_result_smoke_dtc_message()
	{
		String res = "";
		
		int cur_result_SMOKE_dtc = get_result_Move_info();
		
		if(cur_result_SMOKE_dtc == SUCCSESS_SMOKE_DETECTED) res = MyU.gs(mcontext, "smoke_dtc_is_done") + "\n";
		else
		if(cur_result_SMOKE_dtc == SUCCSESS_FLAME_DETECTED) res = MyU.gs(mcontext, "flame_dtc_is_done") + "\n";
		else
		if(cur_result_SMOKE_dtc == SUCCSESS_SMOKE_AND_FLAME_DETECTED) res = MyU.gs(mcontext, "smoke_and_flame_dtc_is_done") + "\n";

		
		return res;
	}
	
	
	/**
	 * Returns the debug text of the last smoke analysis while smoke tracks exist, otherwise null.
	 */
	public String generate_dtc_info222222()
	{
		String res = null;
		
		if(all_Tracks != null)
		{
			int cn_long_tracks = all_Tracks.cn_long_tracks;
			int cn_smoke_tracks = all_Tracks.cn_smoke_tracks;
			String st_smoke_info = all_Tracks.debug_stroka;
			String title = "";
			
			if(cn_smoke_tracks > 0) res = title + st_smoke_info;
		}
		return res;
	}
	
	
	/**
	 * Chooses the test-mode text or the normal track count text by a constant switch.
	 */
	public String generate_dtc_info()
	{
		return !Consts.USE_TEST_MODE_HUMAN_PASSED ? do_generate_dtc_info() : generate_dtc_info_when_TEST();
	}
	
	
	/**
	 * Returns a localized label followed by the number of long tracks, or null when there are
	 * none.
	 */
	public String do_generate_dtc_info()
	{
		String res = null;
		
		if(all_Tracks != null)
		{
			int cn_long_tracks = all_Tracks.cn_long_tracks;
			String title = MyU.gs(mcontext, "cn_track") + ": ";
			
			if(cn_long_tracks != 0) res = title + cn_long_tracks;
		}
		return res;
	}
	
	
	/**
	 * Test-mode text with the long and smoke track counts. A toast with the largest size ratios
	 * appears only when that text changes, and the jump counter is reset after every call.
	 */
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
			
			if(cn_long_tracks != 0) res = "TR=" + cn_long_tracks + s_smoke;
		}
		return res;
	}


	/**
	 * Turns the current delta points into clusters and tracks. The points are marked into the
	 * grid, with 1 for red and 2 for blue, and grouped into runs and clusters starting at pool
	 * index 0. The clusters, largest first, that fit the size limit are attached to every live
	 * track whose last item is a parent, and unmatched clusters start new tracks. Oversized
	 * clusters are only counted, and then the tracks are aged and pruned.
	 */
	private void process_Delta_arr_another(TDelta_in_frame cur_Delta) {
		// input: Delta_in, output: cn_very_big_size_of_red_blue_item,
		// all_Tracks
		// cn_all_clasters(from Object_arr)
		int min_avail_WIDTH_region_pix = 1;
		int initial_absolute_locusarr_len = 0;
		int initial_claster_arr_len = 0;

		// Zeroes the current bounding box before marking. Extraction reads only that box, so older
		// marks outside it do not matter.
		cur_Delta.clear_Brit_Matrix_in_gabarit();
		cur_Delta.fill_Brit_Matrix();

		extarct_locuses(cur_Delta.BritMatrix, null, width_of_Summa_Matrix, cur_Delta.upleft.x, cur_Delta.upleft.y,
				cur_Delta.downRight.x, cur_Delta.downRight.y, min_avail_WIDTH_region_pix, initial_absolute_locusarr_len,
				initial_claster_arr_len);

		// Caps the object count at the array size; add_object ignores indexes beyond it.
		cur_Delta.set_len_object_arr(cn_all_clasters);

		int j;

		// A count of 0 makes the first match of a track in this frame open a new history slot,
		// while later matches in the same frame merge into that slot.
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

		// Size limits in grid cells: a grid 312 wide and a 50 percent setting allow clusters up to
		// 156 cells wide.
		max_avail_WIDTH_of_red_blue_item = width_of_Summa_Matrix * Vars.max_height_object_as_part_of_frame100 / 100;
		max_avail_HEIGHT_of_red_blue_item = height_of_Summa_Matrix * Vars.max_height_object_as_part_of_frame100 / 100;

		int max_amount_parents = 0;

		int cn_old_tracks;

		// Taken before the loop so that tracks created by this frame's clusters are not offered as
		// parents to later clusters of the same frame.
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

				int xc = (claster.xmin + claster.xmax) / 2;
				int yc = (claster.ymin + claster.ymax) / 2;

				// Uses the rank i in the sorted list as the object slot, so the largest clusters
				// take the first slots.
				cur_Delta.add_object(i, r_claster, claster.avr_brit, claster.cn_pixels, xc, yc);

				int cn_parents = 0;
				try {
					// try to find parent-object in previous state an try to add this object as child
					for (j = 0; j < cn_old_tracks; j++) {

						int row_index_of_all_tracks = all_Tracks.List_indexes_live_tracks.get(j);
						boolean ok_index = (row_index_of_all_tracks < all_Tracks.track_arr.length);
						if (ok_index) {
							THistory_perexodov_Red_Blue_Object track;

							track = all_Tracks.track_arr[row_index_of_all_tracks];
							// Returns 1 when the native parent check accepts the new rectangle
							// against the track's last rectangle, and -1 when it does not or the
							// track has no items yet.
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

				// A cluster that no track accepts starts a new track, as long as the pool has a
				// free slot.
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
		analyze_has_next_red_blue_item = true;

		/**
		 * try to delete "past" tracks Input: all_Tracks Output:
		 * cn_very_big_scachok_size_of_red_blue_item
		 */
		analyze_all_tracks(max_amount_parents, analyze_has_next_red_blue_item);

	} // of process_Delta_arr_another

	
	/**
	 * First pass: each live track without a new item this frame, or every track when
	 * analyze_has_next_red_blue_item is false, adds a stopped frame and is dropped once it passes
	 * its limit. A moving track is dropped on a size jump or when its current rectangle equals one
	 * already kept. Drops happen after the pass so the live list is not changed while it is
	 * walked, and the long and smoke tracks are then recounted.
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
							// List.contains uses Rect.equals, which compares the four coordinates,
							// so two tracks that collapsed onto the same rectangle keep only the
							// first one.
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

			// Rebuilt on every call, so it lists only the live tracks that currently have enough
			// history.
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
	 * Raises the instance maxima to the largest width and height ratios seen by this track.
	 */
	private void update_statistics_of_smoke_track(THistory_perexodov_Red_Blue_Object track) {
		if (max_ration_WIDTH_of_red_blue_item100 < track.max_ration_WIDTH_of_red_blue_item100)
			max_ration_WIDTH_of_red_blue_item100 = track.max_ration_WIDTH_of_red_blue_item100;

		if (max_ration_HEIGHT_of_red_blue_item100 < track.max_ration_HEIGHT_of_red_blue_item100)
			max_ration_HEIGHT_of_red_blue_item100 = track.max_ration_HEIGHT_of_red_blue_item100;
	}

	/**
	 * Scores every smoke track. Item centers are read newest first across the whole history ring,
	 * and tracks whose overall extent is too small are skipped. For the rest, the step vectors
	 * between items, the number of times the center crosses its mean in x and y, and the energy
	 * per axis decide the frequency, power ratio and orientation checks, whose AND is the track's
	 * detection. The per-type results of all smoke tracks are then ORed into all_Tracks.
	 */
	private void process_smk_tracks() {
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

		// Resets the pools, so the next extraction in this frame fills them from 0.
		absolute_locusarr_real_len = 0;
		claster_arr_real_len = 0;

		for (i = 0; i < all_Tracks.List_of_smoke_tracks.size(); i++) {
			row_index_of_all_tracks = all_Tracks.List_of_smoke_tracks.get(i);
			boolean ok_index = (row_index_of_all_tracks < all_Tracks.track_arr.length);
			if (ok_index) {
				track = all_Tracks.track_arr[row_index_of_all_tracks];

				track.clear_detector_result();

				// Starts the minimum far outside the grid so that the first rectangle replaces it.
				Point minGabarit_track = new Point(width_of_Summa_Matrix * 100, height_of_Summa_Matrix * 100);
				Point maxGabarit_track = new Point(0, 0);

				int cn_descendants = track.object_arr.length;

				int[] x_descendants = new int[cn_descendants];
				int[] y_descendants = new int[cn_descendants];
				int[] sq_descendants = new int[cn_descendants];
				int[] rect_descendants = new int[cn_descendants];

				// n items give n-1 step vectors between consecutive items.
				int cn_vectors = cn_descendants - 1;
				int[] dx_descendants = new int[cn_vectors];
				int[] dy_descendants = new int[cn_vectors];

				Point center;
				center = new Point(0, 0);

				for (j = 0; j < cn_descendants; j++)
				{ 
					// Offset -j from the newest slot, wrapped by get_corrected_index, walks the
					// ring backwards in time.
					int index = track.get_corrected_index(-j);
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
				int min_width_of_object = width_of_Summa_Matrix * Vars.smallest_size_of_smoke_proc100 / 100;
				int min_height_of_object = height_of_Summa_Matrix * Vars.smallest_size_of_smoke_proc100 / 100;

				// A track whose center and extent moved less than the minimum in either axis keeps
				// all detection flags false, since they were cleared above.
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
							sum_abs_vector2.x += abs_dx * abs_dx;

							// compute Y
							sum_vector.y += dy;
							int abs_dy = Math.abs(dy);
							sum_abs_vector.y += abs_dy;
							sum_abs_vector2.y += abs_dy * abs_dy;

							// compute cn_intersections
							boolean intersect;
							// Strict comparisons, so landing exactly on the mean is not a
							// crossing. Centers 10, 14, 9, 15 with mean 12 cross 3 times;
							// set_cn_intersections then subtracts 1.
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

					// Converts the crossing counts to frequencies over the analysis period: 2
					// crossings in 4000 ms give 10*3.14*2*1000/4000 = 15.
					track.set_cn_intersections(cn_intersections_x, cn_intersections_y);
					debug_fps10_x = track.fps10_x;
					debug_fps10_y = track.fps10_y;

					debug_stroka += " FPS Y/X=" + debug_fps10_y + "/" + debug_fps10_x + "  ";

					// The power ratio compares the sums of squared steps, y against x, in percent.
					track.set_power_moving(sum_abs_vector2);
					track.check_power_relation();
					track.check_cn_intersections();

					debug_stroka += " PowerY/X=" + track.power_relation100;

					// Compute the average Vector of Moving Object
					track.set_vector_moving(sum_abs_vector, sum_vector);

					// save values for debug output
					debug_Vector = track.abs_Vector;
					debug_mean_Vector = track.mean_Vector;
					debug_cos100 = track.cos100;

					track.check_orientation();

					debug_stroka += " cos=" + debug_cos100;

					// A detector type is flagged only when its frequency, power ratio and
					// orientation checks all pass.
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
				if (track.yes_smoke_detected[SMOKE_DTC])
					yes_smoke_detected = true;
				if (track.yes_smoke_detected[FLAME_DTC])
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
		// In camera-service mode no alarm state is raised. Otherwise the 2-second reset is
		// cancelled and posted again, so continued detection keeps the alarm state on.
		can_show_signal = (yes_smoke_detected || yes_flame_detected) && !ext_use_CameraService_Mode;
		if (can_show_signal) {
			now_delay_when_smoke_detected = true;

			generate_dtc_info();

			mHandler.removeCallbacks(now_delay_when_smoke_detected_runn);
			mHandler.postDelayed(now_delay_when_smoke_detected_runn, 2000L);
		} // of if can_show_smoke_signal

	} // of process_smk_tracks

	/**
	 * Flags the current registrator slot and records the cell, then reports whether every slot of
	 * the analysis period has been flagged.
	 */
	private boolean when_full_detected_smoke_move(TMove_info move_info, int x, int y) {
		move_info.Registrator_triggering_smoke_dtc.set_detected(1, x, y);
		return move_info.Registrator_triggering_smoke_dtc.check_continiously_long_period_detection();
	}

	/**
	 * Maps a grid rectangle to frame pixels and pads each side by half a step, clamped to the
	 * frame: (10,5)-(20,15) with scale 2 becomes (19,9)-(41,31).
	 */
	private Rect get_bw_rect_from_summa_Matrix_rect(Rect r, int scale) {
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

		return new Rect(x1, y1, x2, y2);

	}

	/**
	 * Converts the region to frame pixels and flags it too small when either side is below the
	 * smallest object size, or too big when both sides exceed their limits. For 640x480 the limits
	 * are 432 pixels high and 640*432/480 = 576 wide.
	 */
	private Rect get_rect_of_smoke_in_bwimage(TMove_info move_info, TRegion_smoke region) {
		Rect out_region;

		int min_size_of_smoke_pix;
		min_size_of_smoke_pix = move_info.smallest_size_of_object_pix;

		int max_size_of_smoke_pix, max_width_of_smoke;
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
		region.yes_very_SMALL_size_of_smoke_zone = yes_small_width || yes_small_height;

		// region is a very big zone
		region.yes_very_BIG_size_of_smoke_zone = (w_object > max_width_of_smoke && h_object > max_size_of_smoke_pix);

		return out_region;

	}

	/**
	 * True for a detector type whose recognition is switched off, so its pass is skipped.
	 */
	private boolean check_abort_recognition(int dtc_type) {
		return (dtc_type == SMOKE_DTC && !enable_smoke_recognition)
				|| (dtc_type == FLAME_DTC && !enable_flame_recognition);
	}


	/**
	 * Per-cell timing detector. For each enabled type and each subrange until one succeeds, every
	 * changed cell whose brightness state falls in the subrange updates its red/blue timing; a
	 * cell with the right alternation period flags the registrator. When every slot of the period
	 * is flagged and the recognizer is ready, a single region around the flagged cells is checked
	 * for size, segmented into uniform clusters and judged. It returns whether any detection was
	 * also verified over time.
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
		// Minimum color box sum for flame cells: 20 percent of a 256-pixel box gives 51.
		critical_color_porog = porog_dtc_recognition_procent * 1 * cn_pixels_in_box / 100;
		
		for (int dtc_type = 0; dtc_type < Move_info.length; dtc_type++) {
			yes_abort_recognition = check_abort_recognition(dtc_type);
			if (yes_abort_recognition) continue;
			move_info = Move_info[dtc_type];
			sucsess_detected_in_subrange = false;
			use_color_frame = false;
			if (enable_color_image && dtc_type == FLAME_DTC) {
				use_color_frame = true;
			}
			
			for (i_subrange = 0; i_subrange < move_info.subrange_arr_real_len; i_subrange++) {
				if (move_info.cur_result_SMOKE_dtc == 1) break;
				if (sucsess_detected_in_subrange) break;
				
				subrange = move_info.subrange_arr[i_subrange];
				// Subrange bounds turned into box sums: a gray level of 100 with a 256-pixel box
				// gives 25600.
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
						// For a lighter-than-background subrange, a darker cell is judged by its
						// earlier sum and a brighter one by its new sum, so the lit state is
						// tested in both directions; the dark subrange tests the opposite states.
						if (Lighter_of_background) {
							if      ((index_color == BLUE_delta && prev_sum >= min_brit_porog && prev_sum <= max_brit__porog) ||
									 (index_color == RED_delta && cur_sum >= min_brit_porog && cur_sum <= max_brit__porog)) use_this_cell = true;
							else use_this_cell = false;
						} else {
							if      ((index_color == BLUE_delta && cur_sum >= min_brit_porog && cur_sum <= max_brit__porog) ||
									 (index_color == RED_delta && prev_sum >= min_brit_porog && prev_sum <= max_brit__porog)) use_this_cell = true;
							else use_this_cell = false;
						}
						// Flame cells must also have changed in the color plane: cells whose
						// earlier and new color sums are both below the threshold are dropped.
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
				// Uniform-cell segmentation needs the recognizer table, so full detections are
				// ignored until the shared flags report it as built and ready.
				if (Vars.was_created_NANO_recognizer && Vars.ready_NANO_recognizer) can_recognize_smoke = true;
				if (yes_smoke_full_detected && can_recognize_smoke) {
					processing_Busket_Matrix(move_info);
					// Fewer than two flagged points give no region, and the next subrange is
					// tried.
					if (move_info.region_smoke_arr_len == 0) continue;
					move_info.yes_very_SMALL_or_BIG_size_of_smoke_zone = 0;
					
					for (int i = 0; i < move_info.region_smoke_arr.length; i++) {
						TRegion_smoke region = move_info.region_smoke_arr[i];
						rect = get_rect_of_smoke_in_bwimage(move_info, region);
						region.set_rect_of_smoke_in_bwimage(rect);
						
						if (!check_normal_gabarit_of_region(region)) {
							move_info.yes_very_SMALL_or_BIG_size_of_smoke_zone = 1;
							rect = null;
						}
						
						if (rect != null) {
							// Records where this region's clusters start in the pool, so drawing
							// can find them through the start and end indexes.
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
		
		// Enters smoke-show mode for the delay of one registrator slot after a detection, or for
		// the short delay after a rejected region when the detection screen is shown. Comparisons
		// pause until it ends.
		if (cur_result_SMOKE_dtc != 0) {
			now_show_smoke_mode = true;
			mHandler.removeCallbacks(finish_show_smoke_runn);
			mHandler.postDelayed(finish_show_smoke_runn, delay_after_recognition_ms);
		} else if (yes_very_SMALL_or_BIG_size_of_smoke_zone != 0 && can_show_info()) {
			now_show_smoke_mode = true;
			mHandler.removeCallbacks(finish_show_smoke_runn);
			mHandler.postDelayed(finish_show_smoke_runn, how_long_show_SMALL_smoke_region_msec);
		}
		
		// Builds the message and updates the toast time at most every 3000 ms.
		if (can_show_info()) { 
			String fs = what_result_smoke_dtc_message();
			int all_region_smoke_arr_len = get_region_smoke_arr_len();
			if (cur_result_SMOKE_dtc != 0) {
				fs += MyU.gs(mcontext, "region_smoke_arr_len")+"="+all_region_smoke_arr_len+"/"+cn_all_regions_of_smoke+"\n" +MyU.gs(mcontext, "brit_of_smoke")+"="+brit_of_smoke;
				long Interval_show_toast;
				boolean yes_show_toast = false;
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

	/**
	 * Builds a single region from the grid cells flagged in the current registrator slot. The
	 * region starts with left and top at the frame size and right and bottom at -1, so the first
	 * point sets all four sides. With one point or none, the region count drops to 0.
	 */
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
		if (cn_points <= 1) move_info.region_smoke_arr_len = 0;
	}
	
	/**
	 * Slides a 2x2 window over the rectangle, limited to the frame and shortened by one pixel per
	 * axis so that the window fits. A cell is marked 1 in Brit_Matrix when all four neighbour
	 * differences are within the insensitivity, otherwise 0. Runs and clusters are then extracted
	 * with the source pixels, so each run carries its mean gray level.
	 */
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
		y2 = y2 - fragment_NANO_height + 1; x2 = x2 - fragment_NANO_width + 1;

		base_const_fast = Quantized_len * (base_of_lt2 + base_of_lt + 1) ;
		for (y = y1, src_base_index = y1 * cur_frame_width + x1;
				y <= y2; 
				src_base_index += cur_frame_width, y++ ) 
		{
			index = src_base_index;
			index2 = index + (cur_frame_width);
			// The right column of one window becomes the left column of the next, so each step
			// reads only two new pixels.
			a2 = bwimage[index] & 0xff;
			a4 = bwimage[index2] & 0xff;
			for (x = x1; x <= x2; index++, index2++, x++){
				
				a1 = a2;
				a2 = bwimage[index + 1] & 0xff;
				a3 = a4;
				a4 = bwimage[index2 + 1] & 0xff;
				b1 = a1 + a2 - a3 - a4;
				b2 = a1 + a3 - a2 - a4;
				b3 = a1 + a4 - a2 - a3;
				
				// Each coefficient is divided by twice the insensitivity, truncated toward zero,
				// and recentred by base_const_fast: (100, 0, 0) gives 5*2809 + 74438 = 88483 with
				// the defaults. Coefficients lie in -510..510, so the digits stay within 1..51 of
				// the 53 bins.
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
				
				Brit_Matrix[y][x] = brit;
			}
		}
		
		extarct_locuses(Brit_Matrix, bwimage, cur_frame_width, x1, y1, x2, y2, min_avail_WIDTH_region_pix, initial_absolute_locusarr_len, initial_claster_arr_len);
	}
	
	/**
	 * Scans rows y1..y2 and splits each into runs of equal non-zero value, each closed through
	 * when_finish_locus. A run on a row after a row with runs joins the cluster of the first run
	 * above that overlaps it by at least one column past the touching point, and otherwise starts
	 * a new cluster. Clusters shorter than the minimum height are then dropped, the rest are
	 * sorted largest first, and their ranks and total area are stored.
	 */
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
				// A row whose previous row produced no runs is treated like a top row, so its runs
				// start clusters directly.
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
						// A cell with a different value closes the current run but does not open a
						// new one in the same step, so a run of 2 directly after a run of 1 starts
						// one cell later.
						end_considering_locus = ((brit != cur_brit) && avail_locus);
						if (end_considering_locus)
						{
							avail_locus = false;
							global_index_locus = when_finish_locus(src_y, x_start, src_x - 1, src_base_index, it_uppest_row_of_Matrix, 
									bwimage != null ? (sum_pixel/cn_pixels_in_locus) : cur_brit, 
									min_avail_WIDTH_region_pix, last_horiz_global_index_locus, small_locus);
							if (global_index_locus == -1) {
								small_locus = true;
								all_locus_small ++;
							} else {
								last_horiz_global_index_locus = global_index_locus;
								small_locus = false;
							}
						}
					}
					
					if (avail_locus) {
						if (bwimage != null) { a1 = bwimage[index] & 0xff; sum_pixel += a1;}
						cn_pixels_in_locus++;
					}
				}
				
				if (avail_locus) {
					global_index_locus = when_finish_locus(src_y, x_start, x2, src_base_index, it_uppest_row_of_Matrix, bwimage != null ? (sum_pixel/cn_pixels_in_locus) : cur_brit, min_avail_WIDTH_region_pix, last_horiz_global_index_locus, small_locus); 
					if (global_index_locus == -1) all_locus_small ++;
				}
				
				// Runs created in this row; extended runs are not counted again.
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
						
						for (j = start_index_prev_locus; j < cn_locuses_in_prev_row; j++) {
							glob_ind_pre_locus = last_start_index_locus + j;
							prev_locus = absolute_locusarr[glob_ind_pre_locus];
							// Runs are ordered by x in both rows. offset_back is how far the run
							// above reaches past this run's start: above 5..10 and below 10..20
							// give 0, so they do not connect, while below 9..20 gives 1 and
							// connects.
							offset_back = prev_locus.x2 - x_start;
							offset_front = x_end - prev_locus.x1;
							
							// A run above that ends before this one can also not reach any later
							// run of this row, so the search skips it from now on.
							if (offset_back < min_len_overlaying_2_vert_locuses) start_index_prev_locus = j + 1;
							
							if (offset_back < min_len_overlaying_2_vert_locuses || offset_front < min_len_overlaying_2_vert_locuses) continue;
							
							was_connected_it_locus = true;
							claster_index = prev_locus.index_of_claster;
							abs_locus.set_claster(claster_index);
							// A run touching two clusters above joins only the first; the two
							// clusters are not merged.
							Claster_arr[claster_index].add_to_list_locuses(test_global_index_locus, y, x_start, x_end, locus_len, brit);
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
			
			// Uses the same minimum for height as for run width.
			min_avail_HEIGHT_region_pix = min_avail_WIDTH_region_pix;
			for (i = initial_claster_arr_len; i < claster_arr_real_len; i++) {
				TClaster claster = Claster_arr[i];
				Integer iq = i;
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
			// Stores each cluster's rank so drawing can tell the main cluster (rank 0) from the
			// others, and sums the area of all kept clusters.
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



    /**
     * Bounding box, pixel count and run list of one connected group of runs; entries live in the
     * pool and are reset through set_ymin when reused.
     */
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
         * Resets the counters and the run list and starts the bounding box from the first run.
         */
        private void set_ymin(int _ymin, int _xmin, int _xmax) {
            clear();
            ymin = _ymin;
            xmin = _xmin;
            xmax = _xmax;
        }

        /**
         * Rows arrive in increasing order, so the latest row becomes ymax. avr_brit is the plain
         * mean of the run brightnesses, not weighted by length: runs at 100 (10 cells) and 200 (2
         * cells) give 150.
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

        /**
         * Height counts rows inclusively; a cluster on a single row has height 1.
         */
        private boolean check_height_of_claster(int min_avail_HEIGHT_region_pix) {
            height_of_claster = ymax - ymin + 1;
            has_normal_size = (height_of_claster >= min_avail_HEIGHT_region_pix);
            return has_normal_size;
        }

    }

    /**
     * Fixed pool of tracks with a stack of free slot indexes. List_indexes_live_tracks holds the
     * slots in use, and List_of_smoke_tracks the live ones with enough history for the smoke
     * analysis. History lengths are derived from the frame rate: 3000 ms at 10 fps gives
     * 3000*10/1000+1 = 31 items.
     */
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
                free_track_indexes_arr[i] = max_i-i; // индексы берутся с конца массива, поэтому первым выдаётся 0
            }
            real_len_free_track_indexes_arr = free_track_indexes_arr.length;
        }

        /**
         * Frees every slot by rebuilding the stack; the track objects themselves are cleared when
         * add_new_track reuses them.
         */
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
         * Pops a free slot, clears that track and gives it its first item. The item counter is
         * raised so the new track is not treated as stopped this frame. When the pool is empty the
         * cluster is not tracked.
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

        /**
         * Returns the slot to the free stack; the push is skipped if the stack is already full, so
         * the stack never overflows.
         */
        private void delete_track( int row_index_track ) {
            try{
                // удаление по значению, а не по позиции в списке
                Integer obj = row_index_track;
                try {
                    List_indexes_live_tracks.remove(obj);
                }
                catch(Exception e2)
                {
                }

                // включаем индекс в free_track_indexes_arr
                int next_free_index = real_len_free_track_indexes_arr;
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

    /**
     * Walks the clusters largest first. The first cluster whose brightness lies in the subrange
     * widened by twice the insensitivity becomes the main one, and later clusters within that
     * tolerance of its brightness add their area. Success needs the total to reach the required
     * share and few enough distinct clusters. Example: total 1000 and 40 percent need 400;
     * clusters 300 (brightness 120), 150 (60, skipped) and 120 (130) reach 420, and 3 clusters
     * minus 1 similar leave 2.
     */
    private boolean Recognize_clasters_to_smoke(int dtc_type, TMove_info move_info, TMove_subrange subrange, TRegion_smoke region) {
        boolean sucsess_recognized_smoke = false;
        if (ordList.size() == 0) {
            sucsess_recognized_smoke = false;
        } else {
            int my_brit_of_smoke = -1;
            int my_index_of_claster = 0;
            int my_index_of_claster2 = -1;
            int min_needed_square = cn_pixels_in_all_clasters * move_info.min_needed_square_for_smoke_proc100 / 100;
            int cn_interest_regions = 100 / move_info.min_needed_square_for_smoke_proc100;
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
                        yes_good_brit = (Math.abs(my_brit_of_smoke - brit) <= porog_tolerantnost);
                    }
                    if (yes_good_brit) {
                        if (!was_good_brit) {
                            was_good_brit = true;
                            my_index_of_claster = i;
                            my_brit_of_smoke = brit;
                        } else {
                            if (my_index_of_claster2 == -1)
                                my_index_of_claster2 = i;
                            cn_odnorodniy_regions++;
                        }
                        sum_square += square;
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

    /**
     * Restarts the registrator time base at now, so slot counting begins again from slot 0.
     */
    private void reset_start_time() {
        long tick_current = System.currentTimeMillis();
        tick_start_detector = tick_current;
        set_cur_trigger_frame(tick_current, tick_start_detector);
    }

    /**
     * Frames each object of the delta frame in frame pixels, red for brighter and blue for darker.
     * Objects from process_Delta_arr_another carry the cell value 1 or 2, which minus 1 gives the
     * direction index, and an object with another value keeps the previous color. It draws into
     * the pixel buffer when canvas is null, otherwise onto the canvas, and errors are swallowed.
     */
    private void show_red_blue_objects( int[] pixels_bitmap_dtc_frame, TDelta_in_frame cur_Delta, final int w, final int h, Canvas canvas, Rect r_canvas) {
        final int frame_BOX = 3;
        final int pen_width = 3;
        try {
            boolean use_bitmap = (canvas == null);
            int color = Color.WHITE;
            int cn_red_blue_objects = cur_Delta.real_len_of_object_arr;
            Rect r;
            int index_color;
            for (int i = 0; i < cn_red_blue_objects; i++) {
                TRed_Blue_Object obj = cur_Delta.object_arr[i];
                r = get_bw_rect_from_summa_Matrix_rect(obj.r, step_for_Summa_Matrix);
                index_color = obj.index_color - 1;
                if (index_color == RED_delta)
                    color = Color.RED;
                else
                if (index_color == BLUE_delta)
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

    /**
     * Draws the objects of the shown delta frame on a canvas, scaled from the frame size.
     */
    public void draw_rectangles_dtc_frame( Canvas canvas, Rect r ) {
        int index = cur_index_frames_Delta_for_SHOW;
        if ( Delta_arr!=null && index < Delta_arr.length ) {
            TDelta_in_frame cur_Delta = Delta_arr[index];
            show_red_blue_objects(null, cur_Delta, cur_frame_width, cur_frame_height, canvas, r);
        }
    }


    /**
     * For each long track, optionally draws the path through its item centers, newest first, in
     * grid coordinates, and a frame around its last hit item. The frame is thin for very small
     * tracks and thick yellow for detected ones. Colors come from the running index of long
     * tracks.
     */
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
            int frame_width = cur_frame_width / scale;
            int frame_height = cur_frame_height / scale;

            int rect_index = 0;
            int cn_long_tracks = 0;
            for (int i = 0; i < all_Tracks.List_indexes_live_tracks.size(); i++) {
                row_index_track = all_Tracks.List_indexes_live_tracks.get(i);
                THistory_perexodov_Red_Blue_Object track = all_Tracks.track_arr[row_index_track];
                boolean yes_long_track = track.check_long_track(); // длинный трек

                if (yes_long_track) {
                    color = Utils.get_row_color(cn_long_tracks);
                    if (yes_draw_xc_yc) {
                        // Reset per track so that no line joins the end of one track to the start
                        // of the next.
                        cn_points = 0;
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


    /**
     * Paints the clusters recorded for each detected track run by run: rank 0 magenta, others from
     * Utils.get_row_color. It relies on the stored start and end indexes still pointing at those
     * clusters in the pool, and any error ends the drawing.
     */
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
                                dst_index = (w * y);
                                for (int x = x1; x <= x2; x++) {
                                    index = dst_index + x;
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
     * Resets the ratio maxima to -1, so any real ratio replaces them, and zeroes the size
     * counters.
     */
    private void clear_statistics( ) {
        max_ration_WIDTH_of_red_blue_item100 = -1;
        max_ration_HEIGHT_of_red_blue_item100 = -1;
        cn_very_big_scachok_size_of_red_blue_item = 0;
        cn_very_big_size_of_red_blue_item = 0;
    }

    /**
     * Takes only ratios other than -1 that beat the current maxima.
     */
    private void update_statistics_max_ration_WIDTH_and_HEIGHT(int ratio_width, int ratio_height) {
        if ( ratio_width!=-1 && ratio_width > max_ration_WIDTH_of_red_blue_item100 ) {
            max_ration_WIDTH_of_red_blue_item100 = ratio_width;
        }
        if ( ratio_height!=-1 && ratio_height > max_ration_HEIGHT_of_red_blue_item100 ) {
            max_ration_HEIGHT_of_red_blue_item100 = ratio_height;
        }
    }



	/**
	 * One grid cell that passed the change threshold, with its earlier and new gray and color box
	 * sums.
	 */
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


	/**
	 * Changed cells of one comparison, split by direction, with their bounding box, a grid marking
	 * them, and the objects made from them. Point lists are preallocated to the grid size and
	 * overwritten on reuse.
	 */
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
		 * Never larger than the allocated object array.
		 */
		private void set_len_object_arr(int new_len) {
			real_len_of_object_arr = (new_len > max_red_blue_objects) ? max_red_blue_objects : new_len;
		}

		/**
		 * Object slots at or beyond the current count are ignored.
		 */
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

		/**
		 * Empties both point lists and the object count, and restarts the bounding box on the next
		 * point.
		 */
		private void init() {
			for (int  index_color = 0; index_color < arr_len.length; index_color++) {
				arr_len[index_color] = 0;
			}
			cn_all_pixels = 0;
			init_object_arr();
		}

		/**
		 * A single point is not enough for clear_Brit_Matrix_in_gabarit to clear the box.
		 */
		public boolean check_no_small_cn_all_pixels() {
			return (cn_all_pixels >= Min_needed_cn_all_pixels);
		}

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
		 * Marks each point with its direction index plus 1 (1 red, 2 blue), so that 0 stays free
		 * for unchanged cells.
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
		 * A point beyond the list capacity is dropped, but it still extends the bounding box and
		 * the point count.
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
			// The first point sets both corners; later ones only widen them.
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


	/**
	 * One track: a ring of items, one per frame in which it was matched, with stop counting and
	 * the per-type detection flags computed by process_smk_tracks. The ring holds the longer of
	 * the two history lengths.
	 */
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
		boolean[] yes_smoke_detected = new boolean[ALL_NUM_DTC];

		boolean[] yes_intersections_detected = new boolean[ALL_NUM_DTC];
		boolean[] yes_power_relation_detected = new boolean[ALL_NUM_DTC];
		boolean[] yes_orientation_detected = new boolean[ALL_NUM_DTC];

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
			// Allowed stopped frames as a share of the history length, rounded: 30 percent of 31
			// gives 9.3+0.5, truncated to 9.
			Max_avail_cn_stopped_in_track = (int) ((Vars.Max_avail_cn_stopped_in_track_proc100*this.len_history_dtc_arr)/100.f + 0.5f);
		}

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
			for ( int index = 0; index < ALL_NUM_DTC; index++)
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
		 * Subtracts 1 from each crossing count, not going below 0, and converts the result to a
		 * frequency scaled by Coeff_FPS_SMOKE and pi over the analysis period; zero crossings give
		 * frequency 0.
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
				fps10_x = (int) (Coeff_FPS_SMOKE * 3.14F * i * 1000.0F / dt_x_ms);
			}
			if (j > 0) {
				fps10_y = (int) (Coeff_FPS_SMOKE * 3.14F * j * 1000.0F / dt_y_ms);
			}

		}

		/**
		 * A type passes when both axis frequencies reach its minimum and the chosen axis, y after
		 * set_power_moving, also reaches its stricter grant level.
		 */
		private void check_cn_intersections() {
			for (int index = 0; index < ALL_NUM_DTC; index++) {
				yes_intersections_detected[index] = ((fps10_x >= Utils.MIN_FREQ100_FOR_SMOKE[index]) && (fps10_y >= Utils.MIN_FREQ100_FOR_SMOKE[index]));
				int grant_fps = use_relation_y_to_x ? fps10_y : fps10_x;
				yes_intersections_detected[index] = yes_intersections_detected[index] && (grant_fps >= Utils.GRANT_FREQ100_FOR_SMOKE[index]);

			}
		}

		/**
		 * cos100 is the x share of the movement energy, so a value at or below the threshold means
		 * mostly vertical motion.
		 */
		private void check_orientation() {
			for (int index = 0; index < ALL_NUM_DTC; index++) {
				yes_orientation_detected[index] = (cos100 <= Utils.POROG_cos100[index]);
			}
		}

		/**
		 * Passes when y motion power exceeds x motion power by more than the per-type threshold,
		 * in percent.
		 */
		private void check_power_relation() {
			for (int index = 0; index < ALL_NUM_DTC; index++) {
				yes_power_relation_detected[index] = (power_relation100 > Utils.POROG_power_relation_Y_to_X_100[index]);
			}
		}

		private void check_final_detection() {
			for (int index = 0; index < ALL_NUM_DTC; index++)
				yes_smoke_detected[index] = yes_intersections_detected[index] && yes_power_relation_detected[index] && yes_orientation_detected[index];
		}

		private boolean check_any_detected() {
			boolean yes_detected = false;
			for (int index = 0; index < ALL_NUM_DTC; index++)
				if (yes_smoke_detected[index])
					yes_detected = true;
			return yes_detected;
		}

		private void set_gabarit_rect(Point minGabarit_track, Point maxGabarit_track) {
			Gabarit_track_rect = new Rect(minGabarit_track.x, minGabarit_track.y, maxGabarit_track.x, maxGabarit_track.y);
			int xc = (Gabarit_track_rect.left + Gabarit_track_rect.right)/2;
			int yc = (Gabarit_track_rect.top + Gabarit_track_rect.bottom)/2;
			Gabarit_track_center = new Point(xc, yc);
		}

		/**
		 * cos100 = 100*x²/(x²+y²) of the summed absolute steps: steps summing to (3, 4) give
		 * 100*9/25 = 36. The divisor is set to 1 for no motion.
		 */
		private void set_vector_moving(Point abs_vector, Point mean_Vector) {
			this.abs_Vector = abs_vector;
			this.mean_Vector = mean_Vector;
			int x2 = abs_Vector.x * abs_Vector.x;
			int y2 = abs_Vector.y * abs_Vector.y;
			int module = x2 + y2;
			if (module == 0) module = 1;
			cos100 = (Coeff_VECTOR_SMOKE * x2)/module;
		}

		/**
		 * Ratio of the summed squared y steps to x steps in percent: (4, 16) gives 400. It stays
		 * -1 when there was no x motion.
		 */
		private void set_power_moving(Point sum_abs_vector) {
			int power_x = sum_abs_vector.x;
			int power_y = sum_abs_vector.y;

			use_relation_y_to_x = true;
			power_relation100 = -1;

			if (use_relation_y_to_x) {
				if (power_x != 0) power_relation100 = (Coeff_VECTOR_SMOKE * power_y)/power_x;
			} else {
				if (power_y != 0) power_relation100 = (Coeff_VECTOR_SMOKE * power_x)/power_y;
			}
		}

		/**
		 * Share of the moving area against the rectangle area, in percent; the rectangle area must
		 * not be 0.
		 */
		private void set_square_in_series(Point all_square) {
			int sq_of_moving = all_square.x;
			int sq_of_rect = all_square.y;
			int all = sq_of_moving + sq_of_rect;

			fiiling_of_square100 = (Coeff_VECTOR_SMOKE * sq_of_moving)/sq_of_rect;
		}

		/**
		 * Returns true once the track has been still longer than its allowance; the counter resets
		 * each time the history index wraps.
		 */
		private boolean add_cn_stopped_in_track() {
			cn_stopped_in_track++;
			return (cn_stopped_in_track > Max_avail_cn_stopped_in_track);
		}

		/**
		 * A track is long once it has at least len_history_dtc_arr items; check_smoke_track below
		 * applies the smoke history length the same way.
		 */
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
		 * Wraps an offset from the newest slot into the ring: length 31, newest 2 and offset -5
		 * give -3, then 28.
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
		 * The first match in a frame advances to the next ring slot and overwrites it; later
		 * matches in the same frame merge into that slot's rectangle. Wrapping the second index
		 * every len_history_dtc_arr items also resets the stop counter.
		 */
		private void add_new_red_blue_item(Rect r, int avr_brit, int square, int xc, int yc) {
			boolean need_update_hit_index = (cn_next_red_blue_item == 0);
			if (need_update_hit_index) {
				cur_hit_index++;
				cur_hit_dtc_index++;
				if (cur_hit_dtc_index >= len_history_dtc_arr) {
					cur_hit_dtc_index = 0;
					cn_stopped_in_track = 0;
				}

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
		 * Returns 1 when the native check accepts next_r as following the last item's rectangle,
		 * otherwise -1. It also caches the last item in hit_red_blue_item for the checks in
		 * analyze_all_tracks, and any exception leaves the result at -1.
		 */
		private int check_parent(Rect next_r, int xc, int yc, int square) {
			int dis = -1;
			if (cur_hit_index == -1) {
				dis = -1;
			} else {
				try {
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
		 * Compares the current item with the one before it and reports a jump when
		 * get_ration_SIZE_of_red_blue_item rejects the size change; with fewer than two items
		 * there is no jump.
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
		 * The ratio is larger side over smaller side in percent, per axis: widths 10 and 25 give
		 * 250. The track passes when motion sensitivity is off or both ratios stay within
		 * abs_avail_ration_WIDTH_of_red_blue_item100. The maxima are updated on the way.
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


	/**
	 * A run with inclusive start and finish and its mean brightness.
	 */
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
		 * Marks the run as normal size when its length reaches min_avail_len, and averages
		 * brightness only for such runs with pixels.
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



    /**
     * Timing of one grid cell: when it last got brighter and when it last got darker, and a ring
     * of recent detection times. A detection needs alternating changes at a plausible smoke
     * rhythm, repeated closely enough in time.
     */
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

        /**
         * Records the time of a change in the given direction and remembers it as the newest
         * change.
         */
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

        /**
         * Both directions must have been seen since the last reset before any detection is
         * possible.
         */
        private boolean check_detected_dtc() {
            boolean result = false;

            if (time_arr[RED_delta] == 0 || time_arr[BLUE_delta] == 0) {
                return result;
            }

            result = check_detected_dtc(cur_index_color, cur_tick);

            return result;
        }

        /**
         * Detects when the opposite change happened within half the period bounds: with 400..2000
         * ms the window is 200..1000, so red at 1000 and blue at 1500 (500 apart) qualify. The
         * time is then stored in the ring, and each earlier stored time, going back, must be
         * within the full maximum period of the next newer one. The ring index advances on every
         * match.
         */
        private boolean check_detected_dtc(int index_color, long tick_current) {
            boolean yes_detected = false;

            int min_period = MIN_PERIOD_MOVE_SMOKE_msec / 2;
            int max_period = MAX_PERIOD_MOVE_SMOKE_msec / 2;


            int inverse_index_color = 1 - index_color;
            long time2 = time_arr[inverse_index_color];
            if (time2 == 0) {
                return yes_detected;
            }
            int pass = (int) (tick_current - time2);
            pass = Math.abs(pass);
            yes_detected = pass >= min_period && pass <= max_period;

            if (yes_detected) {
                tick_detected_arr[cur_index_tick_detected] = tick_current;

                // Need really detecting smoke in time..
                int index = cur_index_tick_detected;
                int i;
                cur_tick_detected = tick_current;
                for (i = 0; i < cn_max_repeated_tick_detected - 1; i++) {
                    int index2 = index - 1;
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

                cur_index_tick_detected++;
                if (cur_index_tick_detected >= cn_max_repeated_tick_detected) {
                    cur_index_tick_detected = 0;
                }
            }
            return yes_detected;
        }

    }

    /**
     * State of one detector type: per-cell timing over the grid, brightness subranges tried in
     * order, the time-slot registrator, the time verification, the current smoke regions and their
     * result flags.
     */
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
            // Cell size as a percent of the smallest object size: 40 pixels at 50 percent gives
            // 20.
            cellsize_of_BasketMatrix = smallest_size_of_object_pix * correlation_size_of_object_procent100 / 100;
            min_needed_square_for_smoke_proc100 = min_needed_square_procent_for_smoke_region100;
            region_smoke_arr_len = 0;

            max_clasters_in_detected_smoke = max_clasters_in_detected_smoke0;

            cn_subrange_arr = cn_subrange_arr0;
            subrange_arr_real_len = 0;
            subrange_arr = new TMove_subrange[cn_subrange_arr];

        }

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

        /**
         * Clears the per-comparison results but keeps per-cell timing and the registrator, so
         * evidence builds up across frames.
         */
        private void clear_result_Move_info() {
            region_smoke_arr_len = 0;
            cur_result_SMOKE_dtc = 0;
            yes_dtc_really_verificated = false;
            yes_very_SMALL_or_BIG_size_of_smoke_zone = 0;
            bad_amount_all_clasters_in_smoke_zone = false;
        }

        /**
         * Allocates a new region array of region_smoke_arr_len entries, so the length must be set
         * first, as processing_Busket_Matrix does.
         */
        private void create_region_smoke_arr(int x1, int y1, int x2, int y2, boolean yes_init) {
            region_smoke_arr = new TRegion_smoke[region_smoke_arr_len];
            for (int i = 0; i < region_smoke_arr.length; i++) {
                region_smoke_arr[i] = new TRegion_smoke();
                if (yes_init) {
                    region_smoke_arr[i].init(x1, y1, x2, y2);
                }
            }
        }

        /**
         * The verification window spans 2n-1 periods for n detections: period 2000 ms and n = 3
         * give 10000 ms.
         */
        private void create_verification_dtc(int MAX_PERIOD_MOVE_SMOKE_msec, int cn_times_detected_in_time_verification0) {
            int all_long_time_verification_ms0 = MAX_PERIOD_MOVE_SMOKE_msec * (cn_times_detected_in_time_verification0 * 2 - 1);
            verification_dtc = new TVerification_dtc(all_long_time_verification_ms0, cn_times_detected_in_time_verification0);
        }


        private void create_Registrator_triggering(int All_period_analysis_dtc_ms, int Needed_1_trigger_detector_ms, int max_triggered_points) {
            Registrator_triggering_smoke_dtc = new TRegistrator_triggering_dtc(All_period_analysis_dtc_ms, Needed_1_trigger_detector_ms, max_triggered_points);
        }

        /**
         * Subranges beyond the allocated count are ignored.
         */
        private void add_new_subrange(int min_val, int max_val, boolean Lighter_of_background) {
            int index = subrange_arr_real_len;
            if (index < subrange_arr.length) {
                subrange_arr[index] = new TMove_subrange(min_val, max_val, Lighter_of_background);
                subrange_arr_real_len++;
            }
        }

    }

    /**
     * A brightness interval in gray levels per pixel, and whether the smoke is lighter than the
     * background in it.
     */
    static public class TMove_subrange {
        int min_val = 0;
        int max_val = MAX_GRAY;
        boolean Lighter_of_background = false;

        TMove_subrange(int min_val0, int max_val0, boolean Lighter_of_background0) {
            min_val = min_val0;
            max_val = max_val0;
            Lighter_of_background = Lighter_of_background0;
        }
    }

    /**
     * Preallocated list of points with a fill count.
     */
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

    /**
     * One tracked item: its rectangle, grown by merges within a frame, its center, and the largest
     * single piece merged into it with that piece's center and rectangle.
     */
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
            square = new int[cn_RED_BLUE];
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

        /**
         * Starts the item from a single piece; zero_square allocates new max point and rectangle
         * objects, so earlier items that were handed out are not changed.
         */
        private void set_object(Rect r0, int color, int squares, int xc0, int yc0) {
            r = r0;
            zero_square();
            index_color = color;
            xc = xc0;
            yc = yc0;
            cn_next_red_blue_item = 1;
            update_square_factor(r0, squares, xc0, yc0);
        }

        /**
         * Keeps the center and a copy of the rectangle of the piece with the largest pixel count.
         */
        private void update_square_factor(Rect r0, int squares, int xc0, int yc0) {
            if (max_square < squares) {
                max_square = squares;
                max_center.x = xc0;
                max_center.y = yc0;
                max_r = new Rect(r0);
            }
        }

        /**
         * Merges another piece from the same frame: the rectangle becomes the union and the center
         * its midpoint.
         */
        private void update_object(Rect r0, int color, int squares, int xc0, int yc0) {
            r = Utils.get_max_rect(r, r0);
            update_square_factor(r0, squares, xc0, yc0);
            Point p = Utils.get_center_rect(r);
            xc = p.x;
            yc = p.y;
            cn_next_red_blue_item++;
        }

        /**
         * Area filled as a share of the rectangle in percent; sum_rect must not be 0.
         */
        private void compute_square_factor() {
            square_factor = Coeff_VECTOR_SMOKE * sum_square / sum_rect;
        }

        private int get_square_og_moving2222() {
            int min = Math.abs(square[0] - square[1]);
            int max = Utils.get_max(square[0], square[1]);
            return Coeff_VECTOR_SMOKE * min / max;
        }

        /**
         * Area with inclusive bounds: (2,3)-(5,4) covers 4*2 = 8 cells. A null rectangle falls
         * back to the item's own.
         */
        private int get_square_of_rect(Rect r0) {
            if (r0 == null) {
                r0 = r;
            }
            return (r0.right - r0.left + 1) * (r0.bottom - r0.top + 1);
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

    /**
     * A candidate smoke area in grid and frame coordinates, with the size and cluster checks and
     * the cluster range found inside it.
     */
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

        /**
         * Sets the corners and clears all check flags for reuse.
         */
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
         * Grows the rectangle to include P; with inverted starting bounds the first point sets all
         * four sides.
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
            rect_of_smoke_in_bwimage = r;
        }

        private void set_Claster_arr_indexes(int started_index, int ended_index) {
            Claster_arr_start_index = started_index;
            Claster_arr_end_index = ended_index;
        }

    }

    /**
     * Splits time since tick_start_detector into len_arr slots of Needed_1_trigger_detector_ms
     * each, in a ring: 10000 ms of analysis in 2000 ms slots gives 5 slots, and 7300 ms elapsed
     * falls in slot 3.
     */
    public static class TRegistrator_triggering_dtc {
        public int cur_frame = 0; //  0..len_arr-1
        int len_arr = 0;
        TTriggering_dtc[] counter_arr = null;
        int old_frame = -1;  //  0..len_arr-1
        public int Needed_1_trigger_detector_ms = 0;

        TRegistrator_triggering_dtc(int All_period_analysis_dtc_ms, int Needed_1_trigger_detector_ms0, int max_triggered_points0) {
            Needed_1_trigger_detector_ms = Needed_1_trigger_detector_ms0;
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

        /**
         * A slot is cleared when it is entered. A slot that no frame lands in keeps its old
         * contents until the ring comes round to it again.
         */
        private void set_cur_trigger_frame(long tick_current, long tick_start_detector) {
            long frame = (tick_current - tick_start_detector) / Needed_1_trigger_detector_ms;
            cur_frame = (int) (frame % len_arr);
            if (cur_frame != old_frame) {
                counter_arr[cur_frame].clear();
                old_frame = cur_frame;
            }
        }

        /**
         * Each call in the same slot appends a point. Only the first max_triggered_points calls per
         * slot keep their point in the arr of that slot; later calls still flag the slot.
         */
        private void set_detected(int value, int x, int y) {
            int flag_triggered = counter_arr[cur_frame].flag_triggered;
            counter_arr[cur_frame].flag_triggered = 1; // >0 <==> have detected - because just detected - no matter how many  times detected
            counter_arr[cur_frame].add_new_point(x, y);
        }

        /**
         * Counts the flagged slots over the whole ring; a full detection needs every slot flagged,
         * for example all 5 of 5.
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

    /**
     * One time slot: whether any cell triggered in it and up to max_triggered_points of those
     * cells.
     */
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

        /**
         * Points past the capacity are dropped.
         */
        private void add_new_point(int x, int y) {
            if (real_len >= arr.length) return;
            arr[real_len].x = x;
            arr[real_len].y = y;
            real_len++;
        }

    }

    /**
     * Confirms detections over time: it keeps the times of the last len detections in a ring and
     * verifies when the oldest of them is within the window of the newest. A success clears the
     * ring, so the next confirmation needs len new detections.
     */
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
            cur_position++;
            if (cur_position >= len) {
                cur_position = 0;
            }
            arr[cur_position] = tick_ms;
            cur_tick = tick_ms;
            cn_all_detections++;
            return check_verification();
        }

        private boolean check_verification() {
            boolean yes_dtc_really = false;
            if (cn_all_detections >= len) {
                // Oldest of the last len entries in the ring: position 1 with len 3 gives 1-3+1 =
                // -1, wrapped to 2.
                int start_position = cur_position - len + 1;
                if (start_position < 0) {
                    start_position += len;
                }
                long start_tick = arr[start_position];
                int diff = (int) (cur_tick - start_tick);
                yes_dtc_really = diff <= all_long_time_verification_ms;
                if (yes_dtc_really) {
                    clear();
                }
            }
            return yes_dtc_really;
        }

    }
}
