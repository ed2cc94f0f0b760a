/* Stand-in for the outside framework's listener: told when download finished. */
package com.obdera.frame.listener;

public interface OnSuccessListener {
    void onSuccess(String... result);
}
