package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's IGnUserStore (the SDK is not available here): where the SDK keeps serialized
 * users.
 */
public interface IGnUserStore {
  GnString loadSerializedUser(String userHandle);

  boolean storeSerializedUser(String userHandle, String serializedUser);
}
