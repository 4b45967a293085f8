package com.ixlezo.mobile.android.view.contentcreation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.VolleyErrorDialog;
import com.ixlezo.mobile.android.dialog.WaitSpinnerDialog;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.request.PrivateNoteRequest;
import com.ixlezo.mobile.android.model.tips.PrivateNote;
import com.ixlezo.mobile.android.view.ToolbarActivity;

/**
 * The signed-in user's private note on a place. The note is loaded first; saving updates it, or
 * adds one when the place has none yet. Leaving without saving counts as a cancel.
 */
public class PrivateNoteActivity extends ToolbarActivity {

    private static final String ARG_PLACE = "arg_place";

    Place mPlace;
    /**
     * The loaded note; null while loading and when the place has no note yet.
     */
    PrivateNote mNote;
    boolean mLoaded = false;
    boolean mSaving = false;
    /**
     * True when the field's text was restored with the activity, so a reload must not replace it.
     */
    private boolean mRestored;

    EditText mNoteField;
    private View mProgressBar;
    private PrivateNoteRequest mLoadRequest;

    public static Intent getIntent(Context context, Place place) {
        Intent intent = new Intent(context, PrivateNoteActivity.class);
        intent.putExtra(ARG_PLACE, place);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_note);

        mNoteField = (EditText) findViewById(R.id.note_field);
        mProgressBar = findViewById(R.id.progress_bar);

        mPlace = getIntent().getParcelableExtra(ARG_PLACE);
        mRestored = savedInstanceState != null;

        if (savedInstanceState == null) {
            AnalyticsManager.trackEvent(this, "bizdetail", "bizdetail-private-note", mPlace.getId(), mPlace.getName());
        }

        loadNote();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.private_notes);
        if (getToolbar() != null) {
            getToolbar().setSubtitle(mPlace.getName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A save in flight is left to finish; only the load is dropped.
        if (mLoadRequest != null) {
            mLoadRequest.cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.private_note, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Saving waits for the load, which tells whether to add or update the note.
        menu.findItem(R.id.action_save).setEnabled(mLoaded && !mSaving);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            onSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        AnalyticsManager.trackEvent(this, "bizdetail", "bizdetail-private-note-cancel", mPlace.getId(), mPlace.getName());
        super.onBackPressed();
    }

    private void loadNote() {
        mNoteField.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);

        mLoadRequest = PrivateNoteRequest.getPrivateNoteForBusiness(this, mPlace.getId(),
                new Response.Listener<PrivateNote>() {
                    @Override
                    public void onResponse(PrivateNote response) {
                        mLoadRequest = null;
                        onNoteLoaded(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadRequest = null;
                        onLoadFailed(error);
                    }
                });
        VolleyManager.getInstance(this).getRequestQueue().add(mLoadRequest);
    }

    final void onNoteLoaded(PrivateNote note) {
        mNote = note;
        mLoaded = true;
        mProgressBar.setVisibility(View.GONE);
        mNoteField.setEnabled(true);

        if (!mRestored && note != null && note.getDescription() != null) {
            mNoteField.setText(note.getDescription());
            mNoteField.setSelection(mNoteField.length());
        }
        invalidateOptionsMenu();
    }

    /**
     * Without the note there is nothing to edit, so the screen closes once the error is read.
     */
    final void onLoadFailed(VolleyError error) {
        mProgressBar.setVisibility(View.GONE);
        Dialog dialog = VolleyErrorDialog.showErrorDialog(this, error, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        if (dialog == null) {
            finish();
        }
    }

    final void onSave() {
        if (!mLoaded || mSaving) {
            return;
        }
        mSaving = true;
        invalidateOptionsMenu();

        String description = mNoteField.getText().toString();
        AnalyticsManager.trackEvent(this, "bizdetail", "bizdetail-private-note-save", mPlace.getId(), mPlace.getName());
        WaitSpinnerDialog.showSpinner(this);

        Response.Listener<PrivateNote> listener = new Response.Listener<PrivateNote>() {
            @Override
            public void onResponse(PrivateNote response) {
                WaitSpinnerDialog.dismiss();
                mSaving = false;
                mNote = response;
                setResult(RESULT_OK);
                finish();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                WaitSpinnerDialog.dismiss();
                mSaving = false;
                invalidateOptionsMenu();
                VolleyErrorDialog.showErrorDialog(PrivateNoteActivity.this, error);
            }
        };

        // An existing note is updated by its id; otherwise a new one is added for the place.
        PrivateNoteRequest request;
        if (mNote != null && mNote.mNote != null && mNote.mNote.mNoteId != null) {
            request = PrivateNoteRequest.updatePrivateNote(this, mNote.mNote.mNoteId, description, listener, errorListener);
        } else {
            request = PrivateNoteRequest.newPrivateNote(this, mPlace.getId(), description, listener, errorListener);
        }
        VolleyManager.getInstance(this).getRequestQueue().add(request);
    }
}
