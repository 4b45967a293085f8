package com.ixlezo.mobile.android.view.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;

/**
 * Base view for no results
 */
public class DetailNoResultView extends FrameLayout {

    /**
     * Assigned once in init. The inflated layout must contain R.id.text, or setText fails.
     */
    private TextView mText;

    /**
     * Constructs a new instance.
     *
     * @param context The Context the view is running in, through which it can access the current
     *                theme, resources, etc.
     */
    public DetailNoResultView(Context context) {
        // Both public constructors funnel into the private one with defStyle 0, so no default
        // style is applied.
        this(context, null, 0);
    }

    /**
     * Constructs a new instance.
     *
     * @param context The Context the view is running in, through which it can access the current
     *                theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public DetailNoResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs a new instance.
     *
     * @param context  The Context the view is running in, through which it can access the current
     *                 theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style will be applied (beyond
     *                 what is included in the theme). This may either be an attribute resource,
     *                 whose value will be retrieved from the current theme, or an explicit style
     *                 resource.
     */
    private DetailNoResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view is inflated during construction, so setText works right after creating it.
        init(context);
    }

    /**
     * Initializes the view
     *
     * @param context The Context the view is running in, through which it can access the current
     *                theme, resources, etc.
     */
    private void init(Context context) {
        //inflate the layout for the list-item and get the views we need
        LayoutInflater.from(context).inflate(R.layout.view_detail_no_results, this);
        // The layout was inflated with this view as its root, so the lookup searches the inflated
        // children.
        mText = (TextView)findViewById(R.id.text);
    }

    /**
     * Sets the text to display in the description of this item.
     *
     * @param text The desired text value
     */
    public void setText(CharSequence text) {
        // Replaces the description text each time it is called.
        mText.setText(text);
    }

}
