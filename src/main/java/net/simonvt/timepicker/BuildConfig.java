package net.simonvt.timepicker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
