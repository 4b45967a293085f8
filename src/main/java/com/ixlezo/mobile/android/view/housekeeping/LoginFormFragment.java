/*
 * Shows a login form with username and password fields and passes the user's actions to a Listener
 * set through setListener. The username field is prefilled from the default shared preferences
 * under Pref.USERNAME. The submit button and the Done editor action on either field both call
 * triggerLoginAction, which reads the current text of both fields. The forgot-password button goes
 * to the listener directly. Until a listener is set, clicks and editor actions do nothing.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.ixlezo.mobile.android.util.StringUtils;

public class LoginFormFragment extends Fragment implements View.OnClickListener,
		TextView.OnEditorActionListener {

	/**
	 * Null until setListener is called; onClick and onEditorAction check it before calling it, so
	 * any action before then is ignored.
	 */
	private Listener mListener;

	/**
	 * Assigned in onCreateView; onResume and triggerLoginAction assume the view already exists.
	 */
	private EditText mUsername, mPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_form, container,
				false);

		Button loginSubmitButton = (Button) view
				.findViewById(R.id.login_submit_button);
		GraphicsUtils.setSelectableItemBackground(loginSubmitButton);
		loginSubmitButton.setOnClickListener(this);

		Button forgotPasswordButton = (Button) view
				.findViewById(R.id.forgot_password);
		forgotPasswordButton.setOnClickListener(this);

		mUsername = (EditText) view.findViewById(R.id.username);
		mUsername.setOnEditorActionListener(this);
		
		// With a null default, a username that was never saved leaves the field as the layout
		// defines it.
		String oldUsername = SharedPrefUtils.getString(PreferenceManager.getDefaultSharedPreferences(getActivity()), Pref.USERNAME, null);
		
		if (oldUsername != null) {
			mUsername.setText(oldUsername);
		}
		
		mPassword = (EditText) view.findViewById(R.id.password);
		mPassword.setOnEditorActionListener(this);

		return view;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override
	public void onResume() {
		super.onResume();

		// For example, if the saved name "ann" was prefilled, focus and the soft keyboard go to
		// the password field instead.
		if (StringUtils.isNotEmpty(mUsername.getText())) {
			mPassword.requestFocus();
			CommonUtils.showSoftKeyboard(getActivity(), mPassword);
		} else {
			mUsername.requestFocus();
			CommonUtils.showSoftKeyboard(getActivity(), mUsername);
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			switch (v.getId()) {
			case R.id.login_submit_button:
				triggerLoginAction();
				break;

			case R.id.forgot_password:
				mListener.onForgotPasswordClick();
				break;
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true consumes the Done action; other action ids, or no listener, return false
		// so the editor handles them itself.
		if (mListener != null && actionId == EditorInfo.IME_ACTION_DONE) {
			triggerLoginAction();
			return true;
		}
		return false;
	}

	/**
	 * Called only after mListener has been checked for null. Both values are passed exactly as
	 * typed, including empty strings.
	 */
	private void triggerLoginAction() {
		String username = mUsername.getText().toString();
		String password = mPassword.getText().toString();

		mListener.onLoginSubmitButtonClick(username, password);
	}

	public interface Listener {
		void onLoginSubmitButtonClick(String username, String password);

		void onForgotPasswordClick();
	}

}
