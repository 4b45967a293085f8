package com.ixlezo.mobile.android.map.personalization;

import android.animation.Animator;

/**
 * ValueAnimator.cancel is followed by onAnimationEnd, so a cancelled show runs completion once
 * with false and the following end event is skipped.
 */
class TooltipShowAnimatorListener implements Animator.AnimatorListener {

    final TooltipShowRunnable owner;

    private boolean cancelled;

    TooltipShowAnimatorListener(TooltipShowRunnable owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        cancelled = false;
    }

    @Override
    public void onAnimationEnd(Animator animator) {

        if(!cancelled && owner.completion != null) owner.completion.run(true);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

        cancelled = true;
        if(owner.completion != null) owner.completion.run(false);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
