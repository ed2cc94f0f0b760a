/* Stand-in for the outside framework's version helper: the package's version name and the app key
 * (the appCode that the application sets). */
package com.obdera.frame.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obdera.frame.activity.BaseApplication;

public class VersionUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppKey(Context context) {
        return BaseApplication.getInstance().getAppCode();
    }
}
