// Not an SDK class: the place list that the stand-ins for Baidu's suggestion search
// (com.baidu.mapapi.search.sug) and POI search (com.baidu.mapapi.search.poi) look places up in.
package com.baidu.mapapi.search.core;

public final class Places {

	/** Name, city, district, latitude, longitude. */
	public static final String[][] LIST = {
		{ "天安门", "北京市", "东城区", "39.9151", "116.4040" },
		{ "故宫博物院", "北京市", "东城区", "39.9243", "116.4034" },
		{ "王府井", "北京市", "东城区", "39.9149", "116.4170" },
		{ "北京站", "北京市", "东城区", "39.9100", "116.4340" },
		{ "前门", "北京市", "东城区", "39.9060", "116.4040" },
		{ "天坛公园", "北京市", "东城区", "39.8880", "116.4170" },
		{ "西单", "北京市", "西城区", "39.9130", "116.3810" },
		{ "北京西站", "北京市", "丰台区", "39.9010", "116.3280" },
		{ "北京南站", "北京市", "丰台区", "39.8710", "116.3860" },
		{ "国贸", "北京市", "朝阳区", "39.9150", "116.4670" },
		{ "三里屯", "北京市", "朝阳区", "39.9380", "116.4610" },
		{ "国家体育场鸟巢", "北京市", "朝阳区", "39.9990", "116.4030" },
		{ "中关村", "北京市", "海淀区", "39.9900", "116.3170" },
		{ "北京大学", "北京市", "海淀区", "39.9990", "116.3230" },
		{ "颐和园", "北京市", "海淀区", "40.0060", "116.2820" },
		{ "外滩", "上海市", "黄浦区", "31.2450", "121.4970" },
		{ "人民广场", "上海市", "黄浦区", "31.2380", "121.4820" },
		{ "陆家嘴", "上海市", "浦东新区", "31.2430", "121.5120" },
	};

	/** True when the place at index i is in the city, "北京" or "北京市" alike. */
	public static boolean inCity(int i, String city) {
		return city != null && LIST[i][1].replace("市", "").equals(city.replace("市", ""));
	}

	/** True when the place's name holds the keyword. */
	public static boolean matches(int i, String keyword) {
		return keyword != null && keyword.length() > 0 && LIST[i][0].contains(keyword);
	}
}
