package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnLocaleInfo result object (the SDK is not available here): the wrappers only
 * create it from a native handle.
 */
public class GnLocaleInfo {
  protected GnLocaleInfo(long cPtr, boolean cMemoryOwn) {
  }
}
