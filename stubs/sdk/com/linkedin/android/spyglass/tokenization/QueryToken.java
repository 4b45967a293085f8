// Stand-in for Spyglass's QueryToken (only an androidx build is served): the word being typed that
// a QueryTokenReceiver looks up, e.g. "@jo".
package com.linkedin.android.spyglass.tokenization;

public class QueryToken {

    private final String mTokenString;
    private final boolean mExplicit;

    /** explicit: the token starts with an explicit mention character such as "@". */
    public QueryToken(String tokenString, boolean explicit) {
        mTokenString = tokenString;
        mExplicit = explicit;
    }

    /** The token as typed, e.g. "@jo". */
    public String getTokenString() {
        return mTokenString;
    }

    /** The token without its explicit character, e.g. "jo". */
    public String getKeywords() {
        return mExplicit ? mTokenString.substring(1) : mTokenString;
    }

    public boolean isExplicit() {
        return mExplicit;
    }

    @Override
    public String toString() {
        return mTokenString;
    }
}
