/*
 * Stand-in for the WeChat SDK's API handle (a sign-in and share service, not rebuilt here).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
