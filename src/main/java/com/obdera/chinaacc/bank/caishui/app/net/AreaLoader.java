/*
 * Fetches the province list from the server with Volley and reports the outcome to a
 * MessageCallback as an android.os.Message. loadAreas builds a GET request whose query holds the
 * current timestamp and a value that Encrypt.encrypt derives from the configured person key joined
 * to that same timestamp. The response listener passes the JSON to parseAreas, which turns each
 * list entry into a Province and saves it through LocalDataStore before the list is handed on. The
 * callback gets what 100 with the list, 102 when the server code is not 1, and 101 on a network
 * error.
 */
package com.obdera.chinaacc.bank.caishui.app.net;

import android.content.Context;
import android.os.Message;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore;
import com.obdera.chinaacc.bank.caishui.app.model.Province;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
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
 * 地区加载
 * 
 * 
 */
public class AreaLoader {

	private Context context;

	private MessageCallback callback;

	private LocalDataStore localStore;

	public AreaLoader(MessageCallback callback, Context context) {
		this.context = context;
		this.callback = callback;
		localStore = new LocalDataStore(context);
	}

	public void loadAreas() {
		Map<String, String> params = new HashMap<String, String>();
		String date = CommonUtils.formatDate(new Date());
		// The same formatted date string goes into the encrypted value and the time parameter, so
		// within one request the two always match.
		params.put("pkey", Encrypt.encrypt(AppConfig.getPersonKey() + date));
		params.put("time", date);
		String url = StringUtils.buildUrl(AppConfig.getBaseUrl()
				+ "/api/law/getAreaList.shtm", params);
		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A JSONException from parseAreas, such as a list entry without a name, is
						// only printed, so in that case the callback gets no message at all.
						try {
							List<Province> provinces = parseAreas(response);
							if (provinces != null) {
								Message message = new Message();
								message.obj = provinces;
								message.what = 100;
								callback.onMessage(message);
							} else {
								Message message = new Message();
								message.what = 102;
								callback.onMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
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

	/**
	 * 解析地区数据
	 */
	public List<Province> parseAreas(JSONObject jsonobject) throws JSONException {
		List<Province> provinces = null;
		// The code field is read as a string and then parsed, so a non-numeric value raises
		// NumberFormatException rather than JSONException.
		int code = Integer.parseInt(jsonobject.getString("code"));

		if (code != 1) {
			provinces = null;
		} else {
			JSONArray jsonArray = jsonobject.getJSONArray("list");
			provinces = new ArrayList<Province>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Province province = new Province();
				int id = jsonObject.getInt("id");
				String name = jsonObject.getString("name");
				String ename = jsonObject.getString("ename");
				province.setProvinceId(id);
				province.setProvinceName(name);
				province.setProvinceEname(ename);
				provinces.add(province);
				// Each province is stored as soon as it is parsed, so if a later entry throws, the
				// earlier ones stay saved even though the caller gets no list.
				localStore.saveProvince(province);
			}

		}
		return provinces;
	}

}
