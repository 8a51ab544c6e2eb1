/*
 * Lists the RBDS program types that GnRadioId.setProgramType sends as integers, and maps integers
 * back to constants. Each constant takes its swigValue from the shared counter SwigNext.next when
 * it is constructed. With no explicit values, the 32 constants run from 0 to 31 in declaration
 * order. swigToEnum turns an integer back into its constant.
 */
package com.ixdavan.gnsdk;

public enum GnRadioIdChannelTextProgramTypeRbdsValue {
    kPtyRbdsNoPty,
    kPtyRbdsNews,
    kPtyRbdsInformation,
    kPtyRbdsSports,
    kPtyRbdsTalk,
    kPtyRbdsRock,
    kPtyRbdsClassicRock,
    kPtyRbdsAdultHits,
    kPtyRbdsSoftRock,
    kPtyRbdsTop40,
    kPtyRbdsCountry,
    kPtyRbdsOldies,
    kPtyRbdsSoft,
    kPtyRbdsNostalgia,
    kPtyRbdsJazz,
    kPtyRbdsClassical,
    kPtyRbdsRhythmAndBlues,
    kPtyRbdsSoftRhythmAndBlues,
    kPtyRbdsLanguage,
    kPtyRbdsReligiousMusic,
    kPtyRbdsReligiousTalk,
    kPtyRbdsPersonality,
    kPtyRbdsPublic,
    kPtyRbdsCollege,
    kPtyRbdsSpanishTalk,
    kPtyRbdsSpanishMusic,
    kPtyRbdsHipHop,
    kPtyRbdsUnassigned,
    kPtyRbdsUnassigned2,
    kPtyRbdsWeather,
    kPtyRbdsEmergencyTest,
    kPtyRbdsEmergency;

    @SuppressWarnings("unused")
    protected final int swigValue() {
        return swigValue;
    }

    protected static GnRadioIdChannelTextProgramTypeRbdsValue swigToEnum(int swigValue) {
        GnRadioIdChannelTextProgramTypeRbdsValue[] swigValues = GnRadioIdChannelTextProgramTypeRbdsValue.class.getEnumConstants();
        // Fast path: when values match declaration positions, as here, 5 returns kPtyRbdsRock
        // directly. Otherwise a linear scan searches, and a value such as 40 or -1 ends in
        // IllegalArgumentException.
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (GnRadioIdChannelTextProgramTypeRbdsValue swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + GnRadioIdChannelTextProgramTypeRbdsValue.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private GnRadioIdChannelTextProgramTypeRbdsValue() {
        // The post-increment gives this constant the counter's current value and then advances it:
        // kPtyRbdsNoPty gets 0 and kPtyRbdsNews gets 1.
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private GnRadioIdChannelTextProgramTypeRbdsValue(int swigValue) {
        this.swigValue = swigValue;
        // Sets the counter to swigValue+1, so a following constant without an argument continues
        // after it; for example, 10 is followed by 11.
        SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private GnRadioIdChannelTextProgramTypeRbdsValue(GnRadioIdChannelTextProgramTypeRbdsValue swigEnum) {
        this.swigValue = swigEnum.swigValue;
        // Copies the other constant's value, and the next default constant continues one past it.
        SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    @SuppressWarnings("unused")
    private static class SwigNext {
        private static int next = 0;
    }
}
