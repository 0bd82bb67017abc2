/*
 * Uploads one file, with type and name fields, as a multipart POST to Upload/upload under
 * CopyOfHttpUtil.uriAPI, and returns the response body. The fields are written first, then the
 * file part, then the closing boundary.
 */
package com.evbemex.zkq.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 文件上传
 * */
public class UploadUtil {

	private static final String LINE_END = "\r\n";

	/**
	 * 上传文件,返回服务器的回复(含url)
	 * */
	public static String uploadFile(File file, String type, String name) {
		// A random UUID boundary makes a clash with the field or file content unlikely.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(CopyOfHttpUtil.uriAPI + "Upload/upload").openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			writeField(out, boundary, "type", type);
			writeField(out, boundary, "name", name);
			// The file part repeats the boundary line and adds a filename and an octet-stream type
			// before the raw bytes.
			out.writeBytes("--" + boundary + LINE_END);
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
			out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
			InputStream in = new FileInputStream(file);
			byte[] bytes = new byte[4096];
			int len;
			// Copies in 4096-byte chunks, so the whole file is never held in memory.
			while ((len = in.read(bytes)) != -1) {
				out.write(bytes, 0, len);
			}
			in.close();
			// CRLF ends the file data; the boundary with two trailing dashes closes the body.
			out.writeBytes(LINE_END + "--" + boundary + "--" + LINE_END);
			out.flush();
			out.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line breaks, so a multi-line reply is joined without separators.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns empty text, the same as an empty reply.
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void writeField(DataOutputStream out, String boundary, String key, String value) throws java.io.IOException {
		out.writeBytes("--" + boundary + LINE_END);
		out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END + LINE_END);
		// A null value is sent as an empty field; values are UTF-8 encoded.
		out.write((value == null ? "" : value).getBytes("UTF-8"));
		out.writeBytes(LINE_END);
	}
}
