/*
 * Connects OfflinePackageDownloadActivity to its layout. bind looks up each view by id in the
 * source, casts it to the field's type where needed and stores it on the target, then attaches
 * debounced click listeners that forward to the activity's handlers. unbind later clears those
 * fields. bind must run after the layout is set, because every lookup here is required, and the
 * description string passed with each id names the field or method in the error raised when that
 * view is missing.
 */
package com.ixlezo.mobile.android.view.offline;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

public class OfflinePackageDownloadActivity$$ViewBinder<T extends OfflinePackageDownloadActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		// The three containers are stored as plain View, so they need no cast; the text views and
		// progress bar below go through castView to reach their field types.
		target.mDownloadProgressContainer = finder.findRequiredView(source,R.id.download_progress_container, "field 'mDownloadProgressContainer'");
		target.mDownloadFailedContainer = finder.findRequiredView(source,R.id.download_failed_container, "field 'mDownloadFailedContainer'");
		target.mDownloadCompleteContainer = finder.findRequiredView(source,R.id.download_complete_container, "field 'mDownloadCompleteContainer'");
		target.mFunFactTitle = finder.castView((View)finder.findRequiredView(source,R.id.funfact_title, "field 'mFunFactTitle'"), R.id.funfact_title, "field 'mFunFactTitle'");
		target.mFunFactSubtitle = finder.castView((View)finder.findRequiredView(source,R.id.funfact_subtitle, "field 'mFunFactSubtitle'"), R.id.funfact_subtitle, "field 'mFunFactSubtitle'");
		target.mProgressAmount = finder.castView((View)finder.findRequiredView(source,R.id.download_amount_complete, "field 'mProgressAmount'"), R.id.download_amount_complete, "field 'mProgressAmount'");
		target.mProgressPercent = finder.castView((View)finder.findRequiredView(source,R.id.download_percent_complete, "field 'mProgressPercent'"), R.id.download_percent_complete, "field 'mProgressPercent'");
		target.mProgressBar = finder.castView((View)finder.findRequiredView(source,R.id.progress_bar, "field 'mProgressBar'"), R.id.progress_bar, "field 'mProgressBar'");
		View view;
		// One local is reused for each clickable view; done_button and cancel_button_half both
		// route to onDoneClick, so either one finishes the activity.
		view = (View)finder.findRequiredView(source,R.id.done_button, "method 'onDoneClick'");
		// DebouncingOnClickListener drops rapid repeat taps, so a double tap calls the handler
		// once.
		view.setOnClickListener(new DebouncingOnClickListener(){

			@Override
			public void doClick(View v) {
				 target.onDoneClick(v);
				
			}});
		view = (View)finder.findRequiredView(source,R.id.cancel_button_half, "method 'onDoneClick'");
		view.setOnClickListener(new DebouncingOnClickListener(){

			@Override
			public void doClick(View v) {
				 target.onDoneClick(v);
				
			}});
		view = (View)finder.findRequiredView(source,R.id.retry_button_half, "method 'onRetryClick'");
		view.setOnClickListener(new DebouncingOnClickListener(){

			@Override
			public void doClick(View v) {
				 target.onRetryClick(v);
				
			}});
		view = (View)finder.findRequiredView(source,R.id.cancel_button, "method 'onCancelClick'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v) {
				 target.onCancelClick(v);
				
			}});
	}

	@Override
	public void unbind(T target) {
		// Clears the same eight fields that bind filled.
		target.mDownloadProgressContainer = null;
		target.mDownloadFailedContainer = null;
		target.mDownloadCompleteContainer = null;
		target.mFunFactTitle = null;
		target.mFunFactSubtitle = null;
		target.mProgressAmount = null;
		target.mProgressPercent = null;
		target.mProgressBar = null;
	}
	

}
