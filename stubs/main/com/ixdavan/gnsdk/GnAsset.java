package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnAsset result object (the SDK is not available here): the wrappers only create it
 * from a native handle.
 */
public class GnAsset {
  /**
   * Ignores both arguments; a SWIG wrapper keeps the handle and ownership.
   */
  protected GnAsset(long cPtr, boolean cMemoryOwn) {
  }
}
