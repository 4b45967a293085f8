package com.ixlezo.mobile.android.model.request;

/**
 * Holds the callback for a request whose caller only needs to know that it has finished.
 */
public final class Request {

    /**
     * Called once the work a request started is done.
     */
    public interface CompletionListener {
        void complete();
    }

    private Request() {
    }
}
