/* Stand-in for the outside framework's listener: told when download failed. */
package com.obdera.frame.listener;

public interface OnErrorListener {
    void onError(String result);
}
