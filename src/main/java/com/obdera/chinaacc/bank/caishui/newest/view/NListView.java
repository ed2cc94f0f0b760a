/*
 * A ListView that measures all of its rows at full height instead of scrolling them itself.
 */
package com.obdera.chinaacc.bank.caishui.newest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NListView extends ListView {

	public NListView(Context context) {
		super(context);
	}

	public NListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, so AT_MOST sets no
		// practical limit on the height.
		int expandSpec =MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
