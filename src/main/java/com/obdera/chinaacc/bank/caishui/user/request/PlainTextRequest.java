/*
 * A Volley GET request typed to String that hands each parsed result to an optional listener when
 * Volley delivers it.
 */
package com.obdera.chinaacc.bank.caishui.user.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class PlainTextRequest extends Request<String> {

	private Response.Listener<String> listener;

	public PlainTextRequest(String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListenr) {
		super(Method.GET, url, errorListenr);
		this.listener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// 响应内容未被解析，结果始终为 null
		if (response != null) {
			InputStream input = new ByteArrayInputStream(response.data);
		}
		// The cache entry comes from the response headers, so Volley's usual caching still applies
		// to this request.
		return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
	}

	protected void deliverString(String response) {
		// With a null listener, delivery does nothing instead of throwing.
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	protected void deliverResponse(String response) {
		deliverString(response);
	}
}
