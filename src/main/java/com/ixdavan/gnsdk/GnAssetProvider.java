/*
 * Exposes the assets of one type from a GnDataObject through a native provider handle, which
 * iterators and iterables read via getCPtr. count and getData query that handle.
 */
package com.ixdavan.gnsdk;

/**
* @OMIT
*
**/
public class GnAssetProvider {
	/** @OMIT */
	protected GnAssetProvider(long pointer, boolean memoryOwned) { swigCMemOwn = memoryOwned; swigCPtr = pointer; }
	public    GnAssetProvider(GnDataObject dataObject, String assetType) { this(gnsdk_javaJNI.new_GnAssetProvider(GnDataObject.getCPtr(dataObject), dataObject, assetType), true); }
	/**
	 * Returns 0 for null, so a null provider reaches the native constructors as an empty handle.
	 */
	protected static long getCPtr(GnAssetProvider obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	public  long count() {
		return gnsdk_javaJNI.GnAssetProvider_count(swigCPtr, this);
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnAssetProvider(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/** @OMIT */						protected transient long swigCPtr;

	/** @OMIT */						protected transient boolean swigCMemOwn;
	protected void finalize() { delete(); }

	/**
	 * Each call wraps the asset at index in a new owned GnAsset.
	 */
	public  GnAsset getData(long index) {
		return new GnAsset(gnsdk_javaJNI.GnAssetProvider_getData(swigCPtr, this, index), true);
	}

}
