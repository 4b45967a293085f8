/*
 * Lets the user write a new tip about a place, or edit an existing collection marker, with an
 * optional attached photo, and then post it. The arguments choose the mode: a marker means
 * editing, and a place id with an optional collection means creating. Photos arrive from the
 * camera or the content chooser through onActivityResult, or from a thumbnail strip filled by a
 * MediaStore loader. Every photo path ends in setSelectedBitmap, which sets the new-image flag and
 * re-runs checkShouldEnablePost. onPost sends one of three requests; success goes to wrapUp, which
 * sets the activity result and finishes, and failure goes to handleNetworkError.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.UserAdapter;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.dialog.VolleyErrorDialog;
import com.ixlezo.mobile.android.flux.actioncreators.CollectionActionCreator;
import com.ixlezo.mobile.android.flux.actioncreators.CommentActionCreator;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.model.request.UserCollectionMarkerRequest;
import com.ixlezo.mobile.android.model.request.UserCollectionMarkersRequest;
import com.ixlezo.mobile.android.util.AnalyticsUtils;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.MediaStoreHelper;
import com.ixlezo.mobile.android.util.MediaUtils;
import com.ixlezo.mobile.android.util.RecordLastPositionTouchListener;
import com.ixlezo.mobile.android.util.RemainingCharsTextWatcher;
import com.ixlezo.mobile.android.util.RequestUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.holder.ListTitleDetailHolder;
import com.ixlezo.mobile.android.util.holder.UserHolder;
import com.ixlezo.mobile.android.view.ToolbarFragment;
import com.ixlezo.mobile.android.view.detail.ViewAllPhotosActivity;
import com.ixlezo.mobile.android.widget.IxlezoMentionsEditText;
import com.ixlezo.mobile.android.widget.tooltip.OnboardingFlow;
import com.ixlezo.mobile.android.widget.tooltip.TooltipManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the suggestions listener so the mention-aware tip field can pass matching users to
 * onSuggestionResults, which shows them in mMentionSuggestionsView.
 */
public class WriteTipFragment extends ToolbarFragment implements IxlezoMentionsEditText.OnSuggestionsListener {
    /**
     * Result extra keys: wrapUp(Comment) uses RESULT_KEY_COMMENT for a plain place comment, and
     * wrapUp(UserCollectionMarker) uses RESULT_KEY_MARKER for a created or edited marker.
     */
    public static final String RESULT_KEY_COMMENT = "comment";
    public static final String RESULT_KEY_MARKER = "map_marker";

    private static final String ARG_MARKER = "marker";
    private static final String ARG_PLACE_ID = "activity_id";
    private static final String ARG_COLLECTION_ID = "collection_id";
    private static final String STATE_KEY_TEXT = "saved_text";
    private static final String STATE_KEY_PHOTO_RETURN_PATH = "photo_filepath";
    /**
     * The selected bitmap is never put into the Bundle itself; only the path of a temporary image
     * file written from it is stored under this key.
     */
    private static final String STATE_KEY_BITMAP_FILE = "bitmap_path";
    private static final String STATE_KEY_NEW_IMAGE = "is_new_image";
    /**
     * Position 0 of the image strip is always the header tile that opens the camera or chooser,
     * and every later position is a device photo.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    static final int REQUEST_CODE_READ_STORAGE = 3;
    /**
     * Records where the selected image was last touched, so the remove popup can appear at the
     * finger rather than at a fixed corner.
     */
    private final RecordLastPositionTouchListener mLastSelectedImageTouchListener = new RecordLastPositionTouchListener();
    /**
     * Device photo paths for the thumbnail strip; the loader callback clears and refills this
     * list, and the adapter reads it with an offset of one for the header.
     */
    final List<String> mImageUrls = new ArrayList<>();
    private final View.OnKeyListener mTipFieldKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Only ACTION_DOWN of Enter is checked; returning true consumes it. For example, with
            // a maximum of 5 lines and 5 lines in use, Enter is swallowed; with 4 lines it passes
            // through and a new line is added.
            if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN && mTipField != null) {
                //Swallow enter once the field has reached its maximum number of lines.
                return mTipField.getLineCount() >= mTipField.getMaxLines();
            } else {
                return false;
            }
        }
    };
    /**
     * Output Uri given to the camera; it is saved in instance state so onActivityResult can still
     * find the captured file if the fragment is recreated while the camera is open.
     */
    Uri mCameraReturnFilepath;
    IxlezoMentionsEditText mTipField;
    RecyclerView mMentionSuggestionsView;
    public TextView mPostButton;
    private ImageButton mAddMentionView;
    private ImageButton mSelectPhotoView;
    private ImageView mSelectedImageView;
    /**
     * The image that will be uploaded; null means no image is attached.
     */
    private Bitmap mSelectedBitmap;
    private RecyclerView mImageRecyclerView;
    private Place mPlace;
    UserCollectionMarker mMarker;
    UserCollection mCollection;
    /**
     * True once the user has changed the image since load, including clearing it;
     * checkShouldEnablePost and the edit request both depend on it.
     */
    private boolean mIsNewImage = false;

    private String mPlaceId = "";
    /**
     * Tracks whether the thumbnail strip is expanded, so toggleRecycler knows which way to switch.
     */
    private boolean mRecyclerIsShowing = false;
    /**
     * Set once from the marker argument in onCreateView and not changed afterwards; it tells
     * whether a cleared image counts as a change.
     */
    private boolean mIsOriginalMarkerHadImage = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save any pertinent state information here, so that it can be preserved and restored if needed.

        if (mCameraReturnFilepath != null) {
            outState.putString(STATE_KEY_PHOTO_RETURN_PATH, mCameraReturnFilepath.toString());
        }

        // The temporary file path is read back in onCreate, where the bitmap is decoded again.
        if (mSelectedBitmap != null) {
            outState.putString(STATE_KEY_BITMAP_FILE, MediaUtils.writeTempImage(mSelectedBitmap));
        }

        outState.putBoolean(STATE_KEY_NEW_IMAGE, mIsNewImage);
    }

    /**
     * Adapter for the horizontal thumbnail strip; it reports one more item than mImageUrls holds,
     * because the header tile sits at position 0.
     */
    final RecyclerView.Adapter<ViewAllPhotosActivity.PhotoHolder> mImageAdapter = new RecyclerView.Adapter<ViewAllPhotosActivity.PhotoHolder>() {
        @Override
        public ViewAllPhotosActivity.PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewAllPhotosActivity.PhotoHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(ViewAllPhotosActivity.PhotoHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_HEADER) {
                holder.onBind(VolleyManager.getInstance(getActivity()).getImageLoader(), "");
                holder.getImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new output Uri is created for each launch and stored in the field
                        // before the chooser starts, because onActivityResult reads the captured
                        // file from it.
                        mCameraReturnFilepath = MediaUtils.getOutputMediaFileUri(MediaUtils.MEDIA_FILE_TYPE_IMAGE);
                        MediaUtils.openMediaChooserActivity(getActivity(), null, true, mCameraReturnFilepath);
                    }
                });
            } else {
                // Shifts by one for the header, so position 3 reads mImageUrls index 2.
                String url = mImageUrls.get(position - 1);
                holder.onBind(VolleyManager.getInstance(getActivity()).getImageLoader(), url);
                holder.getImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decodes the tapped photo from the path part of its url;
                        // setSelectedBitmap then marks it as a new image and collapses the strip.
                        setSelectedBitmap(MediaUtils.readImageFromUri(Uri.parse(url).getPath(), getResources()));
                    }
                });
            }

            holder.getImageView().setBackgroundColor(getResources().getColor(R.color.divider));
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return VIEW_TYPE_HEADER;
            else
                return VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // Even with no device photos loaded this is 1, so the header tile is always available.
            return mImageUrls.size() + 1;
        }
    };

    private final View.OnLongClickListener mSelectedImageLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showRemovePhotoPopup(v);

            //Consume event.
            return true;
        }
    };

    /**
     * Besides showing progress, a non-null value makes onPost ignore further taps while a request
     * is still in flight.
     */
    ProgressDialog mPostProgressDialog = null;

    /**
     * Edit mode: the marker is passed as a Parcelable and its business id becomes the place id; no
     * collection is set.
     */
    public static WriteTipFragment getInstance(UserCollectionMarker marker) {
        Bundle args = new Bundle();
        WriteTipFragment retval = new WriteTipFragment();
        args.putParcelable(ARG_MARKER, marker);
        args.putString(ARG_PLACE_ID, marker.getBusinessId());
        retval.setArguments(args);

        return retval;
    }

    /**
     * Create mode: the collection object is stored through DbUtils under its id and only the id
     * goes into the arguments; onCreateView loads it back. A null collection means a plain comment
     * on the place.
     */
    public static WriteTipFragment getInstance(Context context, String placeId, UserCollection collection) {
        Bundle args = new Bundle();
        if (collection != null) {
            DbUtils.put(context, collection.getId(), collection);
            args.putString(ARG_COLLECTION_ID, collection.getId());
        }

        WriteTipFragment retval = new WriteTipFragment();
        args.putString(ARG_PLACE_ID, placeId);
        retval.setArguments(args);

        return retval;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores what onSaveInstanceState wrote; the view does not exist yet, so only the fields
        // are set here and onViewCreated applies them to the UI.
        if (savedInstanceState != null) {

            String photoUri = savedInstanceState.getString(STATE_KEY_PHOTO_RETURN_PATH);
            if (photoUri != null) {
                mCameraReturnFilepath = Uri.parse(photoUri);
            }

            String bitmapPath = savedInstanceState.getString(STATE_KEY_BITMAP_FILE);
            if (bitmapPath != null) {
                mSelectedBitmap = MediaUtils.readImageFromUri(bitmapPath, getResources());
            }

            // Defaults to false when the key is absent.
            mIsNewImage = savedInstanceState.getBoolean(STATE_KEY_NEW_IMAGE, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here rather than in onCreate, so the fields are set before
        // onViewCreated uses them to pick the place, hint and prefilled text.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(ARG_PLACE_ID)) {
                mPlaceId = args.getString(ARG_PLACE_ID);
            }

            if (args.containsKey(ARG_COLLECTION_ID)) {
                String id = args.getString(ARG_COLLECTION_ID);
                mCollection = DbUtils.get(getActivity(), id, UserCollection.class);
            }

            if (args.containsKey(ARG_MARKER)) {
                mMarker = args.getParcelable(ARG_MARKER);
                // Records whether the marker started with an image, before any user change, for
                // checkShouldEnablePost.
                mIsOriginalMarkerHadImage = mMarker.mImage != null;
            }
        }

        // Needed so onCreateOptionsMenu is called, which sets the up indicator and re-checks the
        // post button.
        super.setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_write_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTipField = (IxlezoMentionsEditText) view.findViewById(R.id.tip_field);
        mMentionSuggestionsView = (RecyclerView) view.findViewById(R.id.suggestions_list);
        mSelectedImageView = (ImageView) view.findViewById(R.id.selected_image);
        mSelectPhotoView = (ImageButton) view.findViewById(R.id.action_choose_photo);
        mAddMentionView = (ImageButton) view.findViewById(R.id.action_add_mention);
        mPostButton = (TextView) view.findViewById(R.id.action_post);
        mImageRecyclerView = (RecyclerView) view.findViewById(R.id.image_recycler_view);
        final TextView characterCount = (TextView) view.findViewById(R.id.character_count);

        //Touching the background hides the keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideSoftKeyboard(getActivity());
            }
        });
        mSelectedImageView.setOnLongClickListener(mSelectedImageLongClickListener);
        mSelectedImageView.setOnTouchListener(mLastSelectedImageTouchListener);
        mSelectPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRecycler();
            }
        });
        mAddMentionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTipField.addMention();
            }
        });
        mPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPost();
            }
        });
        mTipField.setOnKeyListener(mTipFieldKeyListener);
        // Updates the character counter against the max_tip_length integer resource on each edit.
        mTipField.addTextChangedListener(new RemainingCharsTextWatcher(characterCount, getResources().getInteger(R.integer.max_tip_length)));
        mTipField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The post button's enabled state is re-evaluated on every text change, because it
                // compares the current text with the original note.
                checkShouldEnablePost();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When editing, the place comes from the marker's business; otherwise it is looked up by
        // id. If it stays null, onPost does nothing.
        if (mMarker != null) {
            mPlace = mMarker.mBusiness;
        } else {
            mPlace = DbUtils.get(getActivity(), mPlaceId, Place.class);
        }

        if (mPlace != null) {
            //Initialize place information view.
            View placeInfoView = view.findViewById(R.id.place_info);
            ListTitleDetailHolder holder = new ListTitleDetailHolder(placeInfoView);
            holder.setPlace(mPlace);

            // When the place was just added to a collection, the tip becomes optional: the
            // subtitle names the collection, the hint changes, and checkShouldEnablePost enables
            // posting no matter what the text is.
            if (mCollection != null) {
                holder.setSubtitleText(String.format("has been added to %1$s", mCollection.getName()));
                checkShouldEnablePost();
                mTipField.setHint(R.string.write_tip_hint_optional);
            }
        }

        if (mTipField != null) {
            OnboardingFlow flow = new OnboardingFlow(getActivity(), OnboardingFlow.Step.WRITE_TIP);
            flow.doStepIfNeeded(mTipField, null, true, TooltipManager.Gravity.BOTTOM);
        }

        // Focusing or tapping the tip field collapses the photo strip.
        mTipField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    setShowRecycler(false);
                }
            }
        });

        mTipField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setShowRecycler(false);
            }
        });

        mTipField.setOnSuggestionsListener(this);
        mMentionSuggestionsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mImageRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImageRecyclerView.setAdapter(mImageAdapter);

        // Starts the MediaStore loader whose results fill mImageUrls; the strip then starts
        // collapsed at zero height.
        setLoaderManager(getLoaderManager());
        setShowRecycler(false);

        //Tint the status bar with the primary dark color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.color_primary_dark));
        }

        //If we are editing a marker.
        if (mMarker != null && mMarker.mNote != null) {
            mTipField.setText(mMarker.mNote.mDescription);
        }

        // setSelectedBitmap always sets mIsNewImage to true, so the restored flag is captured
        // first and put back afterwards. For example, a restored bitmap that was the marker's
        // original image keeps the flag false and leaves posting disabled until something else
        // changes.
        if (mSelectedBitmap != null) {
            //Restore state based on a previously saved bitmap.
            final boolean isNewImage = mIsNewImage;
            setSelectedBitmap(mSelectedBitmap);
            mIsNewImage = isNewImage;
            checkShouldEnablePost();
        } else {
            //Restore state based on the image url from the marker.
            if (mMarker != null && mMarker.mImage != null) {
                //Show the existing marker's image.
                final int size = getResources().getDimensionPixelSize(R.dimen.attach_thumbnail_size);
                // Fetches the marker's existing image at thumbnail size. Volley may call
                // onResponse at once with a null bitmap before the real one arrives, hence the
                // null check. The response is ignored if the user has already picked a new image,
                // and the flag is reset to false because the original image is not a change.
                VolleyManager.getInstance(getContext()).getImageLoader().get(mMarker.mImage.mUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null && !mIsNewImage) {
                            setSelectedBitmap(response.getBitmap());
                            mIsNewImage = false;
                            checkShouldEnablePost();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, size, size);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.write_tip_menu, menu);

        // Sets a back arrow as the up indicator, then replaces it with a close icon when no
        // collection is involved.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back_white);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                if (mCollection == null) {
                    activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close_white);
                }

                checkShouldEnablePost();
            }
        }
    }

    /**
     * Worked cases: editing a marker that had an image and the user cleared it (bitmap null,
     * original true, new true) enables posting. Editing a marker without an image and touching
     * nothing (bitmap null, original false) stays disabled unless the text differs from the note.
     * A brand-new tip with a photo (bitmap set, original false) enables posting even with empty
     * text.
     */
    final void checkShouldEnablePost() {
        boolean enable = false;

        // A null bitmap enables posting only when the marker started with an image and it was
        // cleared, since that is a change. A bitmap enables posting when the marker had no image, or
        // when it replaced the original image.
        if (mSelectedBitmap == null) {
            enable = mIsOriginalMarkerHadImage && mIsNewImage;
        } else if (mIsOriginalMarkerHadImage) {
            enable = mIsNewImage;
        } else {
            enable = true;
        }

        //Enable post if any of the fields aren't the same as the original.
        if (!enable && mMarker != null) {
            //We are updating a tip. Enable on change.
            if (mMarker.mNote != null) {
                //We are only comparing plain text, (not text with mentions), b/c original text may not have mentions.
                enable = !StringUtils.equals(mTipField.getPlainText(), mMarker.mNote.mDescription);
            } else {
                //We are adding a tip. Enable on change.
                enable = StringUtils.isNotEmpty(mTipField.getPlainText());
            }
        }

        //We are adding a tip.
        if (!enable && mMarker == null) {
            enable = StringUtils.isNotEmpty(mTipField.getPlainText());
        }

        //We just added a place to collection. We don't need to modify the tip text.
        if (mPostButton != null) {
            // A non-null collection always enables the button, whatever the earlier checks found.
            mPostButton.setEnabled(enable || mCollection != null);
        }
    }

    void showProgressDialog() {
        // Creates and shows the dialog only when none exists; it is made non-cancelable so it
        // stays up until hideProgressDialog runs from a response.
        if (mPostProgressDialog == null) {
            mPostProgressDialog = new ProgressDialog(getContext());
            mPostProgressDialog.setIndeterminate(true);
            mPostProgressDialog.setTitle(R.string.content_creation_progress_title);
            mPostProgressDialog.setMessage(getString(R.string.content_creation_progress_subtitle));
            mPostProgressDialog.show();
            mPostProgressDialog.setCancelable(false);
        }
    }

    void hideProgressDialog() {
        if (mPostProgressDialog != null) {
            // Clearing the field also lifts the in-flight guard in onPost, so the user can retry
            // after an error.
            mPostProgressDialog.dismiss();
            mPostProgressDialog = null;
        }
    }

    /**
     * Always sets mIsNewImage to true, even when clearing with null; callers that show the
     * original image reset the flag afterwards. It also shows or hides the preview, re-checks the
     * post button and collapses the strip.
     */
    final void setSelectedBitmap(Bitmap bitmap) {
        mIsNewImage = true;
        mSelectedBitmap = bitmap;
        mSelectedImageView.setImageBitmap(bitmap);

        if (bitmap == null) {
            mSelectedImageView.setVisibility(View.GONE);
            checkShouldEnablePost();
        } else {
            mSelectedImageView.setVisibility(View.VISIBLE);
            checkShouldEnablePost();
        }

        setShowRecycler(false);
    }

    void onPost() {
        // Returns without doing anything if the activity is gone or finishing; nothing happens
        // either if the place or tip field is null.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }

        if (mPlace != null && mTipField != null) {
            // If the upsell dialog is shown, the post is abandoned and no request is sent.
            if (UpsellDialog.presentIfNeeded(getActivity())) {
                return;
            }

            if (mPostProgressDialog != null) {
                return;
            }

            AnalyticsUtils.reportAnalyticsAddPlaceFormSubmit(getActivity(), mCollection);
            showProgressDialog();

            // Without a marker or collection, the rich text and any bitmap are posted as a comment
            // on the place.
            if (mMarker == null && mCollection == null) {
                RequestUtils.onPostCommentV3(getActivity(), mPlace.getId(), IxlezoObject.ObjectType.PLACE, mTipField.getRichText(), mSelectedBitmap, null, new Response.Listener<Comment>() {
                    @Override
                    public void onResponse(Comment response) {
                        wrapUp(response);

                        CommentActionCreator.tempBroadcastCommentCreated(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleNetworkError(error);
                    }
                });
            } else if (mMarker == null) {
                // With a collection but no marker, a marker is created in that collection; only
                // the first element of the returned list is used for the result and broadcast.
                UserCollectionMarkersRequest.newCreateCollectionMarkerRequest(getActivity(), mPlace.getId(), mCollection.getId(), mTipField.getRichText(), mSelectedBitmap, null, new Response.Listener<List<UserCollectionMarker>>() {
                    @Override
                    public void onResponse(List<UserCollectionMarker> response) {
                        wrapUp(response.get(0));

                        CollectionActionCreator.tempBroadcastCollectionCreate(response.get(0));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleNetworkError(error);
                    }
                });
            } else {
                // includeImageUrl stays null unless the image was cleared (flag set, bitmap null).
                // The bitmap is sent only when the flag is set, so an untouched original image is
                // not uploaded again.
                String includeImageUrl = null;
                if (mIsNewImage && mSelectedBitmap == null) {
                    includeImageUrl = "";
                }

                UserCollectionMarkerRequest.newEditCollectionMarkerRequest(getContext(), mMarker.getId(), mTipField.getRichText(), mIsNewImage ? mSelectedBitmap : null, includeImageUrl, new Response.Listener<UserCollectionMarker>() {
                    @Override
                    public void onResponse(UserCollectionMarker response) {
                        wrapUp(response);

                        CollectionActionCreator.tempBroadcastCollectionUpdated(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleNetworkError(error);
                    }
                });
            }
        }
    }

    /**
     * Hides the progress dialog first, which also allows the user to post again.
     */
    final void handleNetworkError(VolleyError error) {
        hideProgressDialog();

        //Delegate this error handling to an error dialog.
        try {
            boolean handled = false;
            if (error.networkResponse != null) {
                // An HTTP 409 response gets a dialog saying the collection already holds this
                // place; any other error, or one without a network response, goes to the generic
                // Volley error dialog.
                if (error.networkResponse.statusCode == 409) {
                    //Duplicate POI. Explain this situation.
                    CommonUtils.showSimpleDialogFragment(getActivity(), getChildFragmentManager(), R.string.oops, R.string.error_collection_already_has_place);
                    handled = true;
                }
            }

            if (!handled) {
                VolleyErrorDialog.showErrorDialog(getActivity(), error);
            }
        } catch (Exception e) {
            // Any exception thrown while showing a dialog is logged and not rethrown.
            LogEx.e("Exception", e);
        }
    }

    /**
     * Returns the created or edited marker to the calling activity with RESULT_OK and finishes it,
     * but only while the activity is still alive; the progress dialog is dismissed either way.
     */
    private void wrapUp(UserCollectionMarker marker) {
        hideProgressDialog();
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY_MARKER, marker);

        Activity activity = getActivity();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Same as the marker overload, but puts the posted comment under RESULT_KEY_COMMENT.
     */
    private void wrapUp(Comment comment) {
        hideProgressDialog();
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY_COMMENT, comment);

        Activity activity = getActivity();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Shows a small popup that removes the selected photo, placed so that its bottom-right corner
     * sits at the last touch point on the anchor.
     */
    final void showRemovePhotoPopup(View anchor) {
        //This location respects translation.
        int[] location = new int[2];
        anchor.getLocationInWindow(location);

        View popupView = View.inflate(anchor.getContext(), R.layout.content_creation_remove_photo, null);
        // Measuring with UNSPECIFIED gives the popup's natural size, which is then used as its
        // width and height.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final PopupWindow popupWindow = new PopupWindow(popupView, popupView.getMeasuredWidth(), popupView.getMeasuredHeight(), true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background drawable together with outside touchable lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing goes through setSelectedBitmap, so the flag is set and
                // checkShouldEnablePost treats removal of an original image as a change.
                setSelectedBitmap(null);
                popupWindow.dismiss();
            }
        });

        // Example: anchor at window x 100, touch at x 40 within it, popup width 120 gives x 20; y
        // is worked out the same way with the height.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, (int) (location[0] + mLastSelectedImageTouchListener.getX() - popupWindow.getWidth()), (int) (location[1] + mLastSelectedImageTouchListener.getY() - popupWindow.getHeight()));
    }

    @Override
    public void onSuggestionResults(List<User> results) {
        // A new adapter is built for each non-empty result; an empty list hides the suggestions
        // view.
        if (results.size() > 0) {
            UserAdapter adapter = new UserAdapter(getContext());
            adapter.addData(results);
            adapter.setFollowVisible(false);
            adapter.setOnClickListener(new UserHolder.OnClickListener() {
                @Override
                public void onUserClick(User user) {
                    // Picking a user inserts the mention into the field and hides the list.
                    mTipField.insertMention(user);
                    mMentionSuggestionsView.setVisibility(View.GONE);
                }
            });

            mMentionSuggestionsView.setAdapter(adapter);
            mMentionSuggestionsView.setVisibility(View.VISIBLE);
        } else {
            mMentionSuggestionsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String pathToImage = null;

        switch (requestCode) {
            case MediaUtils.REQUEST_IMAGE_CAPTURE: //Camera
                // A cancelled capture, or a lost output Uri, leaves the path null so the current
                // image is kept; the stored Uri is cleared in every case.
                if (resultCode != Activity.RESULT_CANCELED && mCameraReturnFilepath != null) {
                    File imageFile = new File(mCameraReturnFilepath.getPath());
                    pathToImage = imageFile.getAbsolutePath();
                }
                mCameraReturnFilepath = null;
                break;
            case MediaUtils.REQUEST_CONTENT_CHOOSER: //Content picker
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The content Uri is turned into a file path when possible.
                        pathToImage = MediaUtils.getPathFromContentUri(getActivity(), uri);

                        //As a last resort, if the content URI could not be converted into a conventional file path, just use the full URI.
                        if (pathToImage == null) {
                            pathToImage = uri.toString();
                        }
                    }
                }
                break;
        }
        // Request codes other than these two leave the path null, so onImagePathReturned ignores
        // them.
        onImagePathReturned(pathToImage);

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onImagePathReturned(String pathToImage) {
        if (pathToImage != null) {
            // Decodes the file scaled to fit the cover photo's maximum width and height before
            // setting it as the selected image.
            Bitmap result = MediaUtils.decodeFileConstrainedToSize(pathToImage, getResources().getDimensionPixelSize(R.dimen.cover_photo_max_width), getResources().getDimensionPixelSize(R.dimen.cover_photo_max_height), true);
            setSelectedBitmap(result);
        }
    }

    /**
     * The strip is shown and hidden by changing its height rather than its visibility.
     */
    private void setRecyclerHeight(int height) {
        ViewGroup.LayoutParams params = mImageRecyclerView.getLayoutParams();
        params.height = height;
        mImageRecyclerView.setLayoutParams(params);
    }

    /**
     * Expanding sets the strip to thumbnail height, hides the keyboard and hides the preview.
     * Collapsing sets the height to 0 and shows the preview again only if a bitmap is selected.
     */
    final void setShowRecycler(boolean show) {
        mRecyclerIsShowing = show;
        if (show) {
            setRecyclerHeight(getResources().getDimensionPixelSize(R.dimen.attach_thumbnail_size));
            CommonUtils.hideSoftKeyboard(getActivity());
            mSelectedImageView.setVisibility(View.GONE);
        } else {
            setRecyclerHeight(0);

            if (mSelectedBitmap != null) {
                mSelectedImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    void toggleRecycler() {
        if (mRecyclerIsShowing) {
            setShowRecycler(false);
        } else {
            setShowRecycler(true);
        }
    }

    /**
     * Starts loading the device photos shown in the image recycler.
     */
    public void setLoaderManager(LoaderManager loaderManager) {
        // The loader delivers a cursor over device photos, which is turned into a list of paths
        // with the images folder first.
        MediaStoreHelper.PhotoDirLoaderCallbacks callbacks = new MediaStoreHelper.PhotoDirLoaderCallbacks(getContext(), new MediaStoreHelper.OnCursorResultListener() {
            @Override
            public void onCursorResult(Loader<Cursor> loader, Cursor data) {
                List<String> urls = MediaStoreHelper.iterateImagesFolderFirst(data);

                //If there is more than 1 in the list (which is the header).
                if (urls.size() > 1) {
                    // A result with one entry or fewer leaves the previous list and the cached
                    // DbUtils copy unchanged; otherwise both are replaced and the strip is
                    // refreshed.
                    DbUtils.put(getContext(), MediaStoreHelper.DB_KEY_MEDIA_STORE, urls);
                    mImageUrls.clear();
                    mImageUrls.addAll(urls);
                    mImageAdapter.notifyDataSetChanged();
                }
            }
        });

        // Uses loader id 0; initLoader reuses an existing loader with that id, so recreating the
        // view does not start a second query.
        loaderManager.initLoader(0, null, callbacks);
    }
}
