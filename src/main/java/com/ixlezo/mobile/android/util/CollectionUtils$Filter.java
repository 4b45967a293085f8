package com.ixlezo.mobile.android.util;

/**
 * Filter interface for use by the filter() method
 * of {@link CollectionUtils}.
 */
public interface CollectionUtils$Filter<T> {

    /**
     * Determines if the given element should be included in
     * the list returned from the filter method.
     * @param element The element to determine if it should be
     * included in the result list.
     * @return true if the element should be included in the result
     * list, otherwise false.
     */
    public boolean filter(T element);
}
