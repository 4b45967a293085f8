/*
 * Shows suggested searches in a card, one inflated row per Filter with its title and an image
 * loaded when the filter has a URL. setSearchSuggestions stores the given list and rebuilds the
 * card's single vertical layout, and the card is hidden when the list is empty. A tapped row logs
 * an analytics event and sends the listener a new Tag named after the filter's query.
 * setTitleOnTextView fills a header TextView from the first filter's start time, which must match
 * one of five fixed strings exactly. Otherwise it uses the generic header text.
 */
package com.ixlezo.mobile.android.view.search;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.model.Filter;
import com.ixlezo.mobile.android.model.SearchResultTaxonomy;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PreSearchSuggestionsCard extends CardView {
    /**
     * These are matched by string equality only, so "11:01" picks the afternoon header while
     * "11:00" or "11:01:00" falls back to the generic one.
     */
    private final static String TIME_AFTERNOON = "11:01";
    private final static String TIME_EVENING = "15:01";
    private final static String TIME_MORNING = "05:01";
    private final static String TIME_NIGHT_OWL = "00:00";
    private final static String TIME_TONIGHT = "19:01";
    /**
     * Filled by an instance initializer of an anonymous HashMap subclass, mapping each start-time
     * string to its header string resource.
     */
    private final static Map<String, Integer> TIME_STRINGS = new HashMap<String, Integer>() {
        {
            put(TIME_AFTERNOON, R.string.search_suggestion_header_afternoon);
            put(TIME_EVENING, R.string.search_suggestion_header_evening);
            put(TIME_MORNING, R.string.search_suggestion_header_morning);
            put(TIME_NIGHT_OWL, R.string.search_suggestion_header_night_owl);
            put(TIME_TONIGHT, R.string.search_suggestion_header_tonight);
        }
    };
    private Context mContext;
    private ArrayList<Filter> mFilters;
    private LayoutInflater mInflater;
    /**
     * Package-private so the nested click listener reads the current value at click time; while it
     * is null, taps only log analytics.
     */
    OnSearchClickListener mListener;

    static class OnSearchSuggestionClickListener implements View.OnClickListener {
        final PreSearchSuggestionsCard card;
        final Filter mFilter;

        OnSearchSuggestionClickListener(PreSearchSuggestionsCard card, Filter filter) {
            this.card = card;
            this.mFilter = filter;
        }

        private void reportAnalytics() {
            // Defaults to empty strings for a null filter; the value 2 separates suggestion taps
            // from history taps, which send 1.
            String label = "";
            String extra = "";
            if (mFilter != null) {
                label = mFilter.mQuery;
                extra = mFilter.getName();
            }
            AnalyticsManager.trackEvent(card.getContext(),
                                        "search",
                                        "search-suggested",
                                        label,
                                        2,
                                        extra);
        }

        @Override public void onClick(View v) {
            reportAnalytics();
            if (card.mListener != null) {
                // The listener receives a Tag built from the filter's query rather than the Filter
                // itself, so a suggestion runs like a tag search.
                SearchResultTaxonomy.Tag tag = new SearchResultTaxonomy.Tag();
                tag.setName(mFilter.mQuery);
                card.mListener.onSearchClick(tag);
            }
        }
    }

    public PreSearchSuggestionsCard(Context context) {
        super(context);
        init(context);
    }

    public PreSearchSuggestionsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreSearchSuggestionsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private View addSearchChild(Filter filter) {
        // Inflated without attaching to the card; when the URL is empty the image view keeps
        // whatever the layout gives it.
        View view = mInflater.inflate(R.layout.search_item_with_image, this, false);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        SmartImageView image = (SmartImageView) view.findViewById(R.id.image);

        titleText.setText(filter.mTitle);

        String imageUrl = filter.mImageUrl;
        if (StringUtils.isNotEmpty(imageUrl)) {
            // One dimension is used for both width and height, so the requested image is square.
            int imageSize = getResources().getDimensionPixelSize(R.dimen.card_search_icon_height);
            image.setImageUrl(imageUrl, null, imageSize, imageSize, true, new String[] {"roundedSquare"});
        }

        view.setOnClickListener(new OnSearchSuggestionClickListener(this, filter));

        return view;
    }

    private int getNumChildren() {
        return mFilters.size();
    }

    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Starts empty so getNumChildren and setTitleOnTextView work before any suggestions
        // arrive.
        mFilters = new ArrayList<Filter>();
        setUseCompatPadding(true);
    }

    private void setupLayout() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);

        removeAllViews();

        int numChildren = getNumChildren();

        if (numChildren < 1) {
            setVisibility(View.GONE);
        }
        else {
            setVisibility(View.VISIBLE);

            // Loop through set of suggestions.
            for (int i=0; i < mFilters.size()-1; i++) {
                Filter data = mFilters.get(i);
                layout.addView(addSearchChild(data));
            }
            layout.addView(addSearchChild(mFilters.get(mFilters.size()-1)));
        }

        addView(layout);
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        mListener = listener;
    }

    public void setSearchSuggestions(ArrayList<Filter> filters) {
        // Keeps the caller's list reference without copying, so later changes to that list show on
        // the next rebuild or title lookup; a null list throws in setupLayout.
        mFilters = filters;
        setupLayout();
    }

    public void setTitleOnTextView(TextView textView) {
        int textRes;
        // Only the first filter's start time is checked; for example, "15:01" gives the evening
        // header, while an empty list or "15:00" gives the generic header.
        if (mFilters.size() > 0) {
            String timeString = mFilters.get(0).mStartTimeString;
            // Checking containsKey first keeps a missing key from unboxing a null Integer.
            if (TIME_STRINGS.containsKey(timeString)) {
                textRes = TIME_STRINGS.get(timeString);
                textView.setText(textRes);
                return;
            }
        }

        textRes = R.string.search_suggestion_header;
        textView.setText(textRes);
    }
}
