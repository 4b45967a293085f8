/*
 * Builds a short, screen-centered Toast that shows a name and an address. The Toast's custom view
 * is this frame, inflated from the location_toast layout. make is the entry point: it creates the
 * view through the private one-argument constructor, which chains down to the three-argument one.
 * That way init has always inflated the layout and found both text views before setData writes to
 * them.
 */
package com.ixlezo.mobile.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlezo.mobile.android.R;

public class LocationToast extends FrameLayout {

    private TextView mName;
    private TextView mAddress;

    private LocationToast(Context context) {
        this(context, null);
    }

    public LocationToast(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private LocationToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.location_toast, this);
        mName = (TextView) findViewById(R.id.name);
        mAddress = (TextView) findViewById(R.id.address);
    }

    /**
     * Returns null when context is null, so callers must check the result before calling show.
     * Otherwise the toast is fully configured but not yet shown.
     */
    public static Toast make(Context context, String name, String address) {
        Toast toast = null;
        if (context != null) {
            toast = new Toast(context);
            LocationToast view = new LocationToast(context);
            view.setData(name, address);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        return toast;
    }

    private void setData(String name, String address) {
        mName.setText(name);
        mAddress.setText(address);
    }

}
