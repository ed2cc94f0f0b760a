/*
 * Static UI helpers: enlarging a view's touch area through its parent's TouchDelegate, showing a
 * CustomToast with an icon, and hiding or showing the soft keyboard for an EditText.
 */
package com.obdera.chinaacc.bank.caishui.app.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obdera.chinaacc.bank.caishui.view.CustomToast;

public class ViewHelper {
    /**
     * 使点击事件的有效范围变大,延长View的高度和宽度
     */
    public static void expandTouchArea(final View view, final int top, final int bottom,
            final int left, final int right) {
        // The view must already have a parent, and that parent must be a View, or the cast throws.
        View parent = (View) view.getParent();
        // The work is posted to the parent so that it runs after layout, when getHitRect returns
        // real bounds instead of an empty rectangle.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);
                // Each margin pushes one edge of the hit rectangle outward in pixels; for example,
                // (10,10,50,50) with 20 on every side becomes (-10,-10,70,70).
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // A parent holds only one TouchDelegate, so expanding a second child of the same
                // parent replaces the first child's delegate.
                if (view.getParent() instanceof View) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    public static void showToastRes(Context context, int iconRes, int resId) {
        CustomToast ct = CustomToast.create(context, resId, Toast.LENGTH_SHORT);
        // The toast is shown first, and its icon and text are then set on the same instance.
        ct.show();
        ct.setIcon(iconRes);
        ct.setText(resId);
    }

    public static void showToastText(Context context, int iconRes, String msg) {
        CustomToast ct = CustomToast.create(context, msg, Toast.LENGTH_SHORT);
        ct.show();
        ct.setIcon(iconRes);
        ct.setText(msg);
    }

    /**
     * 关闭软键盘
     */
    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the EditText's window token, so the view must be attached to a window for
        // the call to take effect.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 打开软键盘
     */
    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
