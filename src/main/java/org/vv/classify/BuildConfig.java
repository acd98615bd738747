package org.vv.classify;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.vv.classify";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mi";
  public static final int VERSION_CODE = 88;
  public static final String VERSION_NAME = "1.88";
  public static final Boolean showAD = false;
  public static final String RELEASE_TIME = "2021-12-09 09:23:33";
  public static final int DELAY_HOURS = 48;
}
