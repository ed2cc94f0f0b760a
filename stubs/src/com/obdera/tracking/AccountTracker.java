/* Stand-in for the outside account-event tracking service: only logs the events. */
package com.obdera.tracking;

import android.util.Log;

/**
 * Writes each login, registration or device-limit event, with its arguments, to the Android info
 * log under one tag.
 */
public class AccountTracker {

    public static void trackLogin(String uid, String userName) {
        Log.i("AccountTracker", "login uid=" + uid + " name=" + userName);
    }

    public static void trackRegister(String uid, String phone, String userName) {
        Log.i("AccountTracker", "register uid=" + uid + " phone=" + phone + " name=" + userName);
    }

    public static void trackDeviceLimit(String uid, String userName) {
        Log.i("AccountTracker", "device limit uid=" + uid + " name=" + userName);
    }
}
