/*
 * Decides whether the app given to setAppInfo should be launched or downloaded, and shows the
 * matching yes/no MessageDialog. show asks the PackageManager whether the package name is
 * installed. The confirm listeners then either start the app's launch intent or open its download
 * link. setAppInfo must be called before show, because show and both listeners read appInfo. The
 * listeners read it only when tapped, so setting another app in between changes what they act on.
 */
package com.obdera.chinaacc.bank.caishui.user.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.user.view.dialog.AnimationType;
import com.obdera.chinaacc.bank.caishui.user.view.dialog.MessageDialog;

public class AppInstallDialog {
	private Context context;
	private RecommendAppInfo appInfo;

	public AppInstallDialog(Context c) {
		context = c;
	}
	
	/**
	 * 设置应用信息
	 */
	public void setAppInfo(RecommendAppInfo appInfo){
		this.appInfo = appInfo;
	}

	public void show() {
		if (isInstalled(appInfo.getPackageName())) {
			//说明已安装
			showLaunchDialog();
		} else {
			//未安装
			showDownloadDialog();
		}
	}

	/**
	 * 判断是否已安装指定包名的应用
	 * 
	 * @param packageName
	 */
	private boolean isInstalled(String packageName) {
		boolean installed = false;
		PackageInfo packageInfo = null;
		try {
			// For a package that is not installed, getPackageInfo throws NameNotFoundException. It
			// is caught, packageInfo stays null, and the method returns false.
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo != null) {
			return true;
		}
		return installed;
	}
	
	/**
	 * 显示是否启动已安装的应用的对话框
	 */
	private void showLaunchDialog() {
		// Styled the same as the download dialog; only the message and the confirm listener
		// differ, and "否" just dismisses the dialog.
		MessageDialog.getInstance(context)
		.withBackground(R.drawable.dialog_bg)
		.withTitle("温馨提示")
		.withTitleColor(Color.BLACK)
		.withMessage("检测到您已安装此应用，是否启动 ？")
		.withDividerColor("#50A0B8")
		.withIcon(context.getResources().getDrawable(R.drawable.notify_dialog))
		.withCancelable(false)
		.withDuration(500)
		.withEffect(AnimationType.SlideBottom)
		.withConfirmText("是")
		.withCancelText("否")
		.setCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog.getInstance(context).dismiss();
			}
		}).setConfirmClickListener(new LaunchClickListener()).show();
	}
	
	/**
	 * 显示是否下载应用的对话框
	 */
	private void showDownloadDialog() {
		MessageDialog.getInstance(context).withBackground(R.drawable.dialog_bg).withTitle("温馨提示").withTitleColor(Color.BLACK).withMessage("是否下载此应用 ？")
		.withDividerColor("#50A0B8").withIcon(context.getResources().getDrawable(R.drawable.notify_dialog))
		.withCancelable(false).withDuration(500).withEffect(AnimationType.SlideBottom).withConfirmText("是")
		.withCancelText("否").setCancelClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog.getInstance(context).dismiss();
			}
		}).setConfirmClickListener(new DownloadClickListener()).show();
	}
	

	private class LaunchClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// 启动已安装的应用
			try {
				// Any failure to get or start the launch intent is printed, and the dialog is
				// still dismissed below.
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MessageDialog.getInstance(context).dismiss();
		}
	}
	
	private class DownloadClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// 打开下载链接
			try {
				if(appInfo.getDownloadLink() != null 
						&& !appInfo.getDownloadLink().startsWith("http://")
						&& !appInfo.getDownloadLink().startsWith("https://")){
					appInfo.setDownloadLink("http://"+appInfo.getDownloadLink());
				}
				
				Uri uri = Uri.parse(appInfo.getDownloadLink());
				// An ACTION_VIEW intent with an http or https Uri hands the link to whichever
				// installed app handles web links.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MessageDialog.getInstance(context).dismiss();
		}
	}
}
