/* Stand-in for the outside framework's registration request: a Volley GET to the server's
 * /mobile/member/registerUser.shtm (with the SMS code the user typed, which the server checks) whose JSON reply (code, msg, uid, sid) is delivered as ContentValues. */
package com.obdera.frame.request;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.obdera.frame.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class RegisterRequest extends Request<ContentValues> {
    private final Response.Listener<ContentValues> listener;

    public RegisterRequest(Context context, String userName, String password, String nickName, String phone, String verifyCode,
            Response.ErrorListener errorListener, Response.Listener<ContentValues> listener) {
        super(Method.GET, buildUrl(userName, password, nickName, phone, verifyCode), errorListener);
        this.listener = listener;
    }

    private static String buildUrl(String userName, String password, String nickName, String phone, String verifyCode) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("userName", userName);
        params.put("password", password);
        params.put("nickName", nickName);
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);
        return StringUtils.buildUrl(Utf8JsonRequest.baseUrl() + "/mobile/member/registerUser.shtm", params);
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
