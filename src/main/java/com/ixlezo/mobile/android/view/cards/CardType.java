package com.ixlezo.mobile.android.view.cards;

/**
 * Possible options for the explore cards
 */
public enum CardType {
    /**
     * Kinds of explore card; CreateMapCardView takes this as its bound data type.
     */
    HERO,
    FEATURED_COLLECTIONS,
    FEATURED_COLLECTIONS_TRENDING,
    FEATURED_COLLECTIONS_ADDED,
    FEATURED_COLLECTIONS_UPDATED,
    FEATURED_MAPPERS,
    FEATURED_DEALS,
    USER_COLLECTIONS
}
