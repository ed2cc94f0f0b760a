/*
 * Inflates a fixed layout, keeps references to its parts and offers chained with-setters that
 * change those parts directly. Settings carry over between uses because getInstance hands back the
 * same object for the same context. The show listener reads effect and duration at each show, so
 * both can change between shows.
 */
package com.obdera.chinaacc.bank.caishui.user.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.animation.BaseAnimation;

/**
 * 提示对话框：图标、标题、分隔线、内容和两个按钮，显示时播放所选的动画。
 * 每个Context只有一个实例，getInstance(context).dismiss()关闭正在显示的对话框。
 */
public class MessageDialog extends Dialog {
	/**
	 * Only one dialog is cached: asking for a different context replaces it, and the earlier
	 * dialog can no longer be reached through getInstance.
	 */
	private static MessageDialog instance;
	private static Context instanceContext;

	private View dialogView;
	private ImageView iconView;
	private TextView titleView;
	private View dividerView;
	private TextView messageView;
	private Button confirmButton;
	private Button cancelButton;
	/**
	 * -1 means no duration was chosen; any value of 0 or more overrides the animation's own
	 * duration.
	 */
	private int duration = -1;
	private AnimationType effect;

	private MessageDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_dialog_layout);
		// The transparent window background leaves the layout's own background, set with
		// withBackground, as the visible panel.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogView = findViewById(R.id.message_dialog_main);
		iconView = (ImageView) findViewById(R.id.message_dialog_icon);
		titleView = (TextView) findViewById(R.id.message_dialog_title);
		dividerView = findViewById(R.id.message_dialog_divider);
		messageView = (TextView) findViewById(R.id.message_dialog_message);
		confirmButton = (Button) findViewById(R.id.message_dialog_confirm);
		cancelButton = (Button) findViewById(R.id.message_dialog_cancel);
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (effect != null) {
					BaseAnimation animation = effect.getAnimation();
					// withDuration(0) still applies, since the test is >= 0 rather than > 0.
					if (duration >= 0) {
						animation.setDuration(duration);
					}
					animation.animate(dialogView);
				}
			}
		});
	}

	/**
	 * 同一个Context返回同一个实例；图标每次重新隐藏，需要时由withIcon设置
	 */
	public static MessageDialog getInstance(Context context) {
		// Contexts are compared by identity, so two different activity objects never share a
		// dialog.
		if (instance == null || instanceContext != context) {
			instance = new MessageDialog(context);
			instanceContext = context;
		}
		// Texts, colours, effect and listeners set on an earlier call stay in place; only the icon
		// is reset here.
		instance.iconView.setVisibility(View.GONE);
		return instance;
	}

	public MessageDialog withBackground(int drawableRes) {
		dialogView.setBackgroundResource(drawableRes);
		return this;
	}

	public MessageDialog withIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
		iconView.setVisibility(View.VISIBLE);
		return this;
	}

	public MessageDialog withTitle(CharSequence title) {
		titleView.setText(title);
		return this;
	}

	public MessageDialog withTitleColor(int color) {
		titleView.setTextColor(color);
		return this;
	}

	public MessageDialog withMessage(CharSequence message) {
		messageView.setText(message);
		return this;
	}

	/**
	 * The string goes through Color.parseColor, which accepts forms such as #RRGGBB or #AARRGGBB
	 * and throws IllegalArgumentException on anything it cannot read.
	 */
	public MessageDialog withDividerColor(String color) {
		dividerView.setBackgroundColor(Color.parseColor(color));
		return this;
	}

	public MessageDialog withCancelable(boolean cancelable) {
		setCancelable(cancelable);
		return this;
	}

	public MessageDialog withDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public MessageDialog withEffect(AnimationType effect) {
		this.effect = effect;
		return this;
	}

	public MessageDialog withConfirmText(CharSequence text) {
		confirmButton.setText(text);
		return this;
	}

	public MessageDialog withCancelText(CharSequence text) {
		cancelButton.setText(text);
		return this;
	}

	public MessageDialog setConfirmClickListener(View.OnClickListener listener) {
		confirmButton.setOnClickListener(listener);
		return this;
	}

	public MessageDialog setCancelClickListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
		return this;
	}
}
