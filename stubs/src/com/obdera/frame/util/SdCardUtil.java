/* Stand-in for the outside framework's storage check: true when external storage is mounted. */
package com.obdera.frame.util;

import android.os.Environment;

public class SdCardUtil {

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
