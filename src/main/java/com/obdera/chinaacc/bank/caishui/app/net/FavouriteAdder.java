/*
 * Sends an add-favourite request for the given news ids and the current user, and turns the
 * server's reply into a Message for the caller's MessageCallback. The query holds uid, op, newsIds
 * and a timestamp, plus a value Encrypt.encrypt derives from uid, op, newsIds, the person key and
 * the timestamp joined in that order. A reply with code 1 becomes what 100. Any other code, a JSON
 * parse failure or a network error becomes what 101. When the reply parses, obj carries the
 * server's msg text.
 */
package com.obdera.chinaacc.bank.caishui.app.net;

import android.content.Context;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Encrypt;
import com.obdera.frame.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件收藏类
 * 
 */
public class FavouriteAdder {

	private LocalDataStore localStore;

	@SuppressWarnings("unused")
	private Context context;

	private MessageCallback callback;

	public FavouriteAdder(MessageCallback callback, Context context) {
		this.context = context;
		this.callback = callback;
		localStore = new LocalDataStore(context);
	}

	public void addFavourite(String newsIds, int op) {
		// The uid is read from AppPreferences, which CommonUtils.logout sets to an empty string,
		// so a call made after logout sends an empty uid.
		final String uid = AppPreferences.getInstance().getUid();
		Map<String, String> params = new HashMap<String, String>();
		String date = CommonUtils.formatDate(new Date());
		params.put("pkey", Encrypt.encrypt(uid + op + newsIds
				+ AppConfig.getPersonKey() + date));
		params.put("time", date);
		params.put("op", op + "");
		params.put("newsIds", newsIds);
		params.put("uid", uid);
		String url = StringUtils.buildUrl(AppConfig.getBaseUrl()
				+ "/api/law/addMyFavourite.shtm", params);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message message = new Message();
						try {
							JSONObject jsonObject = new JSONObject(response);
							// For example, a reply of {"code":"1","msg":"ok"} gives what 100 with
							// obj "ok", and code "0" gives what 101 with the same msg text.
							int code = Integer.valueOf(jsonObject
									.optString("code"));
							String msg = jsonObject.optString("msg");
							if (code == 1) {
								message.what = 100;
							} else {
								message.what = 101;
							}
							message.obj = msg;
							callback.onMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse failure obj stays null, so callers cannot take error text
							// from obj in this case.
							message.what = 101;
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
}
