// Stand-in for Spyglass's MentionSpan (only an androidx build is served): marks a mention's text
// (drawn bold) and carries the Mentionable.
package com.linkedin.android.spyglass.mentions;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class MentionSpan extends CharacterStyle {

    private final Mentionable mMention;

    public MentionSpan(Mentionable mention) {
        mMention = mention;
    }

    public Mentionable getMention() {
        return mMention;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setFakeBoldText(true);
    }
}
