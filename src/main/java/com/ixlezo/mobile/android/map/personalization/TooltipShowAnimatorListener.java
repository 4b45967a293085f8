package com.ixlezo.mobile.android.map.personalization;

import android.animation.Animator;

/**
 * ValueAnimator.cancel is followed by onAnimationEnd, so a cancelled show runs completion with
 * false and then with true.
 */
class TooltipShowAnimatorListener implements Animator.AnimatorListener {

    final TooltipShowRunnable owner;

    TooltipShowAnimatorListener(TooltipShowRunnable owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {

        if(owner.completion != null) owner.completion.run(true);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

        if(owner.completion != null) owner.completion.run(false);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
