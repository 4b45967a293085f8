/*
 * Shows one step of a directions route in a RecyclerView row. setData first calls resetState to
 * clear what an earlier bind left on a recycled row, then picks a path by instruction type. Start
 * and end steps show their icon, instruction text and the start or end location. All other steps
 * show a distance subtitle. Transit steps also get a colored badge and line segments above or
 * below, tinted from neighbouring steps' transit info. Views come from @Bind fields, filled by
 * ButterKnife.bind in the constructor.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.routing.Route;
import com.ixlezo.citymapsengine.routing.RouteInstruction;
import com.ixlezo.citymapsengine.routing.TransitInfo;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;
import com.ixlezo.mobile.android.util.DirectionsUtils;
import com.ixlezo.mobile.android.util.StringUtils;

public class RouteInstructionViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.icon_text)
    TextView mIconText;

    @Bind(R.id.icon_image)
    ImageView mIconImage;

    @Bind(R.id.title)
    TextView mTitle;

    @Bind(R.id.subtitle)
    TextView mSubtitle;

    /**
     * resetState makes the three line images INVISIBLE, and bindOtherInstruction makes some
     * visible. tintVisibleLines colors only the ones left visible.
     */
    @Bind(R.id.transit_line_top)
    ImageView mTransitLineTop;

    @Bind(R.id.transit_line_bottom)
    ImageView mTransitLineBottom;

    @Bind(R.id.transit_line_whole)
    ImageView mTransitLineWhole;

    /**
     * The row is inflated with attachToRoot false, so the RecyclerView attaches it.
     */
    public static RouteInstructionViewHolder create(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_directions_instruction_list_item, parent, false);
        return new RouteInstructionViewHolder(view);
    }

    public RouteInstructionViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Both start and end binds need a non-null location, whose displayText becomes the subtitle.
     */
    private void bindStartInstruction(Route route, int instructionIndex, DirectionsLocation start) {
        RouteInstruction ins = route.getInstructions()[instructionIndex];
        mIconImage.setImageResource(DirectionsUtils.iconForInstruction(route, instructionIndex));
        mTitle.setText(ins.instruction);

        mSubtitle.setText(start.displayText);
    }

    private void bindEndInstruction(Route route, int instructionIndex, DirectionsLocation end) {
        RouteInstruction ins = route.getInstructions()[instructionIndex];
        mIconImage.setImageResource(DirectionsUtils.iconForInstruction(route, instructionIndex));
        mTitle.setText(ins.instruction);

        mSubtitle.setText(end.displayText);
    }


    // Instruction types 30 to 35 are transit instructions
    private static boolean instructionIsTransit(Route route, int instructionIndex) {
        // The index must lie inside the instruction array. Callers pass index-1 and index+1, so a
        // step using this needs a neighbour on each side.
        RouteInstruction ins = route.getInstructions()[instructionIndex];
        switch (ins.type) {
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                return true;
        }
        return false;
    }

    /**
     * Cases 30 and 32 never fall into case 31: every branch of the inner switch returns after
     * tinting. For travel types 2 to 4 the icon is cleared to resource 0 and the whole-height line
     * is shown. Otherwise the badge uses the previous step's transit info if there is any, else
     * the next step's.
     */
    private void bindOtherInstruction(Route route, int instructionIndex) {
        RouteInstruction ins = route.getInstructions()[instructionIndex];

        mSubtitle.setText(DirectionsUtils.distanceString(itemView.getContext(), route, ins));
        mTitle.setText(ins.instruction);

        switch (ins.type) {
            case 30:
            case 32:

                switch (ins.travelType) {
                    case 2:
                    case 3:
                    case 4:
                        mIconImage.setImageResource(0);
                        mTransitLineWhole.setVisibility(View.VISIBLE);
                        tintVisibleLines(route, instructionIndex);
                        return;
                    default:
                        TransitInfo prevTransit = findPreviousTransitInfo(route, instructionIndex);
                        if (prevTransit != null) {
                            bindTransitIcon(route, instructionIndex, prevTransit);
                            tintVisibleLines(route, instructionIndex);
                        } else {
                            bindTransitIcon(route, instructionIndex, findNextTransitInfo(route, instructionIndex));
                            tintVisibleLines(route, instructionIndex);
                        }
                        return;
                }
            case 31:
            case 34:
                // Travel type 5 skips the line segments. Other travel types draw a top line only
                // when the previous step is transit (30–35) and a bottom line only when the next
                // one is.
                if (ins.travelType != 5) {
                    if (instructionIsTransit(route, instructionIndex - 1) ) mTransitLineTop.setVisibility(View.VISIBLE);
                    if (instructionIsTransit(route, instructionIndex + 1)) mTransitLineBottom.setVisibility(View.VISIBLE);
                }
                bindTransitIcon(route, instructionIndex, findNextTransitInfo(route, instructionIndex));
                break;
            case 33:
                mTransitLineBottom.setVisibility(View.VISIBLE);
                bindTransitIcon(route, instructionIndex, findNextTransitInfo(route, instructionIndex));
                break;
            case 35:
                mTransitLineTop.setVisibility(View.VISIBLE);
                bindTransitIcon(route, instructionIndex, findPreviousTransitInfo(route, instructionIndex));
                break;
            default:
                mIconImage.setImageResource(DirectionsUtils.iconForInstruction(route, instructionIndex));
        }
        // Tinting must come after visibility is chosen, because tintVisibleLines skips lines that
        // are not visible.
        tintVisibleLines(route, instructionIndex);
    }

    private void bindTransitIcon(Route route, int instructionIndex, TransitInfo info) {
        // A badge appears only with a nonzero color and a short name of 1 to 3 characters. For
        // example, "42" is drawn on the tinted circle, while "Express" (7 characters) or a null
        // info falls back to the step's normal icon with empty text.
        if (info != null && info.color != 0 && !StringUtils.isEmpty(info.shortName) && info.shortName.length() <= 3) {
            mIconText.setText(info.shortName);
            mIconText.setTextColor(info.textColor);
            mIconImage.setImageResource(R.drawable.directions_transit_circle);
            mIconImage.setColorFilter(info.color);
        } else {
            mIconText.setText(null);
            mIconImage.setImageResource(DirectionsUtils.iconForInstruction(route, instructionIndex));
        }
    }

    /**
     * Returns null at index 0. It can also return null when the previous step has no transit info.
     */
    private TransitInfo findPreviousTransitInfo(Route route, int instructionIndex) {
        RouteInstruction[] instructions = route.getInstructions();
        if (instructionIndex == 0) {
            return null;
        } else {
            return instructions[instructionIndex - 1].transitInfo;
        }
    }

    /**
     * Prefers the step's own transit info, then the next step's. For example, index 3 of 5 with no
     * info of its own returns instructions[4].transitInfo. The last step with no info, or an index
     * past the end, gives null.
     */
    private TransitInfo findNextTransitInfo(Route route, int instructionIndex) {
        RouteInstruction[] instructions = route.getInstructions();
        if (instructionIndex >= instructions.length) {
            return null;
        } else {
            RouteInstruction ins = instructions[instructionIndex];
            if (ins.transitInfo != null) {
                return ins.transitInfo;
            } else if (instructionIndex != instructions.length - 1) {
                return instructions[instructionIndex + 1].transitInfo;
            } else {
                return null;
            }
        }
    }

    /**
     * The top line takes the previous step's color. The bottom and whole lines take the next
     * step's color. A missing info or a color of 0 falls back to color_primary.
     */
    private void tintVisibleLines(Route route, int instructionIndex) {
        TransitInfo prevInfo = findPreviousTransitInfo(route, instructionIndex);
        TransitInfo nextInfo = findNextTransitInfo(route, instructionIndex);

        if (mTransitLineTop.getVisibility() == View.VISIBLE) {
            if (prevInfo != null && prevInfo.color != 0) {
                mTransitLineTop.setColorFilter(prevInfo.color);
            } else  mTransitLineTop.setColorFilter(ContextCompat.getColor(mTransitLineTop.getContext(), R.color.color_primary));
        }
        if (mTransitLineBottom.getVisibility() == View.VISIBLE) {
            if (nextInfo != null && nextInfo.color != 0) {
                mTransitLineBottom.setColorFilter(nextInfo.color);
            } else  mTransitLineBottom.setColorFilter(ContextCompat.getColor(mTransitLineBottom.getContext(), R.color.color_primary));
        }
        if (mTransitLineWhole.getVisibility() == View.VISIBLE) {
            if (nextInfo != null && nextInfo.color != 0) {
                mTransitLineWhole.setColorFilter(nextInfo.color);
            } else  mTransitLineWhole.setColorFilter(ContextCompat.getColor(mTransitLineWhole.getContext(), R.color.color_primary));
        }
    }

    /**
     * Lines are made INVISIBLE, not GONE, so they keep their space in the layout. Clearing the
     * icon's filter matters because the fallback icon path sets an image but never clears a tint
     * left by an earlier badge. The image itself is not reset here, because every bind path sets
     * one.
     */
    private void resetState() {
        mIconText.setText("");
        mIconImage.clearColorFilter();
        mTransitLineBottom.clearColorFilter();
        mTransitLineWhole.clearColorFilter();
        mTransitLineTop.clearColorFilter();
        mTransitLineBottom.setVisibility(View.INVISIBLE);
        mTransitLineWhole.setVisibility(View.INVISIBLE);
        mTransitLineTop.setVisibility(View.INVISIBLE);
    }

    /**
     * resetState must run first, or a recycled row could keep an earlier step's lines, tints or
     * badge text. The index must be valid for route.getInstructions().
     */
    public void setData(Route route, int instructionIndex, DirectionsLocation start, DirectionsLocation end) {
        resetState();
        RouteInstruction ins = route.getInstructions()[instructionIndex];
        switch (ins.type) {
            // start instructions
            case 1:
            case 2:
            case 3:
                bindStartInstruction(route, instructionIndex, start);
                break;
            // end instructions
            case 4:
            case 5:
            case 6:
                bindEndInstruction(route, instructionIndex, end);
                break;
            default:
                bindOtherInstruction(route, instructionIndex);
                break;
        }
    }

}
