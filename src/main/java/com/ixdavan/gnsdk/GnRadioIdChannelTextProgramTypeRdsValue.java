/*
 * Lists the RDS program types that GnRadioId.setProgramType sends as integers, and maps integers
 * back to constants. Each constant reads and advances the shared counter SwigNext.next when it is
 * constructed. With no explicit values, the 32 constants get 0 to 31 in declaration order, ending
 * with kPtyRdsAlarm at 31. swigToEnum performs the reverse lookup.
 */
package com.ixdavan.gnsdk;

public enum GnRadioIdChannelTextProgramTypeRdsValue {
    kPtyRdsNoPty,
    kPtyRdsNews,
    kPtyRdsCurrentAffairs,
    kPtyRdsInformation,
    kPtyRdsSport,
    kPtyRdsEducation,
    kPtyRdsDrama,
    kPtyRdsCulture,
    kPtyRdsScience,
    kPtyRdsVaried,
    kPtyRdsPopMusic,
    kPtyRdsRockMusic,
    kPtyRdsEasyListening,
    kPtyRdsLightClassical,
    kPtyRdsSeriousClassical,
    kPtyRdsOtherMusic,
    kPtyRdsWeather,
    kPtyRdsFinance,
    kPtyRdsChildrenProgram,
    kPtyRdsSocialAffairs,
    kPtyRdsReligion,
    kPtyRdsPhoneIn,
    kPtyRdsTravel,
    kPtyRdsLeisure,
    kPtyRdsJazzMusic,
    kPtyRdsCountryMusic,
    kPtyRdsNationalMusic,
    kPtyRdsOldiesMusic,
    kPtyRdsFolkMusic,
    kPtyRdsDocumentary,
    kPtyRdsAlarmTest,
    kPtyRdsAlarm;

    @SuppressWarnings("unused")
    protected final int swigValue() {
        return swigValue;
    }

    protected static GnRadioIdChannelTextProgramTypeRdsValue swigToEnum(int swigValue) {
        GnRadioIdChannelTextProgramTypeRdsValue[] swigValues = GnRadioIdChannelTextProgramTypeRdsValue.class.getEnumConstants();
        // When values match declaration positions, as here, 4 returns kPtyRdsSport directly.
        // Otherwise every constant is scanned, and a value such as 32 or -1 throws
        // IllegalArgumentException.
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (GnRadioIdChannelTextProgramTypeRdsValue swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + GnRadioIdChannelTextProgramTypeRdsValue.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private GnRadioIdChannelTextProgramTypeRdsValue() {
        // Takes the counter's current value and then advances it: kPtyRdsNoPty gets 0 and
        // kPtyRdsNews gets 1.
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private GnRadioIdChannelTextProgramTypeRdsValue(int swigValue) {
        this.swigValue = swigValue;
        // Sets the counter to swigValue+1, so a later constant without an argument continues after
        // it; for example, 20 is followed by 21.
        SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private GnRadioIdChannelTextProgramTypeRdsValue(GnRadioIdChannelTextProgramTypeRdsValue swigEnum) {
        this.swigValue = swigEnum.swigValue;
        // Reuses another constant's value, and the next default constant continues one past it.
        SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    @SuppressWarnings("unused")
    private static class SwigNext {
        private static int next = 0;
    }
}
