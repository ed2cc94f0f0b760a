/*
 * A vertical strip of index letters that reports which letter is under the finger. onDraw splits
 * the view height into one row per entry of LETTERS and highlights the row in selectedIndex.
 * dispatchTouchEvent maps the touch y to a row, notifies the listener and the hint TextView only
 * when the row changes, and on release clears the selection and hides the hint.
 */
package com.obdera.chinaacc.bank.caishui.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;

public class SideBar extends View {
	private OnTouchingLetterChangedListener listener;
	/**
	 * Entries are drawn top to bottom in this order, and their count sets both the row height and
	 * the touch mapping.
	 */
	public static String[] LETTERS = { "#", "A", "B", "C", "F", "G", "H", "J",
			"L", "N", "Q", "S", "T", "X", "Y", "Z" };
	/**
	 * -1 means no letter is selected.
	 */
	private int selectedIndex = -1;
	private Paint paint = new Paint();
	private TextView hintTextView;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}

	/**
	 * 为SideBar设置显示字母的TextView
	 * 
	 * @param textView
	 */
	public void setTextView(TextView textView) {
		this.hintTextView = textView;
	}

	/**
	 * 重写这个方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// With a height of 800 and 16 letters, singleHeight is 800/16 - 2 = 48, so the baseline of
		// letter i is at 48*(i+1) and the last one is at 768. Touch mapping instead uses the full
		// 50 per row.
		int singleHeight = (height) / LETTERS.length - 2;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(getResources().getColor(R.color.area_text_color));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(getResources().getDimension(R.dimen.textsize4));
			if (i == selectedIndex) {
				paint.setColor(getResources().getColor(R.color.menu_pressed));
				paint.setFakeBoldText(true);
			}
			// x is chosen so that the text is centred horizontally.
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// The paint is reset after each letter so the highlight does not carry over, which is
			// why every setting is applied again inside the loop.
			paint.reset();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldSelect = selectedIndex;
		final OnTouchingLetterChangedListener listener = SideBar.this.listener;
		// For example, y=120 with height 800 gives 120/800*16 = 2.4, which truncates to 2, the
		// letter "B". A y slightly above the top truncates toward zero and still gives 0, while
		// far-off values fall outside the bounds check below.
		final int touchedIndex = (int) (y / getHeight() * LETTERS.length);

		switch (action) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			setBackgroundColor(getResources().getColor(R.color.transparent));
			selectedIndex = -1;
			invalidate();
			if (hintTextView != null) {
				hintTextView.setVisibility(View.INVISIBLE);
			}
			break;
		}
		default: {
			// Opaque white, shown while a finger is down.
			setBackgroundColor(Color.WHITE);
			// The listener fires only when the row changes, so moving within one letter does not
			// notify it again.
			if (oldSelect != touchedIndex) {
				if (touchedIndex >= 0 && touchedIndex < LETTERS.length) {
					if (listener != null) {
						listener.onLetterChanged(LETTERS[touchedIndex]);
					}
					if (hintTextView != null) {
						hintTextView.setText(LETTERS[touchedIndex]);
						hintTextView.setVisibility(View.VISIBLE);
					}
					selectedIndex = touchedIndex;
					invalidate();
				}
			}
			break;
		}
		}
		// Every event is consumed so the view keeps receiving the move and up events of the
		// gesture.
		return true;
	}

	/**
	 * 为SideBar设置触摸字母的监听
	 * 
	 * @param listener
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * SideBar触摸监听接口
	 */
	public interface OnTouchingLetterChangedListener {
		public void onLetterChanged(String s);
	}

}
