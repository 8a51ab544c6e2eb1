package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnListElement result object (the SDK is not available here): the wrappers only
 * create it from a native handle.
 */
public class GnListElement {
  protected GnListElement(long cPtr, boolean cMemoryOwn) {
  }
}
