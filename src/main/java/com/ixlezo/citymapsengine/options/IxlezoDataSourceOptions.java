package com.ixlezo.citymapsengine.options;

/**
 * Fields are public as well as settable. Both patterns start null and signing starts off.
 */
public class IxlezoDataSourceOptions extends WebDataSourceOptions {
    public boolean mSignedURLs = false;
    public String mSignedURLPattern;
    public String mOfflinePattern;

    /**
     * Sets signed URLs
     * @param signedURLs
     * @return
     */
    public IxlezoDataSourceOptions signedURLs(boolean signedURLs) {
        // Stored as given, with no check that a signed URL pattern is also set.
        mSignedURLs = signedURLs;
        return this;
    }

    /**
     * Sets signed URL Pattern
     * @param pattern
     * @return
     */
    public IxlezoDataSourceOptions signedURLPattern(String pattern) {
        mSignedURLPattern = pattern;
        return this;
    }

    /**
     * Sets the offline pattern
     * @param pattern
     * @return
     */
    public IxlezoDataSourceOptions offlinePattern(String pattern) {
        mOfflinePattern = pattern;
        return this;
    }

    public boolean isSignedURLs() { return mSignedURLs; }
    public String getSignedURLPattern() { return mSignedURLPattern; }
    public String getOfflinePattern() { return mOfflinePattern; }
}
