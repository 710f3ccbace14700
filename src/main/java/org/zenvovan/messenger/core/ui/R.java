package org.zenvovan.messenger.core.ui;

public final class R {

  private R() {}

  public static final class font {

    private font() {}

    public static int jetbrains_mono_regular = 2131230724;
    public static int jetbrains_mono_medium = 2131230723;
    public static int inter_regular = 2131230721;
    public static int inter_medium = 2131230720;
    public static int inter_semibold = 2131230722;
  }
}
