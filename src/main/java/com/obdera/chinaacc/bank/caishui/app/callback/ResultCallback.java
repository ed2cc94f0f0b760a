/*
 * Listener handed a single untyped result, which the receiver must cast.
 */
package com.obdera.chinaacc.bank.caishui.app.callback;

public interface ResultCallback {
    void onResult(Object obj);
}
