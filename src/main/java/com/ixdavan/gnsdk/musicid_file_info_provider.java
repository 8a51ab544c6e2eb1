package com.ixdavan.gnsdk;

public class musicid_file_info_provider {


	   /**
	    * Native address and ownership flag are transient, so serialization never carries a live
	    * pointer into another process.
	    */
	   protected transient long swigCPtr;
	   protected transient boolean swigCMemOwn;
	   
	   /**
	    * The only constructor is protected: callers in the package wrap an existing native list
	    * and decide whether this wrapper frees it.
	    */
	   protected musicid_file_info_provider(long cPtr, boolean cMemoryOwn) {
	     swigCMemOwn = cMemoryOwn;
	     swigCPtr = cPtr;
	   }
	   
	   protected static long getCPtr(musicid_file_info_provider obj) {
	     return (obj == null) ? 0 : obj.swigCPtr;
	   }
	
	   @Override
	   protected void finalize() {
	     delete();
	   }
	   
	   public synchronized void delete() {
	     if (swigCPtr != 0) {
	       if (swigCMemOwn) {
	         swigCMemOwn = false;
	         gnsdk_javaJNI.delete_musicid_file_info_provider(swigCPtr);
	       }
	       swigCPtr = 0;
	     }
	   }
	 
	   
	 
	 public long count() {
	     return gnsdk_javaJNI.musicid_file_info_provider_count(swigCPtr, this);
	   }
	   
	 
	  
	 /**
	  * Returns a new GnMusicIdFileInfo that owns the native entry at index; no bounds check is
	  * made here.
	  */
	 public GnMusicIdFileInfo getData(long index) {
	    return new GnMusicIdFileInfo(gnsdk_javaJNI.musicid_file_info_provider_getData(swigCPtr, this, index), true);
	  }

}
