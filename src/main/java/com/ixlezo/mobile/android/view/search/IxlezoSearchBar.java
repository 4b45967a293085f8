package com.ixlezo.mobile.android.view.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.ViewUtils;

/**
 * A search bar: a menu button, for the host to open its drawer, beside a search field that is
 * always open. Its hint is the layout's {@code android:hint}. Query edits, submits and menu taps
 * go to one {@link Listener}.
 */
public class IxlezoSearchBar extends LinearLayout {

    public interface Listener {
        void onMenuClicked();

        /**
         * Called on every edit of the query, with the whole query ("" once it is cleared).
         */
        void onQueryChanged(String query);

        /**
         * @return true if the submit was handled; false lets the bar hide the keyboard
         */
        boolean onQuerySubmit(String query);
    }

    private static final int MENU_BUTTON_SIZE_DP = 48;

    private final SearchView mSearchView;
    Listener mListener;

    public IxlezoSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.hint });
        CharSequence hint;
        try {
            hint = attributes.getText(0);
        } finally {
            attributes.recycle();
        }

        ImageButton menuButton = new ImageButton(context);
        menuButton.setImageDrawable(new DrawerArrowDrawable(context));
        menuButton.setBackgroundResource(CommonUtils.getSelectableItemBackground(context));
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMenuClicked();
                }
            }
        });
        int buttonSize = ViewUtils.devicePixelsToPixels(context, MENU_BUTTON_SIZE_DP);
        addView(menuButton, new LayoutParams(buttonSize, buttonSize));

        mSearchView = new SearchView(context);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(hint);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return mListener != null && mListener.onQuerySubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mListener != null) {
                    mListener.onQueryChanged(newText);
                }
                return true;
            }
        });
        addView(mSearchView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /**
     * A null listener stops the callbacks.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }
}
