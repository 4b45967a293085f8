/*
 * Binds the nine annotated view fields of a CityGuideListFragment to views found in an inflated
 * layout and clears them again. The bind method looks up each view by resource id through the
 * supplied ButterKnife finder and assigns it to the matching field. The unbind method sets those
 * same fields back to null, so the target stops holding the views.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.view.reviewupsell.ReviewUpsellView;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class CityGuideListFragment$$ViewBinder<T extends CityGuideListFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required, so a view missing from the source aborts binding; the quoted field
     * text names the field in that failure.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mStatusbarScrim = (View) finder.findRequiredView(source, R.id.statusbar_scrim, "field 'mStatusbarScrim'");
        // Views used through a concrete type are passed through castView, which checks the found
        // view against the field type.
        target.mToolbar = (Toolbar) finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
        target.mAppBarLayout = (AppBarLayout) finder.castView(finder.findRequiredView(source, R.id.appbarlayout, "field 'mAppBarLayout'"), R.id.appbarlayout, "field 'mAppBarLayout'");
        target.mTabLayout = (TabLayout) finder.castView(finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'"), R.id.tab_layout, "field 'mTabLayout'");
        target.mCoverImage = (SmartImageView) finder.castView(finder.findRequiredView(source, R.id.cover_image, "field 'mCoverImage'"), R.id.cover_image, "field 'mCoverImage'");
        target.mViewOnMap = (View) finder.findRequiredView(source, R.id.view_on_map, "field 'mViewOnMap'");
        target.mHeader = (CityGuideHeader) finder.castView(finder.findRequiredView(source, R.id.city_guide_header, "field 'mHeader'"), R.id.city_guide_header, "field 'mHeader'");
        target.mViewPager = (ViewPager) finder.castView(finder.findRequiredView(source, R.id.tab_content, "field 'mViewPager'"), R.id.tab_content, "field 'mViewPager'");
        target.mReviewUpsellView = (ReviewUpsellView) finder.castView(finder.findRequiredView(source, R.id.review_upsell, "field 'mReviewUpsellView'"), R.id.review_upsell, "field 'mReviewUpsellView'");
    }

    /**
     * Clears exactly the nine fields set in bind, so none of them still points at a torn-down
     * view.
     */
    @Override
    public void unbind(T target) {
        target.mStatusbarScrim = null;
        target.mToolbar = null;
        target.mAppBarLayout = null;
        target.mTabLayout = null;
        target.mCoverImage = null;
        target.mViewOnMap = null;
        target.mHeader = null;
        target.mViewPager = null;
        target.mReviewUpsellView = null;
    }
}
