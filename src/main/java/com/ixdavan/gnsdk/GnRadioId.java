/*
 * Configures and runs a native radio station lookup. A constructor creates the native object from
 * a GnUser, an optional GnLocale and an optional event handler. The set* methods pass station
 * details such as call sign, frequency, band, country codes, coordinates and program type to it.
 * findStations() then returns an owned GnResponseRadioStations. enable(), version() and
 * buildDate() are static and need no instance. The Java proxy, handler and locale are held in
 * fields, so they stay reachable as long as this object does.
 */
package com.ixdavan.gnsdk;

public class GnRadioId {
    protected GnRadioId(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(GnRadioId obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @SuppressWarnings({"deprecation", "GCUnsafeCall"})
	protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        // The ownership flag is cleared before the native delete and the handle is zeroed after,
        // so a later finalize() after delete() does nothing.
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                gnsdk_javaJNI.delete_GnRadioId(swigCPtr);
            }
            swigCPtr = 0L;
        }
    }

    public GnRadioId(GnUser gnUser, GnLocale locale, IGnRadioIdEvents eventHandler) {
        // this(0, true) sets ownership with an empty handle first; swigCPtr is filled in only once
        // the event proxy exists, because the native constructor needs the proxy's handle.
        this(0, true);
        IGnRadioIdEventsProxyU eventProxy = null;
        // Without a handler no proxy is built, and the native side receives handle 0 for events.
        if(eventHandler != null){
            eventProxy = new IGnRadioIdEventsProxyU(eventHandler);
        }
        proxy = eventProxy;
        pEventDelegate = eventHandler;
        // Kept in a field so the GnLocale stays reachable for the lifetime of this object.
        this.locale = locale;
        // Each Java argument is passed together with its native handle.
        swigCPtr = gnsdk_javaJNI.new_GnRadioId__SWIG_0(GnUser.getCPtr(gnUser), gnUser, GnLocale.getCPtr(locale), locale, (eventProxy != null ? IGnRadioIdEventsProxyL.getCPtr(eventProxy) : 0), eventProxy);
    }

    /**
     * Same setup as the locale constructor, but without a locale, so the locale field stays null.
     */
    public GnRadioId(GnUser gnUser, IGnRadioIdEvents eventHandler) {
        this(0, true);
        IGnRadioIdEventsProxyU eventProxy = null;
        if(eventHandler != null){
            eventProxy = new IGnRadioIdEventsProxyU(eventHandler);
        }
        proxy = eventProxy;
        pEventDelegate = eventHandler;
        swigCPtr = gnsdk_javaJNI.new_GnRadioId__SWIG_1(GnUser.getCPtr(gnUser), gnUser, (eventProxy != null ? IGnRadioIdEventsProxyL.getCPtr(eventProxy) : 0), eventProxy);
    }

    public static String buildDate() {
        return gnsdk_javaJNI.GnRadioId_buildDate();
    }

    public static void enable() {
        gnsdk_javaJNI.GnRadioId_enable();
    }

    public static String version() {
        return gnsdk_javaJNI.GnRadioId_version();
    }

    public IGnRadioIdEvents eventHandler(){
        // Returns the handler given at construction, or null if none was given.
        return pEventDelegate;
    }

    public GnResponseRadioStations findStations() {
        // The response owns its native object and releases it on its own delete().
        return new GnResponseRadioStations(gnsdk_javaJNI.GnRadioId_findStations__SWIG_0(swigCPtr, this), true);
    }

    /**
     * A null resultSet reaches the native side as handle 0.
     */
    public GnResponseRadioStations findStations(GnDataObject resultSet) {
        return new GnResponseRadioStations(gnsdk_javaJNI.GnRadioId_findStations__SWIG_1(swigCPtr, this, GnDataObject.getCPtr(resultSet), resultSet), true);
    }

    public GnString infoGet(String fieldName) {
        // Returns an owned GnString holding the value for fieldName.
        return new GnString(gnsdk_javaJNI.GnRadioId_infoGet(swigCPtr, this, fieldName), true);
    }

    public GnRadioIdOptions options() {
        // Passing false means deleting the returned GnRadioIdOptions never releases the native
        // options.
        return new GnRadioIdOptions(gnsdk_javaJNI.GnRadioId_options(swigCPtr, this), false);
    }

    public void setBand(GnRadioIdStationBandValue band) {
        // The enum is sent as its swigValue() integer; a null band throws a NullPointerException
        // here before any native call.
        gnsdk_javaJNI.GnRadioId_setBand(swigCPtr, this, band.swigValue());
    }

    public void setCallSign(String callSign) {
        gnsdk_javaJNI.GnRadioId_setCallSign(swigCPtr, this, callSign);
    }

    public void setCountryCodeECC(String ecc) {
        gnsdk_javaJNI.GnRadioId_setCountryCodeECC(swigCPtr, this, ecc);
    }

    public void setCountryCodeIsoAlpha2(String isoAlpha2) {
        gnsdk_javaJNI.GnRadioId_setCountryCodeIsoAlpha2(swigCPtr, this, isoAlpha2);
    }

    public void setCustomText(String key, String value) {
        gnsdk_javaJNI.GnRadioId_setCustomText(swigCPtr, this, key, value);
    }

    public void setEId(String eId) {
        gnsdk_javaJNI.GnRadioId_setEId(swigCPtr, this, eId);
    }

    public void setFrequency(String frequency) {
        gnsdk_javaJNI.GnRadioId_setFrequency(swigCPtr, this, frequency);
    }

    public void setHasFMProtocol(boolean hasFMProtocol) {
        gnsdk_javaJNI.GnRadioId_setHasFMProtocol(swigCPtr, this, hasFMProtocol);
    }

    public void setHdMulticast(String hdMulticast) {
        gnsdk_javaJNI.GnRadioId_setHdMulticast(swigCPtr, this, hdMulticast);
    }

    public void setLatitude(String latitude) {
        gnsdk_javaJNI.GnRadioId_setLatitude(swigCPtr, this, latitude);
    }

    public void setLongitude(String longitude) {
        gnsdk_javaJNI.GnRadioId_setLongitude(swigCPtr, this, longitude);
    }

    public void setProgramIdentificationCode(String pi) {
        gnsdk_javaJNI.GnRadioId_setProgramIdentificationCode(swigCPtr, this, pi);
    }

    public void setProgramServiceNameHint(String nameHint) {
        gnsdk_javaJNI.GnRadioId_setProgramServiceNameHint(swigCPtr, this, nameHint);
    }

    /**
     * The two setProgramType overloads choose different native entry points by enum type: Rbds
     * calls __SWIG_1 and Rds calls __SWIG_0. The integer alone does not tell which list it came
     * from.
     */
    public void setProgramType(GnRadioIdChannelTextProgramTypeRbdsValue pty) {
        gnsdk_javaJNI.GnRadioId_setProgramType__SWIG_1(swigCPtr, this, pty.swigValue());
    }

    public void setProgramType(GnRadioIdChannelTextProgramTypeRdsValue pty) {
        gnsdk_javaJNI.GnRadioId_setProgramType__SWIG_0(swigCPtr, this, pty.swigValue());
    }

    public void setSCIdS(String scidS) {
        gnsdk_javaJNI.GnRadioId_setSCIdS(swigCPtr, this, scidS);
    }

    public void setSId(String sId) {
        gnsdk_javaJNI.GnRadioId_setSId(swigCPtr, this, sId);
    }

    public void setSignalType(GnRadioIdStationSignalTypeValue signalType) {
        // A null signalType throws a NullPointerException before the native call.
        gnsdk_javaJNI.GnRadioId_setSignalType(swigCPtr, this, signalType.swigValue());
    }

    /**
     * Holds the wrapper around pEventDelegate; proxy and pEventDelegate are both null when no
     * handler was given.
     */
    private IGnRadioIdEventsProxyU proxy;
    private IGnRadioIdEvents pEventDelegate;
    protected transient long swigCPtr;
    protected transient boolean swigCMemOwn;
    private GnLocale locale;
}
