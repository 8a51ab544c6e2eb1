/*
 * Maps the integer codes reported while identifying onto enum constants and back, with swigValue()
 * giving a constant's code and swigToEnum giving the constant for a code. Codes are assigned as
 * the constants are built, through the SwigNext counter. The explicit 0 on the first constant
 * makes the rest take 1 through 8 in declaration order, so kRadioIdStatusIdentifyingEnded is 8.
 */
package com.ixdavan.gnsdk;

public enum GnRadioIdIdentifyingStatus {
  kRadioIdStatusIdentifyingInvalid(0),
  kRadioIdStatusIdentifyingStarted,
  kRadioIdStatusIdentifyingFpGenerated,
  kRadioIdStatusIdentifyingLocalQueryStarted,
  kRadioIdStatusIdentifyingLocalQueryEnded,
  kRadioIdStatusIdentifyingOnlineQueryStarted,
  kRadioIdStatusIdentifyingOnlineQueryEnded,
  kRadioIdStatusIdentifyingManagedQueryCreated,
  kRadioIdStatusIdentifyingEnded;

  protected final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the code as an array index first, which finds the constant directly while codes equal
   * positions, as they do here. Otherwise it scans every constant, and a code no constant holds,
   * such as 9 or -1, throws IllegalArgumentException.
   */
  protected static GnRadioIdIdentifyingStatus swigToEnum(int swigValue) {
    GnRadioIdIdentifyingStatus[] swigValues = GnRadioIdIdentifyingStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (GnRadioIdIdentifyingStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + GnRadioIdIdentifyingStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private GnRadioIdIdentifyingStatus() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private GnRadioIdIdentifyingStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private GnRadioIdIdentifyingStatus(GnRadioIdIdentifyingStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Keeps the running counter outside the enum because enum constructors may not read the enum's
   * own non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
