/*
 * Fetches up to five carousel banners from the server, stores them in the local banner cache and
 * reports the outcome to a MessageCallback. load() builds a signed GET URL from the current date
 * and queues a Volley JSON request. The reply goes to parseCarousel(), which builds the BannerItem
 * list and also replaces the cached rows. Every outcome reaches the listener as a Message:
 * what=100 with the list in obj when items were parsed, 102 when the list is null or empty, and
 * 101 on a JSON parse exception or a network error.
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
import com.obdera.chinaacc.bank.caishui.newest.banner.BannerItem;
import com.obdera.chinaacc.bank.caishui.newest.storage.BannerDao;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Encrypt;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarouselFetcher {
    Context context;
    private MessageCallback listener;
    private BannerDao cache;

    public CarouselFetcher(Context context, MessageCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
        // The DAO is created once per fetcher and is used only by parseCarousel(), which
        // overwrites the cached banners after a successful parse.
        cache = new BannerDao(context);
    }

    /**
     * 轮播图请求方法
     */
    public void load() {
        Map<String, String> params = new HashMap<String, String>();
        String date = CommonUtils.formatDate(new Date());
        // The same formatted date is encrypted together with the personal key into pkey and is
        // also sent as time, so both values come from one Date instance within a request.
        params.put("pkey", Encrypt.encrypt(AppConfig.getPersonKey() + date));
        params.put("time", date);
        String url = StringUtils.buildUrl(AppConfig.getBaseUrl() + "/api/law/getCarouselFigureList.shtm", params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // 解析返回的json到轮播图对象
                    ArrayList<BannerItem> list = parseCarousel(response);
                    // A null list means the server code was not 1, and an empty list means code 1
                    // with no entries; both are reported as 102.
                    if (list != null && list.size() > 0) {
                        Message message = Message.obtain();
                        message.obj = list;
                        message.what = 100;
                        listener.onMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = 102;
                        listener.onMessage(message);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Message message = new Message();
                    message.what = 101;
                    listener.onMessage(message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message message = new Message();
                message.what = 101;
                listener.onMessage(message);
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request);

    }

    /**
     * 解析返回的json到轮播图对象
     *
     * @throws JSONException
     */
    public ArrayList<BannerItem> parseCarousel(JSONObject response) throws JSONException {
        ArrayList<BannerItem> list = null;
        int code = Integer.parseInt(response.getString("code"));
        if (code != 1) {
            list = null;
        } else {
            JSONArray jsonArray = response.getJSONArray("list");
            list = new ArrayList<BannerItem>();
            // Caps the banner count at five: a 7-element array yields 5 items, and a 3-element
            // array yields 3.
            int length = jsonArray.length() <= 5 ? jsonArray.length() : 5;
            for (int i = 0; i < length; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                BannerItem bannerItem = new BannerItem();
                String newsId = obj.getString("newsId");
                String linkUrl = obj.getString("linkUrl");
                String imageUrl = obj.getString("imageUrl");
                bannerItem.setLinkUrl(linkUrl);
                bannerItem.setImgUrl(imageUrl);
                bannerItem.setBannerId(newsId);
                list.add(bannerItem);
            }
            // 整个列表解析成功后，再替换本地缓存
            cache.clearBanners();
            for (BannerItem item : list) {
                cache.insertBanner(item);
            }
        }
        return list;
    }

}
