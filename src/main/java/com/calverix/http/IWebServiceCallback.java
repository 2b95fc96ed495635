/*
 * Callback pair: a typed response on success, or an error message string.
 */
package com.calverix.http;

public interface IWebServiceCallback<T> {
	void onResponse(T response);

	void onErrorResponse(String error);
}
