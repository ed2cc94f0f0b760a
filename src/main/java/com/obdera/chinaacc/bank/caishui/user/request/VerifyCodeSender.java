/*
 * Asks the server either to check a phone binding (sendType 1) or to send a verification code to a
 * user (sendType 2) as a signed GET, then reports the server's code and message through a
 * MessageCallback. The mode is fixed at construction and chooses the endpoint, the extra fields
 * and the pkey layout. One Message and the result fields are shared across calls and overwritten
 * by each listener. On a code-1 reply in mode 2, the returned uid is saved to AppPreferences for
 * later requests.
 */
package com.obdera.chinaacc.bank.caishui.user.request;

import android.content.Context;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Encrypt;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.frame.util.StringUtils;
import com.obdera.frame.util.VersionUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 获取验证码的请求
 */
public class VerifyCodeSender {

	private MessageCallback callback;
	private Context context;
	Message message = new Message();
	private final String sourceType = "1";
	String resultMsg = "";
	/**
	 * Holds the last parsed code; failure paths send it unchanged in arg1, so before any parse
	 * succeeds it is 0.
	 */
	int resultCode;
	private int sendType;// 1: checkBindUser 接口，2: sendNoteVerifyCode 接口

	public VerifyCodeSender(Context context, MessageCallback callback,
			int sendType) {
		this.context = context;
		this.callback = callback;
		this.sendType = sendType;
	}

	/**
	 * 获取验证码
	 *
	 * @param userName
	 * @param phone
	 */
	public void sendVerifyCode(String userName, String phone) {
		String time = CommonUtils.formatDate(new Date());
		String platformSource = AppConfig.getPlatformSource();
		Map<String, String> params = new HashMap<>();
		params.put("platformSource", platformSource);
		params.put("time", time);
		params.put("phone", phone);
		String url = "";
		// Any other sendType leaves url as the empty string.
		if (sendType == 1) {
			params.put("version", VersionUtil.getVersionName(context));
			params.put("type", sourceType);
			// Mode 1 signs phone, time, platform source, type and the second personal key in this
			// order; mode 2 signs userName, phone, time, platform source and the key, and sends no
			// version or type.
			String pkey = Encrypt.encrypt(phone + time + platformSource + sourceType + AppConfig.getPersonalKey2());
			params.put("pkey", pkey);
			url = AppConfig.getCourseApi() + "/mobile/member/checkBindUser.shtm";
		} else if (sendType == 2) {
			params.put("userName", userName);
			String pkey = Encrypt.encrypt(userName + phone + time + platformSource + AppConfig.getPersonalKey2());
			params.put("pkey", pkey);
			url = AppConfig.getCourseApi() + "/mobile/classroom/verfiycode/sendNoteVerifyCode.shtm";
		}

		String requestUrl = StringUtils.buildUrl(url, params);
		// This StringRequest constructor uses GET, so every field goes into the query string built
		// above.
		StringRequest request = new StringRequest(requestUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A missing or non-numeric code makes Integer.valueOf throw
					// NumberFormatException, not JSONException.
					resultCode = Integer.valueOf(jsonObject
							.optString("code"));
					resultMsg = jsonObject.optString("msg");
					// 验证码留在服务端，由注册、重置密码请求带上用户输入的验证码去校验
					if (resultCode == 1 && sendType == 2) {
						String uid = jsonObject.optString("uid");
						AppPreferences.getInstance().setUid(uid);
					}
					message.obj = resultMsg;
					// 100 only means the reply was parseable JSON; the operation's own result is
					// the server code in arg1, which callers must check.
					message.what = 100;
					message.arg1 = resultCode;
					callback.onMessage(message);
				} catch (JSONException e) {
					e.printStackTrace();
					resultMsg = "连接服务器异常！";
					message.obj = resultMsg;
					// 101 marks a reply that is not JSON; arg1 then holds the code from an earlier
					// reply, not from this one.
					message.what = 101;
					message.arg1 = resultCode;
					callback.onMessage(message);
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				resultMsg = "获取验证码失败！";
				message.obj = resultMsg;
				message.what = 101;
				message.arg1 = resultCode;
				callback.onMessage(message);
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request);
	}
}
