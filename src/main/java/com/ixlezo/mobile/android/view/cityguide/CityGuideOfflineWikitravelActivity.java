/*
 * Shows a region's offline guide markup in a web view. getIntent packs the region as a parcelable
 * extra under EXTRA_KEY_REGION, and onCreate reads it back, sets the title from the region name,
 * and fetches the markup bytes from the offline package manager by region id. It then decodes the
 * bytes as UTF-8 and loads the result into the web view with no base URL.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.offline.OfflinePackageManager;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.view.ToolbarActivity;

import java.nio.charset.Charset;

public class CityGuideOfflineWikitravelActivity extends ToolbarActivity {

    public static final String EXTRA_KEY_REGION = "region";
    /**
     * This is the intended way to start the activity, because onCreate expects the region extra
     * stored under EXTRA_KEY_REGION.
     */
    public static Intent getIntent(Context context, Region region)
    {
        Intent intent = new Intent(context, CityGuideOfflineWikitravelActivity.class);
        intent.putExtra(EXTRA_KEY_REGION, region);
        return intent;
    }

    @Bind(R.id.webview)
    WebView mWebView;

    Region mRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_guide_offline_wikitravel);
        ButterKnife.bind(this);
        // Assumes the intent carries extras holding the region, as built by getIntent.
        mRegion = getIntent().getExtras().getParcelable(EXTRA_KEY_REGION);
        setTitle(mRegion.name);

        byte[] markupBytes = OfflinePackageManager.getInstance().regionMarkupFormat(mRegion.id);
        // Decodes as UTF-8 to match the encoding declared when the data is loaded below.
        String data = new String(markupBytes, Charset.forName("UTF-8"));
        LogEx.d(data);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.loadDataWithBaseURL(null, data, "text/html; charset=utf-8", "UTF-8", null);
    }
}
