package com.tencent.gamehelper.predownload;

public final class R {
  private R() {}

  public static final class anim {
    public static final int camp_msg_enter = 2130771992;

    public static final int camp_msg_exit = 2130771993;

    public static final int camp_msg_reenter = 2130771994;

    public static final int camp_msg_return = 2130771995;

    private anim() {}
  }

  public static final class drawable {
    public static final int default_camp_msg_icon = 2131230949;

    public static final int shape_camp_pre_download_action_border = 2131231078;

    public static final int shape_camp_pre_download_msg_bg = 2131231079;

    private drawable() {}
  }

  public static final class id {
    public static final int action = 2131296305;

    public static final int container = 2131296498;

    public static final int icon = 2131296598;

    public static final int summary = 2131296920;

    public static final int time = 2131296948;

    public static final int title = 2131296951;

    private id() {}
  }

  public static final class layout {
    public static final int activity_camp_pre_download_message = 2131492892;

    private layout() {}
  }

  public static final class style {
    public static final int Theme_CampMessageFullscreen = 2131820853;

    private style() {}
  }
}
