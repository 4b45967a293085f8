/*
 * Runs the download of one offline package passed in through the intent, showing progress, a
 * rotating fun fact and then a complete or failed panel. onCreate reads the package, merges its
 * fun facts with global ones from an asset file, builds a DownloadListener and starts the download
 * through OfflinePackageManager. The listener's callbacks then switch which of the three
 * containers is visible and set the activity result. mCurrentDownload is shared by start, retry
 * and cancel, and a new download starts only while it is null. A timer, alive between onResume and
 * onPause, advances the fun fact every ten seconds on the main thread.
 */
package com.ixlezo.mobile.android.view.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.citymapsengine.IxlezoEngine;
import com.ixlezo.citymapsengine.offline.OfflineContent;
import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.citymapsengine.offline.OfflinePackageFunFact;
import com.ixlezo.citymapsengine.offline.OfflinePackageManager;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.flux.actioncreators.OfflineActionCreator;
import com.ixlezo.mobile.android.map.OfflineDownloadListener;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.AssetUtils;
import com.ixlezo.mobile.android.view.ToolbarActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePackageDownloadActivity extends ToolbarActivity
{
    /**
     * Milliseconds both before the first timed fun-fact change and between later changes.
     */
    private static final int FUN_FACT_TIME = 10_000;

    private static final String INTENT_EXTRA_PACKAGE = "package";
    
    OfflinePackage mPackage;
    private OfflinePackageManager.Download mCurrentDownload;

    @Bind(R.id.download_progress_container) View mDownloadProgressContainer;
    @Bind(R.id.download_failed_container) View mDownloadFailedContainer;
    @Bind(R.id.download_complete_container) View mDownloadCompleteContainer;
    @Bind(R.id.funfact_title) TextView mFunFactTitle;
    @Bind(R.id.funfact_subtitle) TextView mFunFactSubtitle;
    @Bind(R.id.download_amount_complete) TextView mProgressAmount;
    @Bind(R.id.download_percent_complete) TextView mProgressPercent;
    @Bind(R.id.progress_bar) ProgressBar mProgressBar;

    private OfflineDownloadListener mListener;
    /**
     * Facts in display order, the package's own first and then the global ones; filled in
     * onCreate.
     */
    private ArrayList<OfflinePackageFunFact> mFunFacts = new ArrayList<>();
    /**
     * Index of the fact nextFunFact shows next; it wraps to 0 after the last one.
     */
    private int mNextFunFact = 0;
    private Timer mFunFactTimer;

    /**
     * The package travels as a parcelable extra under the same key onCreate reads back.
     */
    public static Intent getIntent(Context context, OfflinePackage pkg)
    {
        Intent intent = new Intent(context, OfflinePackageDownloadActivity.class);
        intent.putExtra(INTENT_EXTRA_PACKAGE, pkg);

        return intent;
    }

    /**
     * Reads the "facts" array of header/body objects into fun facts. A null object gives an empty
     * list. A JSONException stops parsing but keeps facts already added, so a bad third entry
     * still returns the first two.
     */
    private static ArrayList<OfflinePackageFunFact> parseFunFacts(JSONObject object)
    {
        ArrayList<OfflinePackageFunFact> facts = new ArrayList<>();
        if (object != null)
        {
            try
            {
                JSONArray array = object.getJSONArray("facts");
                int length = array.length();
                for (int i = 0; i < length; i++)
                {
                    JSONObject factObject = array.getJSONObject(i);
                    String header = factObject.getString("header");
                    String body = factObject.getString("body");
                    OfflinePackageFunFact fact = new OfflinePackageFunFact();
                    fact.header = header;
                    fact.body = body;

                    facts.add(fact);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        return facts;
    }
    
    /**
     * Converts bytes to decimal megabytes (divided by 1,000,000) with one decimal place; 2,500,000
     * of 10,000,000 bytes gives "2.5 MB / 10.0 MB". Locale.US keeps the decimal separator a dot.
     */
    private static String progressAmountString(OfflinePackageManager.DownloadProgress progress)
    {
        float bytesFinished = ((float) progress.finishedBytes / 1000000f);
        float bytesTotal = ((float) progress.totalDownloadSize / 1000000f);
        return String.format(Locale.US, "%.01f MB / %.01f MB", bytesFinished, bytesTotal);
    }
    
    private static String progressPercentString(OfflinePackageManager.DownloadProgress progress)
    {
        // Float division keeps the fraction before scaling: 2,500,000 / 10,000,000 gives 0.25,
        // then 25. With both values 0 the division gives NaN, which the int cast turns into 0.
        int percentComplete = (int) (((float)progress.finishedBytes / progress.totalDownloadSize) * 100f);
        // The percent sign is passed as an argument, so the format string needs no escaped %%; the
        // output looks like "25%".
        return String.format(Locale.US, "%d%s", percentComplete, "%");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_package_download);
        // Binding must come before initViews, which uses the bound progress bar.
        ButterKnife.bind(this);

        initViews();

        // Must be read before the merge below, which dereferences mPackage.funFacts.
        mPackage = getIntent().getParcelableExtra(INTENT_EXTRA_PACKAGE);
        
        JSONObject object = AssetUtils.readJsonAsset(this, "global_download_facts.json");
        ArrayList<OfflinePackageFunFact> globalFacts =  parseFunFacts(object);
        mFunFacts.clear();
        mFunFacts.addAll(Arrays.asList(mPackage.funFacts));
        mFunFacts.addAll(globalFacts);


        // The listener must exist before startDownload hands it to the manager. nextFunFact shows
        // the first fact at once instead of waiting for the first timer tick.
        mListener = new DownloadListener(this);
        nextFunFact();
        
        startDownload();
    }

    @OnClick({R.id.done_button, R.id.cancel_button_half})
    void onDoneClick(View v)
    {
        finish();
    }

    @OnClick(R.id.retry_button_half)
    void onRetryClick(View v)
    {
        // Cancels and clears any old download, so startDownload's null guard lets a new one begin.
        resetDownloadState();
        startDownload();
    }

    @OnClick(R.id.cancel_button)
    void onCancelClick(View v)
    {
        showCancelDialog();
    }

    private void initViews()
    {
        // Tints the indeterminate drawable white; the bar switches to it once installing starts.
        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Fades the view out, and only when that animation ends swaps in the new text and fades it
     * back in, so the text never changes while fully visible.
     */
    private void animateFunFactComponent(final TextView view, final String newText)
    {
        Animation fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_slide_right);
        final Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_slide_right);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                view.setText(newText);
                view.startAnimation(fadeInAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                
            }
        });
        
        view.startAnimation(fadeOutAnim);
    }
    
    final void nextFunFact()
    {
        // Returns early on an empty list, so the modulo below never divides by zero.
        if (mFunFacts.size() == 0 || mNextFunFact >= mFunFacts.size())
        {
            return;
        }

        OfflinePackageFunFact fact = mFunFacts.get(mNextFunFact);
        // Advances with wraparound: with three facts, showing index 2 sets the next index to 0.
        mNextFunFact = (mNextFunFact + 1) % mFunFacts.size();

        animateFunFactComponent(mFunFactTitle, fact.header);
        animateFunFactComponent(mFunFactSubtitle, fact.body);
    }

    private void startFunFactTimer()
    {
        // The null check stops a second Timer from being created if onResume runs again without
        // onPause.
        if (mFunFactTimer == null)
        {
            mFunFactTimer = new Timer();
            // The task runs on the Timer's own thread, so it posts nextFunFact to the main looper,
            // where views may be touched.
            mFunFactTimer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            nextFunFact();
                        }
                    });
                }
            }, FUN_FACT_TIME, FUN_FACT_TIME);
        }
    }

    private void stopFunFactTimer()
    {
        if (mFunFactTimer != null)
        {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and
            // startFunFactTimer makes a new one.
            mFunFactTimer.cancel();
            mFunFactTimer = null;
        }
    }

    private void resetDownloadState()
    {
        if (mCurrentDownload != null)
        {
            mCurrentDownload.cancel();
            mCurrentDownload = null;
        }
    }

    private void startDownload()
    {
        // Does nothing while a download is held. Otherwise it resets the panels to show only
        // progress, initializes the engine and has the manager begin the download with mListener.
        if (mCurrentDownload == null)
        {
            mDownloadProgressContainer.setVisibility(View.VISIBLE);
            mDownloadCompleteContainer.setVisibility(View.GONE);
            mDownloadFailedContainer.setVisibility(View.GONE);

            IxlezoEngine.init(OfflinePackageDownloadActivity.this);
            mCurrentDownload = OfflinePackageManager.getInstance().downloadOfflinePackage(this, mPackage, mListener);
        }
    }

    final void cancelDownload()
    {
        // Only asks the download to cancel; the field stays set, and the outcome arrives through
        // onDownloadCancelled, which finishes the activity.
        if (mCurrentDownload != null)
        {
            mCurrentDownload.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        stopFunFactTimer();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        startFunFactTimer();
    }

    private void showCancelDialog()
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.are_you_sure)
                .setMessage(R.string.offline_download_cancel_confirm_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // While the progress panel shows, "yes" records a cancel event and cancels
                        // the download; on the complete or failed panel it just closes the
                        // activity.
                        if (mDownloadProgressContainer.getVisibility() == View.VISIBLE)
                        {
                            AnalyticsManager.trackEvent(OfflinePackageDownloadActivity.this, "citypackage", "citypackage-download-cancel", mPackage.name, null);
                            cancelDownload();
                        }
                        else
                        {
                            finish();
                        }
                    }
                })
                .setNegativeButton(R.string.no_thanks, null)
                .show();
    }

    @Override
    public void onBackPressed()
    {
        // Back goes through the confirmation dialog instead of closing at once.
        showCancelDialog();
    }

    /**
     * Receives the download manager's callbacks. Each one calls the base class first, then updates
     * this activity's panels and result.
     */
    private class DownloadListener extends OfflineDownloadListener
    {
        public DownloadListener(Context context)
        {
            super(context);
        }

        @Override
        public void onDownloadComplete(OfflinePackage pkg)
        {
            super.onDownloadComplete(pkg);
            
            // Let the API know that the user has downloaded the package
            User currentUser = SessionManager.getInstance(OfflinePackageDownloadActivity.this).getCurrentUser();
            if (currentUser != null)
            {
                OfflineContent.syncUser(currentUser.getId(), currentUser.mIxlezoToken, pkg.packageId);
            }

            // Shows only the complete panel, whose done button finishes the activity.
            mDownloadProgressContainer.setVisibility(View.GONE);
            mDownloadCompleteContainer.setVisibility(View.VISIBLE);
            mDownloadFailedContainer.setVisibility(View.GONE);

            // Let owning activity know that a new package has been downloaded
            setResult(RESULT_OK, null);
            
            OfflineActionCreator.packageInstalled(pkg);
        }

        @Override
        public void onDownloadFailed(OfflinePackage pkg)
        {
            super.onDownloadFailed(pkg);

            // The failed panel offers retry, which runs resetDownloadState then startDownload, and
            // a half-width cancel that finishes.
            setResult(RESULT_CANCELED, null);

            mDownloadProgressContainer.setVisibility(View.GONE);
            mDownloadCompleteContainer.setVisibility(View.GONE);
            mDownloadFailedContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDownloadCancelled(OfflinePackage pkg)
        {
            super.onDownloadCancelled(pkg);

            // A cancelled download closes the screen with RESULT_CANCELED, so the caller sees no
            // new package.
            setResult(RESULT_CANCELED, null);

            finish();
        }

        @Override
        public void onDownloadUpdate(OfflinePackage pkg, OfflinePackageManager.DownloadProgress progress)
        {
            super.onDownloadUpdate(pkg, progress);
            
            mProgressAmount.setText(progressAmountString(progress));
            mProgressPercent.setText(progressPercentString(progress));
            // The bar's max and progress are both byte counts, so it fills in proportion to
            // finishedBytes.
            mProgressBar.setMax(progress.totalDownloadSize);
            mProgressBar.setProgress(progress.finishedBytes);

            switch (progress.currentState)
            {
                // In this state the progress bar switches to indeterminate
                case OfflinePackageManager.DownloadProgress.STATE_INSTALLING:
                    mProgressBar.setIndeterminate(true);
                    mProgressBar.postInvalidate();

                    break;
            }
        }
    }
}
