/*
 * Shows one law or policy item, taken from the serialized "lawEntity" extra, in a WebView and lets
 * a logged-in user toggle it as a favourite. initData derives lawId, the page url, sort and the
 * attachment folder, which initView then uses to set the title, load the page and read the local
 * favourite state. Taps on page images open BigImageActicity. Page links open LoadWebViewActivity,
 * and other links are downloaded as attachments, opened and recorded in LocalDataStore.
 * favouriteState is read by the dialog text, the FavouriteAdder request and favouriteHandler, and
 * only a success reply flips it.
 */
package com.obdera.chinaacc.bank.caishui.app.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.prefs.AppPreferences;
import com.obdera.chinaacc.bank.caishui.app.dao.LocalDataStore;
import com.obdera.chinaacc.bank.caishui.app.callback.MessageCallback;
import com.obdera.chinaacc.bank.caishui.app.net.FavouriteAdder;
import com.obdera.chinaacc.bank.caishui.app.net.FileDownloader;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.ViewHelper;
import com.obdera.chinaacc.bank.caishui.search.model.LawDetail;
import com.obdera.chinaacc.bank.caishui.user.dao.FavoriteDao;
import com.obdera.chinaacc.bank.caishui.user.ui.LoginActivity;
import com.obdera.chinaacc.bank.caishui.view.LoadingDialog;
import com.obdera.frame.listener.OnErrorListener;
import com.obdera.frame.listener.OnSuccessListener;
import com.obdera.frame.util.NetworkUtils;
import com.obdera.frame.util.StringUtils;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;

public class ListItemInfoActivity extends AppBaseActivity {
	private TextView rightTitleView, titleView;
	private ImageView favouriteIcon;
	private Button backButton;
	private LawDetail lawEntity;
	private Context context;
	private String lawId;
	private String url;
	private WebView webView;
	private FavoriteDao favouriteDao;
	private LocalDataStore browseRecorder;
	private final int attachmentStorageType = 1;// 下载附件 存放的文件分类
	private final int imageStorageType = 2;
	private int favouriteState = 1;// 1：不是收藏 2：是收藏
	/**
	 * Once a file link is clicked this holds the whole file name from that link. saveDir +
	 * attachmentName, taken when a download starts, is the path used to save, open and delete it.
	 */
	private String attachmentName = ".doc";// 附件的文件名，先默认给个.doc
	private Dialog loadingDialog;
	/**
	 * saveDir is the attachment folder with "/" appended, or just "/" when getStoragePath returns
	 * an empty path; sort picks the title text in initView.
	 */
	private String saveDir, sort;
	/**
	 * Time and position of the last ACTION_DOWN on the WebView, compared on ACTION_UP to tell a
	 * tap from a scroll or a long press.
	 */
	private long touchDownTime;
	private float touchDownY, touchDownX;

	@Override
	protected void initLayout() {
		setContentView(R.layout.iteminfo_layout);
	}

	@Override
	protected void initData() {
		context = this;
		favouriteDao = new FavoriteDao(this);
		browseRecorder = new LocalDataStore(this);
		lawEntity = (LawDetail) getIntent().getSerializableExtra("lawEntity");
		if (lawEntity != null) {
			lawId = lawEntity.getLawId();// 法规id
			url = lawEntity.getFilePath();// 网址
			// Links containing .asp are rewritten before loading, e.g. ".../item.asp" becomes
			// ".../item.shtml"; ItemWebViewClient compares requests against this rewritten url.
			if (url.contains("asp")) {
				url = url.replace(".asp", ".shtml");
			}
			sort = lawEntity.getSort();
		}
		saveDir = AppConfig.getStoragePath(ListItemInfoActivity.this, attachmentStorageType)
				+ "/";
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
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
		favouriteIcon = (ImageView) findViewById(R.id.title_right_img);
		rightTitleView.setVisibility(View.GONE);
		// The favourite icon is made visible only when there is a lawId to store the favourite
		// against.
		if (StringUtils.isNotEmpty(lawId)) {
			favouriteIcon.setVisibility(View.VISIBLE);
			favouriteIcon.setImageResource(R.drawable.title_shoucang);
		}
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		// 设置缓存模式为不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		WebViewClient client = new ItemWebViewClient();
		webView.setWebViewClient(client);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.loadUrl(url);
		// 判断是否收藏过
		if (favouriteDao.queryFavorite(lawId) != null) {
			// A stored row means state 2 and the filled icon; no row means state 1 and the outline
			// icon, so the next tap asks to add.
			favouriteState = 2;// 收藏的状态
			favouriteIcon.setImageResource(R.drawable.title_yishoucang);
		} else {
			favouriteState = 1;// 没收藏过
			favouriteIcon.setImageResource(R.drawable.title_shoucang);
		}
	}

	/**
	 * Closes any dialog still showing, then words the new one from favouriteState before the
	 * toggle: 2 means a removal is in progress, 1 an addition. It is cancelable, so the user can
	 * close it before favouriteHandler answers.
	 */
	private void showLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		if (favouriteState == 2) {
			loadingDialog = LoadingDialog.create(this, "取消收藏，请稍后");
		} else {
			loadingDialog = LoadingDialog.create(this, "收藏中，请稍后");
		}
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	protected void initListeners() {
		// Both views route clicks to this activity's onClick, which tells them apart by id.
		backButton.setOnClickListener(this);
		favouriteIcon.setOnClickListener(this);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 获取触点按下时的毫秒级
					touchDownTime = System.currentTimeMillis();
					touchDownY = event.getY();
					touchDownX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					// 获取触点离开时的毫秒级，并与按下时间相减，小于200毫秒且位移较小时视为单击
					long intervalStamp = System.currentTimeMillis()
							- touchDownTime;
					float intervalY = event.getY() - touchDownY;
					float intervalX = event.getX() - touchDownX;
					// A tap means the finger was lifted under 200 ms after the down and moved
					// under 150 px on each axis; e.g. 120 ms with a 30 px drift counts, a 400 ms
					// press does not.
					if (intervalStamp < 200 && Math.abs(intervalY) < 150
							&& Math.abs(intervalX) < 150) {
						// 在这里捕获用户的点击事件，点中图片时打开大图
						WebView.HitTestResult result = webView.getHitTestResult();
						// Only a hit on an image consumes the event; every other touch returns
						// false, so the WebView still scrolls and follows links.
						if (null != result
								&& result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
							String url = result.getExtra();
							Intent intent = new Intent(ListItemInfoActivity.this,
									BigImageActicity.class);
							intent.putExtra("imgurl", url);
							ListItemInfoActivity.this.startActivity(intent);
							return true;
						}
					}
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;
		case R.id.title_right_img:
			// 判断登录
			if (!AppPreferences.getInstance().checkLogin()) {
				// Without a login no request is sent and favouriteState is left unchanged; the
				// dialog offers LoginActivity instead.
				showLoginDialog();
				return;
			} else {
				toggleFavourite();
			}
			break;
		default:
			break;
		}
	}

	private void showLoginDialog() {
		final Dialog dialog = new AlertDialog.Builder(ListItemInfoActivity.this)
				.create();
		// Not cancelable, so only the two buttons close it; the login button opens LoginActivity
		// and then dismisses the dialog.
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.search_please_login_popupwindow);
		TextView tv_cancel = (TextView) window
				.findViewById(R.id.tv_please_login_btn_cancel);
		TextView login_text = (TextView) window
				.findViewById(R.id.login_text);
		TextView tv_sure = (TextView) window
				.findViewById(R.id.tv_please_login_btn_login);
		login_text.setText("登录账号能更好的保存您收藏的法规");
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListItemInfoActivity.this,
						LoginActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});

	}

	/**
	 * Receives the FavouriteAdder reply. what 100 is success: the local row for lawId is deleted
	 * first so re-adding never leaves a duplicate, re-inserted only when going from state 1 to 2,
	 * and a broadcast tells any favourites list to refresh. what 101 is failure: msg.obj is shown,
	 * or a default text when empty, and the state stays as it was.
	 */
	MessageCallback favouriteHandler = new MessageCallback() {

		@Override
		public void onMessage(Message msg) {
			dismissLoadingDialog();
			String response = (String) msg.obj;
			switch (msg.what) {
			case 100:
				favouriteDao.deleteFavorite(lawId);// 先删除
				if (favouriteState == 1) {
					// 从没有收藏到收藏时，就要向本地写入数据
					favouriteState = 2;
					favouriteDao.insertFavorite(lawEntity);
					ViewHelper.showToastText(context,
							R.drawable.pop_image_tscg, "已收藏");
					favouriteIcon.setImageResource(R.drawable.title_yishoucang);
				} else {
					favouriteState = 1;
					favouriteIcon.setImageResource(R.drawable.title_shoucang);
					ViewHelper.showToastText(context,
							R.drawable.pop_image_tscg, "取消收藏");
				}
				Intent intent = new Intent("com.obdera.chinaacc.bank.caishui.refreshMyFavourite");
				sendBroadcast(intent);
				break;
			case 101:
				String message = response;
				if (!StringUtils.isNotEmpty(message)) {
					message = "操作失败";
				}
				ViewHelper.showToastText(context,
						R.drawable.pop_image_tscw, message);
				break;
			}
		}
	};

	/**
	 * Sends the state as it stood before the toggle; the icon and state change only when
	 * favouriteHandler gets a success reply. With no network nothing is sent and no dialog
	 * appears.
	 */
	private void toggleFavourite() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			showLoadingDialog();
			new FavouriteAdder(favouriteHandler, this).addFavourite(lawId,
					favouriteState);
		} else {
			ViewHelper.showToastRes(this, R.drawable.pop_image_tscw,
					R.string.please_online_fault);
		}
	}

	/**
	 * Saves to saveDir + attachmentName. On failure that path is deleted; on success it is opened
	 * and recorded against lawEntity.
	 */
	private void downloadAttachment(final String url) {
		if (StringUtils.isNotEmpty(url)) {
			// A later file link changes attachmentName, so this download keeps its own path.
			final String filePath = saveDir + attachmentName;
			FileDownloader downloader = new FileDownloader(this, url, saveDir,
					attachmentName, 1);
			downloader.setOnErrorListener(new OnErrorListener() {

				@Override
				public void onError(String result) {
					ToastUtil.showToast(ListItemInfoActivity.this, "下载附件失败");
					// 删除可能下载破损的文件
					deleteFile(filePath);
				}
			});
			downloader.setOnSuccessListener(new OnSuccessListener() {
				@Override
				public void onSuccess(String... result) {
					ToastUtil.showToast(ListItemInfoActivity.this, "下载附件成功");
					startActivity(getOpenFileIntent(filePath));
					// The record is written only on success, keyed by lawEntity and the source
					// url, so failed downloads leave no entry.
					browseRecorder.saveDownload(lawEntity, url);
				}
			});
			downloader.start();
		}
	}

	/**
	 * Intercepts every navigation in the page and returns true, so the WebView loads only what
	 * this method loads itself: the item's own url reloads in place, and other links are passed to
	 * LoadWebViewActivity or downloaded.
	 */
	class ItemWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
			if (url.equals(requestUrl)) {
				view.loadUrl(requestUrl);
			} else {
				String[] split = requestUrl.split(".com");
				if (split.length > 0) {
					String end = split[split.length - 1];
					if (end.contains(".stml") || end.contains(".shtml")
							|| end.contains(".htm") || !end.contains(".")
							|| end.contains(".cn") || end.contains(".html")
							|| end.contains(".asp")) {
						// 网页链接
						Intent intent = new Intent(ListItemInfoActivity.this,
								LoadWebViewActivity.class);
						intent.putExtra("url", requestUrl);
						intent.putExtra("sort", sort);
						startActivity(intent);
					} else {
						// 文件链接
						browseRecorder.findDownloadPath(lawId);
						// 先下载文件，再将其写到本地数据库中
						attachmentName = requestUrl.substring(
								requestUrl.lastIndexOf("/")).replace("/", "");// 附件的文件名
						//判断是否有SD卡（saveDir 无 SD 卡时只有 "/"）
						if (!"/".equals(saveDir)) {
							downloadAttachment(requestUrl);
						} else {
						    ToastUtil.showToast(ListItemInfoActivity.this, "下载失败，请检查SD卡");
						}
					}
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}

	/**
	 * Returns null when the file does not exist; otherwise the result is the same as
	 * buildViewFileIntent.
	 */
	public static Intent getOpenFileIntent(String filePathAndName) {
		File file = new File(filePathAndName);
		if (!file.exists()) {
			return null;
		}
		/* 取得扩展名 */
		String end = file
				.getName()
				.substring(file.getName().lastIndexOf(".") + 1,
						file.getName().length()).toLowerCase();
		return buildViewFileIntent(filePathAndName);
	}

	public static Intent buildViewFileIntent(String filePathAndName) {
		Intent intent = new Intent();
		// 获取应用程序设置的默认打开方式
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePathAndName)), "*/*");
		return intent;
	}

	@Override
	protected void initExtra() {
	}

	@Override
	protected void initOther() {
	}

	/**
	 * Overrides Context.deleteFile to take a full path instead of a name in the app's private
	 * directory; a missing path or a directory is left alone.
	 */
	@Override
	public boolean deleteFile(String fileName) {
		File file = new File(fileName);
		// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
		if (file.isFile() && file.exists()) {
			file.delete();
		}
		return false;
	}
}
