/*
 * Wraps a native radio broadcast record, created from a JSON string or a native pointer, and reads
 * its fields through gnsdk_javaJNI. Plain fields come back as strings or booleans. band() and
 * signalType() map native integer codes to enum values, and the list fields return new owning
 * iterable wrappers. This class keeps its own pointer, while GnDataObject holds the upcast one.
 */
package com.ixdavan.gnsdk;

public class GnRadioBroadcast extends GnDataObject{
	/**
	 * Private pointer to the native GnRadioBroadcast; the superclass gets the upcast pointer
	 * instead.
	 */
	private transient long swigCPtr;

	protected GnRadioBroadcast(long cPtr, boolean cMemoryOwn) {
		// The base wrapper needs cPtr converted to its own native type, which can differ from
		// cPtr.
		super(gnsdk_javaJNI.GnRadioBroadcast_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	public GnRadioBroadcast(String json) {
		this(gnsdk_javaJNI.new_GnRadioBroadcast(json), true);
	}

	public GnRadioIdStationBandValue band() {
		// swigToEnum maps the native integer to a GnRadioIdStationBandValue constant.
		return GnRadioIdStationBandValue.swigToEnum(gnsdk_javaJNI.GnRadioBroadcast_band(swigCPtr, this));
	}

	public String callSign() {
		return gnsdk_javaJNI.GnRadioBroadcast_callSign(swigCPtr, this);
	}

	public String countryCodeECC() {
		return gnsdk_javaJNI.GnRadioBroadcast_countryCodeECC(swigCPtr, this);
	}

	protected static long getCPtr(GnRadioBroadcast obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			// swigCMemOwn is inherited from GnDataObject, so clearing it here means super.delete()
			// sees it already false after delete_GnRadioBroadcast has run.
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnRadioBroadcast(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public String eId() {
		return gnsdk_javaJNI.GnRadioBroadcast_eId(swigCPtr, this);
	}

	public String ensembleLabel() {
		return gnsdk_javaJNI.GnRadioBroadcast_ensembleLabel(swigCPtr, this);
	}

	protected void finalize() {
		delete();
	}

	public String frequency() {
		return gnsdk_javaJNI.GnRadioBroadcast_frequency(swigCPtr, this);
	}

	public String ixdavanId() {
		return gnsdk_javaJNI.GnRadioBroadcast_ixdavanId(swigCPtr, this);
	}

	public String hdMulticast() {
		return gnsdk_javaJNI.GnRadioBroadcast_hdMulticast(swigCPtr, this);
	}

	public boolean isNowplayingAvailable() {
		return gnsdk_javaJNI.GnRadioBroadcast_isNowplayingAvailable(swigCPtr, this);
	}

	public boolean isStreamDataAvailable() {
		return gnsdk_javaJNI.GnRadioBroadcast_isStreamDataAvailable(swigCPtr, this);
	}

	public GnStringValueIterable piCodes() {
		return new GnStringValueIterable(gnsdk_javaJNI.GnRadioBroadcast_piCodes(swigCPtr, this), true);
	}

	public GnStringValueIterable programServiceNames() {
		return new GnStringValueIterable(gnsdk_javaJNI.GnRadioBroadcast_programServiceNames(swigCPtr, this), true);
	}

	public String sCIdS() {
		return gnsdk_javaJNI.GnRadioBroadcast_sCIdS(swigCPtr, this);
	}

	public String sId() {
		return gnsdk_javaJNI.GnRadioBroadcast_sId(swigCPtr, this);
	}

	public String serviceComponentLabel() {
		return gnsdk_javaJNI.GnRadioBroadcast_serviceComponentLabel(swigCPtr, this);
	}

	public String serviceLabel() {
		return gnsdk_javaJNI.GnRadioBroadcast_serviceLabel(swigCPtr, this);
	}

	public GnRadioIdStationSignalTypeValue signalType() {
		return GnRadioIdStationSignalTypeValue.swigToEnum(gnsdk_javaJNI.GnRadioBroadcast_signalType(swigCPtr, this));
	}

	public GnRadioStreamIterable streams() {
		return new GnRadioStreamIterable(gnsdk_javaJNI.GnRadioBroadcast_streams(swigCPtr, this), true);
	}

}
