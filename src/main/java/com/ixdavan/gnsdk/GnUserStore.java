/*
 * Persists serialized users in private Android SharedPreferences under keys formed as
 * "gnsdk_user_" plus the user handle, so handle "abc" maps to "gnsdk_user_abc"; load and store
 * share that key rule and the static context.
 */
package com.ixdavan.gnsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class GnUserStore implements IGnUserStore {
	
    private static final String SHARED_PREFERENCES_TABLE_NAME = "GnKeyValueStore";
    private static final String GNUSER_KEY = "gnsdk_user";
    /**
     * Static and set only by the first constructor call; contexts passed to later instances are
     * ignored.
     */
    static Context context = null;	
	  
    public GnUserStore(Context _context) {
		if (context == null) {
			context = _context;
		}
	}
	
	public GnString loadSerializedUser(String user_handle)
	{
        GnString serializedUser = new GnString();
        String storedUser = null;
    	try {
    		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES_TABLE_NAME, Context.MODE_PRIVATE);
    		String key = GNUSER_KEY + "_" + user_handle;
    		storedUser = sharedPrefs.getString(key, null);
        }
        catch (Exception ex) {}
        if (storedUser != null) {
            serializedUser.set(storedUser); 
        }
        return serializedUser;
	}

	public boolean storeSerializedUser(String user, String serialized_user)
	{
    	try {
  			SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES_TABLE_NAME,Context.MODE_PRIVATE);
  			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
  			String key = GNUSER_KEY + "_" + user;
  			// commit writes synchronously and its result is returned; any exception makes the
  			// method return false.
  			return prefsEditor.putString(key, serialized_user).commit();
        }
        catch (Exception ex) {}
    	return false;
	}
}
