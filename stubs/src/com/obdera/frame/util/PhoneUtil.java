/* Stand-in for the outside framework's device helper: the device level (API level) and a device id
 * (ANDROID_ID, "" when there is none). */
package com.obdera.frame.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class PhoneUtil {

    public static String getLevel(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
