/*
 * Maps the integer result codes of a radio identification onto enum constants and back through
 * swigValue() and swigToEnum. The explicit 0 on kStatusResultInvalid sets the SwigNext counter to
 * 1. The following constants then take 1 through 5, ending with kStatusResultCancelled at 5.
 */
package com.ixdavan.gnsdk;

public enum GnRadioIdResultStatus {
  kStatusResultInvalid(0),
  kStatusResultNewMatch,
  kStatusResultSameMatch,
  kStatusResultNoMatch,
  kStatusResultClearMatch,
  kStatusResultCancelled;

  protected final int swigValue() {
    return swigValue;
  }

  /**
   * Uses the code as an index when the constant there holds that code, else scans all constants.
   * An unmatched code such as 6 raises IllegalArgumentException.
   */
  protected static GnRadioIdResultStatus swigToEnum(int swigValue) {
    GnRadioIdResultStatus[] swigValues = GnRadioIdResultStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (GnRadioIdResultStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + GnRadioIdResultStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private GnRadioIdResultStatus() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private GnRadioIdResultStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private GnRadioIdResultStatus(GnRadioIdResultStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
