/* Stand-in for the outside framework's exit helper: finishes the activities registered with
 * BaseApplication's activity manager before the app kills its process. */
package com.obdera.frame.util;

import android.app.Activity;

import com.obdera.frame.activity.BaseApplication;

public class ExitUtil {

    public static void beforeExit(Activity activity) {
        BaseApplication.getInstance().getActivityManager().finishAll();
    }
}
