/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.miralia.conafut2019;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.miralia.conafut2019.permission.C2D_MESSAGE";
  }
}
