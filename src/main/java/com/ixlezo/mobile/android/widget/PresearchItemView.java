/*
 * A row view with an icon and a title, both settable from XML attributes. Every constructor first
 * inflates the presearch_item layout and binds the two fields through ButterKnife. Only then do
 * the constructors that receive attributes read the icon and title from them. The order matters
 * because handleAttrs writes into the bound views.
 */
package com.ixlezo.mobile.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class PresearchItemView extends LinearLayout {

    @Bind(R.id.presearchIcon)
    public ImageView icon;
    @Bind(R.id.presearchText)
    public TextView title;

    public PresearchItemView(Context context) {
        super(context);
        inflate();
    }

    public PresearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
        handleAttrs(context, attrs, 0, 0);
    }

    public PresearchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
        handleAttrs(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PresearchItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate();
        handleAttrs(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * defStyleAttr and defStyleRes let a theme attribute or style supply the icon and title when
     * the XML omits them. A value found nowhere yields a null drawable and null text, which clears
     * the icon and the title.
     */
    void handleAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PresearchItem, defStyleAttr, defStyleRes);

        Drawable iconDrawable = a.getDrawable(R.styleable.PresearchItem_icon);
        String titleText = a.getString(R.styleable.PresearchItem_title);

        icon.setImageDrawable(iconDrawable);
        title.setText(titleText);

        a.recycle();
    }

    /**
     * Adds the layout's children to this LinearLayout, then fills icon and title. Each constructor
     * calls this before anything touches those fields.
     */
    void inflate() {
        LayoutInflater.from(getContext()).inflate(R.layout.presearch_item, this);
        ButterKnife.bind(this);
    }
}
