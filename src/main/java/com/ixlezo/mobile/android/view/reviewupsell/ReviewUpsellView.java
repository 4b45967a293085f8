/*
 * A three-step prompt view. It first asks whether the user likes the app, moves to a rating
 * request or a feedback request depending on which button is pressed, and on the second press
 * hands off to the Listener. Each State carries the string resources for the title and both
 * buttons, and bindState copies them into the fields bound by ButterKnife. Every button press logs
 * an analytics event labelled with the description from setAnalyticsDescription.
 */
package com.ixlezo.mobile.android.view.reviewupsell;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;

public class ReviewUpsellView extends LinearLayout
{
    @Bind(R.id.title)
    TextView mTitle;

    @Bind(R.id.positive)
    TextView mPositiveButton;

    @Bind(R.id.negative)
    TextView mNegativeButton;

    /**
     * Callbacks for the final step of the prompt; ReviewUpsellUtils implements them to close its
     * dialog.
     */
    public interface Listener
    {
        void leaveFeedback();
        void leaveReview();
        void dismiss();
    }

    /**
     * Each constant holds string resource ids for the title, the positive button and the negative
     * button, in that order.
     */
    enum State
    {
        DoYouLikeUs(R.string.review_upsell_enjoying_ixlezo, R.string.review_upsell_enjoying_ixlezo_positive, R.string.review_upsell_enjoying_ixlezo_negative),
        LeaveReview(R.string.review_upsell_leave_rating, R.string.review_upsell_leave_rating_positive, R.string.review_upsell_leave_rating_negative),
        LeaveFeedback(R.string.review_upsell_leave_feedback, R.string.review_upsell_leave_feedback_positive, R.string.review_upsell_leave_feedback_negative);

        int titleId;
        int positiveId;
        int negativeId;

        State(int titleId, int positiveId, int negativeId)
        {
            this.titleId = titleId;
            this.positiveId = positiveId;
            this.negativeId = negativeId;
        }
    }

    /**
     * While no listener is set, presses in the last two states only log analytics.
     */
    private Listener mListener = null;
    private String mAnalyticsDescription = null;
    /**
     * Field initializers run before any constructor body, so bindState during inflation already
     * sees the first step.
     */
    private State   mState = State.DoYouLikeUs;

    public ReviewUpsellView(Context context)
    {
        super(context);
        // With null attrs, inflate below falls back to the review_upsell_dialog layout.
        inflate(context, null, 0);
    }

    public ReviewUpsellView(Context context, int layoutId)
    {
        super(context);
        inflate(context, layoutId);
    }

    public ReviewUpsellView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        inflate(context, attrs, 0);
    }

    public ReviewUpsellView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        inflate(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReviewUpsellView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, attrs, defStyleAttr);
    }

    /**
     * Reads an android:layout attribute from XML to pick the layout, defaulting to
     * review_upsell_dialog. The TypedArray is recycled right after use.
     */
    void inflate(Context context, AttributeSet attrs, int defStyle)
    {
        TypedArray arr = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout});
        int res = arr.getResourceId(0, R.layout.review_upsell_dialog);
        arr.recycle();
        inflate(context, res);
    }

    /**
     * The order matters: the children must be inflated into this view before ButterKnife can bind
     * them, and bindState writes to those bound fields.
     */
    void inflate(Context context, int resId)
    {
        LayoutInflater.from(context).inflate(resId, this);
        ButterKnife.bind(this);
        bindState();
    }

    public void setAnalyticsDescription(String description)
    {
        mAnalyticsDescription = description;
    }

    public void setListener(Listener listener)
    {
        mListener = listener;
    }

    /**
     * Changing state refreshes all three texts at once.
     */
    void setState(State state)
    {
        mState = state;
        bindState();
    }

    void bindState()
    {
        mTitle.setText(mState.titleId);
        mPositiveButton.setText(mState.positiveId);
        mNegativeButton.setText(mState.negativeId);
    }

    void leaveFeedback()
    {
        if (mListener != null)
            mListener.leaveFeedback();
    }

    void leaveReview()
    {
        if (mListener != null)
            mListener.leaveReview();
    }

    void dismiss()
    {
        if (mListener != null)
            mListener.dismiss();
    }

    /**
     * Positive button: in DoYouLikeUs it only advances to LeaveReview. In LeaveFeedback or
     * LeaveReview it ends the flow through the matching Listener call. For example, two positive
     * taps lead to leaveReview, which opens the store.
     */
    @OnClick(R.id.positive)
    public void onPositiveClick(View v)
    {
        switch (mState)
        {
            case DoYouLikeUs:
                AnalyticsManager.trackEvent(getContext(), "review-prompt", "review-prompt-rating", null, mAnalyticsDescription);
                setState(State.LeaveReview);
                break;
            case LeaveFeedback:
                AnalyticsManager.trackEvent(getContext(), "review-prompt", "review-prompt-feedback-accept", null, mAnalyticsDescription);
                leaveFeedback();
                break;
            case LeaveReview:
                AnalyticsManager.trackEvent(getContext(), "review-prompt", "review-prompt-rating-accept", null, mAnalyticsDescription);
                leaveReview();
                break;
        }
    }

    /**
     * Negative button: in DoYouLikeUs it advances to LeaveFeedback. In both later states it ends
     * the flow through dismiss, each with its own analytics label.
     */
    @OnClick(R.id.negative)
    public void onNegativeClick(View v)
    {
        switch (mState)
        {
            case DoYouLikeUs:
                AnalyticsManager.trackEvent(getContext(), "review-prompt", "review-prompt-feedback", null, mAnalyticsDescription);
                setState(State.LeaveFeedback);
                break;
            case LeaveFeedback:
                AnalyticsManager.trackEvent(getContext(), "review-prompt", "review-prompt-feedback-dismiss", null, mAnalyticsDescription);
                dismiss();
                break;
            case LeaveReview:
                AnalyticsManager.trackEvent(getContext(), "review-prompt", "review-prompt-rating-dismiss", null, mAnalyticsDescription);
                dismiss();
                break;
        }
    }
}
