/*
 * Holds a section header row made of one title TextView. create inflates the layout without
 * attaching it to the parent. setTitleText hides the title when given null or empty text, so an
 * untitled section takes no space.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;

public class ListSectionHeaderHolder extends RecyclerView.ViewHolder {

    private final TextView mTitleView;

    public static ListSectionHeaderHolder create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_section_header, parent, false);
        return new ListSectionHeaderHolder(view);
    }

    public ListSectionHeaderHolder(View view) {
        super(view);
        mTitleView = (TextView) itemView.findViewById(R.id.section_header_title);
    }

    /**
     * The int widens to TextView.setTextSize(float), which reads the value as scaled pixels (sp).
     */
    public void setTitleTextSize(int textSize) {
        mTitleView.setTextSize(textSize);
    }

    public void setTitleTextColor(int titleTextColor) {
        mTitleView.setTextColor(titleTextColor);
    }

    /**
     * Returns the TextView's current text, which may be empty after an untitled bind.
     */
    public CharSequence getTitleText() {
        return mTitleView.getText();
    }

    public void setTitleText(CharSequence title) {
        mTitleView.setText(title);

        // Visibility is set on every call, so a recycled header shows again once it gets a
        // non-empty title.
        if (title == null || title.length() == 0) {
            mTitleView.setVisibility(View.GONE);
        }
        else {
            mTitleView.setVisibility(View.VISIBLE);
        }
    }
}
