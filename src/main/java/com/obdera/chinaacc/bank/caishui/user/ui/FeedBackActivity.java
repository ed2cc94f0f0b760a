/*
 * Collects feedback text and an optional phone number, validates them and hands them to
 * FeedbackSender. The title-bar right button, labelled 提交, triggers submitFeedback, and the left
 * button hides the keyboard and closes the screen. Validation stops at the first failing check and
 * shows one toast.
 */
package com.obdera.chinaacc.bank.caishui.user.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.bank.caishui.app.util.FormatUtil;
import com.obdera.chinaacc.bank.caishui.app.util.CommonUtils;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.frame.analysis.FeedbackSender;
import com.obdera.frame.model.FeedbackInfo;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.StringUtils;

/**
 * 意见反馈
 */
public class FeedBackActivity extends AppBaseActivity {

    private Button titleLeftButton;
    private TextView titleView, titleRightView;
    private EditText phoneEdit, contentEdit;

    @Override
    protected void setupExtras() {

    }

    @Override
    protected void initLayout() {
        this.setContentView(R.layout.feedback_layout);
    }

    @Override
    protected void initView() {
        titleLeftButton = (Button) this.findViewById(R.id.title_left);
        titleView = (TextView) this.findViewById(R.id.title);
        titleRightView = (TextView) this.findViewById(R.id.title_right);
        titleView.setText("意见反馈");
        titleRightView.setVisibility(View.VISIBLE);
        titleRightView.setText("提交");
        phoneEdit = (EditText) this.findViewById(R.id.et_feedback_phone);
        contentEdit = (EditText) this.findViewById(R.id.et_feedback_content);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        titleLeftButton.setOnClickListener(this);
        titleRightView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left:
                // The keyboard is hidden through the phone field before leaving, whichever field
                // had focus.
                ViewHelper.hideKeyboard(FeedBackActivity.this, phoneEdit);
                finish();
                break;
            case R.id.title_right:
                ViewHelper.hideKeyboard(FeedBackActivity.this, phoneEdit);
                submitFeedback();
                break;
            default:
                break;
        }
    }

    private void submitFeedback() {
        // Connectivity is checked before any validation, so an offline tap only shows the offline
        // toast.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Both inputs are trimmed, so whitespace-only text counts as empty and the length
            // limits apply to the trimmed content.
            String content = contentEdit.getText().toString().trim();
            String phone = phoneEdit.getText().toString().trim();
            int length = content.length();
            // The phone is optional and is checked before the content. It is rejected only when it
            // is non-empty and fails both the mobile-number and phone-number checks.
            if (StringUtils.isNotEmpty(phone) && !CommonUtils.isMobileNumber(phone) && !FormatUtil.isPhoneNumber(phone)) {
                ViewHelper.showToastRes(FeedBackActivity.this,
                        R.drawable.pop_image_ts, R.string.register_phone);
            } else if (StringUtils.isNotEmpty(content)) {
                // Accepted content lengths run from 6 to 300 inclusive. For example, 5 characters
                // shows content_few, 301 shows content_more, and exactly 6 or 300 is submitted.
                if (300 < length) {
                    ViewHelper.showToastRes(FeedBackActivity.this,
                            R.drawable.pop_image_ts, R.string.content_more);
                } else if (6 > length) {
                    ViewHelper.showToastRes(FeedBackActivity.this,
                            R.drawable.pop_image_ts, R.string.content_few);
                } else {
                    // An empty phone is passed as an explicit empty string.
                    if (StringUtils.isEmpty(phone)) {
                        new FeedbackSender(context)
                                .submit(new FeedbackInfo(content, ""));
                    } else {
                        // After submitting, the fields are neither cleared nor is the screen
                        // closed, so the form stays as typed.
                        new FeedbackSender(context).submit(new FeedbackInfo(content,
                                phone));
                    }
                }
            } else {
                // Reached when the content is empty after trimming and the phone passed or was
                // absent.
                ViewHelper.showToastRes(FeedBackActivity.this,
                        R.drawable.pop_image_ts, R.string.feedback_warning);
            }
        } else {
            ViewHelper.showToastRes(FeedBackActivity.this,
                    R.drawable.pop_image_tscw, R.string.please_online_fault);
        }
    }

    @Override
    protected void cleanup() {
    }


}
