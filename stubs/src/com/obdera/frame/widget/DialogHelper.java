/* Stand-in for the outside framework's dialog helper: a horizontal progress dialog, max 100. */
package com.obdera.frame.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper {

    public static ProgressDialog createProgressDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(msg);
        dialog.setMax(100);
        return dialog;
    }
}
