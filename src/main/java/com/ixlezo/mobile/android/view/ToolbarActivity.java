/*
 * Base activity that makes the layout's toolbar view the support action bar, gives it a back-arrow
 * icon that calls onBackPressed, and keeps its title in step with setTitle. Binding happens in
 * onPostCreate, lazily in getToolbar, and again on every setTitle call, so a title set during
 * onCreate reaches the toolbar once the content view contains it.
 */
package com.ixlezo.mobile.android.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.TrackedActionBarActivity;

public abstract class ToolbarActivity extends TrackedActionBarActivity {

    private Toolbar mToolbar;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        bindToolbar();
    }

    /**
     * Protected so subclasses can change or drop the back button. bindToolbar calls it for each
     * newly bound toolbar.
     */
    protected void addBackButton() {
        getToolbar().setNavigationIcon(R.drawable.icon_back_white);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public Toolbar getToolbar() {
        if (mToolbar == null) {
            bindToolbar();
        }
        return mToolbar;
    }

    /**
     * Binds only when the toolbar found differs from the stored one, so repeated calls neither
     * re-register the action bar nor add the back button again. A null result leaves no toolbar
     * bound.
     */
    private void bindToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != mToolbar) {
            mToolbar = toolbar;
            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
                addBackButton();
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        // Make sure the toolbar has the correct title.
        bindToolbar();
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);

        // Make sure the toolbar has the correct title.
        bindToolbar();
        if (mToolbar != null) {
            mToolbar.setTitle(titleId);
        }
    }
}
