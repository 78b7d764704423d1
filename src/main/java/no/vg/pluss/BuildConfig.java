package no.vg.pluss;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "no.vg.pluss";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BETA";
  public static final int VERSION_CODE = 591;
  public static final String VERSION_NAME = "";
}
