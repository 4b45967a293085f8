package com.ixlezo.mobile.android.util;

import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import java.util.Map;

/**
 * Utility for converting HTML text to Spanned.
 */
public class Html {

    public interface OnLinkClickListener {
        boolean onLinkClick(View view, String url);
    }

    /**
     * Without a listener, every link click falls through to the default URL opening.
     */
    public static Spanned fromHtml(String text) {
        return fromHtml(text, null);
    }

	/**
	 * Creates a spanned object from an html string.
	 * Uses a custom URLSpan class for link spans, which can process clicks.
	 * @param text      Text to convert.
	 * @param onClickListener optional listener to process link click events.
	 * @return   Spanned object.
	 */
	public static Spanned fromHtml(String text, final OnLinkClickListener onClickListener) {

		// The cast assumes the platform parser returns a SpannableStringBuilder. The text must not
		// be null because text.length() is used below.
		SpannableStringBuilder spannable = (SpannableStringBuilder)android.text.Html.fromHtml(text);

		// Substitute our custom spannables in place of URLSpans (links)
		Object[] spanObjects = spannable.getSpans(0, text.length(), URLSpan.class);
		for (Object obj : spanObjects) {

			URLSpan urlSpan = (URLSpan) obj;
			if (urlSpan != null) {

				int start = spannable.getSpanStart(obj);
				int end = spannable.getSpanEnd(obj);

				// Custom URL span replaces old URL span
				CleanURLSpan cu = new CleanURLSpan(urlSpan.getURL());
				// A null listener is allowed; clicks then go straight to the default opening.
				cu.setOnClickListener(onClickListener);
				// The replacement is attached over the same range before the old span is removed,
				// so the link text never loses its span.
				spannable.setSpan(cu, start, end, 0);
				spannable.removeSpan(obj);
			}
		}

		return spannable;
	}

    /**
     * Draws links bold without underlines and lets a listener handle clicks.
     */
    public static class CleanURLSpan extends URLSpan {

        private Map<String, Object> mOptions;
        private OnLinkClickListener mOnClickListener;

        public CleanURLSpan(String url) {
            super(url);
        }

        /**
         * A span rebuilt from a Parcel has no click listener until setOnClickListener is called.
         */
        public CleanURLSpan(Parcel src) {
            super(src);
        }


        /**
         * Sets options for this URLSpan.
         * @param options options for this span
         */
        public void setOptions(Map<String, Object> options) {
            mOptions = options;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            // Remove the noisy underlines
            ds.setUnderlineText(false);

            // Make all links bold
            ds.setFakeBoldText(true);
        }

        public void setOnClickListener(OnLinkClickListener listener) {
            mOnClickListener = listener;
        }

        @Override
        public void onClick(View widget){

            boolean handled = false;

            // User click handler
            if (mOnClickListener != null) {
                // Returning true from the listener stops the URL from being opened by default.
                if (mOnClickListener.onLinkClick(widget, this.getURL())) {
                    handled = true;
                }
            }

            // Default implementation, opens the URL
            if (!handled) {

                // If opening the URL fails, for example because no app can handle it, the error is
                // logged instead of crashing.
                try {
                    super.onClick(widget);
                } catch (Exception e) {
                    LogEx.d("Error tapping on link", e);
                }
            }
        }
    }
}
