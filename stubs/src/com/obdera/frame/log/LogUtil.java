/* Stand-in for the outside framework's logger: writes to android.util.Log (null messages allowed). */
package com.obdera.frame.log;

import android.util.Log;

public class LogUtil {

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
