package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnContentIterable result object (the SDK is not available here): the wrappers only
 * create it from a native handle.
 */
public class GnContentIterable {
  protected GnContentIterable(long cPtr, boolean cMemoryOwn) {
  }
}
