/*
 * Builds a centered vertical column in code: a main message, a hint line and a retry button, each
 * with default text. Callers show or hide the whole layout or only the button, replace both texts
 * at once and attach the retry click; the layout does nothing on retry by itself.
 */
package com.obdera.chinaacc.bank.caishui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载失败时显示的布局:提示文字、次要提示和"重新加载"按钮。
 */
public class LoadErrLayout extends LinearLayout {
	private TextView errorText;
	private TextView errorSubText;
	private Button retryButton;

	public LoadErrLayout(Context context) {
		this(context, null);
	}

	public LoadErrLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		errorText = new TextView(context);
		errorText.setText("加载失败");
		errorText.setGravity(Gravity.CENTER);
		addView(errorText);
		errorSubText = new TextView(context);
		errorSubText.setText("请检查网络后重试");
		errorSubText.setGravity(Gravity.CENTER);
		addView(errorSubText);
		retryButton = new Button(context);
		retryButton.setText("重新加载");
		// Explicit wrap-content width keeps the button at its text width, since a vertical
		// LinearLayout would otherwise give it the full column width.
		addView(retryButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 显示或隐藏整个错误布局
	 */
	public void setErrorVisible(boolean visible) {
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示或隐藏重新加载按钮
	 */
	public void setRetryVisible(boolean visible) {
		retryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setRetryListener(View.OnClickListener listener) {
		retryButton.setOnClickListener(listener);
	}

	/**
	 * 设置提示文字和次要提示文字
	 */
	public void setErrorText(String text, String subText) {
		errorText.setText(text);
		errorSubText.setText(subText);
	}

	/**
	 * 返回重新加载按钮
	 */
	public View getFindView() {
		// Hands out the button itself, so callers can change it beyond what the other setters
		// offer.
		return retryButton;
	}
}
