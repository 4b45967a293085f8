/*
 * Base for stream views that carry a like/reply row. It finds the LikeReplyView after inflation
 * and stores a tip listener passed to setupLikeReply. On each bind it shows the row only for items
 * with exactly one activity. Subclasses call super.setStreamItem and then bind their own content.
 * setupLikeReply must come before binding, because setup receives the field's value at that
 * moment.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.Context;
import android.util.AttributeSet;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.ActivityType;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;
import com.ixlezo.mobile.android.view.LikeReplyView;

import java.util.List;

abstract public class StreamLikeReplyContentView extends StreamContentView
{
    /**
     * Null until setupLikeReply is called; it is passed to LikeReplyView.setup on every bind.
     */
    private LikeReplyView.OnTipListener mOnTipListener;

    /**
     * Package-private constructors, so only classes in this package can extend this base.
     */
    StreamLikeReplyContentView( Context context)
    {
        super(context);
    }

    StreamLikeReplyContentView( Context context,  AttributeSet attrs)
    {
        super(context, attrs);
    }

    StreamLikeReplyContentView( Context context,  AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private LikeReplyView mLikeReplyView;

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mLikeReplyView = (LikeReplyView) findViewById(R.id.like_reply_view);
    }

    public void setupLikeReply( LikeReplyView.OnTipListener onTipListener)
    {
        mOnTipListener = onTipListener;
    }

    @Override
    public void setStreamItem( Stream stream,  StreamItem item)
    {
        final List<ActivityEvent> activities = stream.getActivities(item);
        if (activities.size() == 1) {
            // For a LIKE whose DIRECT object is itself an activity, the row is set up for that
            // liked activity; in every other case activity is null and the row is set up from the
            // stream item.
            final ActivityEvent activity = (item.mActivityType == ActivityType.LIKE &&
                    activities.get(0).getObjectType(Stream.ActivityContext.DIRECT) == IxlezoObject.ObjectType.ACTIVITY) ?
                    activities.get(0).getObject(stream, Stream.ActivityContext.DIRECT, ActivityEvent.class) :
                    null;

            mLikeReplyView.setVisibility(VISIBLE);
            if (activity == null) {
                mLikeReplyView.setup(stream, item, mOnTipListener);
            } else {
                mLikeReplyView.setup(stream, activity, mOnTipListener);
            }
        } else {
            // Items with zero or several activities show no like/reply row.
            mLikeReplyView.setVisibility(GONE);
        }
    }
}
