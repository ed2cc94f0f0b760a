/*
 * Drives a password-reset screen: the user enters a username, phone number, SMS code and new
 * password, requests a code, then submits. onClick copies the trimmed text of all four fields into
 * fields before dispatching, so requestSmsCode and checkAndSubmit read those copies rather than
 * the views. Requesting a code disables the code button and starts a one-second Timer whose ticks
 * are relayed through timerHandler to the UI thread; smsCallback failures and the end of the
 * countdown re-enable the button. Submission validates in a fixed order, shows a loading dialog
 * and sends the password and code through ModifyPasswordRequest, whose outcome resetCallback turns
 * into a toast and, on success, finish().
 */
package com.obdera.chinaacc.bank.caishui.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.user.request.ModifyPasswordRequest;
import com.obdera.chinaacc.bank.caishui.user.request.VerifyCodeSender;
import com.obdera.chinaacc.bank.caishui.view.LoadingDialog;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.StringUtils;
import com.obdera.frame.widget.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 ***	找回密码主页面
 */

public class FindPasswordActivity extends AppBaseActivity implements View.OnFocusChangeListener{

	private EditText userNameEditText;
	private EditText pswEditText;
	private EditText yzmEditText;
	private EditText phoneEditText;
	private TextView registerButton;
	private ImageView userNameIcon;
	private ImageView pswIcon;
	private TextView yzmTextView;
	private ImageView phoneIcon;
	private CheckBox pswShowCheckBox;
	private Button titleLeftButton;
	private TextView titleView;
	private String phoneNumber;
	/**
	 * Assigned only in smsCallback, when the send result code is 1; checkAndSubmit refuses to
	 * submit while it is false.
	 */
	private boolean yzmSent; // 验证码已发出（验证码只在服务端，重置密码时由服务端校验）
	private String userName;
	private String password;
	private String yzmInput;
	private Context context;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left before the code can be requested again. startCountdown sets it to 60, and the
	 * Timer's thread decrements it after posting each tick message.
	 */
	private int countdown = 60;
	/**
	 * The value timerHandler compares countdown against. It stays at 0 here, so the countdown ends
	 * once countdown reaches 0.
	 */
	private int elapsed = 0;

	@Override
	protected void setLayout() {
		setContentView(R.layout.find_password_layout);
	}

	@Override
	protected void initData() {
		// Kept so the anonymous listeners and callbacks below can pass the activity as a Context.
		context = this;
	}

	@Override
	protected void initView() {
		titleLeftButton = (Button) this.findViewById(R.id.title_left);
		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText("手机找回密码");

		userNameEditText = (EditText) this.findViewById(R.id.userNameEditText);
		pswEditText = (EditText) this.findViewById(R.id.userPswEditText);
		yzmEditText = (EditText) this.findViewById(R.id.yzmEditText);
		phoneEditText = (EditText) this.findViewById(R.id.phoneEditText);
		registerButton = (TextView) this.findViewById(R.id.register_btn);
		userNameIcon = (ImageView) this.findViewById(R.id.usernameicon);
		pswIcon = (ImageView) this.findViewById(R.id.passwdicon);
		yzmTextView = (TextView) this.findViewById(R.id.yzm_tv);
		phoneIcon = (ImageView) this.findViewById(R.id.phoneicon);
		pswShowCheckBox = (CheckBox) this.findViewById(R.id.pw_show_img);

		ViewHelper.showKeyboard(FindPasswordActivity.this, userNameEditText);
	}

	/**
	 * Relies on initView having assigned every view, because each one is dereferenced here.
	 */
	@Override
	protected void initListeners() {
		pswShowCheckBox.setOnClickListener(this);
		titleLeftButton.setOnClickListener(this);
		yzmTextView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		pswEditText.setOnFocusChangeListener(this);
		phoneEditText.setOnFocusChangeListener(this);
		// Each clear icon follows its field's text: it is visible while the field has text and
		// invisible when it is empty. The isShown checks skip visibility changes that would change
		// nothing.
		userNameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					if (userNameIcon.isShown())
						userNameIcon.setVisibility(View.INVISIBLE);
				} else {
					if (!userNameIcon.isShown())
						userNameIcon.setVisibility(View.VISIBLE);
				}
			}
		});
		pswEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					if (pswIcon.isShown())
						pswIcon.setVisibility(View.INVISIBLE);
				} else {
					if (!pswIcon.isShown())
						pswIcon.setVisibility(View.VISIBLE);
				}
			}
		});
		phoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					if (phoneIcon.isShown())
						phoneIcon.setVisibility(View.INVISIBLE);
				} else {
					if (!phoneIcon.isShown())
						phoneIcon.setVisibility(View.VISIBLE);
				}
			}
		});
		// Tapping a visible clear icon hides it and empties its field; the field's TextWatcher
		// then sees an empty text and keeps the icon hidden.
		pswIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pswIcon.isShown()) {
					pswIcon.setVisibility(View.INVISIBLE);
					pswEditText.setText("");
				}
			};
		});
		userNameIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (userNameIcon.isShown()) {
					userNameIcon.setVisibility(View.INVISIBLE);
					userNameEditText.setText("");
				}
			};
		});
		phoneIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (phoneIcon.isShown()) {
					phoneIcon.setVisibility(View.INVISIBLE);
					phoneEditText.setText("");
				}
			};
		});
	}

	/**
	 * All four inputs are re-read and trimmed on every click, before the switch, so the helpers
	 * below see current text; for example " abc " becomes "abc".
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		userName = userNameEditText.getText().toString().trim();
		password = pswEditText.getText().toString().trim();
		phoneNumber = phoneEditText.getText().toString().trim();
		yzmInput = yzmEditText.getText().toString().trim();
		switch (v.getId()) {
		case R.id.register_btn:// 提交
			ViewHelper.hideKeyboard(context, userNameEditText);
			checkAndSubmit();
			break;
		case R.id.pw_show_img: // 是否显示密码
			if (pswShowCheckBox.isChecked()) {
				pswEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				pswEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		case R.id.yzm_tv: // 请求验证码
			if(!CommonUtils.isFastClick()){
				requestSmsCode();
			}
			break;
		case R.id.title_left: // 返回
			ViewHelper.hideKeyboard(context, userNameEditText);
			finish();
			break;
		}
	}

	/**
	 * Unlike the username icon, the password and phone clear icons also depend on focus. On
	 * gaining focus an icon shows only if its field has text, and on losing focus it is hidden
	 * even when the field is not empty.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.userPswEditText:
			if (hasFocus) {
				String password = pswEditText.getText().toString();
				if (password != null && password.length() > 0) {
					if (!pswIcon.isShown()) {
						pswIcon.setVisibility(View.VISIBLE);
					}
				} else {
					if (pswIcon.isShown()) {
						pswIcon.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				if (pswIcon.isShown()) {
					pswIcon.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case R.id.phoneEditText:
			if (hasFocus) {
				String phone = phoneEditText.getText().toString();
				if (phone != null && phone.length() > 0) {
					if (!phoneIcon.isShown()) {
						phoneIcon.setVisibility(View.VISIBLE);
					}
				} else {
					if (phoneIcon.isShown()) {
						phoneIcon.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				if (phoneIcon.isShown()) {
					phoneIcon.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
	}
	
    /**
     * Only one reset dialog is tracked; showResetDialog dismisses the previous one before
     * replacing it.
     */
    private Dialog loadingDialog;

    private void showResetDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = LoadingDialog.create(FindPasswordActivity.this, "重置密码，请稍后");
        // Cancelable, so the user can close it with back. When resetCallback later calls
        // dismissResetDialog, that call does nothing because isShowing is false.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }
    
    private void dismissResetDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
    
    /** 请求短信验证码*/
	private void requestSmsCode(){
		// Checks run in order: empty phone, then mobile-number format, then connectivity. A toast
		// reports the first check that fails, and the code request is sent only when all three
		// pass.
		if (StringUtils.isEmpty(phoneNumber)) {
			ViewHelper.showToastRes(activityContext, R.drawable.pop_image_ts,
					R.string.register_phone_hint);
		} else if (!CommonUtils.isMobileNumber(phoneNumber)) {
			ViewHelper.showToastRes(this, R.drawable.pop_image_ts,
					R.string.register_phone);
		} else if (!NetworkUtils.isNetworkAvailable(activityContext)) {
			ViewHelper.showToastRes(this, R.drawable.pop_image_ts,
					R.string.please_online_fault);
		} else {
			VerifyCodeSender vs = new VerifyCodeSender(this, smsCallback, 2);
			vs.sendVerifyCode(userName, phoneNumber);
			// The button is disabled and the countdown started right after the send, before any
			// response arrives; each failure branch in smsCallback undoes both.
			yzmTextView.setClickable(false);
			startCountdown();
		}
	}
    
    /** 短信验证码请求的回调函数*/
	MessageCallback smsCallback = new MessageCallback() {
		@Override
		public void onMessage(Message msg) {
			// For what 100, arg1 holds the send result code and obj holds a message string. Code 1
			// leaves the countdown running and the button disabled; every other code shows a
			// toast, stops the countdown and restores the clickable idle button.
			switch (msg.what) {
			case 100: { // 发送验证码响应
				int code = msg.arg1;
				String info = (String) msg.obj;
				switch (code) {
				case 1: // 发送验证码成功
					yzmSent = true;
					yzmTextView.setTextColor(getResources().getColor(R.color.year_select_item_color));
					ToastUtil.showToast(context, "验证码已发送到您的手机，请注意查收");
					break;
				case -2:
					ToastUtil.showToast(context, info);
					stopCountdown();
					yzmTextView.setText("获取验证码");
					yzmTextView.setClickable(true);
					yzmTextView.setTextColor(getResources().getColor(R.color.menu_pressed));
					break;
				case 2:
					ToastUtil.showToast(context,info);
					stopCountdown();
					yzmTextView.setText("获取验证码");
					yzmTextView.setClickable(true);
					yzmTextView.setTextColor(getResources().getColor(R.color.menu_pressed));
					break;
				case 0:
					ToastUtil.showToast(context,info);
					stopCountdown();
					yzmTextView.setText("获取验证码");
					yzmTextView.setClickable(true);
					yzmTextView.setTextColor(getResources().getColor(R.color.menu_pressed));
					break;
				case -100:
					ToastUtil.showToast(context,info);
					stopCountdown();
					yzmTextView.setText("获取验证码");
					yzmTextView.setClickable(true);
					yzmTextView.setTextColor(getResources().getColor(R.color.menu_pressed));
					break;
				case 101:
					ToastUtil.showToast(context,info);
					stopCountdown();
					yzmTextView.setText("获取验证码");
					yzmTextView.setClickable(true);
					yzmTextView.setTextColor(getResources().getColor(R.color.menu_pressed));
					break;
				// Codes not listed above show a fixed failure text instead of the string in obj.
				default: // 发送验证码失败
					ToastUtil.showToast(context,"获取验证码失败");
					stopCountdown();
					yzmTextView.setText("获取验证码");
					yzmTextView.setClickable(true);
					yzmTextView.setTextColor(getResources().getColor(R.color.menu_pressed));
					break;
				}
				break;
			}
			// Restores the button the same way but shows a string resource, and reads neither arg1
			// nor obj.
			case 101: {
				stopCountdown();
				yzmTextView.setText("获取验证码");
				yzmTextView.setClickable(true);
				yzmTextView.setTextColor(getResources().getColor(R.color.menu_pressed));
				ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.register_yzm_fail);
				break;
			}
				}
		}
	};
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * main thread. handleMessage therefore runs there and can update views that the Timer thread
	 * must not touch.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// When countdown has fallen to elapsed (0), the button is re-enabled, its label
				// reset and the entered code cleared. Otherwise the label shows the remaining
				// seconds; countdown is decremented on the Timer thread, so the shown number may
				// already be one lower than when the message was posted.
				if (countdown <= elapsed) {
					yzmTextView.setClickable(true);
					stopCountdown();
					yzmTextView.setTextColor(getResources().getColor(R.color.menu_pressed));
					yzmTextView.setText("获取验证码");
					yzmEditText.setText("");
				} else {
					yzmTextView.setTextColor(getResources().getColor(R.color.year_select_item_color));
					yzmTextView.setText("已发送 " + countdown + "s");
				}
				break;
			}
		}
	};
	
	private void startCountdown() {
		countdown = 60;
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				timerHandler.sendEmptyMessage(1);
				countdown--;
			}
		};
		// The first tick comes after one second, then one every second. Starting from 60 and
		// decremented after each post, countdown reaches 0 after about 60 ticks, and timerHandler
		// then stops the timer.
		timer.schedule(timerTask, 1000, 1000); // one second callback
	}

	/**
	 * Setting timer to null makes later calls skip the cancel. It is called when the countdown
	 * ends, in each failure branch of smsCallback, and in release.
	 */
	private void stopCountdown() {
		if (timer != null) {
			timer.purge();
			timer.cancel();
		}
		timer = null;
	}
	
	/** 校验输入后重置密码*/
	private void checkAndSubmit() {
		if (!StringUtils.isNotEmpty(userName)) {
			userNameEditText.requestFocus();
			ViewHelper.showToastRes(this, R.drawable.pop_image_ts,
					R.string.register_name_hint);
		}  else if(!CommonUtils.isValidUsername(userName)){
			userNameEditText.requestFocus();
			ViewHelper.showToastRes(context, R.drawable.pop_image_ts,
					R.string.username_not_pattern);
		}else if(StringUtils.isEmpty(phoneNumber) || !CommonUtils.isMobileNumber(phoneNumber)){
			phoneEditText.requestFocus();
			ViewHelper.showToastRes(context, R.drawable.pop_image_ts,
					R.string.register_yzm_fail);
		}else if (!yzmSent || StringUtils.isEmpty(yzmInput)) {
			yzmEditText.requestFocus();
			ViewHelper.showToastRes(context, R.drawable.pop_image_ts,
					R.string.verifycode_not_right);
		} else if (!StringUtils.isNotEmpty(password)) {
			pswEditText.requestFocus();
			ViewHelper.showToastRes(context, R.drawable.pop_image_ts,
					R.string.register_newpw_hint);
		} else if (password.length() < 6 || password.length() > 15) {
			pswEditText.requestFocus();
			ViewHelper.showToastRes(context, R.drawable.pop_image_ts,
					R.string.passward_not_pattern);
		} else {
			resetting = true;
			resetPassword();
		}
	}
	
	boolean resetting = false;
	/** 重置密码*/
	private void resetPassword() {
		// Connectivity is checked again here; when it is unavailable, no dialog is shown and
		// resetting goes back to false.
		if (NetworkUtils.isNetworkAvailable(this)) {
			showResetDialog();
			// The request is created with resetCallback, which receives the outcome and closes the
			// dialog opened just above.
			ModifyPasswordRequest rr = new ModifyPasswordRequest(activityContext,
					resetCallback);
			rr.modifyPassword(password, yzmInput);
		} else {
			ViewHelper.showToastRes(context, R.drawable.pop_image_tscw,
					R.string.please_online_fault);
			resetting = false;
		}
	}
	
	/** 重置密码的回调函数*/
	MessageCallback resetCallback = new MessageCallback() {
		@Override
		public void onMessage(Message msg) {
			// Dismissed before the switch, so the dialog closes on every outcome, including a what
			// value that no case handles.
			dismissResetDialog();
			switch (msg.what) {
			case 100: { // 修改密码成功
				ViewHelper.showToastRes(context, R.drawable.pop_image_tscg,
						R.string.find_newpw_succes);
				// Success closes the screen after the toast.
				finish();
				break;
			}
			case 102: { // 验证码不正确
				yzmEditText.requestFocus();
				ViewHelper.showToastRes(context, R.drawable.pop_image_ts,
						R.string.verifycode_not_right);
				break;
			}
			case 101: { // 修改密码失败
				// On this failure the uid stored in AppPreferences is cleared before the failure
				// toast.
				AppPreferences.getInstance().setUid("");
				ViewHelper.showToastRes(context, R.drawable.pop_image_tscw,
						R.string.find_newpw_fail);
				break;
			}
			}
		}
	};

	@Override
	protected void release() {
		// Stops the countdown timer so no more tick messages are posted after the activity is
		// released.
		stopCountdown();
	}

	@Override
	protected void onPreLoad() {}

	@Override
	protected void onPostLoad() {}

}
