/*
 * Wraps a platform Toast whose view is replaced by a code-built row of an icon and white text on a
 * dark background. The icon stays hidden until setIcon is called, and setText changes the text in
 * that row.
 */
package com.obdera.chinaacc.bank.caishui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带图标的提示:左边图标,右边文字。
 */
public class CustomToast {
	private Toast toast;
	private ImageView iconView;
	private TextView textView;

	private CustomToast(Context context, CharSequence text, int duration) {
		// makeText is used only to get a toast with the duration already set; its default view is
		// replaced at the end of this constructor.
		toast = Toast.makeText(context, text, duration);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// ARGB value with alpha 0xDD, about 87 percent opaque.
		layout.setBackgroundColor(0xDD333333);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		layout.setPadding(pad, pad, pad, pad);
		iconView = new ImageView(context);
		iconView.setVisibility(ImageView.GONE);
		layout.addView(iconView);
		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setPadding(pad, 0, 0, 0);
		textView.setText(text);
		layout.addView(textView);
		toast.setView(layout);
	}

	public static CustomToast create(Context context, int resId, int duration) {
		return new CustomToast(context, context.getResources().getText(resId), duration);
	}

	public static CustomToast create(Context context, String text, int duration) {
		return new CustomToast(context, text, duration);
	}

	public void show() {
		toast.show();
	}

	/**
	 * 设置图标
	 */
	public void setIcon(int iconRes) {
		iconView.setImageResource(iconRes);
		iconView.setVisibility(ImageView.VISIBLE);
	}

	public void setText(int resId) {
		textView.setText(resId);
	}

	public void setText(String text) {
		textView.setText(text);
	}
}
