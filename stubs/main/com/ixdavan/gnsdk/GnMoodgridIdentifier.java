package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnMoodgridIdentifier result object (the SDK is not available here): the wrappers
 * only create it from a native handle.
 */
public class GnMoodgridIdentifier {
  protected GnMoodgridIdentifier(long cPtr, boolean cMemoryOwn) {
  }
}
