package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnManager (the SDK is not available here): without the SDK there is no product
 * version.
 */
public class GnManager {
  public static String productVersion() {
    return "";
  }
}
