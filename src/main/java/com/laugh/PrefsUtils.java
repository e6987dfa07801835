/*
 * Keeps string settings in one private preferences file named after the app's package, so every
 * Context of the app sees the same values.
 */
package com.laugh;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes strings in the app's SharedPreferences.
 */
public class PrefsUtils
{
	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static String read(Context context, String key, String defValue)
	{
		return prefs(context).getString(key, defValue);
	}

	public static void write(Context context, String key, String value)
	{
		// apply updates memory at once and writes to disk later, so a read right after already
		// sees the value.
		prefs(context).edit().putString(key, value).apply();
	}
}
