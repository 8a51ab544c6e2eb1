/*
 * Checks that GnUserStore writes a serialized user into the GnKeyValueStore SharedPreferences
 * under gnsdk_user_ plus the handle, and loads it back by the same handle.
 */
package com.ixdavan.gnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GnUserStoreTest {
  @Test
  public void storesAndLoadsTheSerializedUserUnderItsHandle() {
    Context context = RuntimeEnvironment.getApplication();
    GnUserStore store = new GnUserStore(context);
    assertTrue(store.storeSerializedUser("abc", "serialized-user"));
    assertEquals("serialized-user", context.getSharedPreferences("GnKeyValueStore", Context.MODE_PRIVATE)
        .getString("gnsdk_user_abc", null));
    assertEquals("serialized-user", store.loadSerializedUser("abc").toString());
    // A handle with nothing stored loads as an empty value, not null.
    assertEquals("", store.loadSerializedUser("other").toString());
  }
}
