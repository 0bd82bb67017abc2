/*
 * Sends requests to endpoints whose address is uriAPI + type + "/" + serviceName and returns the
 * response body as one string, or a JSON string with "code" 1 and a message when the request
 * fails. Post and Get use an Apache HttpClient from CustomerHttpClient. Post1 and Get1 use
 * HttpURLConnection. Before connecting, Post1 and Get1 replace the process-wide default SSL socket
 * factory with one whose trust manager logs each check and passes it to the platform's default.
 * They also attach a hostname verifier that defers to the default verifier. Callers can parse
 * either outcome as JSON, because failures come back in the same string form as results.
 */
package com.evbemex.zkq.util;

import android.net.ParseException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求功能
 * */
public class CopyOfHttpUtil {
	
	/**
	 * 常量属性
	 */
	 public static String uriAPI = "https://api.service.example/api/";
	
	/**
	 * post请求
	 * */
	public static String Post(String type,String serviceName,
			List<NameValuePair> params) throws ParseException, IOException {
		// Unlike Get, the address has no trailing slash, and the parameters travel in the body as
		// UTF-8 form fields.
		HttpPost httpRequest = new HttpPost(uriAPI + type + "/" + serviceName);
		/* 添加请求参数到请求对象 */
		httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		// 加上其他头部信息
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		//请求其本身能处理的MIME类型
		httpRequest.setHeader("Accept", "text/json");
		HttpClient httpclient = CustomerHttpClient.getNewHttpClient();
	
		
		/* 取得HTTP response */
		HttpResponse httpResponse = null;
		try {
			// Only IOException is caught here; a non-200 status is not an exception and goes to
			// the else branch.
			httpResponse = httpclient.execute(httpRequest);
			/* 若状态码为200 ok */
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				/* 取出响应字符串 */
				StringBuffer sb = new StringBuffer();
				HttpEntity entity = httpResponse.getEntity();
				
				// A 200 response with no entity returns an empty string.
				if (entity != null) {// 缓冲读取内容
					InputStream instream = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(instream));
					String line = null;
					// readLine strips line terminators, so a multi-line body is joined without
					// separators, e.g. "{\n}" becomes "{}".
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
				}
				String strResult = sb.toString();
				/* 返回结果 */
				return strResult;
			} else {
				// Non-200 statuses are reported as {"code":1,"message":...} so callers see the
				// same shape as on an I/O failure.
				JSONObject resJson=new JSONObject();
				try {
					resJson.put("code", 1);
					resJson.put("message", "链接服务器出错,请检查手机是否可联网");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return resJson.toString();
			}
		} catch (IOException e) {
			JSONObject resJson=new JSONObject();
			try {
				resJson.put("code", 1);
				resJson.put("message", "链接服务器超时");
			} catch (JSONException e1) {
				e.printStackTrace();
			}
			return resJson.toString();
		}
	}
	
	/**
	 * http get请求.
	 * 
	 * @param type
	 *            请求分类
	 * @param serviceName
	 *            接口名称
	 * @param params
	 *            请求参数
	 */
	public static String Get(String type,String serviceName,
			List<NameValuePair> params) throws ParseException, IOException {
		
		// Get's address ends in "/" before the query, e.g. type "a", serviceName "b" and params
		// x=1, y=2 give uriAPI + "a/b/?x=1&y=2".
		String url = uriAPI + type + "/" + serviceName + "/";
		/* 添加请求参数到请求对象 */
		if(params.size()>0){
			url+="?";
			for(int i=0;i<params.size();i++){
				if(i==0){
					// Only values are encoded, with form encoding, so a space becomes "+"; names
					// are inserted as given.
					url+=String.format("%s=%s",params.get(i).getName(),URLEncoder.encode(params.get(i).getValue(), "utf-8"));
				}else{
					url+="&"+String.format("%s=%s",params.get(i).getName(),URLEncoder.encode(params.get(i).getValue(), "utf-8"));
				}
			}
			
		}
		HttpGet httpRequest = new HttpGet(url);
		// 加上其他头部信息
		//请求其本身能处理的MIME类型
		httpRequest.setHeader("Accept", "text/json");
		HttpClient httpclient = CustomerHttpClient.getNewHttpClient();
		
		/* 取得HTTP response */
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpclient.execute(httpRequest);
			/* 若状态码为200 ok */
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				/* 取出响应字符串 */
				StringBuffer sb = new StringBuffer();
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {// 缓冲读取内容
					InputStream instream = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(instream));
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
				}
				String strResult = sb.toString();
				/* 返回结果 */
				return strResult;
			} else {
				// Here a non-200 status carries the same message as a thrown IOException.
				JSONObject resJson=new JSONObject();
				try {
					resJson.put("code", 1);
					resJson.put("message", "链接服务器超时");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return resJson.toString();
			}
		} catch (IOException e) {
			JSONObject resJson=new JSONObject();
			try {
				resJson.put("code", 1);
				resJson.put("message", "链接服务器超时");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return resJson.toString();
		}
	}
	
	/**
	 * post请求
	 * */
	public static String Post1(String type,String serviceName,
			List<NameValuePair> params) throws ParseException, IOException {
		String urls = uriAPI + type + "/" + serviceName;
		URL url = null;
		HttpURLConnection connection=null;
		StringBuffer res = new StringBuffer();
		DataOutputStream out;
		   BufferedReader reader = null;
		try {
			
			// This inner try covers only building the URL, so a malformed address returns the
			// error JSON before any connection is opened.
			try {
				url = new URL(urls);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				JSONObject resJson=new JSONObject();
				try {
					resJson.put("code", 1);
					resJson.put("message", "链接服务器出错,请检查手机是否可联网");
					
				} catch (JSONException je) {
					je.printStackTrace();
				}
				return resJson.toString();
			} catch (IOException e) {
				e.printStackTrace();
				JSONObject resJson=new JSONObject();
				try {
					resJson.put("code", 1);
					resJson.put("message", "链接服务器出错,请检查手机是否可联网");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				return resJson.toString();
			}
			// This call must come before openConnection, because a new HttpsURLConnection takes
			// the default socket factory that exists when it is created. The replacement is global
			// and also affects every later HTTPS connection in the process.
			installDefaultTrustManager();//安装使用系统默认证书校验的TLS套接字工厂
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection hsconn = (HttpsURLConnection) url.openConnection();
				hsconn.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				connection=hsconn;
			} else {
				installDefaultTrustManager();
				connection = (HttpURLConnection) url.openConnection();
			}
			// 设置是否向httpUrlConnection输出，因为这个是post请求，参数要放在
			// http正文内，因此需要设为true, 默认情况下是false;
			connection.setDoOutput(true);
			// 设置是否从httpUrlConnection读入，默认情况下是true;
			connection.setDoInput(true);
			// 设定请求的方法
			connection.setRequestMethod("POST");
			// Post 请求不能使用缓存
			connection.setUseCaches(false);
			connection.setRequestProperty("Connection", "Keep-Alive");
			// Timeouts are in milliseconds: 6 s to connect and 10 s for each read.
			connection.setConnectTimeout(6000);
			connection.setReadTimeout(10000);
			connection.setInstanceFollowRedirects(true);

			// 配置本次连接的Content-type，配置为application/x-www-form-urlencoded的
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Chunked streaming with a chunk length of 5 sends no Content-Length header and writes
			// the body in small chunks.
			connection.setChunkedStreamingMode(5);
			installDefaultTrustManager();
			connection.connect();
			
			// 获取URLConnection对象对应的输出流
			out = new DataOutputStream(connection.getOutputStream());
			// Pairs are joined with "&" and no trailing separator, e.g. [a=1, b="x y"] gives
			// "a=1&b=x+y". An empty list sends an empty body.
			String content = "";
			if(params.size()>0){
				for(int i=0;i<params.size();i++){
					if(i == params.size()-1){
						content=content+String.format("%s=%s",params.get(i).getName(),URLEncoder.encode(params.get(i).getValue(), "utf-8"));	
					}else{
						content=content+String.format("%s=%s",params.get(i).getName(),
								URLEncoder.encode(params.get(i).getValue(), "utf-8"))+"&";
						
					}
				}
			}	
			// 发送请求参数,即数据
			out.writeBytes(content);
			// flush输出流的缓冲
			out.flush();
			// 关闭流
			out.close();

			// 获取URLConnection对象对应的输入流
			
			
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			// 关闭流
			out.close();
			// 读取URL的响应
			String lines;
			while ((lines = reader.readLine()) != null) {
				res.append(lines);
			}
			
		} catch (MalformedURLException e) {		
			e.printStackTrace();
			JSONObject resJson=new JSONObject();
			try {
				resJson.put("code", 1);
				resJson.put("message", "链接服务器出错,请检查手机是否可联网");
				
			} catch (JSONException je) {
				je.printStackTrace();
			}
			return resJson.toString();
		} catch (IOException e) {
			// HttpURLConnection.getInputStream throws for error statuses, so server errors also
			// end here and return the code-1 JSON.
			e.printStackTrace();
			JSONObject resJson=new JSONObject();
			try {
				resJson.put("code", 1);
				resJson.put("message", "链接服务器出错,请检查手机是否可联网");
				
			} catch (JSONException je) {
				je.printStackTrace();
			}
			return resJson.toString();
		} finally {
			// The finally block also runs after the returns in the catch blocks, so the reader is
			// closed and the connection is released on every path.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				try{
						connection.disconnect();
					}catch(Exception ex){
						ex.printStackTrace();
				}
				
			}
		}
		String result=res.toString();
		// Drops everything from the last newline onward when a newline appears after the first
		// character, e.g. "ab\ncd" becomes "ab".
		if (res.length() > 0 && res.indexOf("\n") > 0) {
			result = res.substring(0, res.lastIndexOf("\n"));
		}
		return result;
	}
	
	
	// 主机名验证，交给系统默认的验证器处理
	final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		// The default verifier is looked up on every call, so a later change to the default takes
		// effect here.
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	// 安装使用系统默认证书校验的TLS套接字工厂
	private static void installDefaultTrustManager() {
		// 获取系统默认的证书校验器
		final X509TrustManager platformTrustManager;
		try {
			// Initialising with a null KeyStore loads the system trust store. If any step fails,
			// the method returns and leaves the current default factory unchanged.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			platformTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// 记录每次校验，并交给系统默认校验器处理
		final TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				// Advertises no accepted issuers; this list is used only when a client certificate
				// is requested.
				return new X509Certificate[] {};
			}

			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				Log.i("installDefaultTrustManager", "checkClientTrusted");
				platformTrustManager.checkClientTrusted(chain, authType);
			}

			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				Log.i("installDefaultTrustManager", "checkServerTrusted");
				// A CertificateException from the platform check propagates and aborts the TLS
				// handshake.
				platformTrustManager.checkServerTrusted(chain, authType);
			}
		} };

		try {
			// Null key managers mean no client certificate is offered. Any failure here leaves the
			// previous default factory in place.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * http get请求.
	 * 
	 * @param type
	 *            请求分类
	 * @param serviceName
	 *            接口名称
	 * @param params
	 *            请求参数
	 */
	public static String Get1(String type, String serviceName,
			List<NameValuePair> params) throws ParseException, IOException {
		URL url = null;
		String httpUrl=uriAPI+type+"/"+serviceName+"/";
		//拼url
				
				if(params.size()>0){
					httpUrl+="?";
					for(int i=0;i<params.size();i++){
						if(i==0){
							httpUrl+=String.format("%s=%s",params.get(i).getName(),URLEncoder.encode(params.get(i).getValue(), "utf-8"));
						}else{
							// After the first pair, parameters with a null value are left out of
							// the query entirely.
							if(params.get(i).getValue()!=null){
								httpUrl+="&"+String.format("%s=%s",params.get(i).getName(),URLEncoder.encode(params.get(i).getValue(), "utf-8"));
							}
						}
					}
					
				}
		HttpURLConnection connection=null;
		BufferedReader reader = null;
		try {
			
			url = new URL(httpUrl);
			// 使用HttpURLConnection打开连接
			installDefaultTrustManager();//安装使用系统默认证书校验的TLS套接字工厂
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection hsconn = (HttpsURLConnection) url
					.openConnection();
				hsconn.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				connection = hsconn;
			} else {
				installDefaultTrustManager();
				connection = (HttpURLConnection) url.openConnection();
			}
			// 设定请求的方法为GET
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Connection", "Keep-Alive");
			 connection.setConnectTimeout(6000);
			 connection.setReadTimeout(10000);
			// The request is sent when the input stream is opened; an error status throws here and
			// goes to the catch block below.
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// sb is never null at this point, so this always returns the joined body text.
			return sb == null ? null : sb.toString();

		} catch (Exception e) {
			// Every exception is caught here, and this error JSON also sets "success" to false and
			// puts the exception message in front of the text.
			e.printStackTrace();
			JSONObject resJson = new JSONObject();
			try {
				resJson.put("success", false);
				resJson.put("code", 1);
				resJson.put("message", e.getMessage()+"链接服务器出错,请检查手机是否可联网");

			} catch (JSONException je) {
				je.printStackTrace();
			}
			return resJson.toString();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	
	}
}
