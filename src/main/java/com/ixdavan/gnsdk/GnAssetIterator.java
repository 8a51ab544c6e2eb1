/*
 * Steps through the assets of a GnAssetProvider from a start position via a native iterator
 * handle. hasNext and next query the native side, and next yields owned GnAsset wrappers while
 * __ref__ yields a non-owning one.
 */
package com.ixdavan.gnsdk;

/**
* @OMIT
**/
public class GnAssetIterator {
	/** @OMIT */
	protected GnAssetIterator(long pointer, boolean memoryOwned) { swigCMemOwn = memoryOwned; swigCPtr = pointer; }
	public    GnAssetIterator(GnAssetProvider provider, long position) { this(gnsdk_javaJNI.new_GnAssetIterator(GnAssetProvider.getCPtr(provider), provider, position), true); }
	protected static long getCPtr(GnAssetIterator obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Passes false for ownership, unlike next.
	 */
	public GnAsset __ref__() {
		return new GnAsset(gnsdk_javaJNI.GnAssetIterator___ref__(swigCPtr, this), false);
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnAssetIterator(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public  long distance(GnAssetIterator other) {
		// A null other reaches native code as handle 0.
		return gnsdk_javaJNI.GnAssetIterator_distance(swigCPtr, this, getCPtr(other), other);
	}

	/** @OMIT */						protected transient long swigCPtr;

	/** @OMIT */						protected transient boolean swigCMemOwn;
	/**
	 * Runs delete at collection time; after an explicit delete the handle is already 0, so this
	 * then does nothing.
	 */
	protected void finalize() { delete(); }

	public  boolean hasNext() {
		return gnsdk_javaJNI.GnAssetIterator_hasNext(swigCPtr, this);
	}

	public GnAsset next() {
		return new GnAsset(gnsdk_javaJNI.GnAssetIterator_next(swigCPtr, this), true);
	}

}
