// Stand-in for Spyglass's WordTokenizerConfig (only an androidx build is served): which words a
// WordTokenizer takes for queries.
package com.linkedin.android.spyglass.tokenization.impl;

public class WordTokenizerConfig {

    /** Letters a word needs to be a query without an explicit character. */
    public final int threshold;
    /** Characters that make the word after them a query at once. */
    public final String explicitChars;

    WordTokenizerConfig(int threshold, String explicitChars) {
        this.threshold = threshold;
        this.explicitChars = explicitChars;
    }

    public static class Builder {
        private int mThreshold = 4;
        private String mExplicitChars = "@";

        public Builder setThreshold(int threshold) {
            mThreshold = threshold;
            return this;
        }

        public WordTokenizerConfig build() {
            return new WordTokenizerConfig(mThreshold, mExplicitChars);
        }
    }
}
