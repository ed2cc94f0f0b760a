/*
 * Downloads the full law category list from the server, refreshes the local LawCategoryModel table
 * with it and hands the result to a MessageCallback. requestCategories signs the request with a
 * key built from the configured person key and the current formatted date, then queues it on the
 * application's Volley queue. On reply it calls parseCategories, which builds the entity list and
 * also writes each entry through CategoryDao. The callback receives a Message whose what is 100
 * with the list, 101 on a network error, or 102 when the reply cannot be parsed.
 */
package com.obdera.chinaacc.bank.caishui.category.loader;

import android.content.Context;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.frame.crypto.Encrypt;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.category.dao.CategoryDao;
import com.obdera.chinaacc.bank.caishui.category.model.CategoryEntity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 法规分类视图数据加载器
 */
public class CategoryListLoader {
    /**
     * 接口请求返回的数据回调接口
     */
    private MessageCallback callback;
    /**
     * 法规分类数据操作接口类
     */
    private CategoryDao     categoryDao;


    public CategoryListLoader(MessageCallback callback, Context context) {
        this.callback = callback;
        this.categoryDao = new CategoryDao(context);
    }


    /**
     * 请求法规分类数据
     */
    public void requestCategories() {
        Map<String, String> params = new HashMap<String, String>();
        String date = CommonUtils.formatDate(new Date());
        // pkey and time both derive from the one date string computed above, so they always agree.
        String pkey = Encrypt.encrypt(AppConfig.getPersonKey() + date);
        params.put("pkey", pkey);
        params.put("time", date);
        String url = StringUtils.buildUrl(AppConfig.getBaseUrl() + "/api/law/getCategoryList.shtm", params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    List<CategoryEntity> cateList = parseCategories(response);
                    if (cateList != null) {
                        Message message = new Message();
                        message.obj = cateList;
                        // 100 carries the parsed list in obj for the callback.
                        message.what = 100;
                        callback.onMessage(message);
                    }
                    else {
                        Message message = new Message();
                        message.what = 102;
                        callback.onMessage(message);
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field anywhere in the reply ends parsing with 102;
                    // categories parsed before that point have already been written to the
                    // database.
                    Message message = new Message();
                    message.what = 102;
                    callback.onMessage(message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Message message = new Message();
                // 101 marks a failure reported by Volley, with no obj.
                message.what = 101;
                callback.onMessage(message);
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request);
    }


    /**
     * Reads the list array and requires every field on each element; getInt and getString throw
     * JSONException when a key is absent, so one bad element aborts the whole parse.
     */
    public List<CategoryEntity> parseCategories(JSONObject response) throws JSONException {
        JSONArray cateArray = response.getJSONArray("list");
        List<CategoryEntity> categoryList = new ArrayList<CategoryEntity>();
        for (int i = 0; i < cateArray.length(); i++) {
            JSONObject cateJObj = cateArray.getJSONObject(i);
            CategoryEntity cateEntity = new CategoryEntity();
            int id = cateJObj.getInt("id");
            String name = cateJObj.getString("name");
            int pid = cateJObj.getInt("pid");
            int important = cateJObj.getInt("important");
            String importantOrder = cateJObj.getString("importantOrder");
            String commonOrder = cateJObj.getString("commonOrder");
            int columnId = cateJObj.getInt("columnId");
            int columnLevel = cateJObj.getInt("columnLevel");
            cateEntity.setCateId(id);
            cateEntity.setCateName(name);
            cateEntity.setParentCateId(pid);
            cateEntity.setImportant(important);
            cateEntity.setImportantOrder(importantOrder);
            cateEntity.setCommonOrder(commonOrder);
            cateEntity.setColumnId(columnId);
            cateEntity.setColumnLevel(columnLevel);
            categoryList.add(cateEntity);
            // Update first and insert only when no row had this cateID, so a category downloaded
            // again replaces its old row instead of adding a second.
            int update = categoryDao.updateCategory(cateEntity);
            if (update == 0) {
                categoryDao.saveCategory(cateEntity);
            }
        }
        return categoryList;
    }
}
