package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnName result object (the SDK is not available here): the wrappers only create it
 * from a native handle.
 */
public class GnName {
  protected GnName(long cPtr, boolean cMemoryOwn) {
  }
}
