/*
 * Fetches the recommended-apps list as a custom Volley GET request. It decodes the body with the
 * charset from the response headers and turns the JSON into RecommendAppInfo objects inside
 * parseNetworkResponse. A reply with code 1 also saves its preTime in AppPreferences as the list's
 * update time. Parse failures still return Response.success, so the listener receives a null list
 * and the error listener fires only for network-level errors.
 */
package com.obdera.chinaacc.bank.caishui.user.request;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.user.recommend.RecommendAppInfo;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppRequest extends Request<List<RecommendAppInfo>> {

	private Response.Listener<List<RecommendAppInfo>> listener;

	public RecommendAppRequest(String url, Response.Listener<List<RecommendAppInfo>> listener,
                               Response.ErrorListener errorListenr) {
		super(Method.GET, url, errorListenr);
		this.listener = listener;
	}

	@Override
	protected Response<List<RecommendAppInfo>> parseNetworkResponse(NetworkResponse response) {
		List<RecommendAppInfo> moreApps = null;
		try {
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			LogUtil.debug("MoreAppRequest", jsonString);
			if (!TextUtils.isEmpty(jsonString)) {
				moreApps = parseRecommendList(jsonString);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return Response.success(moreApps, HttpHeaderParser.parseCacheHeaders(response));
	}

	protected void deliverList(List<RecommendAppInfo> response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	protected void deliverResponse(List<RecommendAppInfo> response) {
		deliverList(response);
	}

	/**
	 * Returns null for an empty string, for a code other than "1", or when JSON fails before the
	 * list exists. It returns an empty list when code is 1 but the "reccommendList" key, matched
	 * exactly as written, is absent.
	 */
	private List<RecommendAppInfo> parseRecommendList(String jsonString) {
		List<RecommendAppInfo> recommendList = null;
		if (StringUtils.isNotEmpty(jsonString)) {

			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				String code = jsonObject.getString("code");
				if ("1".equals(code)) {
					// getString throws if preTime is missing, so the reply yields null before the
					// list is created.
					String preTime = jsonObject.getString("preTime");
					// 存储列表更新时间
					AppPreferences.getInstance().setMoreAppTime(preTime);
					recommendList = new ArrayList<RecommendAppInfo>();
					if (jsonObject.has("reccommendList")) {
						RecommendAppInfo info = null;
						JSONArray jsonArray = jsonObject
								.getJSONArray("reccommendList");
						int length = jsonArray.length();
						for (int i = 0; i < length; ++i) {
							// A non-object element throws inside the loop, and the catch returns
							// the items added before it; for example, a bad third element leaves a
							// list of two.
							JSONObject item = jsonArray.getJSONObject(i);
							info = new RecommendAppInfo();
							// optString and optInt fall back to "" and 0, so items with missing
							// fields are still added.
							info.setAppId(item.optString("recomid"));
							info.setPackageName(item
									.optString("appPackageName"));
							info.setAppName(item.optString("appName"));
							info.setAppNameRecommend(item.optString("appNameRecommend"));
							info.setPlatForm(item.optString("platform"));
							info.setSiteName(item.optString("siteName"));
							info.setDownloadLink(item.optString("downloadlink"));
							info.setAppUrl(item.optString("appUrl"));
							info.setOrderShow(item.optInt("orderShow"));
							recommendList.add(info);
						}
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return recommendList;
	}

}
