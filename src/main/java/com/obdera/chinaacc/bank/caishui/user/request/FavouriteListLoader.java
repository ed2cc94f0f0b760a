/*
 * Fetches the user's favourite laws from the server with a Volley GET, rebuilds the local
 * favourites table and the saved favourite count from the reply, and reports the result to a
 * MessageCallback. loadFavourites signs the query and queues the request. The response listener
 * passes the JSON to parseFavourites, which writes through FavoriteDao and AppPreferences. The
 * callback gets only msg.what: 100 when the server code is 1, 102 for any other code, and 101 on a
 * JSON error or a network failure.
 */
package com.obdera.chinaacc.bank.caishui.user.request;

import android.content.Context;
import android.os.Message;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.user.dao.FavoriteDao;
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

/**
 * 加载收藏信息列表
 * 
 */
public class FavouriteListLoader {

	private Context context;
	private MessageCallback callback;
	/**
	 * Created once per loader; each reply with code 1 clears this table and then refills it.
	 */
	private FavoriteDao dbHelper;

	public FavouriteListLoader(Context context, MessageCallback callback) {
		this.context = context;
		this.dbHelper = new FavoriteDao(context);
		this.callback = callback;
	}

	public void loadFavourites() {
		Map<String, String> params = new HashMap<String, String>();
		String currentDate = CommonUtils.formatDate(new Date());
		String userId = AppPreferences.getInstance().getUid();
		// The signature covers the uid, the person key and the same date string sent as "time", so
		// all three must come from this one date value.
		String pkey = Encrypt.encrypt(userId + AppConfig.getPersonKey() + currentDate);
		params.put("pkey", pkey);
		params.put("time", currentDate);
		params.put("uid", userId);
		String url = StringUtils.buildUrl(AppConfig.getBaseUrl() + "/api/law/getMyFavouriteList.shtm", params);
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							List<LawDetail> favorites = parseFavourites(response);
							Message msg = new Message();
							// null means the server code was not 1; an empty list (count 0) still
							// counts as success and sends 100.
							if (favorites != null) {
								msg.what = 100;
								callback.onMessage(msg);
							} else {
								msg.what = 102;
								callback.onMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 101;// 获取收藏信息失败
							callback.onMessage(msg);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Message msg = new Message();
						msg.what = 101;// 获取收藏信息失败
						callback.onMessage(msg);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * Returns null unless "code" is 1. A code or count that is not a number raises
	 * NumberFormatException, which is not a JSONException.
	 */
	public List<LawDetail> parseFavourites(JSONObject jsonObject) throws JSONException {
		List<LawDetail> laws = null;
		int code = Integer.parseInt(jsonObject.getString("code"));
		if (code == 1) {
			laws = new ArrayList<LawDetail>();
			int total = Integer.parseInt(jsonObject.getString("count"));
			AppPreferences.getInstance().setFavoriteCount(jsonObject.getString("count"));
			// Runs even when count is 0, so an empty server list also empties the local table.
			dbHelper.clearFavorites();
			// count only decides whether "list" is read; the loop runs over the array's own
			// length.
			if (total > 0) {
				JSONArray array = jsonObject.getJSONArray("list");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						// getString throws on any missing field after the table was cleared, so
						// the rows inserted so far stay. For example, if item 3 lacks "area",
						// items 1 and 2 are in the database and the callback gets 101.
						JSONObject lawObject = array.getJSONObject(i);
						LawDetail law = new LawDetail();
						law.setLawId(lawObject.getString("id"));
						law.setSort(lawObject.getString("sort"));
						law.setTitle(lawObject.getString("title"));
						law.setDocNumber(lawObject.getString("wenhao"));
						law.setIssuer(lawObject.getString("piwen"));
						law.setPublishDate(lawObject.getString("bbdate"));
						law.setNewUser(lawObject.getString("newuser"));
						law.setFilePath(lawObject.getString("filepath"));
						law.setArea(lawObject.getString("area"));
						law.setSx(lawObject.getString("sx"));
						law.setSxDate(lawObject.getString("sxdate"));
						law.setZxDate(lawObject.getString("zxdate"));
						law.setUpdateTime(lawObject.getString("uptime"));
						laws.add(law);
						dbHelper.insertFavorite(law);//更新数据库
					}
				}
			}
		}
		return laws;
	}
}
