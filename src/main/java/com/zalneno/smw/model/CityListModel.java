/*
 * Holds a city's code, name and service telephone number, filled from one citylist row and never
 * changed afterwards.
 */
package com.zalneno.smw.model;

public class CityListModel {
	private String cityCode;
	private String cityName;
	private String serviceTel;

	public CityListModel(String cityCode, String cityName, String serviceTel) {
		this.cityCode = cityCode;
		this.cityName = cityName;
		this.serviceTel = serviceTel;
	}

	public String getCityName() {
		return cityName;
	}

	public String getServiceTel() {
		return serviceTel;
	}
}
