package com.taltevex.sanaltv.helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Fetches a page or posts a form. No parameters means a GET, otherwise the parameters are sent as
 * a UTF-8 form POST. headers is a JSON object of extra request headers. The answer is the body,
 * or "error" when the URL is empty or bad or the request fails.
 */
public class HttpRequester {

	public String request(String url, List params, String headers, String userAgent) {
		if (url == null || url.equals("")) {
			return "error";
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (userAgent != null && !userAgent.equals("")) {
				connection.setRequestProperty("User-Agent", userAgent);
			}
			if (headers != null && !headers.equals("")) {
				JSONObject headerJson = new JSONObject(headers);
				Iterator<String> keys = headerJson.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					connection.setRequestProperty(key, headerJson.getString(key));
				}
			}
			if (params != null && !params.isEmpty()) {
				StringBuilder form = new StringBuilder();
				for (Object param : params) {
					NameValuePair pair = (NameValuePair) param;
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() >= 400) {
				return "error";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return "error";
		}
	}
}
