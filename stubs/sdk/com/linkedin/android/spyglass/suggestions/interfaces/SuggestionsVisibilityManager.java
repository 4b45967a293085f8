// Stand-in for Spyglass's SuggestionsVisibilityManager (only an androidx build is served): shows
// or hides the mention suggestions.
package com.linkedin.android.spyglass.suggestions.interfaces;

public interface SuggestionsVisibilityManager {
    void displaySuggestions(boolean display);

    boolean isDisplayingSuggestions();
}
