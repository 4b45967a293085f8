// Stand-in for Spyglass's MentionsEditable (only an androidx build is served): the text of a
// MentionsEditText, with its MentionSpans.
package com.linkedin.android.spyglass.mentions;

import android.text.SpannableStringBuilder;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MentionsEditable extends SpannableStringBuilder {

    public MentionsEditable(CharSequence text) {
        super(text);
    }

    /** The mentions in the order they stand in the text. */
    public List<MentionSpan> getMentionSpans() {
        MentionSpan[] spans = getSpans(0, length(), MentionSpan.class);
        Arrays.sort(spans, new Comparator<MentionSpan>() {
            @Override
            public int compare(MentionSpan a, MentionSpan b) {
                return getSpanStart(a) - getSpanStart(b);
            }
        });
        return Arrays.asList(spans);
    }
}
