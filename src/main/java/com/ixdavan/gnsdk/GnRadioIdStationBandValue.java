/*
 * Converts between band constants and their integer codes. No constant gives an explicit value, so
 * the SwigNext counter, starting at 0, numbers them by position: kBandInvalid 0, kBandFm 1,
 * kBandAm 2, kBandDab 3, kBandSdars 4.
 */
package com.ixdavan.gnsdk;

public enum GnRadioIdStationBandValue {
  kBandInvalid,
  kBandFm,
  kBandAm,
  kBandDab,
  kBandSdars;

  protected final int swigValue() {
    return swigValue;
  }

  /**
   * Code 2 passes the index check and returns kBandAm at once. Codes outside 0 to 4 fail both the
   * index check and the scan and throw IllegalArgumentException.
   */
  protected static GnRadioIdStationBandValue swigToEnum(int swigValue) {
    GnRadioIdStationBandValue[] swigValues = GnRadioIdStationBandValue.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (GnRadioIdStationBandValue swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + GnRadioIdStationBandValue.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private GnRadioIdStationBandValue() {
    // The post-increment hands out the current counter value, then advances it for the next
    // constant.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private GnRadioIdStationBandValue(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private GnRadioIdStationBandValue(GnRadioIdStationBandValue swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
