/*
 * Screen for editing the signed-in user's profile text fields, avatar and cover image. Two
 * retained headless fragments hold the edit state across recreation: the data fragment keeps the
 * chosen images and posts the field values, and the image fragment runs the picking flow and
 * reports back through mPhotoListener. onCreate finds or creates both fragments and attaches
 * listeners, and onPostCreate binds the views, fills the text from the session user only on a
 * fresh start, and draws the images. Saving disables the menu item until mPostListener reports
 * success or failure. Leaving with changes opens the unsaved-changes dialog, whose callbacks
 * either save or finish.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.dialog.VolleyErrorDialog;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.KeyboardResizeUtil;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.VolleyErrorUtils;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.view.preferences.UnsavedChangesDialogFragment;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class EditProfileActivity extends ToolbarActivity
    implements UnsavedChangesDialogFragment.OnSaveDialogClickedListener
{
    /**
     * Each key serves both as the fragment's tag when added and as its Bundle key in putFragment
     * and getFragment.
     */
    private static final String STATE_KEY_DATA_FRAGMENT = "data_fragment";
    private static final String STATE_KEY_IMAGE_FRAGMENT = "image_fragment";

    @Bind(R.id.cover_image) SmartImageView mCoverImage;
    @Bind(R.id.user_avatar) SmartImageView mUserAvatar;

    @Bind(R.id.first_name) EditText mFirstName;
    @Bind(R.id.last_name) EditText mLastName;
    @Bind(R.id.username) EditText mUsername;
    @Bind(R.id.website) EditText mWebsite;
    @Bind(R.id.location) EditText mLocation;
    @Bind(R.id.city) EditText mCity;
    @Bind(R.id.state) EditText mState;
    @Bind(R.id.country) EditText mCountry;
    @Bind(R.id.bio) EditText mBio;

    private EditProfileDataFragment mDataFragment = null;
    EditProfileChooseImageFragment  mImageFragment = null;

    /**
     * Set only in onCreateOptionsMenu; disableSaveButton and enableSaveButton dereference it, so
     * they rely on the menu already existing.
     */
    private MenuItem            mSaveItem = null;
    KeyboardResizeUtil          mKeyboardResizeUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // See if the fragment exists.
        if(savedInstanceState != null)
        {
            // On recreation the fragment manager has already re-added the fragments, so this only
            // recovers references to them under the keys written in onSaveInstanceState.
            mDataFragment = (EditProfileDataFragment)getSupportFragmentManager().getFragment(savedInstanceState, STATE_KEY_DATA_FRAGMENT);
            mImageFragment = (EditProfileChooseImageFragment)getSupportFragmentManager().getFragment(savedInstanceState, STATE_KEY_IMAGE_FRAGMENT);
        }

        // If the fragment didn't exist, create it.
        if(mDataFragment == null)
        {
            mDataFragment = new EditProfileDataFragment();
            // Retaining keeps this same object, with its picked images and any post in flight,
            // across configuration changes; it is added without a container, so it has no view.
            mDataFragment.setRetainInstance(true);
            getSupportFragmentManager()
                .beginTransaction()
                .add(mDataFragment, STATE_KEY_DATA_FRAGMENT)
                .commit();
        }

        if(mImageFragment == null)
        {
            mImageFragment = EditProfileChooseImageFragment.newInstance();
            mImageFragment.setRetainInstance(true);
            getSupportFragmentManager()
                .beginTransaction()
                .add(mImageFragment, STATE_KEY_IMAGE_FRAGMENT)
                .commit();
        }

        // Both listeners are anonymous classes bound to this activity instance, so they are set
        // again on every onCreate; otherwise a retained fragment would keep calling into the
        // destroyed instance.
        mDataFragment.setListener(mPostListener);
        mImageFragment.setListener(mPhotoListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.edit_user_title);

        // Views are bound here, after setContentView, and every field use below depends on it.
        ButterKnife.bind(this);

        // On recreation the EditTexts restore the text the user typed, so refilling them from the
        // session user would wipe unsaved edits.
        if(savedInstanceState == null) {
            bindTextFields();
        }

        mUserAvatar.setPlaceholderDrawable(new ColorDrawable(Color.GRAY));
        mCoverImage.setPlaceholderResource(R.drawable.image_placeholder_grey);
        // Images are redrawn on every creation because their state lives in the data fragment, not
        // in the views.
        bindImages();

        mKeyboardResizeUtil = new KeyboardResizeUtil(getWindow().getDecorView(), findViewById(android.R.id.content));
        mKeyboardResizeUtil.enable();
    }

    @OnClick(R.id.pick_avatar)
    public void chooseAvatarClicked(View button)
    {
        // The image fragment runs the selection and then reports back through mPhotoListener.
        mImageFragment.onSelectAvatar();
    }

    @OnClick(R.id.pick_coverphoto)
    public void chooseCoverphotoClicked(View button)
    {
        mImageFragment.onSelectCoverPhoto();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.user_preferences, menu);
        mSaveItem = menu.findItem(R.id.action_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.action_save)
        {
            // The button is disabled only when postChanges returns true; enableSaveButton in
            // mPostListener turns it back on.
            if(mDataFragment.postChanges(createFieldBundle())) {
                disableSaveButton();
            }
        }
        else if (id == android.R.id.home)
        {
            // The toolbar up button goes through onBackPressed, so it gets the same
            // unsaved-changes check.
            onBackPressed();
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The fragments outlive this instance, so their listeners are cleared to stop later
        // callbacks from reaching it.
        mDataFragment.setListener(null);
        mImageFragment.setListener(null);

        mKeyboardResizeUtil.disable();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Written so that onCreate can find the retained fragments again after recreation.
        getSupportFragmentManager().putFragment(outState, STATE_KEY_DATA_FRAGMENT, mDataFragment);
        getSupportFragmentManager().putFragment(outState, STATE_KEY_IMAGE_FRAGMENT, mImageFragment);
    }

    @Override
    public void onBackPressed()
    {
        // Compares the current field values with the data fragment's state; the dialog's choice
        // arrives in onSaveClicked or onDontSaveClicked.
        if(mDataFragment.hasMadeChanges(createFieldBundle()))
        {
            UnsavedChangesDialogFragment dialog = new UnsavedChangesDialogFragment();
            dialog.show(getSupportFragmentManager(), UnsavedChangesDialogFragment.FRAGMENT_TAG);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed on so the image fragment can handle
        // the picker results.
        mImageFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveClicked()
    {
        // Unlike the menu path, this disables the button before posting, whatever postChanges
        // returns; the activity stays open afterwards.
        disableSaveButton();
        mDataFragment.postChanges(createFieldBundle());
    }

    @Override
    public void onDontSaveClicked()
    {
        // Finishes without posting, so the edits are discarded.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            // Only the storage permission request is handled; a grant needs no action here, and a
            // denial or an empty result hides the soft keyboard and then shows the denied snackbar
            // on the content view.
            case EditProfileChooseImageFragment.REQUEST_CODE_STORAGE_PERMISSION:
                // If the request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    break;
                }
                else
                {
                    CommonUtils.hideSoftKeyboard(this);
                    String text = getString(R.string.snackbar_storage_permission);
                    View rootView = findViewById(android.R.id.content);
                    PermissionUtils.showPermissionDeniedSnackbar(rootView, text);
                    break;
                }
            default:
                break;
        }
    }

    private void disableSaveButton()
    {
        mSaveItem.setEnabled(false);
    }

    private EditProfileDataFragment.PostListener mPostListener = new EditProfileDataFragment.PostListener()
    {
        @Override
        public void onPostSuccess(User user)
        {
            // The post can finish after the user has left, so late callbacks are ignored and the
            // toast and dialogs are not shown for a dying activity.
            if(isFinishing() || isDestroyed())
            {
                return;
            }

            Toast.makeText(getApplicationContext(), getString(R.string.pref_saved_changes), Toast.LENGTH_LONG)
                    .show();
            enableSaveButton();
        }

        @Override
        public void onPostFailure(VolleyError error)
        {
            if(isFinishing() || isDestroyed())
            {
                return;
            }

            int code = VolleyErrorUtils.getIxlezoErrorCode(error);

            // ERROR_CODE_DUPE_USERNAME is the only code with its own message, the username-exists
            // dialog. Every other error uses the generic Volley dialog.
            if(code == VolleyErrorUtils.ERROR_CODE_DUPE_USERNAME)
            {
                CommonUtils.showSimpleDialogFragment(EditProfileActivity.this, getSupportFragmentManager(),  R.string.oops, R.string.error_username_exists);
            }
            else
            {
                VolleyErrorDialog.showErrorDialog(EditProfileActivity.this, error);
            }

            // The button is re-enabled after both success and failure, so the user can correct the
            // fields and retry.
            enableSaveButton();
        }
    };

    final void enableSaveButton()
    {
        mSaveItem.setEnabled(true);
    }

    /**
     * Copies the session user's nine text values into the fields; it runs only on a fresh start.
     */
    private void bindTextFields()
    {
        User user = SessionManager.getInstance(this).getCurrentUser();
        mFirstName.setText(user.mFirstName);
        mLastName.setText(user.mLastName);
        mUsername.setText(user.mUsername);
        mWebsite.setText(user.mWebsite);
        mLocation.setText(user.mLocation);
        mCity.setText(user.mCity);
        mState.setText(user.mState);
        mCountry.setText(user.mCountry);
        mBio.setText(user.mBio);
    }

    private EditProfileChooseImageFragment.Listener mPhotoListener = new EditProfileChooseImageFragment.Listener()
    {
        @Override
        public void onUpdateUserAvatar()
        {
            // The image fragment has finished a pick, so its result is pushed into the data
            // fragment and the images are redrawn.
            setSelectedAvatar(mImageFragment.getAvatar());
        }

        @Override
        public void onUpdateUserPostcard()
        {
            setSelectedPostcard(mImageFragment.getSelectedPostcard(), mImageFragment.useDefaultPostcard());
        }
    };

    final void setSelectedAvatar(EditProfileChooseImageFragment.Avatar avatar)
    {
        // Precedence is default avatar first, then a picked bitmap, and otherwise the provider and
        // url pair.
        if(avatar.useDefault)
        {
            mDataFragment.useDefaultAvatar();
        }
        else if(avatar.bitmap != null)
        {
            mDataFragment.setSelectedAvatar(avatar.bitmap);
        }
        else
        {
            mDataFragment.setSelectedAvatar(avatar.provider, avatar.url);
        }

        bindImages();
    }

    final void setSelectedPostcard(Bitmap bitmap, boolean useDefault)
    {
        // A picked bitmap and the default cover cannot both apply; for example, (bitmap, false)
        // stores the bitmap, while (null, true) clears any earlier pick and marks the default.
        if(bitmap != null && useDefault)
        {
            throw new IllegalArgumentException("You cant use both a bitmap AND default");
        }

        // The value is stored even when null, which clears a previous pick before the default flag
        // is applied.
        mDataFragment.setSelectedPostcard(bitmap);

        if(useDefault) {
            mDataFragment.useDefaultPostcard();
        }

        bindImages();
    }

    /**
     * Each image is chosen in the same order: default flag, then the picked bitmap, then the
     * default drawable when the session user has no URL, and otherwise the URL sized to the view.
     */
    private void bindImages()
    {
        User currentUser = SessionManager.getInstance(this).getCurrentUser();

        if(mDataFragment.shouldUseDefaultAvatar())
        {
            mUserAvatar.setImageResource(R.drawable.default_user_avatar);
        }
        // if we've picked a custom photo, set the avatar straight from it.
        else if(mDataFragment.selectedAvatar() != null)
        {
            Bitmap bitmap = mDataFragment.selectedAvatar();
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), mDataFragment.selectedAvatar());
            // A radius of max(width, height), for example 200 for a 200x150 bitmap, is larger than
            // half of either side, so the corners round into an oval.
            drawable.setCornerRadius(Math.max(bitmap.getWidth(),bitmap.getHeight()));
            mUserAvatar.setImageDrawable(drawable);
        }
        // Otherwise fall back to the default avatar when the user has no avatar URL.
        else if(StringUtils.isEmpty(currentUser.mAvatarUrl))
        {
            mUserAvatar.setImageResource(R.drawable.default_user_avatar);
        }
        else
        {
            // The avatar is requested as a square of the view's width, with the "circle" option
            // passed to SmartImageView.
            mUserAvatar.setImageUrl(currentUser.getAvatarUrlForSize(mUserAvatar.getWidth(), mUserAvatar.getWidth()), new String[]{"circle"});
        }

        if(mDataFragment.shouldUseDefaultPostcard())
        {
            mCoverImage.setImageResource(R.drawable.default_user_postcard);
        }
        else if(mDataFragment.selectedPostcard() != null)
        {
            mCoverImage.setImageBitmap(mDataFragment.selectedPostcard());
        }
        else if(StringUtils.isEmpty(currentUser.mPostcardUrl))
        {
            mCoverImage.setImageResource(R.drawable.default_user_postcard);
        }
        else
        {
            // Unlike the avatar, the cover is requested at the view's own width and height.
            mCoverImage.setImageUrl(currentUser.getPostcardUrlForSize(mCoverImage.getWidth(), mCoverImage.getHeight()));
        }
    }

    /**
     * Takes a fresh snapshot of the nine text fields; the same snapshot feeds both postChanges and
     * hasMadeChanges, so any new field must be added here for both.
     */
    private EditProfileDataFragment.FieldBundle createFieldBundle()
    {
        EditProfileDataFragment.FieldBundle ret = new EditProfileDataFragment.FieldBundle();
        ret.firstName = mFirstName.getText().toString();
        ret.lastName = mLastName.getText().toString();
        ret.userName = mUsername.getText().toString();
        ret.location = mLocation.getText().toString();
        ret.city = mCity.getText().toString();
        ret.state = mState.getText().toString();
        ret.country = mCountry.getText().toString();
        ret.website = mWebsite.getText().toString();
        ret.bio = mBio.getText().toString();
        return ret;
    }
}
