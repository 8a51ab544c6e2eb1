/*
 * Steps through a native sequence of radio categories held in swigCPtr. hasNext() and next()
 * advance on the native side, and next() returns an owned GnRadioCategory. __ref__() gives a
 * non-owning view of the current element, and distance() measures against another iterator.
 * delete() or finalize() releases an owned native iterator once.
 */
package com.ixdavan.gnsdk;

public class GnRadioCategoryIterator {
	
	protected GnRadioCategoryIterator(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(GnRadioCategoryIterator obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected transient long  swigCPtr;
    protected transient boolean swigCMemOwn;
    
    public GnRadioCategoryIterator(radio_category_provider categoryProvider, long size){
        this(gnsdk_javaJNI.new_GnRadioCategoryIterator(radio_category_provider.getCPtr(categoryProvider), categoryProvider, size), true);
    }

	public GnRadioCategory __ref__() {
		// Passing false means the returned category's delete() never releases the native element.
		return new GnRadioCategory(gnsdk_javaJNI.GnRadioCategoryIterator___ref__(this.swigCPtr, this), false);
	}

	public synchronized void delete() {
		if (this.swigCPtr != 0) {
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnRadioCategoryIterator(this.swigCPtr);
			}
			this.swigCPtr = 0L;
		}
	}

	public long distance(GnRadioCategoryIterator iter) {
		// A null iter is sent as handle 0 through getCPtr.
		return gnsdk_javaJNI.GnRadioCategoryIterator_distance(this.swigCPtr, this, getCPtr(iter), iter);
	}

	protected void finalize() {
		delete();
	}

	public boolean hasNext() {
		return gnsdk_javaJNI.GnRadioCategoryIterator_hasNext(this.swigCPtr, this);
	}

	public GnRadioCategory next() {
		// The returned category owns its native object, unlike the result of __ref__().
		return new GnRadioCategory(gnsdk_javaJNI.GnRadioCategoryIterator_next(this.swigCPtr, this), true);
	}

}
