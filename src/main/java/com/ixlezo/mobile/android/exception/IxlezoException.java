/*
 * Package-private checked base exception; its constructors are package-private too, so only this
 * package can subclass it.
 */
package com.ixlezo.mobile.android.exception;

class IxlezoException extends Exception {

    IxlezoException() {
        super();
    }

    IxlezoException(String message) {
        super(message);
    }

    IxlezoException(String message, Throwable throwable) {
        super(message, throwable);
    }

    IxlezoException(Throwable throwable) {
        super(throwable);
    }
}
