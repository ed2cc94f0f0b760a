/* Stand-in for the outside framework's listener: told each message of the update check. */
package com.obdera.frame.listener;

public interface UpdateMessageCallback {
    void onMessage(String message);
}
