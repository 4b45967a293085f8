/*
 * Lets the user pick a new avatar and a new cover image ("postcard") and keeps the choice until
 * the host reads it back. onSelectAvatar and onSelectCoverPhoto show a bottom sheet of options.
 * Gallery and camera choices open an activity, and onActivityResult decodes the returned image and
 * sends it to the cropper. The crop result is then routed by mActivityForResultIntent into mAvatar
 * or mUserChosenPostcard. Facebook, Google and default choices fill mAvatar directly, and every
 * change is reported through the Listener, after which the host reads getAvatar,
 * getSelectedPostcard and useDefaultPostcard.
 */
package com.ixlezo.mobile.android.view.housekeeping;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.thirdparty.GoogleProxy;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyProxy;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.FacebookUtils;
import com.ixlezo.mobile.android.util.GoogleUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.MediaUtils;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.util.RemoteLogging;
import com.ixlezo.mobile.android.view.CropperActivity;
import com.ixlezo.mobile.android.widget.bottomsheet.BottomSheetBuilder;
import com.ixlezo.mobile.android.widget.bottomsheet.BottomSheetItem;
import com.ixlezo.mobile.android.widget.bottomsheet.BottomSheetView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.Plus;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Controller fragment.
 */
public class EditProfileChooseImageFragment extends Fragment {

    /**
     * Fully qualified class name, usable as a fragment-manager tag.
     */
    public static final String FRAGMENT_TAG = EditProfileChooseImageFragment.class.getName();

    // Options offered in the image chooser sheets
    public enum ChooseAvatarOptions {
        /**
         * Each mIndex equals the constant's declaration position, which fromIndex depends on;
         * reordering the constants without renumbering breaks the lookup.
         */
        IMPORT_FACEBOOK(0, R.string.pref_avatar_import_facebook, R.drawable.ic_facebook_color_48dp),
        IMPORT_GOOGLE_PLUS(1, R.string.pref_avatar_import_google_plus, R.drawable.ic_google_color_48dp),
        CHOOSE_APP(2, R.string.pref_avatar_select_photo, R.drawable.ic_photo_library_grey600_48dp),
        TAKE_PHOTO(3, R.string.pref_avatar_take_photo, R.drawable.ic_photo_camera_grey600_48dp),
        USE_DEFAULT(4, R.string.pref_avatar_use_default, R.drawable.default_user_avatar_mini);

        /**
         * mIndex becomes the BottomSheetItem id and comes back as item.id on click; mStringId and
         * mIconId are resource ids for the label and icon.
         */
        final int mIndex;
        final int mStringId;
        final int mIconId;

        ChooseAvatarOptions(int index, int stringId, int iconId) {
            mIndex = index;
            mStringId = stringId;
            mIconId = iconId;
        }

        /**
         * Indexes values() directly, so it works only while mIndex matches the ordinal:
         * fromIndex(4) gives values()[4], USE_DEFAULT. An index outside 0..4 throws
         * ArrayIndexOutOfBoundsException.
         */
        public static ChooseAvatarOptions fromIndex(int index) {
            return values()[index];
        }
    }

    /**
     * Unchanged is the initial state; Default is set by onUseDefaultPostcard and UserSelected by a
     * cropped cover image.
     */
    public enum PostcardState {
        UserSelected,
        Default,
        Unchanged
    }

    /**
     * Takes no arguments; all state starts at the field defaults.
     */
    public static EditProfileChooseImageFragment newInstance() {
        return new EditProfileChooseImageFragment();
    }

    /**
     * Class that contains information regarding how to find an avatar.
     */
    public static class Avatar {
        /**
         * Each method that fills the avatar resets all four fields, so only one source is set at a
         * time: url for Facebook or Google, bitmap for a cropped image, or useDefault with both
         * null.
         */
        User.AvatarProvider provider = null;
        Bitmap bitmap = null;
        String url = null;
        boolean useDefault = false;
    }

    /**
     * Listener interface.
     */
    public interface Listener {
        /**
         * Called after mAvatar changes; the implementer is expected to read getAvatar().
         */
        void onUpdateUserAvatar();
        void onUpdateUserPostcard();
    }

    /**
     * Passed to the storage permission check in both selection methods.
     */
    public static final int REQUEST_CODE_STORAGE_PERMISSION = 1;

    /**
     * Values of mActivityForResultIntent, marking which target the next crop result belongs to.
     */
    private static final int NoIntent = 0;
    private static final int ChooseAvatarIntent = 1;
    private static final int ChooseCoverPhotoIntent = 2;

    /**
     * Null until a cover image is cropped, and null again after the default is chosen.
     */
    private Bitmap mUserChosenPostcard;
    /**
     * Together with mUserChosenPostcard this separates "pick the default" from "nothing picked",
     * since both leave the bitmap null.
     */
    private PostcardState mPostcardState = PostcardState.Unchanged;

    Avatar mAvatar = new Avatar();
    /**
     * Set when a sheet option is clicked and read in onImageCropped, because the crop result
     * carries no sign of whether it was meant for the avatar or the cover.
     */
    int mActivityForResultIntent = NoIntent;
    /**
     * Non-null only while a Google import is in progress; cleared on disconnect or failure.
     */
    GoogleProxy mGoogleProxy;
    /**
     * Kept in a field because the camera result may return no data, so onActivityResult falls back
     * to reading this file.
     */
    Uri mImageUri;

    /**
     * Optional; the notify methods do nothing while it is null.
     */
    private Listener mListener;
    
    // Callbacks - GPLUS
    private final GoogleProxy.Callbacks mGooglePlusCallbacks = new GoogleProxy.SimpleCallbacks() {

        @Override
        public void onPreBuild(GoogleApiClient.Builder builder) {
            // Without the Plus API and profile scope the "currentPerson" request in onConnected
            // has nothing to serve it.
            builder.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE);
        }

        @Override
        public void onConnected(GoogleProxy proxy, Bundle connectionHint) {
            // After connecting, asks the proxy for the signed-in person's data, and the avatar is
            // filled asynchronously in onData.
            super.onConnected(proxy, connectionHint);
            if (LogEx.isLoggable(Log.VERBOSE))
                LogEx.v(String.format("proxy=%s, connectionHint=%s", proxy, connectionHint));

            // Request the current person's data
            proxy.requestData(Collections.singletonList("currentPerson"), new ThirdPartyProxy.OnDataListener() {
                @Override
                public void onData(ThirdPartyProxy proxy, Map<String, Object> map) {
                    // The map is read with the same "currentPerson" key that was requested, and
                    // the value is cast to Person.
                    final Person person = (Person) map.get("currentPerson");

                    mAvatar.bitmap = null;
                    mAvatar.url = GoogleUtils.getAvatarUrl(person);
                    mAvatar.provider = User.AvatarProvider.GOOGLE;
                    mAvatar.useDefault = false;
                    updateUserAvatar();
                }

                @Override
                public void onError(ThirdPartyProxy proxy, Map<String, Object> map) {
                    // Shown on a failed request; mAvatar keeps its previous contents.
                    CommonUtils.showSimpleDialogFragment(getFragmentManager(),
                            getString(R.string.oops), getString(R.string.google_plus_avatar_import_error));
                }
            });
        }

        @Override
        public void onDisconnected(GoogleProxy proxy) {
            // Deactivates the proxy and drops the reference so a later Google import creates a new
            // one.
            if (LogEx.isLoggable(Log.VERBOSE))
                LogEx.v(String.format("proxy=%s", proxy));

            // Kill the proxy
            mGoogleProxy.deactivate(false);
            mGoogleProxy = null;
        }

        @Override
        public boolean onFailed(GoogleProxy proxy, boolean canTrySilentLogin, ConnectionResult result) {
            if (LogEx.isLoggable(Log.VERBOSE))
                LogEx.v(String.format("proxy=%s, cancelled=%b, result=%s", proxy, canTrySilentLogin, result));

            // On failure, just get rid of the proxy
            mGoogleProxy.deactivate(false);
            mGoogleProxy = null;
            // The proxy is released here as well, so a new one is built on the next Google import.
            return true;
        }
    };

    /**
     * Life cycle - Fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives activity recreation, so mAvatar, mImageUri and
        // mActivityForResultIntent are still there when a result comes back after a configuration
        // change.
        setRetainInstance(true);
    }

    /**
     * Getter and logic
     */
    public Avatar getAvatar() {
        return mAvatar;
    }

    /**
     * Null when no cover was cropped, or when the default was chosen; use useDefaultPostcard to
     * tell these apart.
     */
    public Bitmap getSelectedPostcard() {
        return mUserChosenPostcard;
    }

    /**
     * False for both Unchanged and UserSelected.
     */
    public boolean useDefaultPostcard() {
        return (mPostcardState == PostcardState.Default);
    }

    public void onSelectAvatar() {
        // When the check returns false nothing is shown, and the user must call this again after
        // permission is granted.
        if (PermissionUtils.checkPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_CODE_STORAGE_PERMISSION)) {
            // build up our items
            final BottomSheetBuilder builder = new BottomSheetBuilder(getContext())
                    .grid()
                    .addItem(new BottomSheetItem(ChooseAvatarOptions.CHOOSE_APP.mIndex, ChooseAvatarOptions.CHOOSE_APP.mIconId,
                            ChooseAvatarOptions.CHOOSE_APP.mStringId))
                    .addItem(new BottomSheetItem(ChooseAvatarOptions.TAKE_PHOTO.mIndex, ChooseAvatarOptions.TAKE_PHOTO.mIconId,
                            ChooseAvatarOptions.TAKE_PHOTO.mStringId));
            // The Facebook and Google items appear only when the signed-in user has those
            // credentials, so their handlers are reached only in that case.
            final User user = SessionManager.getInstance(getActivity()).getCurrentUser();
            if (user != null) {
                if (user.getThirdPartyCredentials() != null) {
                    final User.ThirdPartyCredentials thirdPartyProviders = user.getThirdPartyCredentials();
                    if (thirdPartyProviders.mFacebook != null) {
                        builder.addItem(new BottomSheetItem(ChooseAvatarOptions.IMPORT_FACEBOOK.mIndex, ChooseAvatarOptions.IMPORT_FACEBOOK.mIconId,
                                ChooseAvatarOptions.IMPORT_FACEBOOK.mStringId));
                    }
                    if (thirdPartyProviders.mGoogle != null) {
                        builder.addItem(new BottomSheetItem(ChooseAvatarOptions.IMPORT_GOOGLE_PLUS.mIndex, ChooseAvatarOptions.IMPORT_GOOGLE_PLUS.mIconId,
                                ChooseAvatarOptions.IMPORT_GOOGLE_PLUS.mStringId));
                    }
                }
            }
            // The default item uses the full-size default avatar icon instead of the option's mini
            // drawable.
            builder.addItem(new BottomSheetItem(ChooseAvatarOptions.USE_DEFAULT.mIndex, R.drawable.default_user_avatar,
                    ChooseAvatarOptions.USE_DEFAULT.mStringId));

            // add our listener
            builder.listener(new BottomSheetView.OnItemClickListener() {
                @Override
                public void onItemClick(BottomSheetDialog dialog, BottomSheetItem item, int position) {
                    // The dialog is dismissed first, and item.id is mapped back through fromIndex,
                    // which relies on ids being the mIndex values.
                    dialog.dismiss();
                    ChooseAvatarOptions option = ChooseAvatarOptions.fromIndex(item.id);
                    switch (option) {
                        case IMPORT_FACEBOOK:
                            mActivityForResultIntent = ChooseAvatarIntent;
                            onImportFacebookAvatar();
                            break;
                        case IMPORT_GOOGLE_PLUS:
                            mActivityForResultIntent = ChooseAvatarIntent;
                            onImportGPlusAvatar();
                            break;
                        case CHOOSE_APP:
                            mActivityForResultIntent = ChooseAvatarIntent;
                            MediaUtils.openMediaChooserActivity(getActivity(), MediaUtils.MEDIA_TYPE_IMAGE);
                            break;
                        case TAKE_PHOTO:
                            mActivityForResultIntent = ChooseAvatarIntent;
                            try {
                                // A temporary file is created first so its Uri can be passed to
                                // the camera; if creation fails, no camera is opened and an error
                                // dialog is shown.
                                File avatarTemp = MediaUtils.createTempImage();
                                mImageUri = Uri.fromFile(avatarTemp);
                                MediaUtils.openCameraResultActivity(getActivity(), mImageUri, true);
                            } catch (IOException e) {
                                e.printStackTrace();
                                RemoteLogging.logThrowable("Unable to open file for user avatar", e);
                                CommonUtils.showSimpleDialogFragment(getFragmentManager(),
                                        getString(R.string.oops), getString(R.string.error_unable_to_use_disk));
                            }
                            break;
                        case USE_DEFAULT:
                            // No activity result follows, so mActivityForResultIntent is left as
                            // it was.
                            onUseDefaultAvatar();
                            break;
                    }
                }
            });

            // Finally launch the sheet
            builder.build().show();
        }
    }

    public void onSelectCoverPhoto() {
        // Same flow as onSelectAvatar but for the cover image, with only gallery, camera and
        // default offered.
        if (PermissionUtils.checkPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_CODE_STORAGE_PERMISSION)) {
            // build up our items
            final BottomSheetBuilder builder = new BottomSheetBuilder(getContext())
                    .grid()
                    .addItem(new BottomSheetItem(ChooseAvatarOptions.CHOOSE_APP.mIndex, ChooseAvatarOptions.CHOOSE_APP.mIconId,
                            ChooseAvatarOptions.CHOOSE_APP.mStringId))
                    .addItem(new BottomSheetItem(ChooseAvatarOptions.TAKE_PHOTO.mIndex, ChooseAvatarOptions.TAKE_PHOTO.mIconId,
                            ChooseAvatarOptions.TAKE_PHOTO.mStringId))
                    .addItem(new BottomSheetItem(ChooseAvatarOptions.USE_DEFAULT.mIndex, R.drawable.default_user_avatar,
                            ChooseAvatarOptions.USE_DEFAULT.mStringId));

            // add our listener
            builder.listener(new BottomSheetView.OnItemClickListener() {
                @Override
                public void onItemClick(BottomSheetDialog dialog, BottomSheetItem item, int position) {
                    dialog.dismiss();
                    ChooseAvatarOptions option = ChooseAvatarOptions.fromIndex(item.id);
                    // Only the three offered options are handled; the import options are never
                    // added to this sheet.
                    switch (option) {
                        case CHOOSE_APP:
                            mActivityForResultIntent = ChooseCoverPhotoIntent;
                            MediaUtils.openMediaChooserActivity(getActivity(), MediaUtils.MEDIA_TYPE_IMAGE);
                            break;
                        case TAKE_PHOTO:
                            mActivityForResultIntent = ChooseCoverPhotoIntent;
                            try {
                                File avatarTemp = MediaUtils.createTempImage();
                                mImageUri = Uri.fromFile(avatarTemp);
                                MediaUtils.openCameraResultActivity(getActivity(), mImageUri, false);
                            } catch (IOException e) {
                                e.printStackTrace();
                                RemoteLogging.logThrowable("Unable to open file for user postcard", e);
                                CommonUtils.showSimpleDialogFragment(getFragmentManager(),
                                        getString(R.string.oops), getString(R.string.error_unable_to_use_disk));
                            }
                            break;
                        // Like the avatar default, this skips the crop round-trip and notifies at
                        // once.
                        case USE_DEFAULT:
                            onUseDefaultPostcard();
                            break;
                    }
                }
            });

            // finally show
            builder.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving mActivityForResultIntent set until the
        // next successful crop or selection.
        if (resultCode == Activity.RESULT_OK) {
            // The crop result gives its image location as the "IMAGE_URI" string extra rather than
            // through getData().
            if (requestCode == MediaUtils.REQUEST_IMAGE_CROP) {
                onImageCropped(MediaUtils.readImageFromUri(data.getStringExtra("IMAGE_URI"), this.getResources()));
            }
            if (requestCode == MediaUtils.REQUEST_IMAGE_CAPTURE) {
                // With no data Uri the picture is read from the temp file in mImageUri that was
                // given to the camera; otherwise it is read from the intent. Either path passes
                // 1024 to the reader and reports a load error in a dialog.
                if (data == null || data.getData() == null) {
                    try {
                        onImageSelected(MediaUtils.readImageFromUri(getActivity().getContentResolver(), mImageUri, 1024));
                    } catch (Throwable t) {
                        RemoteLogging.logThrowable("Unable to open file for bitmap", t);
                        CommonUtils.showSimpleDialogFragment(getActivity(), getFragmentManager(),
                                R.string.oops, R.string.error_unable_to_load_image);
                    }
                } else {
                    try {
                        ContentResolver cr = getActivity().getContentResolver();
                        onImageSelected(MediaUtils.readImageFromIntent(cr, data, 1024));
                    } catch (Throwable t) {
                        RemoteLogging.logThrowable("Unable to open file for bitmap", t);
                        CommonUtils.showSimpleDialogFragment(getActivity(), getFragmentManager(),
                                R.string.oops, R.string.error_unable_to_load_image);
                    }
                }
            }
            // Results with no data or no Uri are skipped without feedback, and a null bitmap is
            // also ignored in onImageSelected.
            if (requestCode == MediaUtils.REQUEST_CONTENT_CHOOSER) {
                if (data != null) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        onImageSelected(MediaUtils.readImageFromUri(getActivity().getContentResolver(), imageUri, 1024));
                    }
                }
            }
        }
    }

    final void onImportFacebookAvatar() {
        // Reads the Facebook id from the session user's credentials and builds the avatar URL from
        // it, so no network round-trip happens here.
        final User.ThirdPartyCredentials thirdPartyProviders = SessionManager.getInstance(getActivity()).getCurrentUser().getThirdPartyCredentials();
        if (thirdPartyProviders != null) {
            final User.ThirdPartyCredential facebookProvider = thirdPartyProviders.mFacebook;
            if (facebookProvider != null) {
                // The url replaces any earlier bitmap, and provider FACEBOOK marks its source.
                mAvatar.url = FacebookUtils.getAvatarUrlForUserId(facebookProvider.mId, -1, -1, false);
                mAvatar.provider = User.AvatarProvider.FACEBOOK;
                mAvatar.bitmap = null;
                mAvatar.useDefault = false;
                updateUserAvatar();
            }
        }
    }

    final void onImportGPlusAvatar() {
        // activate starts the connection, and mGooglePlusCallbacks does the rest: onConnected
        // requests the profile and onData sets mAvatar.
        mGoogleProxy = new GoogleProxy(getActivity(), this, mGooglePlusCallbacks);
        mGoogleProxy.activate(true, mGooglePlusCallbacks);
    }

    /**
     * The IXLEZO provider with useDefault true marks the built-in avatar, and both image fields
     * are cleared.
     */
    final void onUseDefaultAvatar() {
        mAvatar.bitmap = null;
        mAvatar.url = null;
        mAvatar.provider = User.AvatarProvider.IXLEZO;
        mAvatar.useDefault = true;
        updateUserAvatar();
    }

    final void onUseDefaultPostcard() {
        // The bitmap is cleared and the state set to Default so that useDefaultPostcard reports
        // true.
        mUserChosenPostcard = null;
        mPostcardState = PostcardState.Default;
        updateUserPostcard();
    }

    private void onImageSelected(Bitmap pickedImage) {
        // A null bitmap stops the flow silently and no cropper is started.
        if (pickedImage != null) {
            // Crop the picked image
            Intent cropperIntent = CropperActivity.getCropperIntent(pickedImage, getActivity().getApplicationContext());
            // Started through the activity with REQUEST_IMAGE_CROP, which onActivityResult handles
            // as the cropper result.
            getActivity().startActivityForResult(cropperIntent, MediaUtils.REQUEST_IMAGE_CROP);
        }
    }

    private void onImageCropped(Bitmap bitmap) {
        // The flag set when the option was clicked decides the target: ChooseAvatarIntent fills
        // mAvatar with the bitmap, ChooseCoverPhotoIntent sets the postcard, and NoIntent drops
        // the image.
        if (mActivityForResultIntent == ChooseAvatarIntent) {
            mAvatar.provider = User.AvatarProvider.IXLEZO;
            mAvatar.bitmap = bitmap;
            mAvatar.url = null;
            mAvatar.useDefault = false;
            updateUserAvatar();
        } else if (mActivityForResultIntent == ChooseCoverPhotoIntent) {
            mUserChosenPostcard = bitmap;
            mPostcardState = PostcardState.UserSelected;
            updateUserPostcard();
        }
        // Reset so that a later crop result with no new option click changes neither target.
        mActivityForResultIntent = NoIntent;
    }

    // Listener
    final void updateUserAvatar() {
        // Runs on the thread that delivered the change, whether a sheet click, an activity result
        // or a Google proxy callback.
        if (mListener != null) {
            mListener.onUpdateUserAvatar();
        }
    }

    private void updateUserPostcard() {
        if (mListener != null) {
            mListener.onUpdateUserPostcard();
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns notification off.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }
}
