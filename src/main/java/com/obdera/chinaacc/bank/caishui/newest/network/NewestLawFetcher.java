/*
 * Loads the newest law entries for a given area, caches them locally and notifies a
 * MessageCallback. load(area) signs the request with the current date, asks the server for four
 * entries and queues a Volley GET. Its response listener calls parseNewestLaws(), which records
 * whether the server reported local regulations and replaces the LawDao cache with the parsed
 * list. That flag is kept in the localFlag field between parsing and the callback, where it
 * becomes arg1 of the success Message. Outcomes are what=100 with obj and arg1 set, 102 for a null
 * or empty list, and 101 for a JSON parse exception or a network error.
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
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.newest.storage.LawDao;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Encrypt;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewestLawFetcher {
    Context context;
    private LawDao cache;
    private MessageCallback listener;

    /**
     * Both fields are overwritten by every parseNewestLaws() call; localFlag mirrors the boolean
     * as 1 or 0 for use in Message.arg1.
     */
    private boolean hasLocalRegulations = false;
    private int localFlag = 0;

    public NewestLawFetcher(Context context, MessageCallback listener) {
        super();
        this.context = context;
        cache = new LawDao(context);
        this.listener = listener;
    }

    /**
     * 请求法规的方法
     *
     * @param area 地区
     */
    public void load(String area) {
        Map<String, String> params = new HashMap<String, String>();
        String date = CommonUtils.formatDate(new Date());
        params.put("pkey", Encrypt.encrypt(AppConfig.getPersonKey() + date));
        params.put("time", date);
        params.put("area", area);
        // The server is asked for four entries, but the parser applies no cap of its own and keeps
        // however many the list holds.
        params.put("count", "4");
        String url = StringUtils.buildUrl(AppConfig.getBaseUrl() + "/api/law/getNewestLawList.shtm", params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // 解析返回的json到法规对象
                    List<LawDetail> list = parseNewestLaws(response);
                    if (list != null && list.size() > 0) {
                        Message message = new Message();
                        message.obj = list;
                        // localFlag was just set by parseNewestLaws() in this same callback, so
                        // arg1 reflects this response: 1 if hasLocalRegulations was true,
                        // otherwise 0.
                        message.arg1 = localFlag;
                        message.what = 100;
                        listener.onMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 102;
                        // 没有获得数据
                        listener.onMessage(message);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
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
     * 解析返回的json到法规对象
     *
     * @throws JSONException
     */
    public List<LawDetail> parseNewestLaws(JSONObject response) throws JSONException {
        List<LawDetail> list = null;
        int code = Integer.parseInt(response.getString("code"));
        // hasLocalRegulations is read before the code check, so a reply without it throws
        // JSONException and is reported as 101 even when code is not 1.
        hasLocalRegulations = response.getBoolean("hasLocalRegulations");
        if (hasLocalRegulations) {
            localFlag = 1;
        } else {
            localFlag = 0;
        }
        // For any code other than 1, the list stays null and the cache is left untouched, but the
        // flag fields above have already changed.
        if (code != 1) {
            list = null;
        } else {
            JSONArray jsonArray = response.getJSONArray("list");
            list = new ArrayList<LawDetail>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                LawDetail details = new LawDetail();

                String area = obj.getString("area");
                String bbdate = obj.getString("bbdate");
                String filepath = obj.getString("filepath");
                String id = obj.getString("id");
                // Here the name key feeds setColumnName, separate from title, and type feeds
                // setLawType.
                String name = obj.getString("name");
                String newuser = obj.getString("newuser");
                String piwen = obj.getString("piwen");
                String sort = obj.getString("sort");
                String sx = obj.getString("sx");
                String sxdate = obj.getString("sxdate");
                String title = obj.getString("title");
                String type = obj.getString("type");
                String uptime = obj.getString("uptime");
                String wenhao = obj.getString("wenhao");
                String zxdate = obj.getString("zxdate");

                details.setArea(area);
                details.setPublishDate(bbdate);
                details.setFilePath(filepath);
                details.setLawId(id);
                details.setColumnName(name);
                details.setNewUser(newuser);
                details.setIssuer(piwen);
                details.setSort(sort);
                details.setSx(sx);
                details.setSxDate(sxdate);
                details.setTitle(title);
                details.setLawType(type);
                details.setUpdateTime(uptime);
                details.setDocNumber(wenhao);
                details.setZxDate(zxdate);

                list.add(details);
            }
            // 整个列表解析成功后，再替换本地缓存
            cache.clearLaws();
            for (LawDetail law : list) {
                cache.insertLaw(law);
            }
        }
        return list;
    }

}
