/*
 * Supplies an image-loading listener that fades in a loaded image over 1000 ms the first time its
 * URI is shown. Shown URIs are kept in a static synchronized list that every listener instance
 * shares.
 */
package com.obdera.chinaacc.bank.caishui.app.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoadHelper {
	public static class FadeInImageListener extends SimpleImageLoadingListener {
		/**
		 * Entries are never removed, so the list grows for the life of the process and contains
		 * scans all of it.
		 */
		static final List<String> shownUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// The cast requires the listener to be attached to an ImageView; any other view
				// type throws ClassCastException.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !shownUrls.contains(imageUri);
				// 仅在首次显示时播放淡入动画
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					shownUrls.add(imageUri);
				}
			}
		}
	}

}
