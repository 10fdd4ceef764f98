/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.eldero.health;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.eldero.health.permission.JPUSH_MESSAGE";
  }
}
