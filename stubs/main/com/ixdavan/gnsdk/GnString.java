package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnString (the SDK is not available here): a plain Java string value, empty until
 * set.
 */
public class GnString {
  private String value = "";

  public GnString() {
  }

  protected GnString(long cPtr, boolean cMemoryOwn) {
  }

  public void set(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }
}
