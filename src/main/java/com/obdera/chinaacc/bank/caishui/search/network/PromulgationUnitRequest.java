/*
 * Loads the list of issuing organizations from the server and reports it to a MessageCallback as
 * an android Message. fetchUnits signs each call with a fresh time stamp and a key derived from
 * it, queues a Volley GET on the app-wide queue, and parseUnits maps each "list" entry to an
 * OrgOption with an id and a name. The what code is 100 with the list in obj, 102 when no units
 * come back, and 101 for request or JSON failures; when offline only a toast is shown and the
 * listener is not called.
 */
package com.obdera.chinaacc.bank.caishui.search.network;

import android.content.Context;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.search.model.OrgOption;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Encrypt;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取颁布单位请求
 */
public class PromulgationUnitRequest {
	String url;
	Context context;
	MessageCallback listener;
	/**
	 * Rebuilt on every fetchUnits call, so each request carries only the current pkey and time.
	 */
	Map<String, String> params;

	public PromulgationUnitRequest(Context context, MessageCallback listener) {
		this.url = AppConfig.getBaseUrl()
				+ "/api/law/getPromulgationUnitList.shtm";
		this.context = context;
		this.listener = listener;
	}

	public void fetchUnits() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			params = new HashMap<String, String>();
			String time = CommonUtils.formatDate(new Date());
			// pkey is the Encrypt output of the person key joined to the same time string that is
			// sent as "time"; both come from one Date, so they match.
			String key = AppConfig.getPersonKey() + time;
			String pkey = Encrypt.encrypt(key);
			params.put("pkey", pkey);
			params.put("time", time);
			String requestURL = StringUtils.buildUrl(url, params);
			// A GET request, so the parameters travel in the URL and the body is null.
			JsonObjectRequest unitReq = new JsonObjectRequest(Request.Method.GET,
					requestURL, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								ArrayList<OrgOption> units = parseUnits(response);
								Message msg = new Message();
								// parseUnits returns null when the code is not "1", which lands
								// here as 102, the same as an empty list.
								if (units != null && units.size() > 0) {
									msg.what = 100;
									msg.obj = units;
									listener.onMessage(msg);
								} else {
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
			BaseApplication.getInstance().addToRequestQueue(unitReq);
		} else {
			ViewHelper.showToastRes(context, R.drawable.pop_image_tscw,
					R.string.please_online_fault);
		}
	}

	private ArrayList<OrgOption> parseUnits(JSONObject response)
			throws JSONException {
		ArrayList<OrgOption> datas = null;
		String code = response.getString("code");
		// Compared as a string, so only exactly "1" counts as success; "01" or " 1" does not.
		if (code.equals("1")) {
			datas = new ArrayList<OrgOption>();
			JSONArray array = response.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				OrgOption unit = new OrgOption();
				JSONObject unitObject = array.getJSONObject(i);
				unit.setOrgId(unitObject.getString("id"));
				unit.setOrgName(unitObject.getString("name"));
				datas.add(unit);
			}
		}
		return datas;
	}

}
