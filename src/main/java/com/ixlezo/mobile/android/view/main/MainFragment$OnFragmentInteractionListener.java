/*
 * Callback contract with one method, invoked to report a main menu click.
 */
package com.ixlezo.mobile.android.view.main;

public interface MainFragment$OnFragmentInteractionListener {
    void onMainMenuClick();
}
