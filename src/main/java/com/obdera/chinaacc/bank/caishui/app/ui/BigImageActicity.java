/*
 * Shows one image, passed in the "imgurl" extra, in a zoomable PhotoView and lets the user save it
 * to external storage. initView hands the display options and fade-in listener built in initData
 * to the shared ImageLoader, so initData must run first. Tapping the photo closes the screen, and
 * the save button downloads the same URL again through FileDownloader into the type 2 storage
 * folder.
 */
package com.obdera.chinaacc.bank.caishui.app.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.net.FileDownloader;
import com.obdera.chinaacc.bank.caishui.app.ui.base.AppBaseActivity;
import com.obdera.chinaacc.bank.caishui.app.util.AppConfig;
import com.obdera.chinaacc.bank.caishui.app.util.ImageLoadHelper;
import com.obdera.chinaacc.bank.caishui.view.photoview.PhotoView;
import com.obdera.chinaacc.bank.caishui.view.photoview.PhotoViewAttacher;
import com.obdera.frame.listener.OnErrorListener;
import com.obdera.frame.listener.OnSuccessListener;
import com.obdera.frame.util.StringUtils;
import com.obdera.frame.widget.ToastUtil;

public class BigImageActicity extends AppBaseActivity {
	private String imgUrl;
	private DisplayImageOptions displayOptions;
	private ImageLoadHelper.FadeInImageListener displayListener;

	@Override
	protected void initLayout() {
		this.setContentView(R.layout.content_info_img);
	}

	@Override
	protected void initData() {
		// RGB_565 stores 2 bytes per pixel rather than 4, halving bitmap memory; with memory and
		// disc caching on, reopening the same URL can be served without a new download.
		displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).build();
		displayListener = new ImageLoadHelper.FadeInImageListener();
	}

	@Override
	protected void initExtra() {
	}

	@Override
	protected void initView() {
		PhotoView iv = (PhotoView) findViewById(R.id.iv_webview);
		TextView save = (TextView) findViewById(R.id.save);
		// A missing or empty extra leaves the view blank; the save button still works, but saveImg
		// then returns without downloading.
		this.imgUrl = this.getIntent().getStringExtra("imgurl");
		if (StringUtils.isNotEmpty(this.imgUrl)) {
			ImageLoader.getInstance().displayImage(imgUrl, iv, displayOptions, displayListener);
		}
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveImg();
			}
		});

		// A single tap anywhere on the photo closes the viewer and returns to the page that opened
		// it.
		iv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initOther() {
	}

	public void saveImg() {
		String dataPath = AppConfig.getStoragePath(this, 2)
				+ "/";
		// The storage path is joined with "/", so only an empty path yields exactly "/", which is
		// reported as a missing SD card.
		if ("/".equals(dataPath)) {
			Toast.makeText(this, "请检查SD卡", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!TextUtils.isEmpty(imgUrl)) {
			String name = imgUrl.substring(imgUrl.lastIndexOf("/")).replace("/",
					"");
			if (StringUtils.isNotEmpty(imgUrl)) {
				FileDownloader downloader = new FileDownloader(this, imgUrl,
						dataPath, name, 0);
				// 下载失败监听
				downloader.setOnErrorListener(new OnErrorListener() {

					@Override
					public void onError(String result) {
						ToastUtil.showToast(BigImageActicity.this, "图片保存失败");
					}
				});
				// 下载成功监听
				downloader.setOnSuccessListener(new OnSuccessListener() {

					@Override
					public void onSuccess(String... result) {
						ToastUtil.showToast(BigImageActicity.this, "图片保存成功");
					}
				});
				// The image is downloaded again rather than taken from the displayed bitmap; the
				// two listeners above only report the outcome with a toast.
				downloader.start();
			}
		}

	}


}
