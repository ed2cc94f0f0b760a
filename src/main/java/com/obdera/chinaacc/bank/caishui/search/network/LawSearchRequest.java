/*
 * Fetches a page of law search results with Volley and reports the outcome to a MessageCallback as
 * an android Message. fetchLaws checks connectivity, builds a GET URL from the caller's params,
 * queues the request on the app-wide queue, and on response hands the JSON to parseLaws, which
 * turns each entry of "list" into a LawDetail. The what code is 100 with the list in obj, 101 when
 * offline or the request fails, and 102 for no first-page results or malformed JSON.
 */
package com.obdera.chinaacc.bank.caishui.search.network;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索法规请求接口
 */
public class LawSearchRequest {
	/**
	 * Full endpoint URL, fixed at construction from the configured base URL.
	 */
	String searchUrl;
	Context context;
	Map<String, String> params;
	MessageCallback listener;

	public LawSearchRequest(Context context, Map<String, String> params,
			MessageCallback listener) {
		this.searchUrl=AppConfig.getBaseUrl()+"/api/law/searchLawList.shtm";
		this.context = context;
		this.params = params;
		this.listener = listener;
	}

	public void fetchLaws() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			String requestURL = StringUtils.buildUrl(searchUrl, params);
			JsonObjectRequest searchReq = new JsonObjectRequest(Request.Method.GET,
					requestURL, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								ArrayList<LawDetail> laws = parseLaws(response);
								Message msg = new Message();
								if (laws != null && laws.size() > 0) {
									msg.what = 100;
									msg.obj = laws;
									listener.onMessage(msg);
								} else if (Integer.parseInt(params.get("start"))> 15) {
									msg.what = 100;
									msg.obj = laws;
									listener.onMessage(msg);
								} else {
									msg.what = 102;
									listener.onMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 102;
								listener.onMessage(msg);
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(error.getMessage(),"");
							Message msg = new Message();
							msg.what = 101;
							listener.onMessage(msg);
						}
					});
			BaseApplication.getInstance().addToRequestQueue(searchReq);
		} else {
			Message msg = new Message();
			msg.what = 101;
			listener.onMessage(msg);
		}
	}

	public ArrayList<LawDetail> parseLaws(JSONObject response)
			throws JSONException {
		ArrayList<LawDetail> laws = new ArrayList<LawDetail>();
		// The code is parsed as an int, so a non-numeric value throws NumberFormatException
		// instead of JSONException; any code other than 1 returns the empty list.
		String code = response.getString("code");
		if (Integer.parseInt(code) == 1) {
			JSONArray array = response.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				LawDetail law = new LawDetail();
				// getString throws JSONException when a key is absent, so one incomplete entry
				// fails the whole page rather than being skipped.
				law.setLawId(obj.getString("id"));
				law.setTitle(obj.getString("title"));
				law.setSort(obj.getString("sort"));
				law.setContent(obj.getString("content"));
				law.setDocNumber(obj.getString("wenhao"));
				law.setIssuer(obj.getString("piwen"));
				law.setPublishDate(obj.getString("bbdate"));
				law.setNewUser(obj.getString("newuser"));
				law.setFilePath(obj.getString("filepath"));
				law.setArea(obj.getString("area"));
				law.setSx(obj.getString("sx"));
				law.setSxDate(obj.getString("sxdate"));
				law.setZxDate(obj.getString("zxdate"));
				law.setUpdateTime(obj.getString("uptime"));
				laws.add(law);
			}
		}
		return laws;
	}

}
