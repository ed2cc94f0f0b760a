/* Stand-in for the outside framework's activity manager: the activities registered with
 * BaseApplication.getActivityManager(), finished together by ExitUtil.beforeExit. */
package com.obdera.frame.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegistry {
    private final List<Activity> activities = new ArrayList<Activity>();

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 关闭所有已登记的界面 */
    public void finishAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
