/*
 * Declares the app's custom permission name as the constant Manifest.permission.C2D_MESSAGE.
 */
package com.samsung.multiscreen.msf20;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.samsung.smartviewad.permission.C2D_MESSAGE";
  }
}
