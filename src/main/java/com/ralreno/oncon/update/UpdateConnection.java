/*
 * Wraps one HttpURLConnection for update requests. connect opens it with a 5 s connect timeout and
 * a 30 s read timeout, and switches to POST with output and input enabled when the method is
 * "post" in any letter case. The getters then read the content length, stream, status code and
 * headers from that same connection, so connect has to run before any of them.
 */
package com.ralreno.oncon.update;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class UpdateConnection {
	private HttpURLConnection connection;

	private HttpURLConnection openConnection(String strUrl) throws Exception {
		URL url = new URL(strUrl);
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * 获取返回内容长度
	 */
	public int getContentLength() {
		return connection.getContentLength();
	}

	/**
	 * 获取连接返回流
	 */
	public InputStream getInputStream() throws IOException {
		return connection.getInputStream();
	}

	/**
	 * 获取HttpConnection返回编码，出错时返回0
	 */
	public int getResponseCode() {
		// 0 is outside the HTTP status range, so callers can tell a failed read, which is logged
		// here, from a real code such as 200.
		int responseCode = 0;
		try {
			responseCode = connection.getResponseCode();
		} catch (IOException e) {
			Log.w(AppSettings.logTag, e.getMessage(), e);
		}
		return responseCode;
	}

	/**
	 * 获取HTTP HEADER值
	 */
	public Map<String, List<String>> getHeaderFields() {
		return connection.getHeaderFields();
	}

	/**
	 * 打开http链接
	 */
	public void connect(String strUrl, String method) {
		try {
			connection = openConnection(strUrl);
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(30 * 1000);
			// Any other method string, such as "get" or "GET", keeps HttpURLConnection's default
			// request method, which is GET.
			if (method.equalsIgnoreCase("post")) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				// 设置允许从httpURLConnection读取
				connection.setDoInput(true);
			}
			// Errors from parsing the URL through connecting are logged and not rethrown to the
			// caller.
			connection.connect();
		} catch (Exception e) {
			Log.w(AppSettings.logTag, e.getMessage(), e);
		}

	}
}
