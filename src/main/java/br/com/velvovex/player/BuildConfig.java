package br.com.velvovex.player;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "br.com.velvovex.player";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 258;
  public static final String VERSION_NAME = "1.0.158";
}
