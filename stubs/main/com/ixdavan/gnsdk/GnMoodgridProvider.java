package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnMoodgridProvider result object (the SDK is not available here): the wrappers
 * only create it from a native handle.
 */
public class GnMoodgridProvider {
  protected GnMoodgridProvider(long cPtr, boolean cMemoryOwn) {
  }
}
