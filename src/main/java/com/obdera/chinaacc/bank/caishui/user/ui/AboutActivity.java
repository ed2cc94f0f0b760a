/*
 * Shows a fixed about screen titled 关于 whose only behaviour is closing when the title-bar left
 * button is tapped. initView must run before initListener, because the listener is registered on
 * the button that initView looks up.
 */
package com.obdera.chinaacc.bank.caishui.user.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;

/**
 * app关于
 */
public class AboutActivity extends AppBaseActivity {

	/* 左侧按钮 */
	private Button titleLeftButton;
	/* 标题 */
	private TextView titleView;

	@Override
	protected void initLayout() {
		this.setContentView(R.layout.about_layout);
	}

	@Override
	protected void setupExtras() {

	}

	@Override
	protected void initView() {
		titleLeftButton = (Button) this.findViewById(R.id.title_left);
		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText("关于");
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {
		titleLeftButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The base handler runs first. After that, only the title-bar left button id closes the
		// screen, and every other id is ignored.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void cleanup() {
	}
}
