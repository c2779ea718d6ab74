package com.norneno.nano;

import android.os.Handler;
import com.norneno.c.Vars;
import com.norneno.realvisors4.MyU;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LevelOne {
public int[][] Brit_Matrix;
public final Handler mHandler;
int cur_frame_height;
int cur_frame_width;
public static boolean ext_ok_was_read_file = false;
public static int Quantized_len;
public static int all_recognizer_len;
public static int base_of_lt;
public static int base_of_lt2;
public static int base_of_lt2_FAST;
public static int base_of_lt_FAST;
public static int base_of_lt_CONST;
public static TNANO_FRAGMENT[] nanoArr = null;
public static byte[] NANO_recognizerArr = null;
int porog_dtc_recognition_procent;
int cur_index_ii;
int[] reconstracted_image;
TAbsolute_Locus[] absolute_locusarr;
int absolute_locusarr_real_len;
TClaster[] Claster_arr;
int claster_arr_real_len;
Tintarray[] ii;
public static int cn_series_of_INTEGRAL_IMAGES = 4;
  public static int Porog_corr100_to_recognize_nano_fragment = 60;
  static int abs_avail_ration_WIDTH_of_red_blue_item100 = 0;  
  int counter_all_ii_frames;
  int index_in_event_dtc_result_arr;
  
  boolean flag_start_learning_dtc;
  long tick_start_learning_dtc;
  int max_pass_learning_sec;
  
  int max_change_summa_in_box;
  final Runnable start_learning_runn;
  
  public boolean enable_smoke_recognition;
  public boolean  enable_flame_recognition;
  
  int block_size_pix;
  
  int cur_index_frames_Delta;
 TDelta_in_frame[] Delta_arr;
  TMove_info[] Move_info;  
  boolean enable_slow_dtc;
  int Period_analysis_smoke_and_flame_dtc_ms;
  int min_height_smoke_object_pix;  
  
  public static int CHANGE_BRIGHTNESS_insensitivity=10;
  ArrayList<Integer> ordList;
  TAll_Tracks all_Tracks;
  
  
  
  public static void create_recognizer_NANO_fragments() {
    
    final int []test_haar_coeff = new int[3];
    ArrayList<Integer> ordList=new ArrayList<Integer>();
    
    // With insensitivity 10 this gives 255 / 10 + 1 = 26, so each coefficient runs from -26 to 26:
    // 53 values.
    Quantized_len = 255 / CHANGE_BRIGHTNESS_insensitivity + 1; //0All possible variants of 3-x diferences
    int lt_len = 2 * Quantized_len + 1;
    base_of_lt = lt_len;
    base_of_lt2 = base_of_lt * base_of_lt;
    
    // With insensitivity 10 these are 2809 / 20 = 140 and 53 / 20 = 2, both truncated by integer
    // division.
    base_of_lt2_FAST = base_of_lt2 / (2 * CHANGE_BRIGHTNESS_insensitivity);
    base_of_lt_FAST = base_of_lt / (2 * CHANGE_BRIGHTNESS_insensitivity);
    
    // Index of the all-zero triple, where every b equals Quantized_len. With insensitivity 10:
    // Quantized_len 26, base 53, (2809 + 53 + 1) * 26 = 74438.
    base_of_lt_CONST = (base_of_lt2 + base_of_lt + 1) * Quantized_len;
    
    // One byte per (b1, b2, b3) triple: 53^3 = 148877 entries for insensitivity 10.
    all_recognizer_len = base_of_lt * base_of_lt * base_of_lt;
    
    // The table is built only when no file was read. In that case nanoArr must already be filled,
    // or the scan below throws.
    if (!ext_ok_was_read_file) {
      
      NANO_recognizerArr = new byte[all_recognizer_len];
      
      
      int cn_delays = 4;
      int inter_delay = lt_len / cn_delays;
      if (inter_delay<1) {        inter_delay=1;      }
      
      for (int b1 = 0; b1 < lt_len; b1++) {
        test_haar_coeff[0] = (b1 - Quantized_len);
        int row_index_b1 = b1 * base_of_lt2;
        
        for (int b2 = 0; b2 < lt_len; b2++) {
          test_haar_coeff[1] = (b2 - Quantized_len);
          int row_index_b2 = b2 * base_of_lt;
          
          for (int b3 = 0; b3 < lt_len; b3++) {
            test_haar_coeff[2] = (b3 - Quantized_len);
            // Row-major index with b1 slowest. Each b is its coefficient plus Quantized_len, so
            // negative differences map to the lower half.
            int row_index = b3 + row_index_b2 + row_index_b1;
            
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
                                                                 3
                );
                if (corr100 > Porog_corr100_to_recognize_nano_fragment) {
                  if (corr100 > max_corr) {
                    max_corr = corr100;
                    
                      int i1=i+1;
                    
                  }
                  cn_recognized++;
                  int i_crit = corr100;
                  // fragment number in the low byte, correlation from bit 16
                  ordList.add(((i + 1) & 0xFF) + (i_crit << 16));
                }
                
              }
              
              if (ordList.size()==0) {
                NANO_recognizerArr[row_index] = 0;  
              }
              else {
              // Sorts ascending by bits 16 to 23, the correlation. Collections.sort is stable, so
              // equal correlations keep fragment order.
              Collections.sort(ordList, new Comparator<Integer>() {
                @Override
                public int compare(Integer entry1, Integer entry2) {
                  
                  int P1 = ((entry1 >> 16) & 0xFF);
                  int P2 = ((entry2 >> 16) & 0xFF);
                  return (P1 == P2) ? 0 : (P1 < P2 ? -1 : 1);
                }
              });
              
              }//else
              
            }//dont odnorodnaya !!!
            else {
              NANO_recognizerArr[row_index] = 0;
            }
          }
        }
        
        // Pauses 1 ms every inter_delay outer rows. For 53 rows and a delay of 13 that is at b1 =
        // 0, 13, 26, 39 and 52.
        int mod = (b1 % inter_delay);
        if (mod == 0) {
          MyU.do_sleep(1);
        }
      }
      
      save_to_file();
      
    }
  }
  
  private void Zero_Brit_Matrix() {
    for (int y=0;y<cur_frame_height;y++) {
      for (int x=0;x<cur_frame_width;x++) {
        Brit_Matrix[y][x]= 0;
      }
    }
  }

  public static class TAbsolute_Locus {
    int y;
    int x1;
    int x2;
    int locus_len;
    /**
     * -1 means the locus belongs to no cluster yet.
     */
    int index_of_claster = -1;
    int avr_brit = 0;

    TAbsolute_Locus() {
      super();
    }

    private void setparams(int y, int x_start, int x_end, int locus_len, int brit) {
      this.y = y;
      x1 = x_start;
      x2 = x_end;
      this.avr_brit = brit;
      this.locus_len = locus_len;
    }

    private void set_claster(int claster) {
      index_of_claster = claster;
    }

    /**
     * Brightness is averaged by pixel counts but length grows by the x distance, so a gap between
     * the two runs counts in the length. Example: len 10 at 100 plus 5 px at 130 gives 1650 / 15 =
     * 110.
     */
    private void extand_locus(int new_x_end, int new_locus_len, int new_brit) {
      int locus_len2 = locus_len + new_locus_len;
      avr_brit = (avr_brit * locus_len + new_brit * new_locus_len) / locus_len2;
      locus_len += new_x_end - x2;
      x2 = new_x_end;
    }
  }

  /**
   * Returns -1 for a run narrower than min_avail_WIDTH_region_pix. A run merges into the previous
   * locus only when that locus was very small and brightness differs by at most
   * CHANGE_BRIGHTNESS_insensitivity.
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

    // Takes the next preallocated slot. absolute_locusarr must already hold an object at this
    // index.
    global_index_of_it_locus = absolute_locusarr_real_len;
    TAbsolute_Locus abs_locus = absolute_locusarr[global_index_of_it_locus];
    abs_locus.setparams(y, x_start, x_end, len_locus, brit);

    // Loci on the top row open their own cluster. The cluster is added before the count is raised,
    // because it is given this same index.
    if (it_uppest_row_of_Matrix) {
      Add_new_Claster(abs_locus, global_index_of_it_locus, y, x_start, x_end, len_locus, brit);
    }

    absolute_locusarr_real_len++;

    return global_index_of_it_locus;

  }

  private int Add_new_Claster(TAbsolute_Locus abs_locus, int global_index_of_it_locus, int y_coord, int x_start,
      int x_end, int len_locus, int brit) {
    int index_of_claster = claster_arr_real_len;
    abs_locus.set_claster(index_of_claster);
    TClaster claster = Claster_arr[index_of_claster];

    // The cluster's top edge is set before the first locus is listed.
    claster.set_ymin(y_coord, x_start, x_end);

    claster.add_to_list_locuses(global_index_of_it_locus, y_coord, x_start, x_end, len_locus, brit);

    claster_arr_real_len++;

    return index_of_claster;
  }
  
  
  /**
   * The state is reset now, but learning is flagged only when start_learning_runn fires after the
   * delay in milliseconds.
   */
  public void start_learning_dtc(int max_pass_learning_sec, int waite_before_pass_sec) {
    initialize();
    
      int delayMillis=waite_before_pass_sec*1000;
      this.max_pass_learning_sec=max_pass_learning_sec;
      mHandler.postDelayed(start_learning_runn, delayMillis);
    }
  
  private void start_learning() {
      max_change_summa_in_box=0;
      
      tick_start_learning_dtc=System.currentTimeMillis();
      flag_start_learning_dtc=true;
    }
  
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

  private void prep_params() {
    // обработка реакции на fluence_motion
    float min_avail_ration_WIDTH_of_red_blue_item = 2;
    float max_avail_ration_WIDTH_of_red_blue_item = 8;
    // Maps fluence_motion 0..100 onto a width ratio of 8..2, stored times 100. Fluence 0 gives
    // 800, 50 gives 500 and 100 gives 200.
    float real_val = 100 - Vars.fluence_motion;
    float f_abs_avail_ration_WIDTH_of_red_blue_item100 = min_avail_ration_WIDTH_of_red_blue_item
        + ((max_avail_ration_WIDTH_of_red_blue_item - min_avail_ration_WIDTH_of_red_blue_item) * real_val / 100);

    abs_avail_ration_WIDTH_of_red_blue_item100 = (int) (100 * f_abs_avail_ration_WIDTH_of_red_blue_item100);

  }

  public void push_src_frame_in_testmode(byte[] dst_Buffer, int frame_width, int frame_height) {
    // очищать каждый кадр

    Utils.clear_buffer(dst_Buffer, frame_width, frame_height);

    // Drawing starts only after cn_series_of_INTEGRAL_IMAGES frames. At counter 4, i_test_frame is
    // 0.
    boolean can_compaire = (counter_all_ii_frames >= LevelOne.cn_series_of_INTEGRAL_IMAGES);

    if (can_compaire) {

      int i_test_frame = counter_all_ii_frames - LevelOne.cn_series_of_INTEGRAL_IMAGES;
      int color = 180;
      float speed_as_pixels_for_frame = 13.9f;

      boolean yes_all_finished = Utils.fill_buffer(dst_Buffer, frame_width, frame_height, block_size_pix, color,
          i_test_frame, speed_as_pixels_for_frame);

      // Resetting the counter makes the test pattern start over.
      if (yes_all_finished) {
        initialize();
      }

    }

  }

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
    return dtc_type==0;
  }
  
  private boolean flame_dtc(int dtc_type) {    
    return dtc_type==1;
  }
  
  private boolean can_show_info() {
    boolean yes_show=Vars.yes_display_dtc_screen;
    return yes_show;
  }
  
  
  public boolean sucsess_smoke_detected(int dtc_type) {
    boolean sucsess_detected=false;
    
    if (all_Tracks==null) {
      sucsess_detected=false;
    }
    else {
      // Type 0 is smoke and 1 is flame. Any other value returns false.
      if (dtc_type==0) {
        sucsess_detected=all_Tracks.yes_smoke_detected;
      }
      else if (dtc_type==1) {
        sucsess_detected=all_Tracks.yes_flame_detected;
      }
    }
    
    return sucsess_detected;
  }
  
  public boolean sucsess_smoke_detected3333(int dtc_type) {
    boolean sucsess_detected3333=false;
    if (Move_info==null) {
      sucsess_detected3333=false;
    }
    else {
      // dtc_type is used directly as an index, so it must lie within Move_info.
      TMove_info move_info=Move_info[dtc_type];
      sucsess_detected3333=move_info.yes_dtc_really_verificated;    
    }
    return sucsess_detected3333;
  }
  
  
  public static int compute_porog_dtc_detection(int max_change_summa_in_box_procent) {
    int max_avail_porog=97;
    int min_avail_porog=3;
    
    // Clamped to 3..97. For example, 50 with a sigma of 1.5 gives 75.
    int porog_dtc_recognition=(int)(max_change_summa_in_box_procent*Vars.sigma_of_porog_dtc_recognition);
    if (porog_dtc_recognition>max_avail_porog) {      porog_dtc_recognition=max_avail_porog;    }
    if (porog_dtc_recognition<min_avail_porog) {      porog_dtc_recognition=min_avail_porog;    }    
    
    return porog_dtc_recognition;
  }
  
  
  private void reconstract_from_Integral_image(int Fwidth,int Fheight
      ,int[] ii,int[] reconstracted_image) {
    
    Utils.reconstract_from_Integral_image(Fwidth,Fheight,ii,reconstracted_image);
    
    
    int offset = 0;
    // ii is read row-major with stride Fwidth. Brit_Matrix must be at least Fheight by Fwidth.
    for (int y=0;y<Fheight;y++) {
      for (int x=0;x<Fwidth;x++) {
        Brit_Matrix[y][x]= reconstracted_image[offset+x];  
      }
      offset+= Fwidth;
    }
    
  }
  
  
  private void clear_Data_arr() {
    // Any exception, such as a null element, stops the loop and is ignored.
    try {
      if (Delta_arr!=null) {
        for (int i=0;i<Delta_arr.length;i++) {
          TDelta_in_frame cur_Delta= Delta_arr[i];
          cur_Delta.init();
        }
      }
    } catch (Exception e) { }
  }
  
  private void clear_Move_info() {
    try {
      if (Move_info!=null) {
        for (int i=0;i<Move_info.length;i++) {
          Move_info[i].clear();
        }
      }
    } catch (Exception e) { }
  }

  private void set_cur_trigger_frame(long tick_current, long tick_start_detector) {
    if (Move_info!=null) {
      for (int i=0;i<Move_info.length;i++) {
        if (Move_info[i].Registrator_triggering_smoke_dtc!=null) {
          Move_info[i].Registrator_triggering_smoke_dtc.set_cur_trigger_frame(tick_current, tick_start_detector);
        }
      }
    }
  }
  
}
