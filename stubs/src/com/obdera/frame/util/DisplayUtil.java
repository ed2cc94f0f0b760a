/* Stand-in for the outside framework's display helper: dp to px with the system density. */
package com.obdera.frame.util;

import android.content.res.Resources;

public class DisplayUtil {

    public static int dip2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
