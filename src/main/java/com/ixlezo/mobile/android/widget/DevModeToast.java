/*
 * Builds a centered, long-duration toast whose view shows the host names of the API, search and
 * Cloudfront servers for the current environment, plus the app version. make() is the entry point:
 * it creates the view, and the constructor inflates the layout, binds the fields and fills them in
 * one pass.
 */
package com.ixlezo.mobile.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.config.Server;
import com.ixlezo.mobile.android.util.UpdateUtils;

/**
 * Shows information that is only appropriate for developers.
 */
public class DevModeToast extends FrameLayout {
    @Bind(R.id.api_server) TextView mApiServer;
    @Bind(R.id.search_server) TextView mSearchServer;
    @Bind(R.id.cloudfront_server) TextView mCloudfrontServer;
    @Bind(R.id.app_version) TextView mAppVersion;

    private DevModeToast(Context context) {
        this(context, null, 0);
    }

    public DevModeToast(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private DevModeToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Returns null when context is null, so callers must check the result before calling show().
     */
    public static Toast make(Context context) {
        Toast toast = null;

        if (context != null) {
            toast = new Toast(context);
            toast.setView(new DevModeToast(context));
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        return toast;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.toast_dev_mode, this);

        // Binding has to follow the inflate call, because the bound views only exist once the
        // layout has been added to this view.
        ButterKnife.bind(this);

        Environment environment = Environment.newInstance(context);
        // A fixed domain suffix is removed from each host to keep the label short. A host without
        // that suffix is shown unchanged.
        mApiServer.setText(environment.getServer(Server.Type.API).getHost().replace(".company.example", ""));
        mSearchServer.setText(environment.getServer(Server.Type.SEARCH).getHost().replace(".company.example", ""));
        mCloudfrontServer.setText(environment.getServer(Server.Type.CLOUDFRONT_API).getHost().replace(".company.example", ""));
        // An app version of 2.1 gives the label "(Version 2.1)".
        mAppVersion.setText(String.format("(Version %s)", UpdateUtils.getAppVersion(context)));
    }
}
