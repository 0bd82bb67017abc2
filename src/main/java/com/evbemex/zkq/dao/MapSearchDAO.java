/*
 * A GET of map results around the coordinates X and Y within a given distance.
 */
package com.evbemex.zkq.dao;

public class MapSearchDAO {

	public String getmap(String uid, String X, String Y, String distance) {
		return Api.get("MapSearch", "getmap", "uid", uid, "X", X, "Y", Y, "distance", distance);
	}
}
