/*
 * A GET of the user's customers that also sends type and taskid.
 */
package com.evbemex.zkq.dao;

public class MyCustomerDAO {

	public String getMyCustomer(String uid, String type, String taskid) {
		return Api.get("MyCustomer", "getMyCustomer", "uid", uid, "type", type, "taskid", taskid);
	}
}
