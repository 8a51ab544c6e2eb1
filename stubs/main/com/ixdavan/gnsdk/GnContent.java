package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnContent result object (the SDK is not available here): the wrappers only create
 * it from a native handle.
 */
public class GnContent {
  protected GnContent(long cPtr, boolean cMemoryOwn) {
  }
}
