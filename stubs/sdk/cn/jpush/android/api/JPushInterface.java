/*
 * Stand-in for the JPush push service SDK, which no registry here serves: it receives no pushes and
 * only logs the calls that the app makes.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode " + debug);
	}

	public static void init(Context context) {
		Log.i(TAG, "init for " + context.getPackageName() + ": no push service in this build");
	}
}
