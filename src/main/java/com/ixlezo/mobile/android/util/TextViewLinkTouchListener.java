/*
 * Makes clickable spans in a TextView respond to touch: a down or up event is mapped to a
 * character offset, and on up the first ClickableSpan found there is fired.
 */
package com.ixlezo.mobile.android.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TextViewLinkTouchListener implements View.OnTouchListener {

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    final CharSequence text = ((TextView) v).getText();

    // Gives a Spannable view of the text so getSpans can be queried whatever CharSequence type the
    // TextView holds.
    final Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
    final TextView widget = (TextView) v;
    final int action = event.getAction();

    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
      int x = (int) event.getX();
      int y = (int) event.getY();

      // Converts view coordinates to layout coordinates by removing padding and adding scroll, so
      // the offset matches the text actually under the finger.
      x -= widget.getTotalPaddingLeft();
      y -= widget.getTotalPaddingTop();

      x += widget.getScrollX();
      y += widget.getScrollY();

      final Layout layout = widget.getLayout();
      final int line = layout.getLineForVertical(y);
      final int off = layout.getOffsetForHorizontal(line, x);

      final ClickableSpan[] link = spannable.getSpans(off, off, ClickableSpan.class);

      if (link.length != 0) {
        if (action == MotionEvent.ACTION_UP) {
          link[0].onClick(widget);
        }
        // Down is consumed as well, so the view keeps receiving the gesture and the later up can
        // fire the link.
        return true;
      }

    }
    // Returning false leaves all other touches, and touches off a link, to the TextView's normal
    // handling.
    return false;
  }

  public void onLinkClick(TextView textView, ClickableSpan span) {
    span.onClick(textView);
  }
}
