/*
 * Renders a stream item about a followed collection as one card. After inflation it finds the card
 * child. Each setStreamItem call resolves the first activity's DIRECT object as a UserCollection,
 * shows or hides the card to match, and makes the whole view open that collection through the
 * inherited onCollectionClick.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;

public class StreamFollowCollectionView extends StreamContentView
{

    /**
     * Found once in onFinishInflate and reused across rebinds, so each bind must set both its
     * content and its visibility.
     */
    private StreamCardView mCardView;

    public StreamFollowCollectionView( Context context)
    {
        super(context);
    }

    public StreamFollowCollectionView( Context context,  AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StreamFollowCollectionView( Context context,  AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // setStreamItem depends on this lookup, so binding before inflation finishes would reach a
        // null card.
        mCardView = (StreamCardView) findViewById(R.id.card_view);
    }

    @Override
    public void setStreamItem( final Stream stream,  final StreamItem item)
    {
        // Cleared first so that an item with more than one id, which returns early, leaves the
        // view not clickable; the card keeps whatever the previous bind left on it.
        setClickable(false);

        // Only items that refer to a single collection get a card and a click listener.
        if (item.mIds.size() > 1) return;

        // get(0) needs at least one activity for the item. A null result hides the card below
        // rather than leaving the previous collection showing.
        final UserCollection collection = stream.getActivities(item).get(0).getObject(stream, Stream.ActivityContext.DIRECT, UserCollection.class);
        if (collection != null) {
            mCardView.setVisibility(View.VISIBLE);
            mCardView.setCollection(collection);
        } else {
            mCardView.setVisibility(View.GONE);
        }

        // The listener is attached even when no collection resolved, and then a tap does nothing.
        setClickable(true);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick( View v)
            {
                if (collection != null) {
                    onCollectionClick(collection, false);
                }
            }
        });
    }
}
