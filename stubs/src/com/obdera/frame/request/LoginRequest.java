/* Stand-in for the outside framework's login request: a Volley GET to the server's
 * /mobile/member/login.shtm whose JSON reply (code, msg, uid, sid, phone) is delivered as ContentValues. */
package com.obdera.frame.request;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.obdera.frame.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class LoginRequest extends Request<ContentValues> {
    private final Response.Listener<ContentValues> listener;

    public LoginRequest(Context context, String userName, String password,
            Response.ErrorListener errorListener, Response.Listener<ContentValues> listener) {
        super(Method.GET, buildUrl(userName, password), errorListener);
        this.listener = listener;
    }

    private static String buildUrl(String userName, String password) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("userName", userName);
        params.put("password", password);
        return StringUtils.buildUrl(Utf8JsonRequest.baseUrl() + "/mobile/member/login.shtm", params);
    }

    public String getRequestUrl() {
        return getUrl();
    }

    @Override
    protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
        return Utf8JsonRequest.parseValues(response);
    }

    @Override
    protected void deliverResponse(ContentValues response) {
        listener.onResponse(response);
    }
}
