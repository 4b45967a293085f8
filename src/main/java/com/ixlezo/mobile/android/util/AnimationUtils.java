/*
 * Animates a view's height open from 1 px to its natural height, or shut until the view is GONE.
 * The animation runs at a fixed speed in dp per second, so the duration grows with the height. The
 * shorter overloads use 600 dp/s, with a decelerating interpolator for expanding and an
 * accelerating one for collapsing.
 */
package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class AnimationUtils {

  /**
   * Speed in dp per second. At this speed a 300 dp view animates in 500 ms.
   */
  public static final long DEFAULT_DP_PER_SECOND = 600;

  public static void expandViewHeight(final View view, Animation.AnimationListener listener) {
    expandViewHeight(view, DEFAULT_DP_PER_SECOND, listener);
  }

  public static void expandViewHeight(final View view, long dpPerSecond, Animation.AnimationListener listener) {
    expandViewHeight(view, dpPerSecond, new DecelerateInterpolator(), listener);
  }

  public static void expandViewHeight(final View view, long dpPerSecond, Interpolator interpolator, Animation.AnimationListener listener) {

    View parent = (View) view.getParent();
    // Measures at the parent's inner width, which is its width minus its left and right padding,
    // with no height limit, to learn the view's natural height at that width. The parent must be a
    // View that has been laid out, since its width is 0 before layout.
    view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

    final int measuredHeight = view.getMeasuredHeight();

    // Shrinks the view to 1 px before making it visible, so it does not show at full height before
    // the first frame.
    view.getLayoutParams().height = 1;

    view.setVisibility(View.VISIBLE);

    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Returns to WRAP_CONTENT on the last frame so the view can resize with later content.
        // Before that the height is scaled by progress: with 200 px at 0.5 the height is 100 px.
        view.getLayoutParams().height = interpolatedTime == 1
                ? ViewGroup.LayoutParams.WRAP_CONTENT
                : (int) (measuredHeight * interpolatedTime);
        view.requestLayout();
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    a.setInterpolator(interpolator);

    a.setDuration(durationForDimension(view.getContext(), measuredHeight, dpPerSecond));

    if (listener != null) {
      a.setAnimationListener(listener);
    }

    view.startAnimation(a);
  }

  public static void collapseViewHeight(final View view, Animation.AnimationListener listener) {
    collapseViewHeight(view, DEFAULT_DP_PER_SECOND, listener);
  }

  public static void collapseViewHeight(final View view, long dpPerSecond, Animation.AnimationListener listener) {
    collapseViewHeight(view, dpPerSecond, new AccelerateInterpolator(), listener);
  }

  public static void collapseViewHeight(final View view, long dpPerSecond, Interpolator interpolator, Animation.AnimationListener listener) {
    // Uses the height from the last measure. A view that was never measured gives 0, which also
    // makes the duration 0.
    final int measuredHeight = view.getMeasuredHeight();

    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        // On the last frame the view is only set to GONE, and its layout height keeps the value
        // from the previous frame.
        if (interpolatedTime == 1) {
          view.setVisibility(View.GONE);
        } else {
          // For example, 200 px at 0.25 gives 200 - 50 = 150 px.
          view.getLayoutParams().height = measuredHeight - (int) (measuredHeight * interpolatedTime);
          view.requestLayout();
        }
      }

      @Override
      public boolean willChangeBounds() {
        return true;
      }
    };

    a.setInterpolator(interpolator);

    a.setDuration(durationForDimension(view.getContext(), measuredHeight, dpPerSecond));

    if (listener != null) {
      a.setAnimationListener(listener);
    }

    view.startAnimation(a);
  }

  /**
   * Converts pixels to dp by dividing by density, then divides by the speed to get seconds, then
   * converts to ms. For example, 900 px at density 3.0 is 300 dp, which takes 0.5 s at 600 dp/s,
   * giving 500 ms. A speed of 0 divides to infinity, which casts to Long.MAX_VALUE.
   */
  public static long durationForDimension(Context context, int dimension, long dpPerSecond) {
    final float scale = context.getResources().getDisplayMetrics().density;
    float dpRatio = ((float) dimension / scale) / dpPerSecond;
    return (long) (1000.0f * dpRatio);
  }
}
