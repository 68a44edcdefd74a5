/*
 * Declares the package's push-message permission name as a string constant.
 */
package com.zalneno.nantong;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.zalneno.nantong.permission.JPUSH_MESSAGE";
  }
}
