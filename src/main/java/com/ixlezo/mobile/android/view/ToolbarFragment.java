/*
 * After its view is created, this fragment finds the toolbar in its own layout and makes it the
 * support action bar when the host is an AppCompatActivity. It also adds a back icon that forwards
 * to the host's back handling.
 */
package com.ixlezo.mobile.android.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixlezo.mobile.android.R;

public class ToolbarFragment extends Fragment {

    private Toolbar mToolbar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        }
        addBackButton();
    }

    /**
     * Skipped when the layout has no toolbar. The host activity is looked up at click time, not
     * when the listener is made.
     */
    protected void addBackButton() {
        if (getToolbar() != null) {
            getToolbar().setNavigationIcon(R.drawable.icon_back_white);
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }
}
