/*
 * Signs a user in by posting the e-mail and password as form parameters to the server's login
 * endpoint through the shared Volley queue. The answer is delivered as a GetLogin to the caller's
 * listener, and failures go to the error listener.
 */
package com.dorvavo.magclonerbase.pm.readonly;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.dorvavo.magclonerreader.application.ReaderApplication;
import com.dorvavo.magclonerreader.datamodel.v5.GetLogin;
import com.dorvavo.magclonerreader.requests.GsonRequest;
import com.dorvavo.magclonerreader.requests.RequestManager;

import java.util.HashMap;
import java.util.Map;

public class LoginService {

	/**
	 * Posts the e-mail and password to the server's login; the answer is a GetLogin.
	 */
	public static void login(String email, String password, Response.Listener<GetLogin> listener, Response.ErrorListener errorListener) {
		// The application context is used, so callers need no context of their own.
		Context context = ReaderApplication.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		RequestManager.getQueue(context).add(new GsonRequest<GetLogin>(Request.Method.POST,
				RequestManager.getServerUrl(context) + "api/login", GetLogin.class, params, listener, errorListener));
	}
}
