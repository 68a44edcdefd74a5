/*
 * Stand-in for the WeChat SDK's factory: the handle it makes answers that WeChat is not there, so
 * registration never succeeds.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPIFactory", "registerApp " + id + ": no WeChat in this build");
				return false;
			}
		};
	}
}
