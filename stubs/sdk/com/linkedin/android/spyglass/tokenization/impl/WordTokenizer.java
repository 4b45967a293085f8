// Stand-in for Spyglass's WordTokenizer (only an androidx build is served): the query is the word
// (whitespace-bounded) at the cursor, if it starts with an explicit character or is long enough.
package com.linkedin.android.spyglass.tokenization.impl;

import android.text.Spanned;

import com.linkedin.android.spyglass.tokenization.interfaces.Tokenizer;

public class WordTokenizer implements Tokenizer {

    private final WordTokenizerConfig mConfig;

    public WordTokenizer(WordTokenizerConfig config) {
        mConfig = config;
    }

    @Override
    public int findTokenStart(Spanned text, int cursor) {
        int start = cursor;
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
            start--;
        }
        return start;
    }

    @Override
    public int findTokenEnd(Spanned text, int cursor) {
        int end = cursor;
        while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
            end++;
        }
        return end;
    }

    /** "@" alone counts (an explicit query for everyone); a plain word from the threshold on. */
    @Override
    public boolean isValidMention(Spanned text, int start, int end) {
        if (start < 0 || end > text.length() || start >= end) {
            return false;
        }
        return isExplicitChar(text.charAt(start)) || end - start >= mConfig.threshold;
    }

    @Override
    public boolean isExplicitChar(char c) {
        return mConfig.explicitChars.indexOf(c) >= 0;
    }
}
