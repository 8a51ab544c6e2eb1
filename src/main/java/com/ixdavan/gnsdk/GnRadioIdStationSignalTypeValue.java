/*
 * Converts between signal type constants and their integer codes. The codes come in declaration
 * order from the SwigNext counter, which starts at 0: kSignalTypeInvalid 0, kSignalTypeNone 1,
 * kSignalTypeHd 2, kSignalTypeAnalog 3.
 */
package com.ixdavan.gnsdk;

public enum GnRadioIdStationSignalTypeValue {
  kSignalTypeInvalid,
  kSignalTypeNone,
  kSignalTypeHd,
  kSignalTypeAnalog;

  protected final int swigValue() {
    return swigValue;
  }

  /**
   * Returns the constant at index swigValue when its code matches, otherwise searches all
   * constants. A code of 4 or any negative code throws IllegalArgumentException.
   */
  protected static GnRadioIdStationSignalTypeValue swigToEnum(int swigValue) {
    GnRadioIdStationSignalTypeValue[] swigValues = GnRadioIdStationSignalTypeValue.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (GnRadioIdStationSignalTypeValue swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + GnRadioIdStationSignalTypeValue.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private GnRadioIdStationSignalTypeValue() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private GnRadioIdStationSignalTypeValue(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private GnRadioIdStationSignalTypeValue(GnRadioIdStationSignalTypeValue swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
