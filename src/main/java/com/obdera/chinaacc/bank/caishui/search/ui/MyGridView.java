/*
 * GridView that measures its height to fit all of its rows rather than a bounded viewport.
 */
package com.obdera.chinaacc.bank.caishui.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {
	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MyGridView(Context context) {
		super(context);
	}
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		//重新计算高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);    
		// The size is shifted right by two because MeasureSpec keeps the mode in the top two bits,
		// which leaves 30 bits for the AT_MOST limit.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
