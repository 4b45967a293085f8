package com.ixlezo.mobile.android.exception;

/**
 * Unchecked and not a IxlezoException, so a catch of IxlezoException will not handle it.
 */
class IxlezoRuntimeException extends RuntimeException {

    public IxlezoRuntimeException() {
        super();
    }

    public IxlezoRuntimeException(String message) {
        super(message);
    }

    public IxlezoRuntimeException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public IxlezoRuntimeException(Throwable throwable) {
        super(throwable);
    }
}
