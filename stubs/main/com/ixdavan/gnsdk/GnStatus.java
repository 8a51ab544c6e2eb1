package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnStatus enum (the SDK is not available here): its values are the SDK's own and
 * not known here.
 */
public enum GnStatus {
  ;

  int swigValue() {
    return ordinal();
  }
}
