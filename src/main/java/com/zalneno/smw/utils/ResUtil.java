/*
 * Resolves resource ids by name at run time through one shared instance. getResofR creates that
 * instance on first use if init was never called, and a later init replaces it.
 */
package com.zalneno.smw.utils;

import android.content.Context;

/**
 * Looks the app's resources up by name, in the application's package.
 */
public class ResUtil {
	private static ResUtil instance;
	private final Context context;

	private ResUtil(Context context) {
		// The application context is kept rather than the caller's, so the static instance holds
		// no activity.
		this.context = context.getApplicationContext();
	}

	public static void init(Context context) {
		instance = new ResUtil(context);
	}

	public static ResUtil getResofR(Context context) {
		if (instance == null) {
			init(context);
		}
		return instance;
	}

	private int get(String name, String type) {
		// getIdentifier gives 0 when no resource of this name and type exists, rather than
		// throwing.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public int getLayout(String name) {
		return get(name, "layout");
	}

	public int getDrawable(String name) {
		return get(name, "drawable");
	}

	public int getId(String name) {
		return get(name, "id");
	}

	public int getRaw(String name) {
		return get(name, "raw");
	}
}
