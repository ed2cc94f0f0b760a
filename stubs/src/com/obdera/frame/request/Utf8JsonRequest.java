/* Part of the stand-in for the outside framework's requests: a Volley GET whose reply is read as a
 * UTF-8 JSON object (used by FeedbackSender and UpdateManager; its helpers also by the account requests). */
package com.obdera.frame.request;

import android.content.ContentValues;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import com.obdera.frame.config.PropertiesReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class Utf8JsonRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;

    public Utf8JsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    /** 服务器地址（配置中的 baseurl） */
    public static String baseUrl() {
        return PropertiesReader.getInstance().getProperties().getProperty("baseurl");
    }

    /** 把 JSON 回复的每个字段作为字符串放入 ContentValues */
    static Response<ContentValues> parseValues(NetworkResponse response) {
        Response<JSONObject> json = parse(response);
        if (!json.isSuccess()) {
            return Response.error(json.error);
        }
        ContentValues values = new ContentValues();
        Iterator<String> keys = json.result.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, json.result.optString(key));
        }
        return Response.success(values, json.cacheEntry);
    }

    static Response<JSONObject> parse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return parse(response);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
