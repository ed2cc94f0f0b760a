/*
 * Static factory for a title-less dialog holding a spinner and a message in one row; the caller
 * shows and dismisses the returned Dialog, which keeps the platform's default cancel behaviour.
 */
package com.obdera.chinaacc.bank.caishui.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框:转圈加提示文字。
 */
public class LoadingDialog {

	/**
	 * 创建(不显示)加载对话框
	 */
	public static Dialog create(Context context, String message) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView textView = new TextView(context);
		// Left padding only, so the text keeps one padding width from the spinner.
		textView.setPadding(pad, 0, 0, 0);
		textView.setText(message);
		layout.addView(textView);
		dialog.setContentView(layout);
		return dialog;
	}
}
