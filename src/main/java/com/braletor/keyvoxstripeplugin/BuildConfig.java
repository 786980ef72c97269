package com.braletor.keyvoxstripeplugin;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.braletor.keyvoxstripeplugin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  // This field is deprecated.
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME = "com.braletor.keyvoxstripeplugin";
}
