/*
 * Listener that is handed one android.os.Message to act on.
 */
package com.obdera.chinaacc.bank.caishui.app.callback;

import android.os.Message;

public interface MessageCallback {
    void onMessage(Message message);
}
