/* Stand-in for the outside framework's listener: told when a newer version was found (name, download URL). */
package com.obdera.frame.listener;

public interface UpdateCallback {
    void onUpdate(String... strings);
}
