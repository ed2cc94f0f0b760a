/*
 * Shows any page whose address arrives in the "url" extra, titled from the "sort" extra, and
 * closes at once when the address is empty. The title-bar back button and the hardware back key
 * both step back through the WebView's history first. Each closes the screen only when no earlier
 * page remains.
 */
package com.obdera.chinaacc.bank.caishui.app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.frame.util.StringUtils;

public class LoadWebViewActivity extends AppBaseActivity {
	private TextView rightTitleView, titleView;
	private ImageView rightImage;
	private Button backButton;
	private String url, sort;
	private WebView webView;

	@Override
	protected void initLayout() {
		setContentView(R.layout.iteminfo_layout);
	}

	@Override
	protected void initData() {
		super.initData();
		url = getIntent().getStringExtra("url");
		sort = getIntent().getStringExtra("sort");

	}

	@Override
	protected void initView() {
		backButton = (Button) findViewById(R.id.title_left);
		titleView = (TextView) findViewById(R.id.title);// 标题
		if (StringUtils.isNotEmpty(sort)) {
			if (sort.equals("2")) {
				titleView.setText("政策解读详情");
			} else {
				titleView.setText("法规详情");
			}
		} else {
			titleView.setText("页面详情");
		}
		rightTitleView = (TextView) findViewById(R.id.title_right);
		rightImage = (ImageView) findViewById(R.id.title_right_img);
		rightTitleView.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		// Unlike ListItemInfoActivity, zoom controls are on here and pages start at the CLOSE zoom
		// density.
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webSettings.setJavaScriptEnabled(true);
		// Links load in this WebView, so back can step through them.
		webView.setWebViewClient(new WebViewClient());
		if (StringUtils.isNotEmpty(url)) {
			webView.loadUrl(url);
		} else {
			this.finish();
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With history the button acts like the back key in onKeyDown; on the first page
				// it closes the screen.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key so the activity stays open; once history is empty the
		// default back handling runs instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// 是否触发按键为back键
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
