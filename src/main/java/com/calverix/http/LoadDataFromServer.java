/*
 * Uploads a map of fields as one multipart/form-data POST on a new thread. The entry keyed file
 * names a local path whose bytes are sent as a file part, and the other entries become text
 * fields. The JSON reply, or null after any exception, goes to the callback on the main thread.
 */
package com.calverix.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverix.util.AuthManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** 以 multipart 上传 map 中 "file" 指定的文件及其余字段 */
public class LoadDataFromServer {
	private final String url;
	private final Map<String, String> map;

	public LoadDataFromServer(Context context, String url, Map<String, String> map) {
		this.url = url;
		this.map = map;
	}

	/** 上传失败（网络、服务器出错、文件不在或应答不可读）时 data 为 null */
	public interface DataCallBack {
		void onDataCallBack(JSONObject data);
	}

	public void getData(final DataCallBack callBack) {
		new Thread(() -> {
			try {
				// Timestamped boundary: ----calverix followed by the current milliseconds. Every
				// part starts with -- followed by the boundary.
				String boundary = "----calverix" + System.currentTimeMillis();
				HttpURLConnection conn = (HttpURLConnection) new URL(ServerUrl.apply(url)).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				// The sessionId header is added only while AuthManager reports a session.
				if (AuthManager.manager().isAuthorized())
					conn.setRequestProperty("sessionId", AuthManager.manager().getSessionId());
				try (OutputStream out = conn.getOutputStream()) {
					for (Map.Entry<String, String> e : map.entrySet()) {
						String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
						if (e.getKey().equals("file")) {
							File file = new File(e.getValue());
							out.write((head + "; filename=\"" + file.getName()
									+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
							// The whole file is read into memory, and a missing file throws and
							// ends in a null callback.
							out.write(Files.readAllBytes(file.toPath()));
							out.write("\r\n".getBytes(StandardCharsets.UTF_8));
						} else {
							out.write((head + "\r\n\r\n" + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
						}
					}
					// The closing delimiter ends in -- and must follow the last part. Closing the
					// stream then completes the body before the reply is read.
					out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
				}
				final JSONObject data;
				// HttpURLConnection throws here on error statuses, which also ends in the null
				// callback.
				try (InputStream in = conn.getInputStream()) {
					data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
				new Handler(Looper.getMainLooper()).post(() -> callBack.onDataCallBack(data));
			} catch (Exception e) {
				Log.e("LoadDataFromServer", "上传失败", e);
				new Handler(Looper.getMainLooper()).post(() -> callBack.onDataCallBack(null));
			}
		}).start();
	}
}
