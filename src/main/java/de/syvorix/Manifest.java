package de.syvorix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Matches the permission ActMain requires of senders of push message broadcasts.
     */
    public static final String C2D_MESSAGE = "de.syvorix.duisburg.permission.C2D_MESSAGE";
  }
}
