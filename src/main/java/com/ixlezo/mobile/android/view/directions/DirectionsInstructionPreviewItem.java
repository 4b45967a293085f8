/*
 * Renders one route instruction as a row with an icon, title and subtitle. setData first resets
 * leftover icon text and tint, then picks a path by instruction type. Start types show the start
 * location's display text, end types show the end location's, and all others show a distance with
 * either a transit badge or the standard instruction icon. Child views are bound in
 * onFinishInflate, so the row must come from layout inflation before setData is called.
 */
package com.ixlezo.mobile.android.view.directions;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class DirectionsInstructionPreviewItem extends LinearLayout  {
    @Bind(R.id.icon_text)
    TextView mIconText;

    @Bind(R.id.icon_image)
    ImageView mIconImage;

    @Bind(R.id.title)
    TextView mTitle;

    @Bind(R.id.subtitle)
    TextView mSubtitle;

    public DirectionsInstructionPreviewItem(Context context) {
        super(context);
    }

    public DirectionsInstructionPreviewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DirectionsInstructionPreviewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DirectionsInstructionPreviewItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds once inflation has added the children; before this, the four view fields are null.
        ButterKnife.bind(this);
    }

    /**
     * Draws a tinted circle with the line's short name when the transit info has a non-zero colour
     * and a name of one to three characters, such as "A1". A longer name such as "Express", a zero
     * colour or missing info falls back to the instruction's own icon with no text.
     */
    private void bindTransitIcon(Route route, int instructionIdx, TransitInfo transitInfo) {
        if (transitInfo != null && transitInfo.color != 0 && !StringUtils.isEmpty(transitInfo.shortName) && transitInfo.shortName.length() <= 3) {
            mIconText.setText(transitInfo.shortName);
            mIconText.setTextColor(transitInfo.textColor);
            mIconImage.setImageResource(R.drawable.directions_transit_circle);
            mIconImage.setColorFilter(transitInfo.color);
        } else {
            mIconText.setText(null);
            mIconImage.setImageResource(DirectionsUtils.iconForInstruction(route, instructionIdx));
        }
    }

    /**
     * Needed because setData can run more than once on the same row; without it, a tint or badge
     * text from a transit instruction would stay on the next instruction shown.
     */
    private void resetState() {
        mIconText.setText("");
        mIconImage.clearColorFilter();
    }

    /**
     * The icon text stays empty from resetState. The subtitle is the start location's display
     * text, so startLocation must be non-null for start types.
     */
    private void bindStartInstruction(Route route, int instructionIdx, DirectionsLocation startLocation) {
        RouteInstruction instruction = route.getInstructions()[instructionIdx];

        mIconImage.setImageResource(DirectionsUtils.iconForInstruction(route, instructionIdx));
        mTitle.setText(instruction.instruction);
        mSubtitle.setText(startLocation.displayText);
    }

    /**
     * Same as the start case, but the subtitle is the end location's display text, so endLocation
     * must be non-null for end types.
     */
    private void bindEndInstruction(Route route, int instructionIdx, DirectionsLocation endLocation) {
        RouteInstruction instruction = route.getInstructions()[instructionIdx];

        mIconImage.setImageResource(DirectionsUtils.iconForInstruction(route, instructionIdx));
        mTitle.setText(instruction.instruction);
        mSubtitle.setText(endLocation.displayText);
    }

    /**
     * The subtitle shows the instruction's distance string; only the icon depends on the
     * instruction type.
     */
    private void bindOtherInstruction(Route route, int instructionIdx) {
        RouteInstruction instruction = route.getInstructions()[instructionIdx];

        mSubtitle.setText(DirectionsUtils.distanceString(getContext(), route, instruction));
        mTitle.setText(instruction.instruction);

        switch (instruction.type) {
            // Transit instructions that use the upcoming transit leg's icon
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                TransitInfo nextTransitInfo = DirectionsUtils.findNextTransitInfo(route, instructionIdx);
                bindTransitIcon(route, instructionIdx, nextTransitInfo);
                break;
            // Transit instruction that uses the previous transit leg's icon
            case 35:
                TransitInfo previousTransitInfo = DirectionsUtils.findPreviousTransitInfo(route, instructionIdx);
                bindTransitIcon(route, instructionIdx, previousTransitInfo);
                break;
            default:
                mIconImage.setImageResource(DirectionsUtils.iconForInstruction(route, instructionIdx));
                break;
        }
    }

    /**
     * instructionIdx must index into route.getInstructions(); an out-of-range value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setData(final Route route, final int instructionIdx, DirectionsLocation startLocation, DirectionsLocation endLocation) {
        resetState();
        RouteInstruction instruction = route.getInstructions()[instructionIdx];

        switch (instruction.type) {
            // Start instructions
            case RouteInstruction.TYPE_DEPART:
            case 2:
            case 3:
                bindStartInstruction(route, instructionIdx, startLocation);
                break;
            // End instructions
            case RouteInstruction.TYPE_ARRIVE:
            case 5:
            case 6:
                bindEndInstruction(route, instructionIdx, endLocation);
                break;
            default:
                bindOtherInstruction(route, instructionIdx);
                break;
        }
    }
}
