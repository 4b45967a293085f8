package com.ixlezo.mobile.android.widget.tooltip;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;

public class OnboardingFlow {

    /**
     * Onboarding steps in display order. FINAL has no string resource (-1), so a popup shown for
     * FINAL needs explicit text or the resource lookup fails.
     */
    public enum Step {
        ADD_TO_COLLECTION(R.string.step_string_quickview),
        CHOOSE_COLLECTION(R.string.step_string_choose_collection),
        WRITE_TIP(R.string.step_string_write_tip),
        FINAL(-1);
        public final int mStringResId;

        Step(int stringResId) {
            mStringResId = stringResId;
        }
    }

    private static final int TOOLTIP_ID = 12345;
    /**
     * The array order defines progression. Reordering it changes which step follows which; FINAL
     * must stay last because nothing follows it.
     */
    private static final Step[] orderedSteps = new Step[]{
        Step.ADD_TO_COLLECTION, Step.CHOOSE_COLLECTION, Step.WRITE_TIP, Step.FINAL
    };

    /**
     * Returns the step after current. The last step or a step not in the array yields FINAL. For
     * example, WRITE_TIP gives FINAL.
     */
    private static Step getNextStep(Step current) {
        boolean foundCurrent = false;

        for (Step step : orderedSteps) {
            if (foundCurrent) {
                return step;
            } else if (step == current) {
                foundCurrent = true;
            }
        }

        // Just default to final
        return Step.FINAL;
    }

    private final Context mContext;

    private final Step mCurrentStep;

    public OnboardingFlow(Context context, Step currentStep) {
        mContext = context;
        mCurrentStep = currentStep;
    }

    /**
     * Persists the step by enum name, so renaming a constant invalidates stored values.
     */
    public static void setNextStep(Context context, Step step) {
        SharedPrefUtils.putString(PreferenceManager.getDefaultSharedPreferences(context).edit(), Pref.ONBOARDING_STEP, step.name()).apply();
    }

    public static void showPopup(View anchorView, String text, boolean showCloseButton, View parent, TooltipManager.Gravity gravity,
                                 TooltipManager.onTooltipClosingCallback closingCallback) {
        // The tooltip id is the text's hash, so popups with identical text share one id.
        TooltipManager.getInstance().create(anchorView.getContext(), text.hashCode())
                .anchor(anchorView, gravity)
                .closePolicy(TooltipManager.ClosePolicy.TouchOutside, 0)
                .text(text)
                .withCustomView(R.layout.popup_speech_bubble_text_view, false)
                .toggleArrow(showCloseButton)
                .showDelay(500)
                .fitToScreen(true)
                .withCallback(closingCallback)
                .show(parent);
    }

    private Step getNextStep() {
        // A missing preference means onboarding has not started, so it defaults to the first step.
        String step = SharedPrefUtils.getString(PreferenceManager.getDefaultSharedPreferences(mContext), Pref.ONBOARDING_STEP, orderedSteps[0].name());
        try {
            return Step.valueOf(step);
        } catch (IllegalArgumentException e) {
            setNextStep(mContext, Step.FINAL);
            return Step.FINAL;
        }
    }

    public boolean isCurrentNextStep() {
        return mCurrentStep == getNextStep();
    }

    private void finishStep() {
        // Advances from this flow's step, not from the stored one.
        setNextStep(mContext, getNextStep(mCurrentStep));
    }

    final void showPopupForStep(final View anchorView, String text, boolean showCloseButton, View parent, TooltipManager.Gravity gravity,
                                TooltipManager.onTooltipClosingCallback closeCallback) {
        if (text == null) {
            text = anchorView.getContext().getString(mCurrentStep.mStringResId);
        }
        showPopup(anchorView, text, showCloseButton, parent, gravity, closeCallback);
        // The step counts as done once the popup is requested, whether or not the user sees or
        // closes it.
        finishStep();
    }

    private void showPopupForStep(View anchorView, String text, boolean showCloseButton, TooltipManager.Gravity gravity) {
        showPopupForStep(anchorView, text, showCloseButton, null, gravity, null);
    }

    /**
     * Shows the popup with the current step's default text.
     *
     * @param anchorView      anchor view
     * @param showCloseButton toggles the arrow close button
     * @param gravity         tooltip direction
     */
    public void showPopupForStep(final View anchorView, boolean showCloseButton, TooltipManager.Gravity gravity) {
        String text = anchorView.getContext().getString(mCurrentStep.mStringResId);
        showPopupForStep(anchorView, text, showCloseButton, gravity);
    }


    /**
     * Shows popup for current step if it is the next step required for onboarding, then increments to the next step.
     *
     * @param anchorView      anchor view
     * @param text            override the default popup text
     * @param showCloseButton toggles the arrow close button
     * @param gravity         tooltip direction
     */
    public void doStepIfNeeded(View anchorView, String text, boolean showCloseButton, TooltipManager.Gravity gravity) {
        doStepIfNeeded(anchorView, text, showCloseButton, null, gravity);
    }

    /**
     * Default gravity is bottom.
     *
     * @param anchorView      anchor view
     * @param text            override the default popup text
     * @param showCloseButton toggles the arrow close button
     */
    public void doStepIfNeeded(View anchorView, String text, boolean showCloseButton) {
        doStepIfNeeded(anchorView, text, showCloseButton, TooltipManager.Gravity.BOTTOM);
    }

    /**
     * Do the current onboarding step if required.
     *
     * @param anchorView anchor view
     * @param text       override the default popup text
     */
    public void doStepIfNeeded(View anchorView, String text) {
        doStepIfNeeded(anchorView, text, true);
    }

    /**
     * Do the current onboarding step if required.
     *
     * @param anchorView anchor view
     */
    public void doStepIfNeeded(View anchorView) {
        doStepIfNeeded(anchorView, null, true);
    }

    /**
     * Show popup for the current required step.
     *
     * @param anchorView anchor view
     * @param text       override the default popup text
     * @param parent     parent view for popup
     * @param gravity    tooltip direction
     */
    public void doStepIfNeeded(final View anchorView, final String text, final boolean showCloseButton, final View parent, final
            TooltipManager.Gravity gravity) {
        // Posting defers the check and the popup until the anchor's queue runs. The stored step is
        // re-read then, so repeated calls show the popup at most once.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (isCurrentNextStep()) {
                    showPopupForStep(anchorView, text, showCloseButton, parent, gravity, null);
                }
            }
        });
    }
}
