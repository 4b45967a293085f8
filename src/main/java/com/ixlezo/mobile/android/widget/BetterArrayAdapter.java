package com.ixlezo.mobile.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter whose rows report their own taps to {@link #onClick(int)}, so it works where no
 * item click listener is given (e.g. a dialog built with a null listener). Each row is the layout
 * resource given, whose root is the TextView that shows the item.
 */
public abstract class BetterArrayAdapter<T> extends ArrayAdapter<T> {

    public BetterArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    /**
     * Called when the row at this position is tapped.
     */
    public abstract void onClick(int position);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BetterArrayAdapter.this.onClick(position);
            }
        });
        return view;
    }
}
