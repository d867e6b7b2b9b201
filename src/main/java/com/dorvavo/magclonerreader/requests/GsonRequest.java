/*
 * Sends a Volley request and reads its response body into an object of the given class with Gson,
 * then hands it to a listener. Volley calls parseNetworkResponse off the main thread and
 * deliverResponse once the result is delivered. A JSON syntax error reaches the error listener as
 * a ParseError, and with caching off each request goes to the network.
 */
package com.dorvavo.magclonerreader.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A request whose JSON answer is read into the given class; params, when given, are posted as a
 * form.
 */
public class GsonRequest<T> extends Request<T> {

	private final Class<T> type;
	private final Map<String, String> params;
	private final Response.Listener<T> listener;

	public GsonRequest(int method, String url, Class<T> type, Map<String, String> params,
					   Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.type = type;
		this.params = params;
		this.listener = listener;
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		// Volley encodes these as the body of a POST or PUT; null means no body.
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decoded as UTF-8 whatever charset the headers name.
			String json = new String(response.data, StandardCharsets.UTF_8);
			// An empty body makes fromJson return null, so the listener can get null.
			return Response.success(new Gson().fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
