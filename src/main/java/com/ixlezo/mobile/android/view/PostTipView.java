/*
 * A compose box for posting a note, with an optional photo, to the object set by setActivityId and
 * setObjectType. onFinishInflate wires the child views. Each edit runs through a remaining-chars
 * watcher and afterTextChanged, which together keep the counter and the post button state current.
 * The camera button opens a horizontal strip of device photos, which setLoaderManager fills.
 * Tapping a thumbnail makes it the selected bitmap, which is rounded and previewed. Posting sends
 * the text and bitmap through RequestUtils; on success the form is cleared and the host's
 * OnTipPostedListener is told.
 */
package com.ixlezo.mobile.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.renderscript.RenderScript;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.PersonalizationManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.dialog.VolleyErrorDialog;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.MediaStoreHelper;
import com.ixlezo.mobile.android.util.Photo;
import com.ixlezo.mobile.android.util.PhotoDirectory;
import com.ixlezo.mobile.android.util.RemainingCharsTextWatcher;
import com.ixlezo.mobile.android.util.RequestUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.imagelistener.AnimatingImageListener;
import com.ixlezo.mobile.android.view.detail.ViewAllPhotosActivity;
import com.ixlezo.mobile.android.widget.IxlezoMentionsEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PostTipView extends LinearLayout implements TextWatcher, IxlezoMentionsEditText.OnSuggestionsListener {

    private static final int MAX_IMAGES = 10;
    /**
     * Position 0 of the photo strip is a header cell that opens the host's attach-photo action;
     * every later position is a device photo thumbnail.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    ImageView mCameraButtonImageView;
    IxlezoMentionsEditText mTipFieldEditText;
    @SuppressWarnings("unused")
    ImageView mSelectedImageView;
    @SuppressWarnings("unused")
    TextView mPostTipTextView;
    private TextView mCharacterCountTextView;
    private ImageView mAvatarImageView;
    private RecyclerView mImageRecyclerView;
    private ImageButton mAddMentionButton;

    View.OnClickListener mOnAttachPhotoClickListener;
    /**
     * When UpsellDialog shows itself, posting is skipped and only the keyboard is hidden.
     * Otherwise, empty rich text with no bitmap shows a toast instead of a request.
     * afterTextChanged detaches this listener from the button while the text is over the limit.
     */
    private final View.OnClickListener mPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(UpsellDialog.presentIfNeeded(getContext())) {
                mOnTipPostedListener.hideKeyboard();
            } else {
                String enteredString = mTipFieldEditText.getRichText();
                if (StringUtils.isEmpty(enteredString) && mSelectedBitmap == null) {
                    Toast.makeText(getContext(), R.string.write_tip_nothing_to_post, Toast.LENGTH_LONG).show();
                } else {
                    onPost(enteredString);
                }
            }
        }
    };
    /**
     * The host must set this before posting or opening the strip, because the upsell branch above
     * and setShowRecycler(true) call it without a null check.
     */
    OnTipPostedListener mOnTipPostedListener;
    private View mSelectedImageContainer;
    public View mButtonsView;
    /**
     * The bitmap to upload, or null for none. After setSelectedBitmap it holds the rounded copy,
     * so that copy is what gets posted.
     */
    Bitmap mSelectedBitmap = null;
    /**
     * Device photo paths in loader order; adapter position p reads index p - 1 because of the
     * header cell.
     */
    final List<String> mImageUrls = new ArrayList<>();
    private ImageLoader.ImageContainer mAvatarImageContainer;
    private ImageLoader.ImageListener mAvatarImageListener;
    private VolleyManager.CustomImageLoader mImageLoader;
    private IxlezoObject.ObjectType mObjectType;
    private String mActivityId;
    /**
     * True while the strip has nonzero height; only setShowRecycler changes it.
     */
    private boolean mRecyclerIsShowing = false;

    public PostTipView(Context context) {
        super(context);
        mObjectType = IxlezoObject.ObjectType.ACTIVITY;
    }

    public PostTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mObjectType = IxlezoObject.ObjectType.ACTIVITY;
    }

    public PostTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mObjectType = IxlezoObject.ObjectType.ACTIVITY;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PostTipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mObjectType = IxlezoObject.ObjectType.ACTIVITY;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview nothing past this point runs, so no listeners, adapter or
        // avatar request are set up.
        if(isInEditMode()) {
            return;
        }

        mSelectedImageContainer = findViewById(R.id.selected_image_container);
        mButtonsView = findViewById(R.id.buttons_container);
        mSelectedImageView = (ImageView) findViewById(R.id.selected_image);
        ImageView removePhotoButton = (ImageView) findViewById(R.id.action_remove_photo);
        mCameraButtonImageView = (ImageView)findViewById(R.id.attach_photo_button);
        mTipFieldEditText = (IxlezoMentionsEditText) findViewById(R.id.tip_field);
        mPostTipTextView = (TextView)findViewById(R.id.action_post);
        mCharacterCountTextView = (TextView)findViewById(R.id.character_count);
        mAvatarImageView = (ImageView) findViewById(R.id.avatar);
        mImageRecyclerView = (RecyclerView) findViewById(R.id.image_recycler_view);
        mAddMentionButton = (ImageButton)findViewById(R.id.action_add_mention);

        GraphicsUtils.setSelectableItemBackground(mCameraButtonImageView);
        GraphicsUtils.setSelectableItemBackground(mPostTipTextView);
        mPostTipTextView.setOnClickListener(mPostClickListener);
        mAddMentionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipFieldEditText.addMention();
            }
        });
        mCameraButtonImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The strip lists device photos, so it toggles only when a host listener exists
                // and reports that storage permission is granted.
                if(mOnTipPostedListener != null && mOnTipPostedListener.checkStoragePermission()) { //Just to be safe.
                    toggleRecycler();
                }
            }
        });

        removePhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedBitmap(null);
            }
        });

        // Starts disabled; updatePostButtonEnabled turns it on once there is text or a photo.
        mPostTipTextView.setEnabled(false);
        // This view registers itself second, so its afterTextChanged runs after the
        // remaining-chars watcher and its counter text is the one left showing.
        mTipFieldEditText.addTextChangedListener(new RemainingCharsTextWatcher(mCharacterCountTextView,
                getResources().getInteger(R.integer.max_tip_length)));
        mTipFieldEditText.addTextChangedListener(this);

        // Focusing or tapping the field collapses the strip, so the keyboard and the strip are not
        // open together.
        mTipFieldEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setShowRecycler(false);
                }
            }
        });

        mTipFieldEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowRecycler(false);
            }
        });

        mImageRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImageRecyclerView.setAdapter(mImageAdapter);

        // A hardware Enter key-down is always consumed, so it never inserts a newline. It posts
        // only while the button is enabled, which means empty or over-limit input is ignored.
        mTipFieldEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    if (mPostTipTextView.isEnabled()) {
                        mPostTipTextView.callOnClick();
                    }
                    return true;
                }
                return false;
            }
        });
        mTipFieldEditText.setOnSuggestionsListener(this);
        setupAvatar();
    }

    /**
     * Loads the current user's avatar at the tiny avatar size with the "circle" edit. With no user
     * or an empty URL it shows the default drawable, first cancelling any earlier request so a
     * late response cannot replace that default.
     */
    private void setupAvatar() {
        User user = SessionManager.getInstance(getContext()).getCurrentUser();
        int size =  getResources().getDimensionPixelSize(R.dimen.avatar_size_tiny);

        if (user != null) {
            String url = user.getAvatarUrlForSize(size, size);
            if (!TextUtils.isEmpty(url)) {
                mImageLoader = VolleyManager.getInstance(getContext()).getImageLoader();
                mAvatarImageListener = new AnimatingImageListener(getContext(), mAvatarImageView);
                mAvatarImageContainer = mImageLoader.get(url,
                        mAvatarImageListener, "circle");
                return;
            }
        }

        if (mAvatarImageContainer != null) {
            mAvatarImageContainer.cancelRequest();
        }

        mAvatarImageView.setImageResource(R.drawable.default_user_avatar);
    }

    public void toggleRecycler() {
        if(mRecyclerIsShowing) {
            setShowRecycler(false);
        } else {
            setShowRecycler(true);
        }
    }

    /**
     * Uses loader id 0. Each result replaces mImageUrls with the photos of every directory,
     * flattened in directory order, and then refreshes the strip.
     */
    public void setLoaderManager(LoaderManager loader) {
        loader.initLoader(0, null, new MediaStoreHelper.PhotoDirLoaderCallbacks(getContext(), new MediaStoreHelper.PhotosResultCallback() {
            @Override public void onResultCallback(List<PhotoDirectory> photoDirs) {
                mImageUrls.clear();
                for (PhotoDirectory dir :photoDirs) {
                    for (Photo photo : dir.getPhotos()) {
                        mImageUrls.add(photo.getPath());
                    }
                }
                mImageAdapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * The strip is shown or hidden by changing its height, not its visibility; height 0 collapses
     * it while it stays in the layout.
     */
    private void setRecyclerHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mImageRecyclerView.getLayoutParams();
        layoutParams.height = height;
        mImageRecyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Showing sets the height to the thumbnail size dimension and hides the keyboard through the
     * host listener. Hiding only collapses the height.
     */
    void setShowRecycler(boolean show) {
        mRecyclerIsShowing = show;
        if(show) {
            setRecyclerHeight(getResources().getDimensionPixelSize(R.dimen.attach_thumbnail_size));
            mOnTipPostedListener.hideKeyboard();
        } else {
            setRecyclerHeight(0);
        }
    }

    public void setObjectType(IxlezoObject.ObjectType objectType) {
        mObjectType = objectType;
    }

    public void setOnAttachPhotoClickListener(View.OnClickListener onAttachPhotoClickListener) {
        mOnAttachPhotoClickListener = onAttachPhotoClickListener;
    }

    public void setOnTipPostedListener(OnTipPostedListener onTipPostedListener) {
        mOnTipPostedListener = onTipPostedListener;
    }

    public void setActivityId(String activityId) {
        mActivityId = activityId;
    }

    /**
     * Null hides the preview. Otherwise a RenderScript context is created, the bitmap is edited
     * with "roundedSquare", and the field is replaced by the result. It always ends by recomputing
     * the button state, so removing the photo while the text is empty disables posting.
     */
    public void setSelectedBitmap(Bitmap bitmap) {
        mSelectedBitmap = bitmap;
        if(mSelectedBitmap == null) {
            mSelectedImageContainer.setVisibility(View.GONE);
        } else {
            mSelectedImageContainer.setVisibility(View.VISIBLE);

            VolleyManager.BitmapEditor editor = VolleyManager.BitmapEditor.newEditor(getContext(), "roundedSquare", RenderScript.create(getContext()));
            mSelectedBitmap = editor.edit(mSelectedBitmap);
            mSelectedImageView.setImageDrawable(new BitmapDrawable(getResources(), mSelectedBitmap));
        }
        updatePostButtonEnabled();
    }

    /**
     * The button is disabled for the duration of the request so it cannot be submitted twice. Both
     * the success and error paths re-enable it through updatePostButtonEnabled. The note is sent
     * with no extra argument in the sixth slot.
     */
    void onPost(String text) {
        enablePostTip(false);
        RequestUtils.onPostCommentV3(getContext(), mActivityId, mObjectType,
                text, mSelectedBitmap, null,
                new Response.Listener<Comment>() {
                    @Override
                    public void onResponse(Comment comment) {
                        // Only a comment carrying a note is reported to the personalization
                        // manager as a created activity.
                        if (comment.mNote != null) {
                            PersonalizationManager.getInstance(getContext()).postActivityUpdate(comment.getLegacyActivity(), PersonalizationManager.STATE_CREATED);
                        }

                        wrapUp(comment);
                        updatePostButtonEnabled();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleNetworkError(error);
                        updatePostButtonEnabled();
                    }
                });
    }

    /**
     * Any exception thrown while showing the error dialog is logged and not rethrown, so a failed
     * request cannot crash the view from the callback.
     */
    void handleNetworkError(VolleyError error) {
        try {
            VolleyErrorDialog.showErrorDialog(getContext(), error);
        } catch (Exception e) {
            LogEx.e("Exception", e);
        }
    }

    /**
     * Clearing the text fires afterTextChanged, then the bitmap is cleared, and the host is told
     * last, with the form already reset.
     */
    void wrapUp(Comment comment) {
        Toast.makeText(getContext(), R.string.tip_created, Toast.LENGTH_LONG).show();
        mTipFieldEditText.setText("");
        setSelectedBitmap(null);
        if(mOnTipPostedListener != null) {
            mOnTipPostedListener.onTipPosted(comment);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing.
    }

    /**
     * The counter uses the untrimmed length. For example, with a limit of 140, 150 characters show
     * "-10" and detach the post listener; 100 characters show "40" and reattach it. Locale.US
     * keeps the digits ASCII.
     */
    @Override
    public void afterTextChanged(Editable s) {
        final int maxChars = getResources().getInteger(R.integer.max_tip_length);
        int length = mTipFieldEditText.getText().toString().length();

        if (length > maxChars) {
            length = length - maxChars;
            mCharacterCountTextView.setText(String.format(Locale.US, "-%1$d", length));
            mPostTipTextView.setOnClickListener(null);
        } else {
            length = maxChars - length;
            mCharacterCountTextView.setText(String.format(Locale.US, "%1$d", length));
            mPostTipTextView.setOnClickListener(mPostClickListener);
        }
        updatePostButtonEnabled();
    }

    /**
     * If the trimmed text is over the limit, posting is disabled even with a photo. Otherwise a
     * photo alone enables it. Without a photo, text of only spaces trims to length 0 and stays
     * disabled.
     */
    void updatePostButtonEnabled() {
        String tip = mTipFieldEditText.getText().toString().trim();
        final int maxChars = getResources().getInteger(R.integer.max_tip_length);
        boolean enable = true;

        if (tip.length() > maxChars) {
            enable = false;
        } else {
            if (mSelectedBitmap != null) {
                enable = true;
            } else {
                enable = tip.length() > 0;
            }
        }
        enablePostTip(enable);
    }

    private void enablePostTip(boolean enable) {
        mPostTipTextView.setEnabled(enable);
    }

    /**
     * Builds the photo strip using the holder type from ViewAllPhotosActivity; view type picks
     * between the attach-button cell and a thumbnail cell.
     */
    final RecyclerView.Adapter<ViewAllPhotosActivity.PhotoHolder> mImageAdapter =  new RecyclerView.Adapter<ViewAllPhotosActivity.PhotoHolder>() {
        @Override
        public ViewAllPhotosActivity.PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            switch(viewType) {
                case VIEW_TYPE_HEADER: {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_photo_attach_button, parent, false);
                    break;
                }

                default: {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_photo_attach, parent, false);
                    break;
                }
            }
            return new ViewAllPhotosActivity.PhotoHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewAllPhotosActivity.PhotoHolder holder, int position) {
            // The header forwards to the host's attach listener, passing the camera button as the
            // clicked view, then collapses the strip.
            if (getItemViewType(position) == VIEW_TYPE_HEADER) {
                holder.getImageView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnAttachPhotoClickListener != null) {
                            mOnAttachPhotoClickListener.onClick(mCameraButtonImageView);
                        }
                        setShowRecycler(false);
                    }
                });
            } else {
                // Holders are recycled, so each bind resets the holder before loading this
                // position's URI and attaching a new click listener.
                holder.clearPhoto();
                // Item positions are shifted by one for the header cell.
                holder.setImageURI(Uri.parse(mImageUrls.get(position - 1)));
                holder.getImageView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whatever bitmap the holder currently has becomes the selection; if it is
                        // null, the preview is hidden just as with the remove button.
                        setSelectedBitmap(holder.getBitmap());
                        setShowRecycler(false);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // With no photos the count is 0, so the header cell is hidden too; with 3 photos there
            // are 4 cells, and position 2 shows mImageUrls.get(1).
            return mImageUrls.isEmpty() ? 0 : mImageUrls.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return VIEW_TYPE_HEADER;
            return VIEW_TYPE_ITEM;
        }
    };

    /**
     * Suggestion results are received but not used by this view.
     */
    @Override
    public void onSuggestionResults(List<User> users) {
    }

    /**
     * Host callbacks: onTipPosted after a successful post, checkStoragePermission before the strip
     * opens, and hideKeyboard when the strip opens or the upsell dialog is shown.
     */
    public interface OnTipPostedListener {
        void onTipPosted(Comment newComment);
        boolean checkStoragePermission();
        void hideKeyboard();
    }
}
