package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.widget.Toast;

import com.ixlezo.mobile.android.R;

public class ToastUtils {

  /**
   * Displays a localized toast for the liked state of the tip.
   * @param context The context passed in for access to localization strings.
   * @param liked Whether the tip being liked or not liked.
   */
  public static void showToastForTipLiked(final Context context, final boolean liked) {
    // The message follows the new state: true shows the liked prompt, false the unliked one.
    if (liked) {
      Toast.makeText(context, context.getString(R.string.prompt_tip_liked), Toast.LENGTH_SHORT)
          .show();
    }
    else {
      Toast.makeText(context, context.getString(R.string.prompt_tip_unliked), Toast.LENGTH_SHORT)
          .show();
    }
  }

  /**
   * Provides feedback to the user that the 'like' operation failed.
   * @param context The context passed in to access localized strings.
   * @param liked Whether the tip being liked or not liked.
   */
  public static void showToastForTipLikeFailed(final Context context, final boolean liked) {
    // liked is the state that was being set, so a failed like and a failed unlike get different
    // messages.
    if (liked) {
      Toast.makeText(context, context.getString(R.string.prompt_couldnt_like_tip),
          Toast.LENGTH_SHORT).show();
    }
    else {
      Toast.makeText(context, context.getString(R.string.prompt_couldnt_unlike_tip),
          Toast.LENGTH_SHORT).show();
    }
  }
}
