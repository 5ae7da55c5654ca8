/*
 * Declares two string constants, FLASH and NVS, grouped as targets.
 */
package com.fenvetec;

public interface Destination {

  // Target
  public static final String FLASH = "FLASH";
  public static final String NVS = "NVS";
}
