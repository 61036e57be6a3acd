/*
 * Sends one form-encoded request for the activities' background tasks and returns the reply parsed
 * as a single JSON object, or null when anything fails. The name/value pairs become the body, and
 * the given url contributes only its path.
 */
package com.example.vamsi.bookcenter;

import com.example.vamsi.bookcenter.util.NetConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends a request to the app's server and returns its JSON reply. Whatever scheme and host the
 * caller's url names, the request goes over HTTPS to NetConstants.SERVER_ADDR.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (NameValuePair pair : params) {
				if (body.length() > 0)
					body.append('&');
				// A null value is sent as name= with an empty value; names and values are UTF-8
				// URL-encoded, so a space becomes + and & becomes %26.
				String value = pair.getValue() == null ? "" : pair.getValue();
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			String path = url.replaceFirst("^[a-z]+://[^/]*", "");
			HttpURLConnection conn = (HttpURLConnection) new URL("https://" + NetConstants.SERVER_ADDR + path).openConnection();
			conn.setRequestMethod(method);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				reply.write(buffer, 0, n);
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			// Any failure returns null. That includes an HTTP error status, which makes
			// getInputStream throw, and a reply that is not a JSON object.
			e.printStackTrace();
			return null;
		}
	}
}
