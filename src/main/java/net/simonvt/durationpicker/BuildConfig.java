package net.simonvt.durationpicker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
