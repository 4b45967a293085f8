/*
 * Checked exception that can carry an integer code besides the usual message and cause; each
 * constructor taking a code stores it, and the rest leave it unset.
 */
package com.ixlezo.mobile.android.exception;

class IxlezoHttpException extends IxlezoException {

    /**
     * Stays 0 when a constructor without a code parameter is used, so getCode() returns 0 in that
     * case.
     */
    private int mCode;

    public IxlezoHttpException() {
        super();
    }

    public IxlezoHttpException(int code) {
        super();
        mCode = code;
    }

    public IxlezoHttpException(String message) {
        super(message);
    }

    public IxlezoHttpException(int code, String message) {
        super(message);
        mCode = code;
    }

    public IxlezoHttpException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public IxlezoHttpException(int code, String message, Throwable throwable) {
        super(message, throwable);
        mCode = code;
    }

    public IxlezoHttpException(Throwable throwable) {
        super(throwable);
    }

    public IxlezoHttpException(int code, Throwable throwable) {
        super(throwable);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
