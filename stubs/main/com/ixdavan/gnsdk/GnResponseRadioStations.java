package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnResponseRadioStations result object (the SDK is not available here): the
 * wrappers only create it from a native handle.
 */
public class GnResponseRadioStations {
  protected GnResponseRadioStations(long cPtr, boolean cMemoryOwn) {
  }
}
