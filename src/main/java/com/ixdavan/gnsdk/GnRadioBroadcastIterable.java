/*
 * Wraps a native collection of radio broadcasts behind the handle swigCPtr. Each query method
 * passes that handle and this object to gnsdk_javaJNI and wraps the returned pointer in a new
 * GnRadioBroadcastIterator that owns it. Calls need a live handle, so they belong before delete().
 * delete() releases an owned native object once and zeroes the handle, and finalize() calls
 * delete() when the object is collected.
 */
package com.ixdavan.gnsdk;

public class GnRadioBroadcastIterable {

	protected GnRadioBroadcastIterable(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(GnRadioBroadcastIterable obj) {
        // A null wrapper maps to handle 0 instead of throwing a NullPointerException.
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected transient long  swigCPtr;
    protected transient boolean swigCMemOwn;
    
    /**
     * Builds a new native collection from the provider's handle, the provider object and size;
     * this wrapper owns the result because it passes true.
     */
    public GnRadioBroadcastIterable(transmission_matched_provider matchedProvider, long size){
        this(gnsdk_javaJNI.new_GnRadioBroadcastIterable(transmission_matched_provider.getCPtr(matchedProvider), matchedProvider, size), true);
    }

	/**
	 * Each call returns a separate owning iterator, which its own delete() or finalize() releases.
	 */
	public GnRadioBroadcastIterator at(long index) {
		return new GnRadioBroadcastIterator(gnsdk_javaJNI.GnRadioBroadcastIterable_at(this.swigCPtr, this, index), true);
	}

	public long count() {
		return gnsdk_javaJNI.GnRadioBroadcastIterable_count(this.swigCPtr, this);
	}

	public synchronized void delete() {
		// swigCMemOwn is cleared before the native delete and the handle is zeroed after it, so a
		// second call, such as finalize() after an explicit delete(), does nothing.
		if (this.swigCPtr != 0) {
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnRadioBroadcastIterable(this.swigCPtr);
			}
			this.swigCPtr = 0L;
		}
	}

	public GnRadioBroadcastIterator end() {
		return new GnRadioBroadcastIterator(gnsdk_javaJNI.GnRadioBroadcastIterable_end(this.swigCPtr, this), true);
	}

	protected void finalize() {
		delete();
	}

	public GnRadioBroadcastIterator getByIndex(long index) {
		return new GnRadioBroadcastIterator(gnsdk_javaJNI.GnRadioBroadcastIterable_getByIndex(this.swigCPtr, this, index), true);
	}

	public GnRadioBroadcastIterator getIterator() {
        return new GnRadioBroadcastIterator(gnsdk_javaJNI.GnRadioBroadcastIterable_getIterator(this.swigCPtr, this), true);
	}

}
