/* Stand-in for the outside analytics' registration recorder: only logs the event. */
package com.obdera.frame.analysis;

import android.content.Context;
import android.util.Log;

public class UserRecorder {

    public UserRecorder(Context context) {
    }

    public void record(String uid, String userName) {
        Log.i("UserRecorder", "register uid=" + uid + " name=" + userName);
    }
}
