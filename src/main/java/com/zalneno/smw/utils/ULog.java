/*
 * Logs errors under one static tag shared by all callers. The tag starts as ULog, and setTag
 * changes it for every later call.
 */
package com.zalneno.smw.utils;

import android.util.Log;

/**
 * Logs under the tag set last.
 */
public class ULog {
	private static String tag = "ULog";

	public static void setTag(String newTag) {
		tag = newTag;
	}

	public static void error(String msg) {
		Log.e(tag, msg);
	}
}
