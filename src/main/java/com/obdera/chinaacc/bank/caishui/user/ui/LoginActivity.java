/*
 * Runs a sign-in screen with name and password fields. Each field has a clear icon shown only
 * while it holds text, a check box reveals the password, and title buttons go back or open
 * registration. Pressing login reads both fields, checks them and the network, shows a loading
 * dialog and queues a LoginRequest on the application's request queue. The response listener turns
 * the returned code into a toast. On success it stores the uid and name in AppPreferences, saves a
 * UserInfo through the DAO, sets push tags and closes the screen. initViews must run before
 * initListeners, because the listeners attach to the views it looks up.
 */
package com.obdera.chinaacc.bank.caishui.user.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.bank.caishui.user.dao.FavoriteDao;
import com.obdera.chinaacc.bank.caishui.user.recommend.UserInfo;
import com.obdera.chinaacc.bank.caishui.view.LoadingDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.request.LoginRequest;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.StringUtils;
import com.obdera.tracking.AccountTracker;

public class LoginActivity extends AppBaseActivity implements View.OnFocusChangeListener {
    private EditText userNameEdit, passwordEdit;
    private TextView loginButton, findPasswordButton;
    private ImageView usernameIcon, passwordIcon;
    /**
     * Holds the current loading dialog; it is replaced on each login attempt and closed by every
     * response and error path.
     */
    private Dialog progressDialog;
    private CheckBox showPasswordCheckBox; // 显示密码
    /**
     * Holds the field text captured in checkInput. doLogin sends these values and the success
     * branch stores userName, so both must be set before doLogin runs.
     */
    private String userName, password;
    /**
     * Set to this activity in initData and used by all toasts and keyboard calls, so initData must
     * run before any click or response arrives.
     */
    private Context context;
    private Button leftTitleButton;
    private TextView titleView, rightTitleView;
    /**
     * Created in initData and used only on a successful login to save the user record.
     */
    private FavoriteDao userDataManager;

    @Override
    protected void initLayout() {
        setContentView(R.layout.login_layout);
    }

    @Override
    protected void initData() {
        this.context = this;
        this.userDataManager = new FavoriteDao(this);
    }

    @Override
    protected void initViews() {
        leftTitleButton = (Button) findViewById(R.id.title_left);
        titleView = (TextView) findViewById(R.id.title);
        rightTitleView = (TextView) findViewById(R.id.title_right);
        titleView.setText("登录");
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setText("注册");
        loginButton = (TextView) this.findViewById(R.id.login_btn);
        findPasswordButton = (TextView) this.findViewById(R.id.findpw_btn);
        userNameEdit = (EditText) this.findViewById(R.id.userNameEditText);
        passwordEdit = (EditText) this.findViewById(R.id.userPswEditText);
        usernameIcon = (ImageView) this.findViewById(R.id.usernameicon);
        passwordIcon = (ImageView) this.findViewById(R.id.passwdicon);
        // 显示密码
        showPasswordCheckBox = (CheckBox) this.findViewById(R.id.pw_show_img);
        ViewHelper.showKeyboard(this, userNameEdit);
        userNameEdit.clearFocus();
    }



    @Override
    protected void initListeners() {
        leftTitleButton.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        findPasswordButton.setOnClickListener(this);
        showPasswordCheckBox.setOnClickListener(this);
        userNameEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);

        // Each clear icon follows whether its field holds text: typing the first character shows
        // it and deleting the last hides it. The isShown checks change visibility only when the
        // icon's on-screen state differs.
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    if (usernameIcon.isShown()) {
                        usernameIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (!usernameIcon.isShown()) {
                        usernameIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Applies the same show-or-hide rule to the password field and its icon.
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
                    if (passwordIcon.isShown()) {
                        passwordIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (!passwordIcon.isShown()) {
                        passwordIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Tapping a visible clear icon hides it and empties its field. Emptying the field also
        // fires the text watcher, which finds the icon already hidden and leaves it.
        usernameIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (usernameIcon.isShown()) {
                    usernameIcon.setVisibility(View.INVISIBLE);
                    userNameEdit.setText("");
                }
            }
        });

        // Gives the password field the same clear action.
        passwordIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (passwordIcon.isShown()) {
                    passwordIcon.setVisibility(View.INVISIBLE);
                    passwordEdit.setText("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles every click first. The switch then handles this screen's ids, and
        // any other id falls to the empty default.
        super.onClick(v);
        switch (v.getId()) {


            case R.id.pw_show_img: // 显示或隐藏密码
                // The box's checked state is read after the click has toggled it, so checked shows
                // the password as plain text and unchecked masks it again.
                if (showPasswordCheckBox.isChecked()) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.login_btn:
                // checkInput may return early with a toast, but the keyboard is hidden in either
                // case.
                checkInput();
                ViewHelper.hideKeyboard(this.context, userNameEdit);
                break;

            case R.id.findpw_btn:
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
            case R.id.title_left:
                ViewHelper.hideKeyboard(this.context, userNameEdit);
                finish();
                break;
            case R.id.title_right:
                ViewHelper.hideKeyboard(this.context, userNameEdit);
                // The request code 100 is not examined in onActivityResult, where any RESULT_OK
                // from the registration screen also closes this one.
                startActivityForResult(new Intent(this, RegisterWebActivity.class), 100);
                break;

            default:
                break;
        }
    }

    private void showProgressDialog() {
        // A dialog that is still open is dismissed before a new one is created, so repeated login
        // taps leave only one dialog on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = LoadingDialog.create(this, "登录中，请稍后");
        // Back can close the dialog, but nothing here cancels the queued request, so its listener
        // still runs when the response arrives.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The name is checked before the password, so at most one toast appears. The values read here
     * are the ones later stored on success, even if the fields change while the request runs. When
     * offline, the offline message is shown.
     */
    private void checkInput() {
        userName = userNameEdit.getText().toString();
        password = passwordEdit.getText().toString();

        if (!StringUtils.isNotEmpty(userName)) {
            ViewHelper.showToastRes(context, R.drawable.pop_image_ts, R.string.register_name_hint);
            return;
        } else if (!StringUtils.isNotEmpty(password)) {
            ViewHelper.showToastRes(context, R.drawable.pop_image_ts, R.string.login_pw_hint);
            return;
        }
        // doLogin repeats this network check, so the offline toast can come from either place.
        if (NetworkUtils.isNetworkAvailable(context)) {
            doLogin();
        } else {
            ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.please_online_fault);
        }
    }

    /**
     * Response codes: "0" means success. "-4" and "-1" both show the auth-error message, and "-5"
     * shows the no-user message. Any other code closes the dialog and shows the login-failed message.
     */
    Response.Listener<ContentValues> loginListener = new Response.Listener<ContentValues>() {
        @Override
        public void onResponse(ContentValues values) {
            // A null or empty response map is handled apart from an unknown code and shows its own
            // message.
            if (values != null && values.size() > 0) {
                // The code is read as a String. Putting the literal on the left of each equals
                // keeps a missing code from throwing and sends it to the final else.
                String code = (String) values.get("code");
                if ("0".equals(code)) {
                    ViewHelper.showToastRes(context, R.drawable.pop_image_tscg,
                            R.string.login_success);

                    // The uid comes from the response, while the stored name is the text captured
                    // in checkInput, not a value returned by the server.
                    AppPreferences.getInstance().setUid((String) values.get("uid"));
                    AppPreferences.getInstance().setUserName(userName);

                    AccountTracker.trackLogin((String) values.get("uid"), userName);
                    // 用户信息保存
                    UserInfo userInfo = new UserInfo();
                    userInfo.setPhone((String) values.get("phone"));
                    userInfo.setUserId((String) values.get("uid"));
                    userInfo.setUserName(userName);
                    // Saves the response's phone and uid together with the typed name through the
                    // DAO.
                    userDataManager.updateUser(userInfo);
                    CommonUtils.setJPushTags(context);
                    // The dialog is closed before finish so it does not stay attached to a closing
                    // activity.
                    dismissProgressDialog();

                    finish();
                } else if ("-4".equals(code)) {
                    dismissProgressDialog();
                    ViewHelper.showToastRes(context, R.drawable.pop_image_ts, R.string.login_error_auth);
                } else if ("-1".equals(code)) {
                    dismissProgressDialog();
                    ViewHelper.showToastRes(context, R.drawable.pop_image_ts, R.string.login_error_auth);

                } else if ("-5".equals(code)) {
                    dismissProgressDialog();
                    ViewHelper.showToastRes(context, R.drawable.pop_image_ts, R.string.login_error_nouser);
                } else {
                    dismissProgressDialog();
                    ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.login_error);
                }
            } else {
                dismissProgressDialog();
                ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.login_error_cv);
            }
        }
    };
    /**
     * Any failure Volley reports ends the attempt with the generic login-failed message, the same
     * one used for unknown response codes.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            dismissProgressDialog();
            ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.login_error);
        }
    };


    /**
     * Sends the name and password captured by checkInput. Both listeners are fields of this
     * activity, so whichever one fires closes the dialog shown here.
     */
    private void doLogin() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            showProgressDialog();
            LoginRequest request = new LoginRequest(
                    activityContext, userName, password, errorListener, loginListener);
            LogUtil.debug("doLogin", request.getRequestUrl());
            BaseApplication.getInstance().getRequestQueue()
                    .add(request);

        } else {
            ViewHelper.showToastRes(context, R.drawable.pop_image_tscw, R.string.please_online_fault);
        }
    }

    /**
     * When a field gains focus, its icon is shown only if the field has text. When it loses focus,
     * the icon is always hidden, so an icon the text watcher showed goes away once its field is
     * left.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.userNameEditText:
                if (hasFocus) {
                    String name = userNameEdit.getText().toString();
                    if (name != null && name.length() > 0) {
                        if (!usernameIcon.isShown()) {
                            usernameIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (usernameIcon.isShown()) {
                            usernameIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    if (usernameIcon.isShown()) {
                        usernameIcon.setVisibility(View.INVISIBLE);
                    }
                }
                break;

            case R.id.userPswEditText:
                if (hasFocus) {
                    String name = passwordEdit.getText().toString();
                    if (name != null && name.length() > 0) {
                        if (!passwordIcon.isShown()) {
                            passwordIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (passwordIcon.isShown()) {
                            passwordIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    if (passwordIcon.isShown()) {
                        passwordIcon.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The registration screen is the only activity this class starts for a result. RESULT_OK
        // from it also closes this screen, and any other result leaves the screen open.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * This screen needs no extras and no work after setup, so both of these hooks are empty.
     */
    @Override
    protected void initExtra() {

    }

    @Override
    protected void initAfter() {

    }

}
