/* Stand-in for the outside image loader's fade-in: an AlphaAnimation from 0 to 1 over durationMs. */
package com.c.a.b.c;

import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class b_2 {

    public static void a(ImageView view, int durationMs) {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(durationMs);
        view.startAnimation(fadeIn);
    }
}
