/*
 * Base wrapper for a native status-event handler. It stores the native pointer and the ownership
 * flag that subclasses share, and it forwards statusEvent with its progress counts and cancellable
 * to gnsdk_javaJNI. The ownership methods and delete() decide whether the native object is freed.
 */
package com.ixdavan.gnsdk;

class IGnStatusEventsProxyL {
  protected transient boolean swigCMemOwn;
  /**
   * Subclasses pass in the upcast pointer, so this field holds the pointer for this base type.
   */
  protected transient long swigCPtr;

  protected IGnStatusEventsProxyL(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  private long getCancellerCPtrFromCancellable(IGnCancellable cancellable) {
	  long cancellerCPtr = 0;
	  if (cancellable instanceof IGnCancellableProxy) {
	      cancellerCPtr = IGnCancellableProxy.getCPtr((IGnCancellableProxy) cancellable);
	  }
	  return cancellerCPtr;
  }
  
  protected static long getCPtr(IGnStatusEventsProxyL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Ownership is cleared before the native delete, so calls from user code, finalize() or a
    // subclass's delete() free the object at most once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnStatusEventsProxyL(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public IGnStatusEventsProxyL() {
    this(gnsdk_javaJNI.new_IGnStatusEventsProxyL(), true);
    gnsdk_javaJNI.IGnStatusEventsProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void statusEvent(GnStatus status, long percent_complete, long bytes_complete, long bytes_total, IGnCancellable cancellable) {
    IGnCancellableProxy javaCancellerProxy = null;
    if (cancellable instanceof IGnCancellableProxy) {
      javaCancellerProxy = (IGnCancellableProxy) cancellable;
    }
    gnsdk_javaJNI.IGnStatusEventsProxyL_statusEvent(swigCPtr, this, status.swigValue(), percent_complete, bytes_complete, bytes_total, getCancellerCPtrFromCancellable(cancellable), javaCancellerProxy);
  }

  /**
   * Ownership is dropped before delete(), so only the pointer is zeroed.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  protected void swigTakeOwnership() {
    swigCMemOwn = true;
    // Tells the native side that the Java object now owns it. swigReleaseOwnership passes false.
    gnsdk_javaJNI.IGnStatusEventsProxyL_change_ownership(this, swigCPtr, true);
  }

  protected void swigReleaseOwnership() {
    swigCMemOwn = false;
    gnsdk_javaJNI.IGnStatusEventsProxyL_change_ownership(this, swigCPtr, false);
  }

}
