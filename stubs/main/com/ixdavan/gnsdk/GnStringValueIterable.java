package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnStringValueIterable result object (the SDK is not available here): the wrappers
 * only create it from a native handle.
 */
public class GnStringValueIterable {
  protected GnStringValueIterable(long cPtr, boolean cMemoryOwn) {
  }
}
