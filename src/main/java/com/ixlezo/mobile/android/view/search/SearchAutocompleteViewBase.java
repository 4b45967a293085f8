package com.ixlezo.mobile.android.view.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.view.bulkadd.OnBulkAddBusinessListener;

import java.util.List;

/**
 * Base class for autocomplete views. It holds the add-place and bulk-add listeners and the
 * query-highlighting helper.
 */
public abstract class SearchAutocompleteViewBase extends LinearLayout {

    protected OnAddPlaceClickListener mAddPlaceClickListener;
    protected SearchAutocompleteViewBase(Context context) {
        super(context);
    }

    protected SearchAutocompleteViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected SearchAutocompleteViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bolds the first case-insensitive match of each space-separated word of the query in text.
     * For example, query "joes" on "Joe's Diner" finds no "joes", so it bolds "Joe's" at 0 to 5.
     */
    public SpannableString highlightQuery(String query, String text) {
        String[] words = query.split(" ");
        SpannableString highlighted = new SpannableString(text);
        String textLowerCase = lowerCaseSameLength(text); //lowercased char by char so the length stays the same
        try {
            //highlight each word
            for (String word : words) {
                // Indices come from the lowercased text but are applied to the original. They line
                // up because lowercasing is done char by char and keeps the length.
                int startIndex = textLowerCase.indexOf(lowerCaseSameLength(word));
                // This bound check keeps the span within the end of the text.
                if (startIndex >= 0 && startIndex + word.length() <= textLowerCase.length()) {
                    highlighted.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, startIndex + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {

                    //if the word has an 's' at the end and it's not found in the title, look for "'s" in its place and highlight
                    if (word.charAt(word.length()-1) == 's') {
                        String modifiedWord = word.substring(0, word.length()-1) + "'s";
                        startIndex = textLowerCase.indexOf(lowerCaseSameLength(modifiedWord));
                        if (startIndex >= 0 && startIndex + modifiedWord.length() <= textLowerCase.length()) {
                            highlighted.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, startIndex + modifiedWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            LogEx.e("Error highlighting query in autocomplete", e);
        }

        return highlighted;
    }

    private static String lowerCaseSameLength(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    public void setOnAddPlaceClickListener(OnAddPlaceClickListener listener) {
        mAddPlaceClickListener = listener;
    }

    public abstract void setSearchResults(String query, List<SearchResult> results, boolean scrolling);
    public abstract void setOnResultClickListener(OnResultClickListener listener);

    public interface OnResultClickListener {
        public void onResultClick(SearchResult business);
    }

    public interface OnAddPlaceClickListener {
        public void onAddPlaceClick();
    }

    public OnBulkAddBusinessListener mOnBulkAddListener;

    public void setOnBulkAddListener(OnBulkAddBusinessListener mOnBulkAddListener) {
        this.mOnBulkAddListener = mOnBulkAddListener;
    }
}
