package com.ixlaren.fkwzgz.puzzle.an;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixlaren.fkwzgz.puzzle.an";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1000100;
  public static final String VERSION_NAME = "1.0.1.0";
}
