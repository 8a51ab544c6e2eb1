/*
 * Wraps a native handler for file-identification events so that Java code can fire its callbacks
 * and receive them. The public constructor creates the native object, takes ownership of it and
 * connects it to this instance. Each event method hands gnsdk_javaJNI both the native pointers and
 * the Java objects for its arguments. delete(), finalize() and the ownership methods together
 * decide whether the native object is ever freed.
 */
package com.ixdavan.gnsdk;

class IGnMusicIdFileEventsProxyL extends IGnStatusEventsProxyL {
  /**
   * Holds the pointer typed for this class. It hides the parent's swigCPtr, which holds the upcast
   * pointer instead, and it becomes 0 after delete().
   */
  private transient long swigCPtr;

  protected IGnMusicIdFileEventsProxyL(long cPtr, boolean cMemoryOwn) {
    // The ownership flag goes to the parent, and the parent's swigCMemOwn field is the only one,
    // so both levels share it.
    super(gnsdk_javaJNI.IGnMusicIdFileEventsProxyL_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IGnMusicIdFileEventsProxyL obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns 0 for null and for any cancellable that is not an IGnCancellableProxy, because the
   * pointer is only read from that type.
   */
  private long getCancellerCPtrFromCancellable(IGnCancellable cancellable) {
	  long cancellerCPtr = 0;
	  if (cancellable instanceof IGnCancellableProxy) {
	      cancellerCPtr = IGnCancellableProxy.getCPtr((IGnCancellableProxy) cancellable);
	  }
	  return cancellerCPtr;
  }
  
  @Override
  protected void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    // Ownership is cleared before the native delete and the pointer is zeroed after it, so
    // repeated calls from user code and finalize() free the object at most once. Since the flag is
    // shared, super.delete() then finds it false and only zeroes its own pointer. For example, an
    // owned object gets one delete_IGnMusicIdFileEventsProxyL call and no parent delete call.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        gnsdk_javaJNI.delete_IGnMusicIdFileEventsProxyL(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public IGnMusicIdFileEventsProxyL() {
    // this(...) must finish first so that swigCPtr is set before director_connect links the native
    // object to this Java instance.
    this(gnsdk_javaJNI.new_IGnMusicIdFileEventsProxyL(), true);
    gnsdk_javaJNI.IGnMusicIdFileEventsProxyL_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void gatherFingerprint(GnMusicIdFileInfo fileinfo, long callback_data, long user, IGnCancellable cancellable) {
    // The cancellable is sent twice: as a native pointer, which is 0 unless it is an
    // IGnCancellableProxy, and as the Java proxy, which is null in that same case.
    IGnCancellableProxy javaCancellerProxy = null;
    if (cancellable instanceof IGnCancellableProxy) {
  	    javaCancellerProxy = (IGnCancellableProxy) cancellable;
  	  }
    gnsdk_javaJNI.IGnMusicIdFileEventsProxyL_gatherFingerprint(swigCPtr, this, GnMusicIdFileInfo.getCPtr(fileinfo), fileinfo, callback_data, user, getCancellerCPtrFromCancellable(cancellable), javaCancellerProxy);
  }

  public void gatherMetadata(GnMusicIdFileInfo fileinfo, long callback_data, long user, IGnCancellable cancellable) {
    IGnCancellableProxy javaCancellerProxy = null;
    if (cancellable instanceof IGnCancellableProxy) {
      javaCancellerProxy = (IGnCancellableProxy) cancellable;
    }
    gnsdk_javaJNI.IGnMusicIdFileEventsProxyL_gatherMetadata(swigCPtr, this, GnMusicIdFileInfo.getCPtr(fileinfo), fileinfo, callback_data, user, getCancellerCPtrFromCancellable(cancellable), javaCancellerProxy);
  }

  public void musicIdFileAlbumResult(GnResponseAlbums album_result, long callback_data, long user, IGnCancellable cancellable) {
    IGnCancellableProxy javaCancellerProxy = null;
    if (cancellable instanceof IGnCancellableProxy) {
      javaCancellerProxy = (IGnCancellableProxy) cancellable;
    }
    gnsdk_javaJNI.IGnMusicIdFileEventsProxyL_musicIdFileAlbumResult(swigCPtr, this, GnResponseAlbums.getCPtr(album_result), album_result, callback_data, user, getCancellerCPtrFromCancellable(cancellable), javaCancellerProxy);
  }

  public void musicIdFileComplete(GnError e) {
    gnsdk_javaJNI.IGnMusicIdFileEventsProxyL_musicIdFileComplete(swigCPtr, this, GnError.getCPtr(e), e);
  }

  public void musicIdFileMatchResult(GnResponseDataMatches datamatches, long callback_data, long user, IGnCancellable cancellable) {
    IGnCancellableProxy javaCancellerProxy = null;
    if (cancellable instanceof IGnCancellableProxy) {
      javaCancellerProxy = (IGnCancellableProxy) cancellable;
    }
    gnsdk_javaJNI.IGnMusicIdFileEventsProxyL_musicIdFileMatchResult(swigCPtr, this, GnResponseDataMatches.getCPtr(datamatches), datamatches, callback_data, user, getCancellerCPtrFromCancellable(cancellable), javaCancellerProxy);
  }

  public void musicIdFileResultNotFound(GnMusicIdFileInfo fileinfo, long callback_data, long user, IGnCancellable cancellable) {
    IGnCancellableProxy javaCancellerProxy = null;
    if (cancellable instanceof IGnCancellableProxy) {
      javaCancellerProxy = (IGnCancellableProxy) cancellable;
    }
    gnsdk_javaJNI.IGnMusicIdFileEventsProxyL_musicIdFileResultNotFound(swigCPtr, this, GnMusicIdFileInfo.getCPtr(fileinfo), fileinfo, callback_data, user, getCancellerCPtrFromCancellable(cancellable), javaCancellerProxy);
  }

  public void musicIdFileStatusEvent(GnMusicIdFileInfo fileinfo, GnMusicIdFileCallbackStatus status, long callback_data, long user, IGnCancellable cancellable) {
    IGnCancellableProxy javaCancellerProxy = null;
    if (cancellable instanceof IGnCancellableProxy) {
      javaCancellerProxy = (IGnCancellableProxy) cancellable;
    }
    // swigValue() sends the enum as its integer value, so a null status throws
    // NullPointerException before any native call is made.
    gnsdk_javaJNI.IGnMusicIdFileEventsProxyL_musicIdFileStatusEvent(swigCPtr, this, GnMusicIdFileInfo.getCPtr(fileinfo), fileinfo, status.swigValue(), callback_data, user, getCancellerCPtrFromCancellable(cancellable), javaCancellerProxy);
  }

  @Override
  protected void swigDirectorDisconnect() {
    // Because ownership is cleared first, delete() only drops the pointers and leaves the native
    // object alive.
    swigCMemOwn = false;
    delete();
  }

  @Override
  protected void swigTakeOwnership() {
    swigCMemOwn = true;
    // Updates the shared flag and tells the native side that the Java object now owns it.
    // swigReleaseOwnership does the reverse.
    gnsdk_javaJNI.IGnMusicIdFileEventsProxyL_change_ownership(this, swigCPtr, true);
  }

  @Override
  protected void swigReleaseOwnership() {
    swigCMemOwn = false;
    gnsdk_javaJNI.IGnMusicIdFileEventsProxyL_change_ownership(this, swigCPtr, false);
  }

}
