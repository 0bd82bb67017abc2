/*
 * Holds app-wide constant strings: the package name and the WeChat, QQ and QQ Zone app ids and
 * keys, read by name.
 */
package com.evbemex.zkq.global;

/**
 * 全局配置
 * */
public class Config {
	public static final String appPackage = "com.evbemex.zkq";
	public static final String weixin_appid = "wx_appid";
	public static final String weixin_appSecret = "wx_appsecret";
	public static final String qq_appid = "qq_appid";
	public static final String qq_appkey = "qq_appkey";
	public static final String qq_zone_appid = "qq_zone_appid";
	public static final String qq_zone_appkey = "qq_zone_appkey";
}
