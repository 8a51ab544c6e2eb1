/*
 * Steps through a native sequence of radio broadcasts using the handle swigCPtr. hasNext() asks
 * the native side whether more elements remain, and next() returns the following GnRadioBroadcast
 * as an owned wrapper. __ref__() returns a non-owning view of the current element. distance()
 * compares this position with another iterator's, and delete() or finalize() releases the native
 * iterator only once.
 */
package com.ixdavan.gnsdk;

public class GnRadioBroadcastIterator {
	
	protected GnRadioBroadcastIterator(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(GnRadioBroadcastIterator obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected transient long  swigCPtr;
    protected transient boolean swigCMemOwn;
    
    public GnRadioBroadcastIterator(transmission_matched_provider matchedProvider, long size){
        this(gnsdk_javaJNI.new_GnRadioBroadcastIterator(transmission_matched_provider.getCPtr(matchedProvider), matchedProvider, size), true);
    }

	public GnRadioBroadcast __ref__() {
		// Passing false means deleting the returned GnRadioBroadcast never releases the native
		// element.
		return new GnRadioBroadcast(gnsdk_javaJNI.GnRadioBroadcastIterator___ref__(this.swigCPtr, this), false);
	}

	public synchronized void delete() {
		// Zeroing the handle after the owned release makes repeated delete() calls harmless.
		if (this.swigCPtr != 0) {
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnRadioBroadcastIterator(this.swigCPtr);
			}
			this.swigCPtr = 0L;
		}
	}

	public long distance(GnRadioBroadcastIterator iter) {
		// A null iter reaches the native side as handle 0 through getCPtr.
		return gnsdk_javaJNI.GnRadioBroadcastIterator_distance(this.swigCPtr, this, getCPtr(iter), iter);
	}

	protected void finalize() {
		delete();
	}

	public boolean hasNext() {
		return gnsdk_javaJNI.GnRadioBroadcastIterator_hasNext(this.swigCPtr, this);
	}

	public GnRadioBroadcast next() {
		// Unlike __ref__(), this result owns its native object and releases it on its own
		// delete().
		return new GnRadioBroadcast(gnsdk_javaJNI.GnRadioBroadcastIterator_next(this.swigCPtr, this), true);
	}

}
