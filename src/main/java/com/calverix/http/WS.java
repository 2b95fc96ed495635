/*
 * Runs HTTP requests on a new background thread for each call and hands the parsed JSON result
 * back on the main thread through the callback. getData sends a GET with no body, and sendData
 * turns a map into JSON text and POSTs it. Both go through request, which adds the session header
 * when AuthManager holds a session, reads the whole response as UTF-8 and parses it with fastjson
 * into the given class. Any exception, such as an error status that makes getInputStream throw, is
 * reported through onErrorResponse.
 */
package com.calverix.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.calverix.util.AuthManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class WS {
	/**
	 * Single shared instance, created eagerly when the class loads.
	 */
	private static final WS ws = new WS();

	public static WS instance() {
		return ws;
	}

	public <T> void getData(String url, Class<T> clazz, IWebServiceCallback<T> callback) {
		request("GET", url, null, clazz, callback);
	}

	public <T> void sendData(String url, Map<String, Object> map, Class<T> clazz, IWebServiceCallback<T> callback) {
		request("POST", url, JSON.toJSONString(map), clazz, callback);
	}

	private <T> void request(final String method, final String url, final String body, final Class<T> clazz,
			final IWebServiceCallback<T> callback) {
		new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(ServerUrl.apply(url)).openConnection();
				conn.setRequestMethod(method);
				if (AuthManager.manager().isAuthorized())
					conn.setRequestProperty("sessionId", AuthManager.manager().getSessionId());
				// Only POST carries a body, so GET never opens the output stream.
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body.getBytes(StandardCharsets.UTF_8));
					}
				}
				String text;
				try (InputStream in = conn.getInputStream()) {
					text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				// With no target class or no callback, the response is still read but is neither
				// parsed nor reported.
				if (clazz == null || callback == null)
					return;
				T response = JSON.parseObject(text, clazz);
				post(() -> callback.onResponse(response));
			} catch (Exception e) {
				if (callback != null)
					post(() -> callback.onErrorResponse(String.valueOf(e)));
			}
		}).start();
	}

	/**
	 * A Handler on the main looper makes both onResponse and onErrorResponse run on the UI thread,
	 * never on the worker thread.
	 */
	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
