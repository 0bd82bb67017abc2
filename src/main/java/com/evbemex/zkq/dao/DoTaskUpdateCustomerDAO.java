/*
 * Edits existing customers by their id. updateCustomer sends the short contact form and
 * updateCustomer1 the shop form, matching DoTaskLiuDianDAO's add calls but without uid, beeid,
 * taskid or type.
 */
package com.evbemex.zkq.dao;

public class DoTaskUpdateCustomerDAO {

	/**
	 * Takes the same parameters as DoTaskLiuDianDAO.getFields but sends them to this type's server
	 * method.
	 */
	public String getFields(String uid, String taskid) {
		return Api.get("DoTaskUpdateCustomer", "getFields", "uid", uid, "taskid", taskid);
	}

	public String updateCustomer(String id, String username, String sex, String phone) {
		return Api.post("DoTaskUpdateCustomer", "updateCustomer", "id", id, "username", username, "sex", sex, "phone", phone);
	}

	public String updateCustomer1(String id, String username, String phone, String district, String city, String channel, String beecode, String bizarea, String shopname, String address, String telnum, String iscorporate, String shopyes, String shopno, String sex) {
		return Api.post("DoTaskUpdateCustomer", "updateCustomer1", "id", id, "username", username, "phone", phone, "district", district, "city", city, "channel", channel, "beecode", beecode, "bizarea", bizarea, "shopname", shopname, "address", address, "telnum", telnum, "iscorporate", iscorporate, "shopyes", shopyes, "shopno", shopno, "sex", sex);
	}
}
