package io.renreria.renreriaUnity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "io.renreria.renreriaUnity";
  public static final String BUILD_TYPE = "release";
}
