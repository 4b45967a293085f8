/*
 * Base activity whose lifecycle overrides call super inside try/catch and log any exception rather
 * than letting it propagate. On Lollipop and later, onCreate also lays content out full screen
 * beneath a translucent black status bar.
 */
package com.ixlezo.mobile.android.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.LogEx;

public abstract class TrackedActionBarActivity extends AppCompatActivity {

@Override
protected void onCreate(Bundle savedInstanceState) {
    // If super.onCreate throws, the exception is logged and the window setup below still runs.
    try {
        super.onCreate(savedInstanceState);
    }
    catch (Exception e) {
        LogEx.e("analytics on create bad state", e);
    }

    // Enable full screen layout.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Translucent status must be cleared and bar-background drawing enabled, or
        // setStatusBarColor has no effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps the
        // insets constant while the system bars change.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_translucent));
    }
}

@Override
protected void onStart() {
    try {
        super.onStart();
    }
    catch (Exception e) {
        LogEx.e("analytics on start bad state", e);
    }
}

@Override
protected void onPause() {
    try {
        super.onPause();
    }
    catch (Exception e) {
        LogEx.e("analytics on pause bad state", e);
    }
}

@Override
protected void onResume() {
    try {
        super.onResume();
    }
    catch (Exception e) {
        LogEx.e("analytics on resume bad state", e);
    }
}

@Override
protected void onStop() {
    try {
        super.onStop();
    }
    catch (Exception e) {
        LogEx.e("analytics on stop bad state", e);
    }
}
}
