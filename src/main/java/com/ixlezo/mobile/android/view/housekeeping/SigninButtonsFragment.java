/*
 * Shows three sign-in buttons (create account, login, skip) and forwards every click to one
 * listener set by the host. It separately reports the fragment being shown or hidden to a second,
 * optional listener. Those reports come from two sources: hide and show toggles through
 * onHiddenChanged, and the pause and resume lifecycle. Because of this, a listener can receive
 * onShow or onHide twice without a change in between.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.GraphicsUtils;

/**
 * Used to show the sign in buttons, to be embedded within an activity.
 */
public class SigninButtonsFragment extends Fragment implements View.OnClickListener {
    /**
     * Gets every button click passed on by onClick; while null, clicks do nothing.
     */
    private View.OnClickListener mButtonListener;

    /**
     * Optional; while null, no visibility changes are reported.
     */
    private VisibilityListener mVisibilityListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_signin_buttons, container, false);

        final Button createAccountButton = (Button)layout.findViewById(R.id.create_account_button);
        // The fragment, not the caller, is set as the listener, so the caller's listener is looked
        // up at click time and can be set before or after the view exists.
        createAccountButton.setOnClickListener(this);
        GraphicsUtils.setSelectableItemBackground(createAccountButton);

        final Button loginButton = (Button)layout.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        GraphicsUtils.setSelectableItemBackground(loginButton);

        final Button skipButton = (Button)layout.findViewById(R.id.skip_button);
        // Unlike the other two buttons, skip keeps its default background.
        skipButton.setOnClickListener(this);

        return layout;
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        mButtonListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mButtonListener != null) {
            // The clicked button is passed on as is, so the caller must tell the buttons apart by
            // its id.
            mButtonListener.onClick(v);
        }
    }

    public void setVisibilityListener(VisibilityListener listener) {
        mVisibilityListener = listener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (mVisibilityListener != null) {
            if (hidden) {
                mVisibilityListener.onHide(this);
            } else {
                mVisibilityListener.onShow(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing is reported as hiding, even when the fragment was not hidden through
        // onHiddenChanged.
        if (mVisibilityListener != null) {
            mVisibilityListener.onHide(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mVisibilityListener != null) {
            mVisibilityListener.onShow(this);
        }
    }

    public interface VisibilityListener {
        public void onShow(SigninButtonsFragment fragment);
        public void onHide(SigninButtonsFragment fragment);
    }
}
