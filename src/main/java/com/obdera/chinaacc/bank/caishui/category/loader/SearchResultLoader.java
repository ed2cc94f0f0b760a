/*
 * Fetches a list of law documents from a caller-given URL with Volley and reports it to a
 * MessageCallback. parseResults turns a reply whose code is 1 into LawDetail objects and gives
 * null for any other code. requestResults then chooses the Message: 100 with the list when it has
 * entries, 101 on a network error, and 102 for a parse failure or an empty or null result. The
 * exception is a loader built with emptyWhat 102, which still sends an empty or null result as
 * 100.
 */
package com.obdera.chinaacc.bank.caishui.category.loader;

import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.frame.activity.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 通用的法规数据加载类
 */
public class SearchResultLoader {
    /**
     * 接口请求返回结果回调接口
     */
    private MessageCallback callback;
    /**
     * 请求法规数据的地址
     */
    private String          url;
    /**
     * 为102时，结果为空也按成功消息发送
     */
    private int             emptyWhat;


    /**
     * emptyWhat only matters when it equals 102; any other value makes empty results report 102.
     */
    public SearchResultLoader(String url,int emptyWhat,MessageCallback callback) {
        this.callback = callback;
        this.url = url;
        this.emptyWhat=emptyWhat;
    }


    /**
     * 请求法规数据
     */
    public void requestResults() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Message message = new Message();
                try {
                    List<LawDetail> results = parseResults(response);
                    if (results != null && results.size()>0) {
                        message.obj = results;
                        message.what = 100;
                        callback.onMessage(message);
                    }else {
                        // Example: with emptyWhat 102, a reply with code 0 yields null from
                        // parseResults and is sent as what 100 with obj null, so callbacks must
                        // accept a null or empty list under 100.
                        if(emptyWhat==102) {
                            message.obj =results;
                            message.what = 100;
                            callback.onMessage(message);
                        }else {
                            message.what = 102;
                            callback.onMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    message.what = 102;
                    callback.onMessage(message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message message = new Message();
                message.what = 101;
                callback.onMessage(message);
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request);
    }


    public List<LawDetail> parseResults(JSONObject response) throws JSONException {
        // code arrives as a string and is parsed to an int; any value other than 1 returns null
        // before the list is read.
        int code=Integer.parseInt(response.getString("code"));
        List<LawDetail> lawDetails=null;
        if(code!=1) {
            return lawDetails;
        }
        // Every field of each element is required; a missing key throws JSONException and the
        // caller reports 102.
        JSONArray searchArray = response.getJSONArray("list");
        lawDetails = new ArrayList<LawDetail>();
        for (int i = 0; i < searchArray.length(); i++) {
            JSONObject lawJObj = searchArray.getJSONObject(i);
            LawDetail lawModel = new LawDetail();
            String id = lawJObj.getString("id");
            String sort = lawJObj.getString("sort");
            String title = lawJObj.getString("title");
            String content = lawJObj.getString("content");
            String wenhao = lawJObj.getString("wenhao");
            String piwen = lawJObj.getString("piwen");
            String bbdate = lawJObj.getString("bbdate");
            String newuser = lawJObj.getString("newuser");
            String filepath = lawJObj.getString("filepath");
            String area = lawJObj.getString("area");
            String sx = lawJObj.getString("sx");
            String sxdate = lawJObj.getString("sxdate");
            String zxdate = lawJObj.getString("zxdate");
            String uptime = lawJObj.getString("uptime");
            lawModel.setLawId(id);
            lawModel.setSort(sort);
            lawModel.setTitle(title);
            lawModel.setContent(content);
            // wenhao is stored as the document number, piwen as the issuer, bbdate as the publish
            // date and uptime as the update time; the other fields keep their names.
            lawModel.setDocNumber(wenhao);
            lawModel.setIssuer(piwen);
            lawModel.setPublishDate(bbdate);
            lawModel.setNewUser(newuser);
            lawModel.setFilePath(filepath);
            lawModel.setArea(area);
            lawModel.setSx(sx);
            lawModel.setSxDate(sxdate);
            lawModel.setZxDate(zxdate);
            lawModel.setUpdateTime(uptime);
            lawDetails.add(lawModel);
        }
        return lawDetails;
    }
}
