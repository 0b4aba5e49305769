package com.jalteren.sdk;

public final class R {
  public static final class attr {
    public static final int buttonSize = 2130772381;
    public static final int circleCrop = 2130772248;
    public static final int colorScheme = 2130772382;
    public static final int imageAspectRatio = 2130772247;
    public static final int imageAspectRatioAdjust = 2130772246;
    public static final int scopeUris = 2130772383;
  }

  public static final class color {
    public static final int common_google_signin_btn_text_dark = 2131755232;
    public static final int common_google_signin_btn_text_dark_default = 2131755047;
    public static final int common_google_signin_btn_text_dark_disabled = 2131755048;
    public static final int common_google_signin_btn_text_dark_focused = 2131755049;
    public static final int common_google_signin_btn_text_dark_pressed = 2131755050;
    public static final int common_google_signin_btn_text_light = 2131755233;
    public static final int common_google_signin_btn_text_light_default = 2131755051;
    public static final int common_google_signin_btn_text_light_disabled = 2131755052;
    public static final int common_google_signin_btn_text_light_focused = 2131755053;
    public static final int common_google_signin_btn_text_light_pressed = 2131755054;
  }

  public static final class drawable {
    public static final int common_full_open_on_phone = 2130837634;
    public static final int common_google_signin_btn_icon_dark = 2130837635;
    public static final int common_google_signin_btn_icon_dark_disabled = 2130837636;
    public static final int common_google_signin_btn_icon_dark_focused = 2130837637;
    public static final int common_google_signin_btn_icon_dark_normal = 2130837638;
    public static final int common_google_signin_btn_icon_dark_pressed = 2130837639;
    public static final int common_google_signin_btn_icon_light = 2130837640;
    public static final int common_google_signin_btn_icon_light_disabled = 2130837641;
    public static final int common_google_signin_btn_icon_light_focused = 2130837642;
    public static final int common_google_signin_btn_icon_light_normal = 2130837643;
    public static final int common_google_signin_btn_icon_light_pressed = 2130837644;
    public static final int common_google_signin_btn_text_dark = 2130837645;
    public static final int common_google_signin_btn_text_dark_disabled = 2130837646;
    public static final int common_google_signin_btn_text_dark_focused = 2130837647;
    public static final int common_google_signin_btn_text_dark_normal = 2130837648;
    public static final int common_google_signin_btn_text_dark_pressed = 2130837649;
    public static final int common_google_signin_btn_text_light = 2130837650;
    public static final int common_google_signin_btn_text_light_disabled = 2130837651;
    public static final int common_google_signin_btn_text_light_focused = 2130837652;
    public static final int common_google_signin_btn_text_light_normal = 2130837653;
    public static final int common_google_signin_btn_text_light_pressed = 2130837654;
  }

  public static final class id {
    public static final int adjust_height = 2131820612;
    public static final int adjust_width = 2131820613;
    public static final int auto = 2131820594;
    public static final int dark = 2131820628;
    public static final int icon_only = 2131820625;
    public static final int light = 2131820629;
    public static final int none = 2131820577;
    public static final int standard = 2131820626;
    public static final int wide = 2131820627;
  }

  public static final class integer {
    public static final int google_play_services_version = 2131689478;
  }

  public static final class string {
    public static final int common_google_play_services_enable_button = 2131296279;
    public static final int common_google_play_services_enable_text = 2131296280;
    public static final int common_google_play_services_enable_title = 2131296281;
    public static final int common_google_play_services_install_button = 2131296283;
    public static final int common_google_play_services_install_text = 2131296284;
    public static final int common_google_play_services_install_title = 2131296287;
    public static final int common_google_play_services_notification_ticker = 2131296294;
    public static final int common_google_play_services_unknown_issue = 2131296297;
    public static final int common_google_play_services_unsupported_text = 2131296298;
    public static final int common_google_play_services_update_button = 2131296300;
    public static final int common_google_play_services_update_text = 2131296301;
    public static final int common_google_play_services_update_title = 2131296302;
    public static final int common_google_play_services_updating_text = 2131296303;
    public static final int common_google_play_services_wear_update_text = 2131296305;
    public static final int common_open_on_phone = 2131296306;
    public static final int common_signin_button_text = 2131296307;
    public static final int common_signin_button_text_long = 2131296308;
    public static final int jalteren_sdk_activity_recognition_service = 2131296542;
    public static final int jalteren_sdk_geofence_service = 2131296543;
    public static final int jalteren_sdk_terminal_detection_location_service = 2131296544;
  }

  public static final class styleable {
    public static final int[] LoadingImageView;
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int[] SignInButton;
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;

    static {
      int[] attrs = new int[3];
      attrs[0] = 2130772246;
      attrs[1] = 2130772247;
      attrs[2] = 2130772248;
      LoadingImageView = attrs;
      attrs = new int[3];
      attrs[0] = 2130772381;
      attrs[1] = 2130772382;
      attrs[2] = 2130772383;
      SignInButton = attrs;
    }
  }
}
