/*
 * A LinearLayout that inflates its own layout and fills a container with one card per city, each
 * showing the city's image and name. Every constructor runs init, which inflates the layout and
 * binds mContentContainer. Clicking a card passes that city to the listener given to setListener,
 * if there is one.
 */
package com.ixlezo.mobile.android.view.offline;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

import java.util.List;

public class TopOfflineCitiesView extends LinearLayout {

    @Bind(R.id.content_container)
    LinearLayout mContentContainer;

    /**
     * May stay null, in which case onCityClick ignores clicks.
     */
    private OnCitySelectedListener mListener;

    public interface OnCitySelectedListener {
        void onCitySelected(TopOfflineCity city);
    }

    public TopOfflineCitiesView(Context context) {
        super(context);
        init(context);
    }

    public TopOfflineCitiesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopOfflineCitiesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TopOfflineCitiesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_top_offline_cities_list, this);
        // Binds after the inflate, so content_container already exists among this view's children.
        ButterKnife.bind(this);
    }

    public void setListener(OnCitySelectedListener listener) {
        mListener = listener;
    }

    final void onCityClick(TopOfflineCity city) {
        if (mListener != null) {
            mListener.onCitySelected(city);
        }
    }

    public void setData(List<TopOfflineCity> list) {
        // Clears earlier cards, so a repeated setData replaces the cards instead of adding to
        // them.
        mContentContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < list.size(); i++) {
            final TopOfflineCity city = list.get(i);
            // Inflated with the container as parent but not attached, so LinearLayout params are
            // created and the cast below holds.
            View view = inflater.inflate(R.layout.view_top_city, mContentContainer, false);
            mContentContainer.addView(view);

            ImageView coverImage = (ImageView) view.findViewById(R.id.cover_image);
            TextView title = (TextView) view.findViewById(R.id.title);

            coverImage.setImageResource(city.imageResource(getContext()));
            title.setText(city.name);

            // Every card but the last gets a right margin as a gap: with three cities, cards 0 and
            // 1 get it and card 2 does not.
            if (i != list.size() - 1) {
                LinearLayout.LayoutParams params = (LayoutParams) view.getLayoutParams();
                // getDimension returns pixels as a float, and the cast drops the fraction.
                params.rightMargin = (int) getResources().getDimension(R.dimen.card_horizontal_margin);
                view.setLayoutParams(params);
            }

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCityClick(city);
                }
            });
        }
    }
}
