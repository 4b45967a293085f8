package com.ixlezo.mobile.android.exception;

/**
 * Checked, because it extends IxlezoException; callers must catch it or declare it.
 */
class IxlezoConnectivityException extends IxlezoException {

    public IxlezoConnectivityException() {
        super();
    }

    public IxlezoConnectivityException(String message) {
        super(message);
    }

    public IxlezoConnectivityException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public IxlezoConnectivityException(Throwable throwable) {
        super(throwable);
    }
}
