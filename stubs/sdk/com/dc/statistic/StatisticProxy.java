/*
 * Stand-in for the statistics SDK, which no registry here serves: it logs each page view instead of
 * sending it.
 */
package com.dc.statistic;

import android.content.Context;
import android.util.Log;

public class StatisticProxy {
	private static final StatisticProxy INSTANCE = new StatisticProxy();

	public static StatisticProxy getInstance() {
		return INSTANCE;
	}

	public void onPageViews(Context context, String pageId, String cityId, String version, String extra,
			String userId, String pageName, String className, Long entryTime) {
		Log.i("StatisticProxy", "page view " + pageId + " " + pageName + " (" + className + ") city=" + cityId
				+ " version=" + version + " user=" + userId + " at " + entryTime);
	}
}
