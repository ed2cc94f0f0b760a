/*
 * Requests a further page of law entries from the server and hands the parsed LawDetail list to a
 * MessageCallback. The caller supplies the query parameters at construction, and load() appends
 * them to the fixed endpoint URL and queues a Volley GET request. The response listener then runs
 * parseLawList(). Unlike the other two fetchers shown, nothing here adds a pkey or time parameter,
 * and nothing is written to a local cache. The listener receives what=100 with the list in obj,
 * 102 for a null or empty result, and 101 for a JSON parse exception or a Volley error.
 */
package com.obdera.chinaacc.bank.caishui.newest.network;

import android.content.Context;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreLawFetcher {

    private Context context;
    private String lawListUrl;
    private MessageCallback listener;
    /**
     * The map is held by reference and read on every load(), so entries the caller changes in this
     * map before a later load() show up in that request's URL.
     */
    private Map<String, String> params;

    public MoreLawFetcher(Context context, Map<String, String> params,
                          MessageCallback listener) {
        super();
        // The endpoint is fixed at construction from the configured base URL, so a later change to
        // that base URL does not reach an existing fetcher.
        this.lawListUrl = AppConfig.getBaseUrl() + "/api/law/getMoreLawList.shtm";
        this.context = context;
        this.params = params;
        this.listener = listener;
    }

    /**
     * 法规列表的请求方法
     */
    public void load() {
        String url = StringUtils.buildUrl(lawListUrl, params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // 解析返回的json数据到法规对象
                    List<LawDetail> list = parseLawList(response);
                    // A null result (code not 1) and an empty result (code 1 with an empty list)
                    // are reported alike as 102.
                    if (list != null && list.size() > 0) {
                        Message msg = new Message();
                        msg.obj = list;
                        msg.what = 100;
                        listener.onMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 102;
                        listener.onMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 101;
                    listener.onMessage(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message msg = new Message();
                msg.what = 101;
                listener.onMessage(msg);
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 解析返回的json数据到法规对象
     *
     * @throws JSONException
     */
    public List<LawDetail> parseLawList(JSONObject response) throws JSONException {
        List<LawDetail> list = null;
        int code = Integer.parseInt(response.getString("code"));
        // Any code other than 1 returns null without reading the list key.
        if (code == 1) {
            JSONArray jsonArray = response.getJSONArray("list");
            list = new ArrayList<LawDetail>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Every field is read with getString, so if one entry lacks any of these keys,
                // JSONException is thrown and the whole page is reported as 101 rather than the
                // entry being skipped.
                JSONObject obj = jsonArray.getJSONObject(i);
                LawDetail details = new LawDetail();
                String id = obj.getString("id");
                String name = obj.getString("title");
                String wenhao = obj.getString("wenhao");
                String unit = obj.getString("piwen");
                String bbdate = obj.getString("bbdate");
                String newuser = obj.getString("newuser");
                String filepath = obj.getString("filepath");
                String area = obj.getString("area");
                String sx = obj.getString("sx");
                String sxdate = obj.getString("sxdate");
                String zxdate = obj.getString("zxdate");
                String uptime = obj.getString("uptime");
                String sort = obj.getString("sort");

                details.setLawId(id);
                // The server's title key feeds setTitle, piwen feeds setIssuer and wenhao feeds
                // setDocNumber. The other setters take the key of the same name.
                details.setTitle(name);
                details.setDocNumber(wenhao);
                details.setIssuer(unit);
                details.setPublishDate(bbdate);
                details.setNewUser(newuser);
                details.setFilePath(filepath);
                details.setArea(area);
                details.setSx(sx);
                details.setSxDate(sxdate);
                details.setZxDate(zxdate);
                details.setUpdateTime(uptime);
                details.setSort(sort);

                list.add(details);
            }
        }
        return list;
    }
}
