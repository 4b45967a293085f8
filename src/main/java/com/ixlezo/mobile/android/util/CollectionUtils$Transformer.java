package com.ixlezo.mobile.android.util;

/**
 * Transformer interface for use by the transform() method
 * of {@link CollectionUtils}.
 */
public interface CollectionUtils$Transformer<T1, T2> {

    /**
     * Called once per element by CollectionUtils.transform, in list order.
     */
    public T2 transform(T1 element);
}
