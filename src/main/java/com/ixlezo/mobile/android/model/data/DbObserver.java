/*
 * Base for listeners that Db calls on insert and removal; the tag is the observer's identity,
 * compared ignoring case in equals and exactly in compareTo.
 */
package com.ixlezo.mobile.android.model.data;

public abstract class DbObserver implements Comparable<DbObserver> {

    public abstract void onInsert(String key);
    public abstract void onRemove(String key);
    public abstract String getTag();

    @Override
    public int compareTo(DbObserver observer) {
        return (getTag() != null) ? getTag().compareTo(observer.getTag()) : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && (o instanceof DbObserver) ? ((DbObserver) o).getTag().equalsIgnoreCase(getTag()) : super.equals(o);
    }
}
