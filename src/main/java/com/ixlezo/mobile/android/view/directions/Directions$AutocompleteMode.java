package com.ixlezo.mobile.android.view.directions;

/** mode in which the user has arrived at the search mode */
public enum Directions$AutocompleteMode { FROM, TO }
