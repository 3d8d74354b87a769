/*
 * Named int constants whose field names follow Android integer resource naming, each with a
 * distinct value. Read in field order, including the three set in the static block, the values
 * strictly increase, with gaps. Most are compile-time constants that javac copies into the code
 * that reads them. The three assigned in the static initializer are not, so reading one of them
 * initializes this class, and a changed value reaches callers without recompiling them.
 */
package app.res;

public final class IntegerIds {
  /**
   * A compile-time constant, inlined at each use site, so a changed value only reaches callers
   * that are recompiled.
   */
  public static final int abc_config_activityDefaultDur = 2131427328;

  public static final int abc_config_activityShortDur = 2131427329;

  /**
   * Declared as a blank final and assigned in the static block, so it is not a constant expression
   * and cannot serve as a switch case label.
   */
  public static final int app_bar_elevation_anim_duration;

  public static final int bottom_sheet_slide_duration = 2131427334;

  public static final int cancel_button_image_alpha = 2131427335;

  public static final int config_tooltipAnimTime = 2131427337;

  public static final int design_snackbar_text_max_lines = 2131427338;

  public static final int design_tab_indicator_anim_duration_ms = 2131427339;

  public static final int hide_password_duration = 2131427343;

  public static final int m3_btn_anim_delay_ms = 2131427344;

  public static final int m3_btn_anim_duration_ms = 2131427345;

  public static final int m3_card_anim_delay_ms = 2131427346;

  public static final int m3_card_anim_duration_ms = 2131427347;

  public static final int m3_chip_anim_duration = 2131427348;

  public static final int m3_sys_motion_duration_100 = 2131427349;

  public static final int m3_sys_motion_duration_1000 = 2131427350;

  public static final int m3_sys_motion_duration_150 = 2131427351;

  public static final int m3_sys_motion_duration_200 = 2131427352;

  public static final int m3_sys_motion_duration_250 = 2131427353;

  public static final int m3_sys_motion_duration_300 = 2131427354;

  public static final int m3_sys_motion_duration_350 = 2131427355;

  public static final int m3_sys_motion_duration_400 = 2131427356;

  public static final int m3_sys_motion_duration_450 = 2131427357;

  public static final int m3_sys_motion_duration_50 = 2131427358;

  public static final int m3_sys_motion_duration_500 = 2131427359;

  public static final int m3_sys_motion_duration_550 = 2131427360;

  public static final int m3_sys_motion_duration_600 = 2131427361;

  public static final int m3_sys_motion_duration_700 = 2131427362;

  public static final int m3_sys_motion_duration_800 = 2131427363;

  public static final int m3_sys_motion_duration_900 = 2131427364;

  public static final int m3_sys_motion_path = 2131427365;

  /**
   * Another blank final set in the static block; its value falls between the neighbouring long_2
   * entry and the ones before it, which keeps the ascending order.
   */
  public static final int material_motion_duration_long_1;

  public static final int material_motion_duration_long_2 = 2131427367;

  public static final int material_motion_duration_medium_1 = 2131427368;

  public static final int material_motion_duration_medium_2 = 2131427369;

  public static final int material_motion_duration_short_1 = 2131427370;

  public static final int material_motion_duration_short_2 = 2131427371;

  public static final int material_motion_path = 2131427372;

  public static final int mtrl_badge_max_character_count = 2131427378;

  public static final int mtrl_btn_anim_delay_ms = 2131427379;

  public static final int mtrl_btn_anim_duration_ms = 2131427380;

  public static final int mtrl_calendar_header_orientation = 2131427381;

  public static final int mtrl_calendar_selection_text_lines = 2131427382;

  /**
   * Also assigned in the static block, with a value between those of
   * mtrl_calendar_selection_text_lines and mtrl_card_anim_delay_ms.
   */
  public static final int mtrl_calendar_year_selector_span;

  public static final int mtrl_card_anim_delay_ms = 2131427384;

  public static final int mtrl_card_anim_duration_ms = 2131427385;

  public static final int mtrl_chip_anim_duration = 2131427386;

  public static final int mtrl_tab_indicator_anim_duration_ms = 2131427387;

  public static final int mtrl_view_gone = 2131427388;

  public static final int mtrl_view_invisible = 2131427389;

  public static final int mtrl_view_visible = 2131427390;

  public static final int show_password_duration = 2131427396;

  public static final int status_bar_notification_info_maxnum = 2131427397;

  static {
    // Runs once when the class is initialized. Each of the three blank finals must be assigned
    // exactly once here, or the class does not compile.
    app_bar_elevation_anim_duration = 2131427330;
    material_motion_duration_long_1 = 2131427366;
    mtrl_calendar_year_selector_span = 2131427383;
  }
}
