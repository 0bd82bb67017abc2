// Stand-in for com.baidu.mapapi.search.core.CityInfo (Baidu map SDK): another city where a POI
// search's keyword was found.
package com.baidu.mapapi.search.core;

public class CityInfo {

	public String city;
}
