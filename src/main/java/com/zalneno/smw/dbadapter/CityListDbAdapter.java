/*
 * Loads city rows from the content provider into CityListModel objects, either one city by code or
 * the whole list. Both lookups share read, which turns every cursor row into a model with code,
 * name and service phone.
 */
package com.zalneno.smw.dbadapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalneno.smw.model.CityListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored city list, through AccountsProvider's citylist URIs.
 */
public class CityListDbAdapter {
	private static final String URI_CITYLIST = "content://com.zalneno.nantong.database.accounts/citylist";
	private final ContentResolver resolver;

	private CityListDbAdapter(Context context) {
		resolver = context.getContentResolver();
	}

	public static CityListDbAdapter getInstance(Context context) {
		return new CityListDbAdapter(context);
	}

	/** The city with this code, or null when none has it or no code is given. */
	public CityListModel searchSingleCityByCode(String cityCode) {
		if (TextUtils.isEmpty(cityCode)) {
			return null;
		}
		// The code is URI-encoded so characters such as "/" or spaces stay inside one path
		// segment.
		List<CityListModel> found = read(URI_CITYLIST + "/code/" + Uri.encode(cityCode));
		// When several rows share the code, the first one is taken.
		return found.isEmpty() ? null : found.get(0);
	}

	/** All cities, sorted by city_name_key. */
	public List<CityListModel> getCityList() {
		return read(URI_CITYLIST + "/list");
	}

	private List<CityListModel> read(String uri) {
		List<CityListModel> cities = new ArrayList<CityListModel>();
		Cursor cursor = resolver.query(Uri.parse(uri), null, null, null, null);
		// moveToNext starts before the first row, so an empty cursor gives an empty list, never
		// null.
		while (cursor.moveToNext()) {
			cities.add(new CityListModel(cursor.getString(cursor.getColumnIndexOrThrow("city_code")),
					cursor.getString(cursor.getColumnIndexOrThrow("city_name")),
					cursor.getString(cursor.getColumnIndexOrThrow("service_tel"))));
		}
		cursor.close();
		return cities;
	}
}
