package com.cydalin.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Blocking calls; each request opens its own connection and always disconnects it.
 */
public final class HttpUtil {
	/**
	 * Sends body (if not null) as a POST, else a GET; the response body is dropped.
	 */
	public static void request(String url, ByteArrayBuffer body,
			Map<String, List<String>> requestHeaders,
			Map<String, List<String>> responseHeaders) throws IOException {
		request(url, body, requestHeaders, null, responseHeaders);
	}

	/**
	 * A GET; the response body is appended to responseBody when that is not null.
	 */
	public static void request(String url, Map<String, List<String>> requestHeaders,
			ByteArrayBuffer responseBody,
			Map<String, List<String>> responseHeaders) throws IOException {
		request(url, null, requestHeaders, responseBody, responseHeaders);
	}

	/**
	 * Any status of 400 or more throws before a header is stored. Response header names are
	 * upper-cased, so "Login-Result" is read as "LOGIN-RESULT".
	 */
	private static void request(String url, ByteArrayBuffer body,
			Map<String, List<String>> requestHeaders, ByteArrayBuffer responseBody,
			Map<String, List<String>> responseHeaders) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connecting may take 15 s and each read 30 s before an IOException ends the call.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (requestHeaders != null) {
				for (Map.Entry<String, List<String>> header : requestHeaders.entrySet()) {
					for (String value : header.getValue()) {
						conn.addRequestProperty(header.getKey(), value);
					}
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				// A fixed length sends a Content-Length and streams the body without buffering it
				// all.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body.array, body.offset, body.length);
				out.close();
			}
			// For a status of 400 or more HttpURLConnection throws here, before any header is
			// copied.
			InputStream in = conn.getInputStream();
			if (responseHeaders != null) {
				for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
					// The status line has a null key and is skipped.
					if (header.getKey() != null) {
						responseHeaders.put(header.getKey().toUpperCase(Locale.ROOT), header.getValue());
					}
				}
			}
			byte[] buf = new byte[8192];
			int n;
			// The body is read to its end even when it is dropped.
			while ((n = in.read(buf)) > 0) {
				if (responseBody != null) {
					responseBody.add(buf, 0, n);
				}
			}
			in.close();
		} finally {
			// Runs on success and on every exception.
			conn.disconnect();
		}
	}
}
