/*
 * Runs the sign-up screen, which has four inputs (user name, phone, verification code, password),
 * each with a clear icon, plus a code-request button with a 60-second countdown and a register
 * button. Pressing register re-reads the fields in onClick and checks them in validateInput. It
 * then queues a RegisterRequest on the shared Volley queue. On server code "0" it records the new
 * account and reports the returned sid, and unless a login is already stored it sends a
 * LoginRequest with the same name and password. The listeners and the countdown handler share the
 * entered values and the flags codeSent, usernameTaken, registering and checkingUsername, so the
 * order in which callbacks set them decides what the next click does. Leaving the name field
 * starts a server check that can mark the name as taken before register is pressed.
 */
package com.obdera.chinaacc.bank.caishui.user.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obdera.tracking.AccountTracker;
import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.bank.caishui.user.recommend.UserInfo;
import com.obdera.chinaacc.bank.caishui.user.dao.FavoriteDao;
import com.obdera.chinaacc.bank.caishui.user.request.PlainTextRequest;
import com.obdera.chinaacc.bank.caishui.user.request.VerifyCodeSender;
import com.obdera.chinaacc.bank.caishui.view.LoadingDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.UserRecorder;
import com.obdera.frame.crypto.Encrypt;
import com.obdera.frame.request.CheckUserNameRequest;
import com.obdera.frame.request.LoginRequest;
import com.obdera.frame.request.RegisterRequest;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.StringUtils;
import com.obdera.frame.widget.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the focus listener for all four fields, and through the base class as the click
 * listener for the back, register, code and show-password controls.
 */
public class RegisterActivity extends AppBaseActivity implements OnFocusChangeListener {
    private EditText userNameEdit;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText verifyCodeEdit;

    private TextView registerButton;
    private TextView verifyCodeButton;
    private Button backButton;
    private TextView titleView;
    private ImageView userNameClearIcon;
    private ImageView phoneClearIcon;
    private ImageView passwordClearIcon;
    private CheckBox showPasswordCheckBox;

    private String userName;
    private String phoneNumber;
    private String password;
    private boolean codeSent; // 验证码已发出（验证码只在服务端，注册时由服务端校验）
    private String verifyCode;
    private Context context;
    private Dialog progressDialog;

    /**
     * Created anew by each startCountdown and dropped by stopCountdown, so it is null whenever no
     * countdown has been started or the last one was stopped.
     */
    private Timer timer;
    private TimerTask timeTask;
    /**
     * Lower bound that timerHandler compares time against; nothing here changes it from 0, so the
     * countdown ends when time falls to 0.
     */
    private int count = 0;
    /**
     * Seconds left in the countdown: reset to 60 by startCountdown, lowered by the timer task on
     * its own thread and read by timerHandler.
     */
    private int time = 60;
    /**
     * True from the moment validation passes until the register response or error arrives, or
     * until submitRegister finds no network; while set, checkUsername sends nothing.
     */
    private boolean registering;

    /**
     * Lets only one name check be in flight; both check listeners clear it when their reply
     * arrives.
     */
    boolean checkingUsername = false;
    private FavoriteDao userDao;
    /**
     * Set when the server reports the name as taken, either by the focus-loss check (reply -2) or
     * by register code -2. Any edit of the name field clears it, and validateInput refuses to
     * submit while it is set.
     */
    private boolean usernameTaken;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.register_layout);
    }

    @Override
    protected void initData() {
        // Kept as the activity itself so the anonymous listeners below can use it for toasts, the
        // broadcast and the DAO.
        context = this;
        userDao = new FavoriteDao(context);
    }

    @Override
    protected void findViews() {
        backButton = (Button) findViewById(R.id.title_left);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("注册");

        userNameEdit = (EditText) findViewById(R.id.userNameEditText);
        passwordEdit = (EditText) findViewById(R.id.userPswEditText);
        verifyCodeEdit = (EditText) findViewById(R.id.yzmEditText);
        phoneEdit = (EditText) findViewById(R.id.phoneEditText);

        registerButton = (TextView) findViewById(R.id.register_btn);
        userNameClearIcon = (ImageView) findViewById(R.id.usernameicon);
        passwordClearIcon = (ImageView) findViewById(R.id.passwdicon);
        verifyCodeButton = (TextView) findViewById(R.id.yzm_tv);
        phoneClearIcon = (ImageView) findViewById(R.id.phoneicon);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.pw_show_img);

        ViewHelper.showKeyboard(this, userNameEdit);
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        verifyCodeButton.setOnClickListener(this);
        showPasswordCheckBox.setOnClickListener(this);

        userNameEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        verifyCodeEdit.setOnFocusChangeListener(this);

        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                usernameTaken = false; // 只要修改用户名的输入，就把标志置false
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the text: it is hidden once the field is empty and shown
                // as soon as it has a character. The password and phone watchers below repeat this
                // rule.
                if (s.length() == 0) {
                    if (userNameClearIcon.isShown()) {
                        userNameClearIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (!userNameClearIcon.isShown()) {
                        userNameClearIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    if (passwordClearIcon.isShown()) {
                        passwordClearIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (!passwordClearIcon.isShown()) {
                        passwordClearIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    if (phoneClearIcon.isShown()) {
                        phoneClearIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (!phoneClearIcon.isShown()) {
                        phoneClearIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Each clear icon empties its own field only while it is visible; clearing the name this
        // way also fires the name watcher, which resets usernameTaken.
        userNameClearIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userNameClearIcon.isShown()) {
                    userNameClearIcon.setVisibility(View.INVISIBLE);
                    userNameEdit.setText("");
                }
            }
        });

        passwordClearIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (passwordClearIcon.isShown()) {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                    passwordEdit.setText("");
                }
            }
        });
        phoneClearIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (phoneClearIcon.isShown()) {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                    phoneEdit.setText("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click, including back and the password toggle, re-reads and trims all four fields,
        // so validateInput and requestVerifyCode see the values as they were at click time.
        userName = userNameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        phoneNumber = phoneEdit.getText().toString().trim();
        verifyCode = verifyCodeEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.register_btn:
                ViewHelper.hideKeyboard(context, userNameEdit);
                validateInput();
                break;
            case R.id.title_left:
                ViewHelper.hideKeyboard(context, userNameEdit);
                finish();
                break;
            case R.id.yzm_tv:
                // Repeated quick taps are dropped before any code is requested.
                if (CommonUtils.isFastClick()) { return; }
                requestVerifyCode();
                break;
            case R.id.pw_show_img:
                if (showPasswordCheckBox.isChecked()) {
                    // 设置密码可见
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 设置密码不可见
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
        }
    }

    /**
     * Stops at the first failing check, with a toast: empty phone, phone rejected by
     * CommonUtils.isMobileNumber, then no network. Only after all three pass does it ask for a
     * code.
     */
    private void requestVerifyCode() {
        if (StringUtils.isEmpty(phoneNumber)) {// 手机号为空
            ViewHelper.showToastRes(activityContext, R.drawable.pop_image_ts, R.string.register_phone_hint);
            return;
        }
        if (!CommonUtils.isMobileNumber(phoneNumber)) {// 手机号错误
            ViewHelper.showToastRes(this, R.drawable.pop_image_ts, R.string.register_phone);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            ViewHelper.showToastRes(this, R.drawable.pop_image_ts, R.string.please_online_fault);
            return;
        }
        // The button is locked and the countdown started right away, without waiting for the
        // reply; smsCallback unlocks it and stops the countdown if the send fails.
        new VerifyCodeSender(this, smsCallback, 1).sendVerifyCode(userName, phoneNumber);
        verifyCodeButton.setClickable(false);
        startCountdown();
    }

    /**
     * Ticks once a second after a one-second delay. Each tick posts message 1 to timerHandler and
     * then lowers time by one, so starting from 60 the button is released about a minute after the
     * request.
     */
    private void startCountdown() {
        time = 60;
        timer = new Timer();
        timeTask = new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(1);
                time--;
            }
        };
        timer.schedule(timeTask, 1000, 1000);
    }

    /**
     * Only clears the field when no countdown is running; otherwise cancel ends the timer, so no
     * further ticks are scheduled.
     */
    private void stopCountdown() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
        }
        timer = null;
    }

    /** 合法性验证 */
    private void validateInput() {
        // 验证用户昵称
        if (!StringUtils.isNotEmpty(userName)) {
            // The checks run in the order name, phone, code, password, then the taken-name flag.
            // Each failure focuses its field, shows a toast and stops.
            userNameEdit.requestFocus();
            ViewHelper.showToastRes(this, R.drawable.pop_image_ts, R.string.register_name_hint);
            return;
        }
        if (!CommonUtils.isValidUsername(userName)) {// 用户名规则验证
            userNameEdit.requestFocus();
            ViewHelper.showToastRes(context, R.drawable.pop_image_ts, R.string.username_not_pattern);
            return;
        }
        // 验证手机号
        if (StringUtils.isEmpty(phoneNumber) || !CommonUtils.isMobileNumber(phoneNumber)) {
            phoneEdit.requestFocus();
            ViewHelper.showToastRes(context, R.drawable.pop_image_ts, R.string.register_yzm_fail);
            return;
        }
        // 验证验证码
        if (!codeSent || StringUtils.isEmpty(verifyCode)) {
            // A code must have been reported as sent on this screen and must be typed in; its
            // value is judged only by the server, which answers -6 in the register reply when it
            // is wrong.
            verifyCodeEdit.requestFocus();
            ViewHelper.showToastRes(context, R.drawable.pop_image_ts, R.string.verifycode_not_right);
            return;
        }
        // 验证密码
        if (!StringUtils.isNotEmpty(password)) {
            passwordEdit.requestFocus();
            ViewHelper.showToastRes(context, R.drawable.pop_image_ts, R.string.register_pw_hint);
            return;
        }
        // Length is counted after trimming: a 6- or 15-character password passes, while 5 or 16
        // characters are refused.
        if (password.length() < 6 || password.length() > 15) {
            passwordEdit.requestFocus();
            ViewHelper.showToastRes(context, R.drawable.pop_image_ts, R.string.passward_not_pattern);
            return;
        }
        // Checked last, so a taken name is reported only once every field is well formed.
        if (usernameTaken) {
            Toast.makeText(RegisterActivity.this, "用户名已被占用，请更换用户名", Toast.LENGTH_LONG)
                    .show();
            return;
        } else {
            // Set before submitting so that a name check triggered by focus loss during the
            // request is skipped.
            registering = true;
            // 提交注册
            submitRegister();
        }
    }

    /** 注册 */
    private void submitRegister() {
        // The progress dialog opens before the request is queued and stays until a register or
        // login listener hides it. Offline, registering is cleared at once because no response
        // will come.
        if (NetworkUtils.isNetworkAvailable(context)) {
            showProgress();
            BaseApplication.getInstance().getRequestQueue().add(new RegisterRequest(activityContext, userName, password, userName, phoneNumber, verifyCode, registerErrorListener, registerListener));
        } else {
            ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.please_online_fault);
            registering = false;
        }
    }

    /** 注册成功自动登陆 */
    private void loginAfterRegister() {
        // Logs in with the name and password just registered. The dialog opened by submitRegister
        // is still showing and is hidden by the login listeners or, offline, right here.
        if (NetworkUtils.isNetworkAvailable(context)) {
            BaseApplication.getInstance().getRequestQueue().add(new LoginRequest(activityContext, userName, password, loginErrorListener, loginListener));
        } else {
            hideProgress();
            ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.please_online_fault);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** 注册http监听 */
    Listener<ContentValues> registerListener = new Listener<ContentValues>() {
        @Override
        public void onResponse(ContentValues result) {
            // Code is compared as a string, so a missing code matches no branch and ends in the
            // generic failure toast.
            String code = (String) result.get("code");
            String msg = (String) result.get("msg");
            if ("0".equals(code)) {
                // 注册成功
                ViewHelper.showToastRes(context, R.drawable.pop_image_tscg, R.string.register_success);
                // After a successful registration, the uid and sid from the reply are recorded,
                // reported and tracked before the login step.
                new UserRecorder(activityContext).record((String) result.get("uid"), userName);
                // 上报注册sid
                reportSession((String) result.get("sid"));
                // 统计注册数据
                AccountTracker.trackRegister((String) result.get("uid"), phoneNumber, userName);
                // 注册成功后自动登录
                if (AppPreferences.getInstance().checkLogin()) {
                    // When AppPreferences already reports a login, the screen closes without a new
                    // login request; otherwise loginAfterRegister keeps the dialog open for the
                    // login round trip.
                    hideProgress();
                    finish();
                    return;
                } else {
                    loginAfterRegister();
                }
            } else if ("-1".equals(code)) {
                ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.login_error_auth);
                hideProgress();
            } else if ("-2".equals(code)) {
                ViewHelper.showToastRes(context, R.drawable.pop_image_ts, R.string.register_error_word);
                // Code -2 marks the name as taken, so the next register press is blocked until the
                // name is edited.
                usernameTaken = true;
                hideProgress();
            } else if ("-6".equals(code)) { // 验证码不正确
                verifyCodeEdit.requestFocus();
                ViewHelper.showToastRes(context, R.drawable.pop_image_ts, R.string.verifycode_not_right);
                hideProgress();
            } else {
                // 注册失败
                ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.register_error);
                LogUtil.log("registerSuccessListener", msg);
                hideProgress();
            }
            // Cleared after every branch, which re-enables name checks even while the follow-up
            // login is still pending.
            registering = false;
        }
    };

    /** 注册http出错监听 */
    ErrorListener registerErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Transport failures clear the flag and the dialog so the user can press register
            // again.
            registering = false;
            hideProgress();
            ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.register_error);
        }
    };

    /** 自动登录http监听 */
    Listener<ContentValues> loginListener = new Listener<ContentValues>() {
        @Override
        public void onResponse(ContentValues result) {
            String code = (String) result.get("code");
            // The dialog is hidden first, for every code, because this reply ends the register
            // flow.
            hideProgress();
            if ("0".equals(code)) {
                // 登录成功，保存登录账号
                AppPreferences.getInstance().setUserName(userName);
                AppPreferences.getInstance().setUid((String) result.get("uid"));
                AppPreferences.getInstance().setSid((String) result.get("sid"));
                // 统计登录数据
                AccountTracker.trackLogin((String) result.get("uid"), userName);
                // 更新登录信息
                UserInfo userInfo = new UserInfo();
                userInfo.setPhone(phoneNumber);
                userInfo.setUserName(userName);
                userInfo.setUserId((String) result.get("uid"));
                userDao.insertUser(userInfo);
                // Announces the new login with a broadcast carrying this action, then sets push
                // tags and closes the screen.
                Intent intentFavorite = new Intent("com.obdera.chinaacc.bank.caishui.refreshMyFavourite");
                context.sendBroadcast(intentFavorite);

                CommonUtils.setJPushTags(context);
                finish();
            } else if ("-4".equals(code)) {
                ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.login_error_auth);
            } else if ("-1".equals(code)) {
                ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.login_error_auth);
            } else if ("-5".equals(code)) {
                // 用户不存在
                ViewHelper.showToastRes(context, R.drawable.pop_image_ts, R.string.login_error_nouser);
            } else if ("-12".equals(code)) {
                // 登录的设备达到上限
                AccountTracker.trackDeviceLimit((String) result.get("uid"), userName);
                ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.login_error_third_device);
            }
        }
    };
    ErrorListener loginErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgress();
            ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.login_error);
        }
    };

    /** 用户名存在性检测 */
    ErrorListener checkErrorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed check leaves usernameTaken unchanged and only frees the guard, so the name
            // is treated as free.
            checkingUsername = false;
        }
    };
    Listener<String> checkListener = new Listener<String>() {
        @Override
        public void onResponse(String result) {
            LogUtil.log("CheckUserNameRequset", "code = " + result);
            // The reply is the raw code string; only -2 is acted on, and any other answer leaves
            // the name treated as free.
            if ("-2".equals(result)) { // 此名字被占用了
                usernameTaken = true;
                Toast.makeText(RegisterActivity.this, "用户名已被占用，请更换用户名", Toast.LENGTH_LONG)
                        .show();
            }
            checkingUsername = false;
        }
    };

    /** 检测用户名是否可用 */
    public void checkUsername(String username) {
        // Skips the request while another check is pending or a registration is in progress; a
        // skipped check is not retried.
        if (!checkingUsername && !registering) {
            checkingUsername = true;
            BaseApplication.getInstance().getRequestQueue().add(new CheckUserNameRequest(username, checkErrorListener,  checkListener));
        }
    }

    /** 上报sid */
    private void reportSession(String sid) {
        // Nothing is reported without a sid.
        if (StringUtils.isEmpty(sid)) { return; }
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The same formatted time string is sent as the time parameter and goes into the value
            // given to Encrypt.encrypt, together with the sid and AppConfig.getPersonKey().
            String time = CommonUtils.formatDate(new Date());
            String pkey = Encrypt.encrypt(sid + time + AppConfig.getPersonKey());
            Map<String, String> params = new HashMap<String, String>();
            params.put("time", time);
            params.put("pkey", pkey);
            params.put("sid", sid);
            String url = StringUtils.buildUrl(AppConfig.getBaseUrl()
                    + "/moblie/member/loginDisposApi.shtm", params);
            // Both the reply and any error are ignored, so registration goes on whatever this
            // report returns.
            BaseApplication.getInstance().getRequestQueue().add(new PlainTextRequest(url, new Listener<String>() {
                @Override
                public void onResponse(String result) {
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }));
        } else {
            ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.please_online_fault);
        }
    }

    /** 获取验证码http监听 */
    MessageCallback smsCallback = new MessageCallback() {

        @Override
        public void onMessage(Message msg) {
            // Message 100 carries the send status in arg1 and a server text in obj; message 101 is
            // handled as a plain failure.
            switch (msg.what) {
                case 100:
                    int status = msg.arg1;
                    String data = (String) msg.obj;
                    switch (status) {
                        case 1:
                            // Only status 1 sets codeSent, which validateInput requires; the
                            // countdown keeps running.
                            codeSent = true;
                            verifyCodeButton.setTextColor(getResources().getColor(
                                    R.color.year_select_item_color));
                            ToastUtil.showToast(context, "验证码已发送到您的手机，请注意查收");
                            break;
                        // These statuses show the server's own text, and any other status shows a
                        // generic message. Both paths stop the countdown and restore the button so
                        // a new code can be requested.
                        case -100:
                        case -2:
                        case 0:
                        case 2:
                        case 101:
                            ToastUtil.showToast(context, data);
                            stopCountdown();
                            verifyCodeButton.setText("获取验证码");
                            verifyCodeButton.setClickable(true);
                            verifyCodeButton.setTextColor(getResources().getColor(
                                    R.color.menu_pressed));
                            break;
                        default:
                            ToastUtil.showToast(context, "获取验证码失败");
                            stopCountdown();
                            verifyCodeButton.setText("获取验证码");
                            verifyCodeButton.setClickable(true);
                            verifyCodeButton.setTextColor(getResources().getColor(
                                    R.color.menu_pressed));
                            break;
                    }
                    break;
                case 101:
                    stopCountdown();
                    verifyCodeButton.setText("获取验证码");
                    verifyCodeButton.setClickable(true);
                    verifyCodeButton.setTextColor(getResources().getColor(R.color.menu_pressed));
                    ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.register_yzm_fail);
                    break;
            }
        }
    };

    /** 显示进度框 */
    private void showProgress() {
        // A dialog still showing is dismissed before the field is replaced, so the field always
        // refers to the latest dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = LoadingDialog.create(this, "注册中，请稍后");

        // The user can dismiss the dialog with back; nothing here cancels the queued request when
        // that happens.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /** 隐藏进度框 */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Created along with the activity on the thread that constructs it, and turns the timer's
     * background ticks into button updates there.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With count at 0, the countdown ends once time reaches 0: the button is
                    // re-enabled and relabelled, and the code field is emptied. Before that, the
                    // label shows the seconds left, for example "已发送 59s".
                    if (time <= count) {
                        verifyCodeButton.setClickable(true);
                        stopCountdown();
                        verifyCodeButton.setTextColor(getResources().getColor(R.color.menu_pressed));
                        verifyCodeButton.setText("获取验证码");
                        verifyCodeEdit.setText("");
                    } else {
                        verifyCodeButton.setTextColor(getResources().getColor(
                                R.color.year_select_item_color));
                        verifyCodeButton.setText("已发送 " + time + "s");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void loadContent() {

    }

    @Override
    protected void release() {
        // Stops the countdown so that no timer ticks keep running once the screen is released.
        stopCountdown();
    }

    /** 监听EditText 获得焦点时，显示icon**/
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus changes follow the same icon rule as the watchers: gaining focus shows a field's
        // clear icon only when it has text, and losing focus hides it.
        switch (v.getId()) {
            case R.id.userNameEditText:
                if (hasFocus) {
                    String str = userNameEdit.getText().toString();
                    if (str != null && str.length() > 0) {
                        if (!userNameClearIcon.isShown()) {
                            userNameClearIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (userNameClearIcon.isShown()) {
                            userNameClearIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Leaving a non-empty name field starts the server check of that name; an
                    // empty field is not checked.
                    String name = userNameEdit.getText().toString();
                    if (userNameClearIcon.isShown()) {
                        userNameClearIcon.setVisibility(View.INVISIBLE);
                    }
                    if (name != null && name.length() > 0) {
                        checkUsername(name);
                    }
                }
                break;
            case R.id.phoneEditText:
                if (hasFocus) {
                    String str = phoneEdit.getText().toString();
                    if (str != null && str.length() > 0) {
                        if (!phoneClearIcon.isShown()) {
                            phoneClearIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (phoneClearIcon.isShown()) {
                            phoneClearIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    if (phoneClearIcon.isShown()) {
                        phoneClearIcon.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.userPswEditText:
                if (hasFocus) {
                    String str = passwordEdit.getText().toString();
                    if (str != null && str.length() > 0) {
                        if (!passwordClearIcon.isShown()) {
                            passwordClearIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (passwordClearIcon.isShown()) {
                            passwordClearIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    if (passwordClearIcon.isShown()) {
                        passwordClearIcon.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

}
