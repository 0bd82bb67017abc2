/*
 * Fetches the city list with a GET that carries no parameters.
 */
package com.evbemex.zkq.dao;

public class CityListDAO {

	public String getCityList() {
		return Api.get("CityList", "getCityList");
	}
}
