package com.startapp.scan2dms2;

/**
 * Manifest constants.
 */
public final class Manifest {
  /**
   * Manifest permissions.
   */
  public static final class permission {
    /**
     * The permission android.permission.FLASHLIGHT.
     */
    public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
  }
}
