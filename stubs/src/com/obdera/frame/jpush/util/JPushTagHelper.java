/* Stand-in for the outside push library's alias/tag registration: no push service is reachable, so
 * it only logs the alias and tags. */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushTagHelper {
    private static final JPushTagHelper instance = new JPushTagHelper();

    public static JPushTagHelper getInstance() {
        return instance;
    }

    public void setAliasAndTags(Context context, String alias, Set<String> tags) {
        Log.i("JPushTagHelper", "alias=" + alias + " tags=" + tags);
    }
}
