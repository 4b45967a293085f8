package com.ixlezo.mobile.android.widget.google;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab strip for a {@link ViewPager}, after the sliding tabs of Google's samples: one tab per
 * page, titled with the adapter's page title, that follows the pager as it scrolls and selects
 * the page when tapped. The colours of the indicator under the selected tab and of the dividers
 * come from a {@link TabColorizer}; the title colours from {@link #setTextColor(int)} and
 * {@link #setSelectedTextColor(int)}.
 *
 * The strip holding the tab views is this view's only child when it is made. Each tab view is
 * tagged with its position (an Integer).
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colours drawn for the tab at a position.
     */
    public interface TabColorizer {
        /**
         * @return the colour of the indicator under the tab at this position
         */
        int getIndicatorColor(int position);

        /**
         * @return the colour of the divider after the tab at this position
         */
        int getDividerColor(int position);
    }

    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private final int mTitleOffset;
    private final SlidingTabStrip mTabStrip;

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private final InternalViewPagerListener mPageListener = new InternalViewPagerListener();

    private ColorStateList mTitleColors;
    private int mTextColor;
    private Integer mSelectedTextColor;

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the scroll bar, and make sure the tab strip fills this view's width
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sets the colorizer used for the selected indicator and the dividers.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Colour of the titles of tabs that are not selected; also of the selected one until
     * {@link #setSelectedTextColor(int)} is called.
     */
    public void setTextColor(int color) {
        mTextColor = color;
        setTitleColors();
    }

    /**
     * Colour of the selected tab's title.
     */
    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        setTitleColors();
    }

    /**
     * The listener is told of the pager's page changes through this view, which follows the
     * pager itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Makes each tab from a layout, whose TextView with the given id shows the page title. Takes
     * effect at the next {@link #setViewPager(ViewPager)}.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Makes the tabs from the pager's adapter, which must be set already. Calling it again makes
     * them anew, e.g. after the page titles changed.
     */
    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();

        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }

        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            populateTabStrip();
        }
    }

    /**
     * @return the tab view at this position, or null if there is none
     */
    public View getTabView(int position) {
        return mTabStrip.getChildAt(position);
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);

        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (mTabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }

            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            tabView.setTag(i);
            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);
        }

        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
        updateTitleColors();
    }

    private TextView getTitleView(int position) {
        View tabView = mTabStrip.getChildAt(position);
        if (mTabViewLayoutId != 0) {
            View titleView = tabView.findViewById(mTabViewTextViewId);
            if (titleView instanceof TextView) {
                return (TextView) titleView;
            }
        }
        return tabView instanceof TextView ? (TextView) tabView : null;
    }

    private void setTitleColors() {
        int selectedColor = mSelectedTextColor != null ? mSelectedTextColor : mTextColor;
        mTitleColors = new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
                new int[] { selectedColor, mTextColor });
        updateTitleColors();
    }

    /**
     * Marks the current page's title selected, giving the titles the colours set if any.
     */
    private void updateTitleColors() {
        int selected = mViewPager != null ? mViewPager.getCurrentItem() : -1;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView titleView = getTitleView(i);
            if (titleView != null) {
                if (mTitleColors != null) {
                    titleView.setTextColor(mTitleColors);
                }
                titleView.setSelected(i == selected);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            updateTitleColors();

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem((Integer) v.getTag());
        }
    }

    /**
     * Holds the tab views and draws the bottom border, the indicator under the selected tab
     * (sliding with the pager) and the dividers between tabs.
     */
    private static class SlidingTabStrip extends LinearLayout {
        private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;
        private static final int DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;
        private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

        private final int mBottomBorderThickness;
        private final Paint mBottomBorderPaint;
        private final int mSelectedIndicatorThickness;
        private final Paint mSelectedIndicatorPaint;
        private final Paint mDividerPaint;
        private final float mDividerHeight;

        private int mSelectedPosition;
        private float mSelectionOffset;

        private TabColorizer mCustomTabColorizer;

        SlidingTabStrip(Context context) {
            super(context);
            setWillNotDraw(false);

            final float density = getResources().getDisplayMetrics().density;

            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
            final int themeForegroundColor = outValue.data;

            mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
            mBottomBorderPaint = new Paint();
            mBottomBorderPaint.setColor(setColorAlpha(themeForegroundColor, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA));

            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            mSelectedIndicatorPaint = new Paint();

            mDividerHeight = DEFAULT_DIVIDER_HEIGHT;
            mDividerPaint = new Paint();
            mDividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
        }

        void setCustomTabColorizer(TabColorizer customTabColorizer) {
            mCustomTabColorizer = customTabColorizer;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();
            final int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);
            final TabColorizer tabColorizer = mCustomTabColorizer;

            // Thick colored underline below the current selection
            if (tabColorizer != null && mSelectedPosition >= 0 && mSelectedPosition < childCount) {
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = tabColorizer.getIndicatorColor(mSelectedPosition);

                if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
                    int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                    if (color != nextColor) {
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }

                    // Draw the selection partway between the tabs
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
                }

                mSelectedIndicatorPaint.setColor(color);
                canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
            }

            // Thin underline along the entire bottom edge
            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

            // Vertical separators between the titles
            if (tabColorizer != null) {
                int separatorTop = (height - dividerHeightPx) / 2;
                for (int i = 0; i < childCount - 1; i++) {
                    View child = getChildAt(i);
                    mDividerPaint.setColor(tabColorizer.getDividerColor(i));
                    canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                            separatorTop + dividerHeightPx, mDividerPaint);
                }
            }
        }

        /**
         * Set the alpha value of the {@code color} to be the given {@code alpha} value.
         */
        private static int setColorAlpha(int color, int alpha) {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }

        /**
         * Blend {@code color1} and {@code color2} using the given ratio.
         *
         * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even
         *              blend, 0.0 will return {@code color2}.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRation = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
