/*
 * Reads a task's field list and posts new customers. The short form carries contact details and a
 * date range; addCustomer1 carries shop and location details.
 */
package com.evbemex.zkq.dao;

public class DoTaskLiuDianDAO {

	public String getFields(String uid, String taskid) {
		return Api.get("DoTaskLiuDian", "getFields", "uid", uid, "taskid", taskid);
	}

	public String addCustomer(String uid, String beeid, String taskid, String username, String sex, String phone, String type, String begindate, String enddate) {
		return Api.post("DoTaskLiuDian", "addCustomer", "uid", uid, "beeid", beeid, "taskid", taskid, "username", username, "sex", sex, "phone", phone, "type", type, "begindate", begindate, "enddate", enddate);
	}

	/**
	 * Eighteen values in a fixed name order. Because all are strings, swapping two arguments still
	 * compiles and sends them under the wrong names.
	 */
	public String addCustomer1(String uid, String beeid, String taskid, String username, String phone, String district, String city, String channel, String beecode, String bizarea, String shopname, String address, String telnum, String iscorporate, String type, String shopyes, String shopno, String sex) {
		return Api.post("DoTaskLiuDian", "addCustomer1", "uid", uid, "beeid", beeid, "taskid", taskid, "username", username, "phone", phone, "district", district, "city", city, "channel", channel, "beecode", beecode, "bizarea", bizarea, "shopname", shopname, "address", address, "telnum", telnum, "iscorporate", iscorporate, "type", type, "shopyes", shopyes, "shopno", shopno, "sex", sex);
	}
}
