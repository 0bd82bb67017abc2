/*
 * A single GET to BoundCardType's getRegUserIInfo, carrying the user's uid.
 */
package com.evbemex.zkq.dao;

public class BoundCardTypeDAO {

	public String getRegUserIInfo(String uid) {
		return Api.get("BoundCardType", "getRegUserIInfo", "uid", uid);
	}
}
