/*
 * Holds the city list in a public static field that stays null until init runs. Later database
 * changes reach the field only through another init.
 */
package com.zalneno.smw.utils;

import android.content.Context;

import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityListModel;

import java.util.List;

/**
 * The stored city list, loaded when the app starts.
 */
public class CityListCache {
	public static List<CityListModel> cityList;

	public static void init(Context context) {
		cityList = CityListDbAdapter.getInstance(context).getCityList();
	}
}
