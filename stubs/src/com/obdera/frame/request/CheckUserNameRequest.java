/* Stand-in for the outside framework's user-name check: a Volley GET to the server's
 * /mobile/member/checkUserName.shtm that delivers the reply's code ("-2" taken, "0" free). */
package com.obdera.frame.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.obdera.frame.util.StringUtils;

import org.json.JSONObject;

import java.util.Collections;

public class CheckUserNameRequest extends Request<String> {
    private final Response.Listener<String> listener;

    public CheckUserNameRequest(String userName, Response.ErrorListener errorListener,
            Response.Listener<String> listener) {
        super(Method.GET, StringUtils.buildUrl(Utf8JsonRequest.baseUrl() + "/mobile/member/checkUserName.shtm",
                Collections.singletonMap("userName", userName)), errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> json = Utf8JsonRequest.parse(response);
        if (!json.isSuccess()) {
            return Response.error(json.error);
        }
        return Response.success(json.result.optString("code"), json.cacheEntry);
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
