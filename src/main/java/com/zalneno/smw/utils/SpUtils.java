/*
 * Reads string settings from the private preferences file SP_NAME. The file is opened lazily on
 * the first read if init was never called. AppTest writes selected_city_code to this same file by
 * name.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, such as "selected_city_code".
 */
public class SpUtils {
	public static final String SP_NAME = "smw_config";
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/** Returns "" when the key holds nothing. */
	public static String getStringToSp(Context context, String key) {
		if (sp == null) {
			init(context);
		}
		return sp.getString(key, "");
	}
}
