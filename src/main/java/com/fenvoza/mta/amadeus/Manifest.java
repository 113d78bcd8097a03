package com.fenvoza.mta.amadeus;

public final class Manifest {
  public static final class permission {
    /**
     * Permission to receive remote notifications from Google Play Services
     */
    public static final String C2D_MESSAGE = "com.fenvoza.mta.amadeus.permission.C2D_MESSAGE";
  }
}
