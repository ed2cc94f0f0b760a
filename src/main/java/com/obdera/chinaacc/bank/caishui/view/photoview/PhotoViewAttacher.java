/*
 * Holds only the tap callback through which an image view reports a tap's relative position.
 */
package com.obdera.chinaacc.bank.caishui.view.photoview;

import android.view.View;

/**
 * PhotoView的点击回调类型
 */
public class PhotoViewAttacher {

	/**
	 * 点击图片的回调，x、y为点击处在视图中的相对位置（0到1）
	 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
