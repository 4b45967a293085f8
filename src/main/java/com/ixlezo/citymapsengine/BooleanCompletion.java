package com.ixlezo.citymapsengine;

/**
 * Callback for an operation that ends in success or failure.
 */
public interface BooleanCompletion {
    /**
     * @param success true if the operation succeeded.
     */
    void onComplete(boolean success);
}
