/*
 * Builds the small map marker that shows which kinds of personalization apply to a business. Each
 * true argument sets one bit and adds to a count. The combined bitmask picks a combined icon from
 * a table, and the count picks the marker's anchor point. No marker is built when every argument
 * is false.
 */
package com.ixlezo.mobile.android.map.personalization;

import android.content.Context;
import android.graphics.PointF;

import com.ixlezo.citymapsengine.Marker;
import com.ixlezo.mobile.android.R;

public class PersonalizationSignalFactory
{
    /**
     * Each flag is a single bit, so every mix of the four flags is a distinct value from 0 to 15,
     * which is exactly the index range of kIconResources.
     */
    private static final int FLAG_NONE = 0;
    private static final int FLAG_TIP = 1<<0;
    private static final int FLAG_STAR = 1<<1;
    private static final int FLAG_DEAL = 1<<2;
    private static final int FLAG_EVENT = 1<<3;

    /**
     * Every signal uses this attachment anchor, whatever its icon or count.
     */
    private static final PointF kSignalAttachmentAnchor = new PointF(.5f, 0.25f);

    private static final PointF kSingleSignalAnchor = new PointF(-.05f, 1.0f);
    private static final PointF kDoubleSignalAnchor = new PointF(.35f, 1.0f);
    private static final PointF kTripleSignalAnchor = new PointF(.5f, 1.0f);
    private static final PointF kQuadrupleSignalAnchor = new PointF(.5f, 1.0f);

    /**
     * Indexed by the number of signals minus one, so it needs one entry for each count from 1 to
     * 4.
     */
    private static final PointF[] kBusinessSignalAnchors = { kSingleSignalAnchor, kDoubleSignalAnchor, kTripleSignalAnchor, kQuadrupleSignalAnchor };

    /**
     * Indexed directly by the flag bitmask, so the entry order must follow the bit values: tip (1)
     * plus deal (4) gives 5, the tip+deal icon. Entry 0 is never read, because no marker is built
     * when no flags are set.
     */
    private static final int[] kIconResources = {
            0,                                                  // none
            R.drawable.icon_marker_tip,                         // tip
            R.drawable.icon_marker_star,                        // star
            R.drawable.icon_marker_tip_star,                    // tip+star
            R.drawable.icon_marker_deal,                        // deal
            R.drawable.icon_marker_tip_deal,                    // tip+deal
            R.drawable.icon_marker_star_deal,                   // star+deal
            R.drawable.icon_marker_tip_star_deal,               // tip+star+deal
            R.drawable.icon_marker_event,                       // event
            R.drawable.icon_marker_tip_event,                   // tip+event
            R.drawable.icon_marker_star_event,                  // star+event
            R.drawable.icon_marker_tip_star_event,              // tip+star+event
            R.drawable.icon_marker_deal_event,                  // deal+event
            R.drawable.icon_marker_tip_deal_event,              // tip+deal+event
            R.drawable.icon_marker_star_deal_event,             // star+deal+event
            R.drawable.icon_marker_tip_star_deal_event,         // tip+star+deal+event
    };

    public static Marker createSignal(Context context, boolean hasLike, boolean hasPersonal, boolean hasDeal, boolean hasEvent)
    {
        Marker signal = null;

        int numSignals = 0;

        // As an example, hasLike and hasEvent give flags 2|8 = 10 and numSignals 2, which selects
        // the star+event icon and the double anchor.
        int signal_flags = FLAG_NONE;
        // A personal signal is drawn with the tip icon.
        if (hasPersonal) {
            signal_flags |= FLAG_TIP;
            numSignals++;
        }
        if (hasLike) {
            signal_flags |= FLAG_STAR;
            numSignals++;
        }
        if (hasDeal) {
            signal_flags |= FLAG_DEAL;
            numSignals++;
        }
        if (hasEvent) {
            signal_flags |= FLAG_EVENT;
            numSignals++;
        }

        // With all flags clear, signal stays null and null is returned, so callers must handle a
        // missing marker.
        if (signal_flags != FLAG_NONE) {
            signal = new Marker.Builder(context)
                    .resource(kIconResources[signal_flags])
                    .anchorPoint(kBusinessSignalAnchors[numSignals-1])
                    .attachmentAnchorPoint(kSignalAttachmentAnchor)
                    .build();
        }


        return signal;
    }
}
