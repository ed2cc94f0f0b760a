/*
 * Slides the view down from 300 px above its resting place while fading it in. The fade runs half
 * again as long as the slide: with the default duration, the slide takes 700 ms and the fade 700 ×
 * 3 / 2 = 1050 ms.
 */
package com.obdera.chinaacc.bank.caishui.animation;

import android.animation.ObjectAnimator;
import android.view.View;

public class SlideDownAnimation extends BaseAnimation {
    @Override
    protected void buildAnimators(View target) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "translationY", -300.0f, 0.0f).setDuration(this.duration),
                ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f).setDuration((this.duration * 3) / 2)
        );
    }
}
