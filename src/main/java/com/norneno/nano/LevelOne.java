package com.norneno.nano;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import com.norneno.c.Vars;

import java.util.ArrayList;

public class LevelOne {

    public static final int MaxRedPixel = 1;


    public static final int ALL_NUM_DTC = 2; // количество детекторов: SMOKE_DTC и FLAME_DTC

    public static final int SMOKE_DTC = 0;
    public static final int FLAME_DTC = 1;
    /**
     * Equals ALL_NUM_DTC, so it lies outside the 0..ALL_NUM_DTC-1 range of counted detectors.
     */
    public static final int MAN_DTC = 2;
    /**
     * These values act as bit flags: smoke (1) OR flame (2) gives 3.
     */
    public static final int SUCCSESS_SMOKE_DETECTED = 1;
    public static final int SUCCSESS_FLAME_DETECTED = 2;
    public static final int SUCCSESS_SMOKE_AND_FLAME_DETECTED = 3;


    public static final int MAX_GRAY = 255;   //0xFF

    public static final int No_NANO_fragment = 0;

    public static final int fragment_NANO_width = 2;
    public static final int fragment_NANO_height = 2;
    public static final int cn_haar_coeff = 3;
    public static final int NUM_NANO_FRAGMENTS = 14;
    //---------------------------recognizer size-----------------------------
    public static int Quantized_len;
    public static int all_recognizer_len;

    public static int base_of_lt;

    public static int base_of_lt2;

    public static int base_of_lt_FAST;

    public static int base_of_lt2_FAST;

    public static int base_of_lt_CONST;

    public static int CHANGE_BRIGHTNESS_insensitivity = 10; // нечуствительность при вычислении interframe_diff

    public static int cn_series_of_INTEGRAL_IMAGES = 4;

    /**
     * 4*128 = 512.
     */
    public static int MAX_red_blue_moving_objects = 4*128;

    public static int Ration_when_changed_to_black_screen = 10; //  отношение площадей: one_Busket.square_of_all_000_black_pixels to cn_pixels_in_box



    public static int Porog_corr100_to_recognize_nano_fragment = 60;

    static final boolean USE_BRIT_ALG=true;
    static final int WHITE_PIXEL=50;
    static int Max_change_brit_alg =20;

    public static boolean enable_segmenting_to_odnorodnaya_regions=false;
    public static boolean enable_segmenting_to_locuses=true;
    public static boolean enable_using_integral_image=true;


    public static int code_return;

    public static final int CODE_NANO_RECOGNIZE_MAKER_IS_FINISHED=1;
    public static final int CODE_LEARNING_FINISHED=2;

    static Handler ext_handler=null;
    static Runnable ext_runnable=null;
    static Context mcontext=null;

    static boolean ext_use_CameraService_Mode=false;
    public static boolean ext_ok_was_read_file=false;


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
         * Brightness becomes the length-weighted mean, truncated. Example: length 4 at 100
         * extended by length 2 at 40 gives (400+80)/6 = 80. The length grows by the x distance,
         * not by new_locus_len. If both lengths are 0, the division throws ArithmeticException.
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
     * All max_len entries are allocated up front; real_len counts how many are in use.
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
     * Indexed as matrix[series][row][column], with height rows of width entries each.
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
     * Four cells in row-major order, initially 0 (black).
     */
    public static class TbitMatrix_of_NANO
    {
        int[] localMatrix=null;

        TbitMatrix_of_NANO()
        {
            localMatrix=new int[fragment_NANO_height*fragment_NANO_height];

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

public static byte[] NANO_recognizerArr=null;

public static TbitMatrix_of_NANO[] BitMatrix_for_what_nano_fragment_Arr=null;

public static int max_change_summa_in_box_procent=20;


int Period_analysis_smoke_and_flame_dtc_ms;



    public static int Coeff_FPS_SMOKE=10;
    public static int Coeff_VECTOR_SMOKE=100;


    static int cn_RED_BLUE=2;
    static int RED_delta=0;
    static int BLUE_delta=1;

    static int abs_avail_ration_WIDTH_of_red_blue_item100=0;


    int max_ration_WIDTH_of_red_blue_item100=-1;
    int max_ration_HEIGHT_of_red_blue_item100=-1;
    int min_avail_WIDTH_region_pix=12;
    int cn_max_clasters_in_detected_smoke=2;
    int cn_max_clasters_in_detected_flame=4;
    int cn_max_repeated_tick_detected=4;
    int cn_max_repeated_tick_detected__flame=3;
    int cn_very_big_scachok_size_of_red_blue_item=0;
    int cn_very_big_size_of_red_blue_item=0;


    String glob_st_max_ratio="";


    int how_long_show_SMALL_smoke_region_msec =100;


    final int Weak_color = Color.rgb(200, 90, 255);
    final int Power_color = Color.rgb(255, 255, 180);


    final int BW_INDEX=0;
    final int COLOR_INDEX=1;


    int width_of_Busket;
    int height_of_Busket;

    float MAX_size_of_smoke_ratio_to_frame_height=0.9f;
    int Non_square_form_deformation_of_smoke=4;

    int step_for_Summa_Matrix=2;

    boolean now_show_smoke_mode=false;

    public int t_Recognizing_nano_fragments_ms;

    boolean enable_color_image=false;







    int x2_summa_matrix;
    int y2_summa_matrix;


    int block_size_pix=Vars.block_dtc_grid_pix;  //size of box in pixels

    /**
     * Fixed when the instance is created, e.g. a block of 8 pixels gives 64.
     */
    int cn_pixels_in_box=block_size_pix*block_size_pix;  //square of box in pixels


    public int        avr_brit=0;
    int cn_pixels_in_all_clasters;




    /**
     * Bound to the Looper of the thread that creates this object, so that thread must have one;
     * the runnables below are posted here.
     */
    public final Handler mHandler = new Handler();


    final Runnable start_learning_runn  = new Runnable() {
        public void run() {
            start_learning();
        }
    };


    /**
     * Leaving show mode makes now_use_registartor return true again.
     */
    final Runnable finish_show_smoke_runn  = new Runnable() {
        public void run() {
            now_show_smoke_mode=false;
            reset_start_time();
        }
    };


    int cur_frame_width=0;
    int cur_frame_height=0;

    public int[][] Brit_Matrix=null;
    public int[][] Brit_Matrix2=null;

    T_Odnorodnaya_region []work_odnorodnaya_arr=null;
    boolean WAS_new_odnorodnayz_region=false;


    ArrayList<Integer> List_of_good_odnorodnaya_regions=new ArrayList<>();
    public int[] look_table_of_good_odnorodnaya_regions=null;


    TLocus_in_Row[] locusarr=null;
    public int cn_all_clasters=0;
    public int cn_all_locus_small=0;

    TAbsolute_Locus[] absolute_locusarr=null;
    int absolute_locusarr_real_len=0;

    TClaster[] Claster_arr=null;
    int claster_arr_real_len=0;

    Tintarray[] ii=null;

    int []reconstracted_image=null;


    TSumma_Matrix []Summa_Matrix=null;

    int x1_summa_matrix=0;
    int y1_summa_matrix=0;

    int width_of_Summa_Matrix=0;
    int height_of_Summa_Matrix=0;

    int cur_index_ii=0;

    int counter_all_ii_frames=0;

    int index_in_event_dtc_result_arr=0;

    boolean flag_start_learning_dtc=false;
    long tick_start_learning_dtc=0;
    int max_pass_learning_sec=0;
    int max_change_summa_in_box=0;
    /**
     * Computed once when the instance is created; later changes to max_change_summa_in_box_procent
     * do not update it.
     */
    int  porog_dtc_recognition_procent=(int)(max_change_summa_in_box_procent*Vars.sigma_of_porog_dtc_recognition);


    public boolean enable_smoke_recognition=false;
    public boolean enable_flame_recognition=false;


    public boolean cur_result_dtc=false;


    int cn_frames_Delta_arr=1;
    int cur_index_frames_Delta=0;
    int cur_index_frames_Delta_for_SHOW=0;
    int index_frames_Delta_when_start_object_detected=0;
    TDelta_in_frame []Delta_arr=null;

    String mess_show_toast="";
    long old_tick_show_toast=0;
    long Interval_show_toast_ms=3000;

    TMove_info []Move_info=null;

    long tick_current=0;

    long tick_start_detector=0;

    boolean enable_slow_dtc=false;



    int min_height_smoke_object_pix=0;

    int [][]Triggering_Busket_Matrix=null;


    byte []bwimage=null;
    byte []color_image=null;

    ArrayList<Integer> ordList=new ArrayList<>();

    TAll_Tracks all_Tracks=null;

    public boolean now_delay_when_smoke_detected=false;

    /**
     * Requires all_Tracks to be set before this runs.
     */
    final Runnable now_delay_when_smoke_detected_runn  = new Runnable() {
        public void run() {
            now_delay_when_smoke_detected=false;
            all_Tracks.clear_all_tracks();
        }
    };


    private boolean now_use_registartor()
    {
       return !now_show_smoke_mode;
    }


    /**
     * Returns at once; the build happens on a new thread, and ext_runn is posted to ext_hdl when
     * it ends. With a null handler nobody is notified. The application context is kept so this
     * static field does not hold an Activity.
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
     * Runs on the worker thread started by Create_NANO_recognizer. Any exception is swallowed, yet
     * code_return is still set and the callback still posted, so the callback cannot tell a failed
     * build from a good one.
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

            // The masks must be filled before the recognizer is built from them.
            Fill_BitMatrix_for_what_nano_fragment_Arr();

            for (int i = 0; i < nanoArr.length; i++) {
            }

            create_recognizer_NANO_fragments();
        }
        catch (Exception ex)
        {

        }

        code_return =  CODE_NANO_RECOGNIZE_MAKER_IS_FINISHED;

        if(LevelOne.ext_handler!=null)
        LevelOne.ext_handler.post(LevelOne.ext_runnable);
    }


    /**
     * Cells are row-major: 0,1 are the top row and 2,3 the bottom. Each coefficient lies in
     * -2*WHITE_PIXEL..2*WHITE_PIXEL. Example: mask 0 (top row white) gives {100,0,0}.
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
     * Returns the squared cosine of the angle between the first cn_haar entries of both arrays,
     * times 100 and carrying the sign of the dot product, so the range is -100..100. Example:
     * {100,0,0} against {-50,-50,-50} gives 100*5000^2/(10000*7500) = 33, made -33. Both arrays
     * must hold at least cn_haar entries.
     */
    public static int compute_cross_correlation_HAAAR100(int []ar1,   int []ar2,  int cn_haar)
    {
        // Offset added to every coefficient before squaring; at 0 it has no effect.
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
     * The 14 masks are every 2x2 pattern except all-black and all-white; those two would give an
     * all-zero Haar vector and hit the -100 branch of the correlation. Only white cells are set
     * here, so the masks must be freshly allocated with zeros.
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



}
