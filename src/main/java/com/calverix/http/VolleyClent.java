/*
 * Process-wide Volley client with no response cache. Each request method wraps its arguments in a
 * ClentRequest, stores it as last and queues it. The static setters then attach listeners to that
 * last request, so they must be called right after the request and before another is queued.
 * Replies are parsed as JSON and passed on with their status.code.
 */
package com.calverix.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 问答部分的网络请求。应答正文按 Volley 默认的 ISO-8859-1 解码交给监听者（中文由 StringUtil.corrent 还原）。
 * 监听者属于紧接在请求之后设置它的那次请求。
 */
public class VolleyClent {
	private static VolleyClent client;
	/**
	 * Calling either setter before any request has been queued throws NullPointerException,
	 * because this field is still null.
	 */
	private static ClentRequest last;
	private final RequestQueue queue;

	public interface ResponseListener {
		void getJsonObject(int code, JSONObject response);
	}

	public interface MyErrorListener {
		void getMessage(String message);
	}

	private VolleyClent() {
		queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		queue.start();
	}

	public static synchronized VolleyClent getInstance() {
		if (client == null)
			client = new VolleyClent();
		return client;
	}

	public static void setListener(ResponseListener listener) {
		// Works when called on the main thread right after queuing, because Volley's default
		// delivery posts results to the main thread after the current code returns.
		last.listener = listener;
	}

	public static void setErrorListener(MyErrorListener errorListener) {
		last.errorListener = errorListener;
	}

	public void getData(int method, Context context, String url, Map<String, String> params) {
		// Params are sent without a session header, and the default StringRequest body
		// form-encodes them.
		add(new ClentRequest(method, url, null, params, null));
	}

	public void send(Context context, int method, String url, String sessionId, Map<String, Object> map) {
		// Sends the map as a JSON body, and the content type becomes JSON for this request.
		add(new ClentRequest(method, url, sessionId, null, new JSONObject(map).toString()));
	}

	public void getBySessionId(Context context, int method, String url, String sessionId, Map<String, String> params) {
		add(new ClentRequest(method, url, sessionId, params, null));
	}

	private void add(ClentRequest request) {
		last = request;
		queue.add(request);
	}

	private static class ClentRequest extends StringRequest {
		private final Map<String, String> headers = new HashMap<String, String>();
		private final Map<String, String> params;
		private final String body;
		ResponseListener listener;
		MyErrorListener errorListener;

		ClentRequest(int method, String url, String sessionId, Map<String, String> params, String body) {
			super(method, ServerUrl.apply(url), null, null);
			if (sessionId != null)
				headers.put("sessionId", sessionId);
			this.params = params;
			this.body = body;
		}

		@Override
		public Map<String, String> getHeaders() {
			return headers;
		}

		@Override
		protected Map<String, String> getParams() {
			return params;
		}

		@Override
		public String getBodyContentType() {
			return body == null ? super.getBodyContentType() : "application/json; charset=utf-8";
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			return body == null ? super.getBody() : body.getBytes(StandardCharsets.UTF_8);
		}

		@Override
		protected void deliverResponse(String response) {
			try {
				JSONObject object = new JSONObject(response);
				// A reply that is not JSON, or has no status.code, goes to deliverError instead of
				// the listener.
				int code = object.getJSONObject("status").getInt("code");
				if (listener != null)
					listener.getJsonObject(code, object);
			} catch (JSONException e) {
				deliverError(new VolleyError(e));
			}
		}

		@Override
		public void deliverError(VolleyError error) {
			// Failures are dropped when no error listener is set.
			if (errorListener != null)
				errorListener.getMessage(error.toString());
		}
	}
}
