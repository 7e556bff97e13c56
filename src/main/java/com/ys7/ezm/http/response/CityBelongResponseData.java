/*
 * Carries the city name that a location or number belongs to.
 */
package com.ys7.ezm.http.response;

public class CityBelongResponseData {
	public String city_name;
}
