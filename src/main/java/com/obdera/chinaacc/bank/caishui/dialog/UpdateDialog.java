/*
 * Builds the whole dialog in code, with no layout file: a vertical panel with the prompt text
 * above a row of two equal-width buttons. Callers go through create, attach listeners with the
 * chained setters, then call show. The buttons have no click behaviour of their own, so a tap does
 * not close the dialog unless its listener calls dismiss.
 */
package com.obdera.chinaacc.bank.caishui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示安装推荐应用的对话框:提示文字和"下载"、"以后再说"两个按钮。
 */
public class UpdateDialog {
	private Dialog dialog;
	private Button positiveButton;
	private Button negativeButton;

	private UpdateDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The views take the dialog's own theme, so the text reads on its panel.
		context = dialog.getContext();
		// 16 dp converted to pixels for the current screen; at a density of 2.0 this gives 32 px.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		TextView message = new TextView(context);
		message.setText("推荐安装网校客户端，随时随地学习。是否现在下载？");
		layout.addView(message);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		negativeButton = new Button(context);
		negativeButton.setText("以后再说");
		positiveButton = new Button(context);
		positiveButton.setText("下载");
		// Width 0 with weight 1 makes the row split its width evenly between the two buttons.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(negativeButton, params);
		// The second button gets a copy of the params, so each view owns its own layout params
		// object.
		buttons.addView(positiveButton, new LinearLayout.LayoutParams(params));
		layout.addView(buttons);
		dialog.setContentView(layout);
	}

	public static UpdateDialog create(Context context) {
		return new UpdateDialog(context);
	}

	public UpdateDialog setPositiveButton(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
		return this;
	}

	public UpdateDialog setNegativeButton(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
		return this;
	}

	public UpdateDialog cancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
