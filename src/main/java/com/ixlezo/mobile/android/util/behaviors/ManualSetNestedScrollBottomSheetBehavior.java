package com.ixlezo.mobile.android.util.behaviors;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.ixlezo.mobile.android.util.LogEx;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * A bottom sheet behavior whose scrolling content is set by the caller. The plain behavior takes
 * the first scrolling view it finds in the sheet at layout, which is wrong for a sheet holding
 * several lists (the pages of a view pager): here the list of the page shown is set with
 * setActiveNestedChild, and the sheet drags with that list's scrolling.
 */
public class ManualSetNestedScrollBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Callbacks for the sheet's state changes and dragging.
     */
    public abstract static class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    }

    private static Field sNestedScrollingChildField;

    private WeakReference<View> mActiveNestedChild;

    public ManualSetNestedScrollBottomSheetBehavior() {
        super();
    }

    public ManualSetNestedScrollBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The behavior of a view in a CoordinatorLayout.
     *
     * @throws IllegalArgumentException when the view's behavior is not one of these
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> ManualSetNestedScrollBottomSheetBehavior<V> from(V view) {
        LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof ManualSetNestedScrollBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with ManualSetNestedScrollBottomSheetBehavior");
        }
        return (ManualSetNestedScrollBottomSheetBehavior<V>) behavior;
    }

    /**
     * The view whose scrolling drags the sheet: the view itself when it scrolls nested, else the
     * first such view inside it.
     */
    public void setActiveNestedChild(View view) {
        mActiveNestedChild = new WeakReference<>(view);
        applyActiveNestedChild();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        // The layout has just picked the first scrolling view again.
        applyActiveNestedChild();
        return handled;
    }

    private void applyActiveNestedChild() {
        View active = mActiveNestedChild == null ? null : mActiveNestedChild.get();
        if (active == null) {
            return;
        }
        View scrollingChild = findScrollingChild(active);
        try {
            if (sNestedScrollingChildField == null) {
                Field field = BottomSheetBehavior.class.getDeclaredField("mNestedScrollingChildRef");
                field.setAccessible(true);
                sNestedScrollingChildField = field;
            }
            sNestedScrollingChildField.set(this, new WeakReference<>(scrollingChild));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogEx.e("Can't set the bottom sheet's scrolling child", e);
        }
    }

    private static View findScrollingChild(View view) {
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }
}
