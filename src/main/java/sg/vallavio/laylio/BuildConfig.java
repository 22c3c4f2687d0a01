package sg.vallavio.laylio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.amp.sinar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sinarfm";
  public static final int VERSION_CODE = 2019051301;
  public static final String VERSION_NAME = "3.0.15";
}
