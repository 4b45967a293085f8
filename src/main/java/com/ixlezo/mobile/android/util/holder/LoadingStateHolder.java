/*
 * Wraps the inflated vertical_list_loading_item layout as a RecyclerView row with no views to bind
 * and no state; create inflates it without attaching to parent so the RecyclerView can attach it.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.R;

public class LoadingStateHolder extends RecyclerView.ViewHolder {

    public static LoadingStateHolder create(Context context, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.vertical_list_loading_item, parent, false);
        return new LoadingStateHolder(v);
    }

    public LoadingStateHolder(View itemView) {
        super(itemView);
    }
}
