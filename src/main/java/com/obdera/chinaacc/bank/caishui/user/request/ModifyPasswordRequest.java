/*
 * Sends the new password and verification code for the forgotten-password flow as a signed form
 * POST, then maps the server's reply code to a message for the caller's MessageCallback. The uid
 * comes from AppPreferences, where VerifyCodeSender stores it after a successful send in mode 2.
 * Every outcome delivers a what code and a text in msg.obj.
 */
package com.obdera.chinaacc.bank.caishui.user.request;

import android.content.Context;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Encrypt;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码的修改密码请求
 *
 */
public class ModifyPasswordRequest {

	private RequestQueue requestQueue;
	private MessageCallback callback;
	private Context context;

	public ModifyPasswordRequest(Context context, MessageCallback callback) {
		this.context = context;
		this.callback = callback;
		this.requestQueue = BaseApplication.getInstance().getRequestQueue();
	}

	public void modifyPassword(String pwd, String verifyCode) {
		Map<String, String> params = new HashMap<String, String>();
		String userId = AppPreferences.getInstance().getUid();
		String time = CommonUtils.formatDate(new Date());
		// Signs uid, password, code, time and the second personal key in this order; the same time
		// string goes out as "ptime".
		String pk = Encrypt.encrypt(userId + pwd + verifyCode + time + AppConfig.getPersonalKey2());
		params.put("platformSource", AppConfig.getPlatformSource());
		params.put("ptime", time);
		params.put("uid", userId);
		params.put("passwd", pwd);
		params.put("verifyCode", verifyCode);
		params.put("pkey", pk);
		String url = AppConfig.getCourseApi() + "/mobile/findPwd/modifyPassword.shtm";
		// POST, so the fields travel in the form body through getParams below, not in the URL.
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// optString gives an empty string when "code" is missing, which lands
							// in the final else branch.
							String code = jsonObject.optString("code");
							String resultMsg = "";
							Message msg = new Message();
							// 101 is the default and stays for code -1 with the server's msg; 0
							// gives 102, 1 gives 100, and any other code gives 101 with a fixed
							// text. For example, {"code":"-1","msg":"x"} gives what 101 and obj
							// "x".
							msg.what = 101;
							if (code.equals("0")) { // 验证码不正确
								resultMsg = jsonObject.optString("msg");
								msg.what = 102;
							} else if (code.equals("-1")) {
								resultMsg = jsonObject.optString("msg");
							} else if (code.equals("1")) {
								resultMsg = jsonObject.optString("msg");
								msg.what = 100;
							} else {
								resultMsg = "更新密码失败";
							}
							msg.obj = resultMsg;
							callback.onMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							// Message.obtain fills what and obj, the same shape as the normal
							// path.
							callback.onMessage(Message.obtain(null, 101, "更新密码失败"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onMessage(Message.obtain(null, 101, "更新密码失败"));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		};
		requestQueue.add(request);
	}

}
