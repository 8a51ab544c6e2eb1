/*
 * Java peer of a native log-events object: the public constructor creates the native object and
 * registers this instance as its director so native calls can reach Java overrides, the ownership
 * methods shift who frees the native object, and logMessage forwards to native with the level
 * converted by swigValue.
 */
package com.ixdavan.gnsdk;

class IGnLogEventsProxyL {
  protected transient boolean swigCMemOwn;
  protected transient long swigCPtr;
  
   
  public IGnLogEventsProxyL() {
    this(gnsdk_javaJNI.new_IGnLogEventsProxyL(), true);
    gnsdk_javaJNI.IGnLogEventsProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Clearing ownership first means delete only zeroes the pointer and does not destroy the native
   * object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Keeps the Java flag and the native side's ownership record in step; swigTakeOwnership below is
   * its reverse.
   */
  protected void swigReleaseOwnership() {
    swigCMemOwn = false;
    gnsdk_javaJNI.IGnLogEventsProxyL_change_ownership(this, swigCPtr, false);
  }

  protected void swigTakeOwnership() {
    swigCMemOwn = true;
    gnsdk_javaJNI.IGnLogEventsProxyL_change_ownership(this, swigCPtr, true);
  }

  protected IGnLogEventsProxyL(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }
  
  protected static long getCPtr(IGnLogEventsProxyL obj) {
    return obj == null ? 0L : obj.swigCPtr;
  }
  
 private long getCancellerCPtrFromCancellable(IGnCancellable cancellable)
  {
    long cPtr = 0L;
    if (cancellable instanceof IGnCancellableProxy)
      cPtr = IGnCancellableProxy.getCPtr((IGnCancellableProxy) cancellable);
    return cPtr;
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnLogEventsProxyL(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected void finalize() {
    delete();
  }
  
  public boolean logMessage(int user_cb, GnLogMessageType level, long milliseconds_since_last_msg, String message) {
    return gnsdk_javaJNI.IGnLogEventsProxyL_logMessage(swigCPtr, this, user_cb, level.swigValue(), milliseconds_since_last_msg, message);
  }
  
}
