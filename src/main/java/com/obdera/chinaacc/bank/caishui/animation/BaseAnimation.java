/*
 * Base for view animations. animate centres the pivot, has a subclass add its animators to one
 * shared AnimatorSet, then starts that set. Subclasses read the protected duration, which defaults
 * to 700 ms.
 */
package com.obdera.chinaacc.bank.caishui.animation;

import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimation {
    private AnimatorSet animatorSet;
    protected long duration;

    public BaseAnimation() {
        this.duration = 700;
        this.animatorSet = new AnimatorSet();
    }

    public void animate(View target) {
        centerPivot(target);
        buildAnimators(target);
        animatorSet.start();
    }

    /**
     * Measured size is zero before layout, so calling this too early leaves the pivot at the
     * top-left corner.
     */
    public void centerPivot(View target) {
        target.setPivotX((float) target.getMeasuredWidth() / 2.0f);
        target.setPivotY((float) target.getMeasuredHeight() / 2.0f);
    }

    protected abstract void buildAnimators(View target);

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    /**
     * Animators copy the duration when buildAnimators runs, so call this before animate for it to
     * apply.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }
}
