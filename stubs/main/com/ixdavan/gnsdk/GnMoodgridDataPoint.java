package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnMoodgridDataPoint result object (the SDK is not available here): the wrappers
 * only create it from a native handle.
 */
public class GnMoodgridDataPoint {
  protected GnMoodgridDataPoint(long cPtr, boolean cMemoryOwn) {
  }
}
