/*
 * Wraps one private Android SharedPreferences file in static methods. init stores a context and
 * opens the file and an editor. The String getter and setter call refresh first, which reopens
 * both from the stored context. The boolean, int, long and float accessors and both removals use
 * whatever init or the last refresh left. So until init gets a non-null context, setters do
 * nothing and getters return null, false or 0 rather than the default given.
 */
package com.example.vamsi.bookcenter.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CustomSharedPreferences {

	private static Context appContext = null;

	private static SharedPreferences sharedPre = null;
	private static SharedPreferences.Editor editor = null;

	public static void init(Context context) {
		// The context is assigned and tested in one step; a null context clears both handles so
		// later calls fall through as no-ops.
		if (null != (appContext = context)) {
			sharedPre = appContext.getSharedPreferences(Constants.CUSTOM_SHAREDPREFERENCES, Context.MODE_PRIVATE);
			editor = sharedPre.edit();

		} else {
			sharedPre = null;
			editor = null;
		}
	}

	private static void refresh() {
		if (null != appContext) {
			sharedPre = appContext.getSharedPreferences(Constants.CUSTOM_SHAREDPREFERENCES, Context.MODE_PRIVATE);
			editor = sharedPre.edit();

		} else {
			sharedPre = null;
			editor = null;
		}

	}

	public synchronized static void setPreferences(String key, String value) {
		refresh();
		if (null != editor) {
			editor.putString(key, value);
			// commit writes synchronously before returning, and the synchronized methods keep two
			// writes from interleaving on the shared editor.
			editor.commit();
		}
	}

	public static String getPreferences(String key, String defaultValue) {
		refresh();
		String value = null;
		if (null != sharedPre) {
			value = sharedPre.getString(key, defaultValue);
		}
		// If no context is stored this is null, not defaultValue.
		return value;
	}

	public synchronized static void setPreferences(String key, boolean value) {

		if (null != editor) {
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public static boolean getPreferences(String key, boolean defaultValue) {
		// No refresh here, so getPreferences("logined", true) before init returns false.
		boolean value = false;
		if (null != sharedPre) {
			value = sharedPre.getBoolean(key, defaultValue);
		}
		return value;
	}

	public synchronized static void setPreferences(String key, int value) {

		if (null != editor) {
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public static int getPreferences(String key, int defaultValue) {
		int value = 0;
		if (null != sharedPre) {
			value = sharedPre.getInt(key, defaultValue);
		}
		return value;
	}

	public synchronized static void setPreferences(String key, long value) {

		if (null != editor) {
			editor.putLong(key, value);
			editor.commit();
		}
	}

	public static long getPreferences(String key, long defaultValue) {
		long value = 0;
		if (null != sharedPre) {
			value = sharedPre.getLong(key, defaultValue);
		}
		return value;
	}

	public synchronized static void setPreferences(String key, float value) {
		if (null != editor) {
			editor.putFloat(key, value);
			editor.commit();
		}
	}

	public static float getPreferences(String key, float defaultValue) {
		float value = 0;
		if (null != sharedPre) {
			value = sharedPre.getFloat(key, defaultValue);
		}
		return value;
	}
	public synchronized static void removeKey(String key) {
		if (null != editor) {
			editor.remove(key);
			editor.commit();
		}
	}
 public synchronized static void removeAllKeys() {
		
		if(null != editor){
			// Clears every key in this file, including login state and customer id.
			editor.clear();
			editor.commit();
		}
	}
}
