/*
 * Hosts a web registration page and, when the page reports success through a JavaScript bridge,
 * signs the new account in automatically. getUrl builds the page address from signed device and
 * app parameters. The page calls registerFinished, which moves to the main thread, reads the
 * returned JSON into the shared fields, reports the session id through disposeLogin, and then
 * either finishes or calls login(). The login result listener stores the account in preferences
 * and the local database, broadcasts a favourites refresh and finishes with RESULT_OK.
 */
package com.obdera.chinaacc.bank.caishui.user.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.user.dao.FavoriteDao;
import com.obdera.chinaacc.bank.caishui.user.recommend.UserInfo;
import com.obdera.chinaacc.bank.caishui.user.request.PlainTextRequest;
import com.obdera.chinaacc.bank.caishui.view.LoadingDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.analysis.UserRecorder;
import com.obdera.frame.crypto.CryptoUtil;
import com.obdera.frame.crypto.Encrypt;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.request.LoginRequest;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.PhoneUtil;
import com.obdera.frame.util.StringUtils;
import com.obdera.frame.util.VersionUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.tracking.AccountTracker;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册webview activity
 */

public class RegisterWebActivity extends BaseWebActivity {
	private String userName; // 用户名
	private String password; // 密码
	private FavoriteDao userDao; // 数据库接口
	private String ssoUid; // ssouid
	private String sid; // sid
	private String mobile; // 手机号

	private Dialog loadingDialog;

	String registerUrl = "";

	@SuppressLint("JavascriptInterface")
	@Override
	public void initViews() {
		setTitleText("注册");
		JsInterface webInterface = new JsInterface();
		// The page must call the bridge by the name "JavaScriptInterface"; userDao is created here
		// and is used later by loginListener on a successful login.
		webView.addJavascriptInterface(webInterface, "JavaScriptInterface");
		userDao = new FavoriteDao(context);
	}

	@Override
	public String getUrl() {
		// The address is rebuilt on every call, so device id, level and app key are read fresh
		// each time.
		buildRegisterUrl();
		return registerUrl;
	}

	@Override
	public void loadLink(WebView webview, String url) {
		// While a link is shown, the title becomes the app name followed by "用户使用协议"; restoreTitle
		// puts "注册" back.
		setTitleText(getResources().getString(R.string.app_name) + "用户使用协议");
		webview.loadUrl(url);
	}

	@Override
	protected void restoreTitle() {
		setTitleText("注册");
	}

	/**
	 * 拼接注册页面地址
	 */
	private void buildRegisterUrl() {
		String level = PhoneUtil.getLevel(context);
		String appKey = VersionUtil.getAppKey(context);
		String mid = PhoneUtil.getDeviceId(context);
		// pkey is Encrypt over this exact concatenation: "11", the memberlevel value, mid, the
		// memberkey value, level, appKey and PERSONAL_KEY. Changing any of these values or their
		// order changes pkey, so they must stay in step with the parameters put below.
		String pkeyStr = "11" + "android" + mid + "YOUR_MEMBER_KEY" + level + appKey
				+ properties.getProperty("PERSONAL_KEY");
		String pkey = Encrypt.encrypt(pkeyStr);
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("pkey", pkey);
		postParams.put("memberlevel", "android");
		postParams.put("memberkey", "YOUR_MEMBER_KEY");
		postParams.put("level", level);
		postParams.put("appKey", appKey);
		postParams.put("platformSource", "1");
		postParams.put("mobileFlag", "6");
		postParams.put("flag", "1");
		postParams.put("mid", mid);
		// The base address is courseapi followed by USER_REGISTER from properties, and the map
		// becomes its query string.
		String url = properties.getProperty("courseapi")
				+ properties.getProperty("USER_REGISTER");
		registerUrl = StringUtils.buildUrl(url, postParams);
	}

	private void login() {
		// The dialog is shown before the network check, so the offline branch must dismiss it
		// again.
		showLoadingDialog();
		if (NetworkUtils.isNetworkAvailable(context)) {
			// 登录
			BaseApplication.getInstance().getRequestQueue()
					.add(new LoginRequest(context, userName, password, errorListener, loginListener));
		} else {
			dismissLoadingDialog();
			ViewHelper.showToastRes(context, R.drawable.pop_image_tscg,
					R.string.please_online_fault);
		}
	}

	/**
	 * 登录失败回调
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError e) {
			dismissLoadingDialog();
			ViewHelper.showToastRes(context, R.drawable.pop_image_tscg,
					R.string.login_error);

		}
	};

	/**
	 * 登录结果回调
	 */
	Response.Listener<ContentValues> loginListener = new Response.Listener<ContentValues>() {

		@Override
		public void onResponse(ContentValues values) {
			dismissLoadingDialog();
			// code is compared only against string literals, so a missing code matches no branch
			// and the user sees only the dialog close.
			String code = (String) values.get("code");
			if ("0".equals(code)) {
				AppPreferences.getInstance().setUserName(
						userName);
				AppPreferences.getInstance().setUid(
						(String) values.get("uid"));
				AppPreferences.getInstance().setSid(
						(String) values.get("sid"));
				AccountTracker.trackLogin((String) values.get("uid"), userName);
				UserInfo userobj = new UserInfo();
				userobj.setPhone(mobile);
				userobj.setUserName(userName);
				userobj.setUserId((String) values.get("uid"));

				userDao.insertUser(userobj);

				Intent intent = new Intent(
						"com.obdera.chinaacc.bank.caishui.refreshMyFavourite");
				context.sendBroadcast(intent);

				CommonUtils.setJPushTags(context);

				// RESULT_OK tells the caller that registration ended logged in.
				setResult(RESULT_OK);

				// 退出注册
				finish();

			} else if ("-4".equals(code)) {
				// Codes -4 and -1 show the same auth-error toast; any code not listed here shows
				// nothing.
				ViewHelper.showToastRes(context, R.drawable.pop_image_tscw,
						R.string.login_error_auth);
			} else if ("-1".equals(code)) {
				// 弹出用户名或密码错误
				ViewHelper.showToastRes(context, R.drawable.pop_image_tscw,
						R.string.login_error_auth);
			} else if ("-5".equals(code)) {
				// 弹出账号不存在
				ViewHelper.showToastRes(context, R.drawable.pop_image_ts,
						R.string.login_error_nouser);
			} else if ("-12".equals(code)) {
				// 弹出其他设备已登录
				AccountTracker.trackDeviceLimit((String) values.get("uid"),
						userName);

				ViewHelper.showToastRes(context, R.drawable.pop_image_tscw,
						R.string.login_error_third_device);
			}

		}

	};

	private void showLoadingDialog() {
		// An open dialog is closed first, so repeated calls never stack two dialogs.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = LoadingDialog.create(this, "正在登录中...");
		// Cancelling only hides the dialog; the request keeps running and its listener still
		// fires.
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void addToActivityManager() {
		((BaseApplication) getApplication()).getActivityManager().addActivity(this);
	}

	/**
	 * Does nothing for an empty sid. Otherwise it sends time, sid and pkey = Encrypt(sid + time +
	 * person key), and ignores both the response and any error.
	 */
	private void disposeLogin(String sid) {
		if (!StringUtils.isEmpty(sid)) {
			if (NetworkUtils.isNetworkAvailable(context)) {
				// 向服务器发送时间和校验
				String dateTime = CommonUtils.formatDate(new Date());
				// For example, sid "s1" and a formatted time T give the input "s1" + T + person
				// key.
				String keyBefore = sid + dateTime
						+ AppConfig.getPersonKey();
				String pkey = Encrypt.encrypt(keyBefore);
				Map<String, String> params = new HashMap<String, String>();
				params.put("time", dateTime);
				params.put("pkey", pkey);
				params.put("sid", sid);
				String url = AppConfig.getBaseUrl()
						+ "/moblie/member/loginDisposApi.shtm";
				String logUrl = StringUtils.buildUrl(url, params);
				BaseApplication
						.getInstance()
						.getRequestQueue()
						.add(new PlainTextRequest(
								logUrl, new Response.Listener<String>() {
									@Override
									public void onResponse(
											String response) {
										// 无需处理返回结果
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										// 忽略错误
									}
								}));
			} else {
				// This toast does not stop the caller, which goes on to call login(); login then
				// checks the network again.
				dismissLoadingDialog();
				ViewHelper.showToastRes(context, R.drawable.pop_image_tscw,
						R.string.please_online_fault);
			}
		}
	}

	/**
	 * JavaScript调用android接口
	 */
	public class JsInterface {

		/* 注册 */
		@JavascriptInterface
		public void registerFinished(final String json) {
			// The page calls this on the WebView's own thread; toasts and the login need the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Everything after this point runs on the main thread.
					onRegisterFinished(json);
				}
			});
		}

		private void onRegisterFinished(String json) {

			LogUtil.debug(
					"request", "registerFinished");
			// An empty payload only shows a toast; no login is attempted.
			if (StringUtils.isEmpty(json)) {
				ToastUtil.showToast(context, "自动登录失败，没有返回值类型！");
			} else {
				try {
					JSONObject obj = new JSONObject(json);
					String code = obj.optString("code");
					// optString gives "" when code is absent, so a missing code is handled as a
					// failed registration.
					if (code.equals("0")) {
						// 注册成功
						userName = obj.optString("userName");
						// pwd and mobile arrive encrypted and are decrypted before being kept for
						// login and tracking.
						password = CryptoUtil.decrypt(obj
								.optString("pwd"));
						ssoUid = obj.optString("ssouid");
						sid = obj.optString("sid");
						mobile = CryptoUtil
								.decrypt(obj.optString("mobile"));
						ViewHelper.showToastRes(context,
								R.drawable.pop_image_tscg,
								R.string.register_success);
						// 统计调用接口
						new UserRecorder(context).record(ssoUid, userName);
						// 向服务端发送sid
						disposeLogin(sid);
						AccountTracker.trackRegister(ssoUid, mobile,
								userName);

						// If a session already exists, the activity finishes without setting
						// RESULT_OK; otherwise it logs in with the new credentials.
						if (AppPreferences.getInstance().checkLogin()) {
							finish();
						} else {
							// 自动登录
							login();
						}
					} else {
						// 注册失败
						ViewHelper.showToastRes(context,
								R.drawable.pop_image_tscg,
								R.string.register_error);
					}
				} catch (JSONException e) {
					// Malformed JSON is only printed, and the user gets no toast.
					e.printStackTrace();
				}

			}

		}
	}
}
