package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's GnLogMessageType enum (the SDK is not available here): its values are the SDK's
 * own and not known here.
 */
public enum GnLogMessageType {
  ;

  int swigValue() {
    return ordinal();
  }
}
