/*
 * Shows one DevConsoleTree.Log as a list row: tag as title, message as subtitle, clock time, and
 * an icon tinted by priority. create inflates the row layout, and the constructor binds its views
 * through ButterKnife, which must happen before setLog touches them. setLog is called again for
 * each entry a recycled row shows, resetting every view it sets.
 */
package com.ixlezo.mobile.android.devsettings;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DevLogViewHolder extends RecyclerView.ViewHolder {
    /**
     * "h:mm" is a 12-hour clock with no AM/PM marker, so 1:05 in the morning and afternoon look
     * the same.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("h:mm", Locale.US);

    // UI
    @Bind(R.id.title)
    protected TextView mTitleView;

    @Bind(R.id.subtitle)
    protected TextView mSubtitleView;

    @Bind(R.id.time)
    protected TextView mTime;

    @Bind(R.id.image)
    protected SmartImageView mImageView;

    // Construction
    public DevLogViewHolder(View root) {
        super(root);

        ButterKnife.bind(this, root);
    }

    public static DevLogViewHolder create(Context context, ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only for layout params.
        return new DevLogViewHolder(inflater.inflate(R.layout.list_debug_log, root, false));
    }

    // Setup
    public void setLog(DevConsoleTree.Log log, boolean isExpanded) {
        mTitleView.setText(log.tag);
        mSubtitleView.setText(log.message);
        // Collapsed rows show up to 10 message lines, expanded rows up to 1000.
        mSubtitleView.setMaxLines(isExpanded ? 1000 : 10);
        mTime.setText(mFormatter.format(new Date(log.timeMillis)));

        mImageView.setImageResource(R.drawable.directions_transit_circle);
        mImageView.setColorFilter(colorForPriority(log.priority));
    }

    /**
     * Maps android.util.Log levels to tints: WARN yellow, ERROR red, INFO and DEBUG green;
     * VERBOSE, ASSERT and any other value gray.
     */
    private static int colorForPriority(int priority) {
        switch (priority) {
            case Log.WARN:
                return Color.YELLOW;

            case Log.ERROR:
                return Color.RED;

            case Log.INFO:
            case Log.DEBUG:
                return Color.GREEN;
        }

        return Color.GRAY;
    }
}
