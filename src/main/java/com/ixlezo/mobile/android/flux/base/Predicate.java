package com.ixlezo.mobile.android.flux.base;

/**
 * ListStore's get, contains and indexOf stop at the first value for which this returns true.
 */
public interface Predicate<Value>
{
    /**
     * Test if value meets some unknown criteria
     *
     * @param _value value to test
     * @return whether value meets some unknown criteria
     */
    boolean apply( Value _value );
}
