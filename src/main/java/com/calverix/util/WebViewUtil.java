/*
 * Holds an HTML page template for showing text in a WebView.
 */
package com.calverix.util;

/** WebView 显示文字用的 HTML 模板，###innerText### 处放正文 */
public class WebViewUtil {
	/**
	 * Stays null until init has been called once.
	 */
	public static String default_tmpl;

	public static void init() {
		default_tmpl = "<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ "<style>body{margin:0;padding:4px;color:#666;font-size:14px;line-height:1.6;word-wrap:break-word;}</style>"
				+ "</head><body>###innerText###</body></html>";
	}
}
