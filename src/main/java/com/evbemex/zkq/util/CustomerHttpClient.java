/*
 * Builds a new HttpClient on each call, with a 6-second connect timeout and a 10-second socket
 * timeout.
 */
package com.evbemex.zkq.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * HttpClient
 * */
public class CustomerHttpClient {

	public static HttpClient getNewHttpClient() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(6000).setSocketTimeout(10000).build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
	}
}
