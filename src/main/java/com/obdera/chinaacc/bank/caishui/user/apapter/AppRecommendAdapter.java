/*
 * Shows recommended apps as name-and-icon rows. Tapping an icon passes that app to an
 * AppInstallDialog, which offers to launch the app if it is installed or to open its download link
 * if it is not. getView binds each row, loads the icon from the app's appUrl through the shared
 * ImageLoader, and stores the row position on the icon view. onClick reads that position back to
 * pick the entry from the same list. A static listener fades an icon in only the first time its
 * URL finishes loading.
 */
package com.obdera.chinaacc.bank.caishui.user.apapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.user.recommend.AppInstallDialog;
import com.obdera.chinaacc.bank.caishui.user.recommend.RecommendAppInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AppRecommendAdapter extends BaseAdapter implements OnClickListener {

	
	private Context context;
	/**
	 * The list is stored by reference, and both getView and onClick index into it, so a caller
	 * that changes it must call notifyDataSetChanged before rows and clicks agree again.
	 */
	private List<RecommendAppInfo> apps;
	/**
	 * One helper serves every row; each tap replaces its app info just before showing it.
	 */
	private AppInstallDialog dialogHelper;
	private DisplayImageOptions imageOptions;
	private ImageLoadingListener imageListener;
	
	public AppRecommendAdapter(Context context, List<RecommendAppInfo> apps){
		this.context = context;
		this.apps = apps;
		dialogHelper = new AppInstallDialog(context);
		// Icons show the notify_dialog drawable while loading and on failure. They are decoded as
		// RGB_565, which takes 2 bytes per pixel instead of the 4 of ARGB_8888, and are cached
		// both in memory and on disc.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.notify_dialog)
		.showImageOnFail(R.drawable.notify_dialog)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		imageListener = new ImageLoadListener();
	}
	
	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_app_recommend, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_appname1);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_appicon1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendAppInfo appInfo = apps.get(position);
		if(appInfo != null){
			holder.nameView.setText(appInfo.getAppName().trim());
			ImageLoader.getInstance().displayImage(appInfo.getAppUrl(), holder.iconView, imageOptions, imageListener);
			holder.iconView.setOnClickListener(this);
			// The tag is rewritten on every bind of a non-null entry, so a recycled icon view
			// carries the position of the row it now shows rather than the one it was first
			// created for.
			holder.iconView.setTag(position);
		}
		return convertView;
	}

	private static class ViewHolder{
		TextView nameView;
		ImageView iconView;
	}
	
	private static class ImageLoadListener extends SimpleImageLoadingListener {
		/**
		 * Because the list is static, it is shared by every adapter in the process. A URL fades in
		 * once; later loads of the same URL, for example after scrolling back, appear without
		 * animation. Entries are never removed.
		 */
		static final List<String> shownUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean notShown = !shownUrls.contains(imageUri);
				if (notShown) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					shownUrls.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// getView sets the tag, and only icon views get this listener, so the unboxing sees an
		// Integer row index.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.iv_appicon1:
			showRecommendDialog(apps.get(position));
			break;
		}
	}
	
	private void showRecommendDialog(RecommendAppInfo appInfo){
		if(appInfo != null){
			dialogHelper.setAppInfo(appInfo);
			dialogHelper.show();
		}
	}
}
