/*
 * Swaps a URL's scheme and host for the calverix.server property when it is set, keeping the path.
 */
package com.calverix.http;

/** 系统属性 calverix.server 设置时，用它替换请求 URL 的协议和主机 */
class ServerUrl {
	static String apply(String url) {
		String server = System.getProperty("calverix.server");
		if (server == null || server.isEmpty())
			return url;
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}
}
