package org.zenvovan.messenger;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f050004;
  }

  public static final class font {
    private font() {}

    public static int inter_medium = 0x7f080000;

    public static int inter_regular = 0x7f080001;

    public static int inter_semibold = 0x7f080002;

    public static int jetbrains_mono_medium = 0x7f080003;

    public static int jetbrains_mono_regular = 0x7f080004;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;

    public static int ic_launcher_foreground = 0x7f0c0001;

    public static int ic_launcher_round = 0x7f0c0002;
  }

  public static final class string {
    private string() {}

    public static int active_chat_channel_description = 0x7f0d0002;

    public static int active_chat_channel_name = 0x7f0d0003;

    public static int active_chat_notification_stop = 0x7f0d0004;

    public static int active_chat_notification_text = 0x7f0d0005;

    public static int active_chat_notification_text_default = 0x7f0d0006;

    public static int active_chat_notification_title = 0x7f0d0007;

    public static int app_name = 0x7f0d0009;
  }

  public static final class style {
    private style() {}

    public static int Theme_OmegaMessenger = 0x7f0e000a;
  }
}
