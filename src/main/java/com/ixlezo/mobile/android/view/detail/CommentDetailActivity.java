/*
 * Shows one comment with its replies in a paged list and lets the user reply with text and an
 * optional photo. The activity takes the comment id from the last path segment of the launching
 * intent's data URI and hosts a nested fragment that does the work. It passes activity results and
 * storage-permission results on to that fragment, and it asks before leaving when the post button
 * is enabled. The fragment requests the comment when it is attached; once the comment arrives,
 * init wires the adapters, the paging and the toolbar title. Replies load 20 at a time by offset,
 * and likes, deletes and new posts change the in-memory reply list and then rebind the adapter.
 */
package com.ixlezo.mobile.android.view.detail;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.CommentDetailAdapter;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.flux.actioncreators.CommentActionCreator;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.CommentRequest;
import com.ixlezo.mobile.android.model.request.CommentsRequest;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.MediaUtils;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;
import com.ixlezo.mobile.android.view.CommentDetailHeroView;
import com.ixlezo.mobile.android.view.CommentReplyView;
import com.ixlezo.mobile.android.view.PhotoLightboxActivity;
import com.ixlezo.mobile.android.view.PostTipView;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.view.ToolbarFragment;
import com.ixlezo.mobile.android.view.preferences.UnsavedChangesDialogFragment;
import com.ixlezo.mobile.android.widget.RecyclerViewEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts CommentDetailFragment and also listens to the unsaved-changes dialog, so the dialog's two
 * buttons either post the pending reply or leave the screen.
 */
public class CommentDetailActivity extends ToolbarActivity implements UnsavedChangesDialogFragment.OnSaveDialogClickedListener {



    /**
     * Used only as a fragment argument key; the id itself reaches the activity as the data URI's
     * last path segment.
     */
    private static final String ARG_COMMENT_ID = "arg_comment_id";
    /**
     * Used both as the intent extra key and as the fragment argument key, so the flag is copied
     * unchanged from one to the other in onCreate.
     */
    private static final String ARG_SHOW_KEYBOARD = "arg_show_keyboard";

    private CommentDetailFragment mCommentDetailFragment;

    /**
     * IntentUtils.getCommentIntent must produce a data URI whose last path segment is the id,
     * because onCreate reads the id from there rather than from an extra.
     */
    public static Intent getIntent(Context context, String commentId, boolean showKeyboard) {

        Intent intent = IntentUtils.getCommentIntent(context, commentId);
        intent.putExtra(ARG_SHOW_KEYBOARD, showKeyboard);

        return intent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_detail);

        resetStatusBar();
        // With resize mode the window shrinks above the soft keyboard, so the reply field and the
        // list stay visible while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Requires the intent to carry a data URI, since getData() is dereferenced at once; the
        // keyboard flag defaults to false when absent.
        if (getIntent() != null) {
            mCommentDetailFragment = CommentDetailFragment.getInstance(getIntent().getData().getLastPathSegment(), getIntent().getBooleanExtra(ARG_SHOW_KEYBOARD, false));
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, mCommentDetailFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The media chooser is started with the activity as caller (see the attach-photo
        // listener), so its result arrives here and has to be handed to the fragment by hand.
        if (mCommentDetailFragment != null) {
            mCommentDetailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
     */
    private void resetStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color_primary_dark));
        }
    }

    @Override
    public void onBackPressed() {

        // An enabled post button means there is unsent input, so ask before leaving
        if(mCommentDetailFragment.getPostButton().isEnabled()) {
            // The dialog reports back through onSaveClicked or onDontSaveClicked below.
            UnsavedChangesDialogFragment dialogFragment = new UnsavedChangesDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), UnsavedChangesDialogFragment.FRAGMENT_TAG);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveClicked() {
        // Saving means posting: simulating a click on the post button sends the pending reply, and
        // the activity stays open.
        mCommentDetailFragment.getPostButton().callOnClick();
    }

    @Override
    public void onDontSaveClicked() {
        // Calls the superclass directly so the enabled-post-button check in onBackPressed is
        // skipped and the screen closes.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 3 comes from the fragment's checkStoragePermission; other request codes are
            // only passed to the superclass.
            case CommentDetailFragment.REQUEST_CODE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted.
                    mCommentDetailFragment.getLoaderManager().destroyLoader(0);
                    // Loader 0 is destroyed first so the post view starts over with the loader
                    // manager once reading storage is allowed, then its recycler is toggled.
                    mCommentDetailFragment.mPostTipView.setLoaderManager(mCommentDetailFragment.getLoaderManager());
                    mCommentDetailFragment.mPostTipView.toggleRecycler();
                } else {

                    // On denial the snackbar is shown if PermissionUtils decides it is needed, and
                    // the keyboard is hidden so it does not cover the snackbar.
                    String snackText = getString(R.string.snackbar_storage_permission);
                    PermissionUtils.
                            showPermissionDeniedSnackbarIfNeeded(this,
                                    findViewById(android.R.id.content),
                                    snackText,
                                    Manifest.permission.READ_EXTERNAL_STORAGE);
                    CommonUtils.hideSoftKeyboard(this);
                }
            }
        }
    }

    /**
     * Loads the comment, pages its replies into a RecyclerViewEx through PagedAdapter, and
     * forwards posts, likes, deletes and photo picks. Because the comment request starts in
     * onAttach, it can finish before or after the views exist, so both onViewCreated and init
     * check what is already set.
     */
    public static class CommentDetailFragment extends ToolbarFragment implements PostTipView.OnTipPostedListener {

        CommentDetailAdapter mCommentAdapter;
        Comment mComment;

        /**
         * The same list object is passed to the adapter on every bind; pages are appended, new
         * posts go to the front and deleted replies are removed.
         */
        final ArrayList<Comment> mReplies;

        PagedAdapter mPagedAdapter;
        PagedAdapter.BasicNextPageAdapter mNextPageAdapter;
        RecyclerViewEx mRecyclerView;
        PostTipView mPostTipView;
        EditText mReplyEditText;
        Uri mCameraReturnFilepath;
        Toolbar mToolbar;
        /**
         * Offset of the next reply page; it only grows, by 20 per successful page.
         */
        int mOffset;
        /**
         * Ensures the keyboard opens at most once, whichever of onViewCreated or init first finds
         * both the comment and the reply field ready.
         */
        private boolean mHasShownKeyboard = false;


        /**
         * Ties the permission dialog raised by checkStoragePermission to the activity's
         * onRequestPermissionsResult.
         */
        private static final int REQUEST_CODE_EXTERNAL_STORAGE = 3;


        {
            // Instance initializers run in textual order with field initializers;
            // mReplyTipListener, declared further down without an initializer, keeps the value
            // assigned in this block.
            mCommentAdapter = new CommentDetailAdapter();

            mReplies = new ArrayList<>();
            mOffset = 0;

            mComment = null;

            // Handles taps on reply rows; deleting a reply removes only that row, unlike the
            // parent listener, which closes the screen.
            mReplyTipListener = new CommentReplyView.OnTipListener() {
                @Override
                public void onUserAvatarClick(User user) {
                    Intent userIntent = IntentUtils.getUserIntent(getActivity(), user.getId());
                    startActivity(userIntent);
                }

                @Override
                public void onPhotoClick(List<PhotoItem> photos) {
                    CommentDetailFragment.this.onPhotoClick(photos);
                }

                @Override
                public void onDeleteComment(final Comment comment) {

                    CommentActionCreator.deleteComment(getActivity(), comment, new CommentActionCreator.CompletionListener() {
                        @Override
                        public void onActionSucceeded() {
                            // Removes the first reply whose id matches after the server confirms;
                            // the break right after remove stops the iteration before the modified
                            // list is touched again.
                            for(Comment reply : mReplies) {
                                if(reply.mCommentId.equals(comment.mCommentId)) {
                                    mReplies.remove(reply);
                                    bindAdapterData();
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onActionFailed() {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.prompt_couldnt_delete_tip), Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            };
        }

        /**
         * Handles the parent comment's hero view; deleting the parent finishes the activity
         * because nothing is left to show.
         */
        private CommentDetailHeroView.Listener mParentTipListener = new CommentDetailHeroView.Listener() {
            @Override
            public void onUserAvatarClick(User user) {
                Intent userIntent = IntentUtils.getUserIntent(getActivity(), user.getId());
                startActivity(userIntent);
            }

            @Override
            public void onPhotoClick(List<PhotoItem> photos) {
                CommentDetailFragment.this.onPhotoClick(photos);
            }

            @Override
            public void onDeleteComment(Comment comment) {

                CommentActionCreator.deleteComment(getActivity(), comment, new CommentActionCreator.CompletionListener() {
                    @Override
                    public void onActionSucceeded() {
                        getActivity().finish();
                    }

                    @Override
                    public void onActionFailed() {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.prompt_couldnt_delete_tip), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onToggleLike(final Comment comment) {
                CommentActionCreator.toggleCommentLike(getActivity(), comment, new CommentActionCreator.CompletionListener() {
                    @Override
                    public void onActionSucceeded() {
                        // The local state changes only after the server succeeds; for example,
                        // liked false with 5 likes becomes liked true with 6, and toggling back
                        // gives 5.
                        comment.mLiked = !comment.mLiked;
                        comment.mLikesCount = comment.mLikesCount + (comment.mLiked ? 1 : -1);
                        bindAdapterData();
                        mPagedAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onActionFailed() {

                    }
                });
            }
        };
        private CommentReplyView.OnTipListener mReplyTipListener;

        public static CommentDetailFragment getInstance(String commentId, boolean showKeyboard) {
            // Stores the id and the keyboard flag as arguments; onAttach reads the id to start
            // loading.
            CommentDetailFragment fragment = new CommentDetailFragment();
            Bundle args = new Bundle();
            args.putString(ARG_COMMENT_ID, commentId);
            args.putBoolean(ARG_SHOW_KEYBOARD,showKeyboard);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_comment_detail, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            setHasOptionsMenu(true);
            mReplyEditText = (EditText) view.findViewById(R.id.tip_field);
            mPostTipView = (PostTipView) view.findViewById(R.id.post_tip_view);
            mToolbar = getToolbar();
            mRecyclerView = (RecyclerViewEx) view.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // If the comment arrived before the view was created, init has already built the paged
            // adapter, so it is attached here; otherwise init attaches it later.
            if (mPagedAdapter != null) {
                mRecyclerView.setAdapter(mPagedAdapter);
            }

            mPostTipView.setOnAttachPhotoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera output URI is made once and reused until a capture result clears
                    // it, so repeated attach taps point at the same file.
                    if(mCameraReturnFilepath == null) {
                        mCameraReturnFilepath = MediaUtils.getOutputMediaFileUri(MediaUtils.MEDIA_FILE_TYPE_IMAGE);
                    }
                    MediaUtils.openMediaChooserActivity(getActivity(), null, true, mCameraReturnFilepath);
                }
            });

            mPostTipView.setLoaderManager(getLoaderManager());
            mPostTipView.setOnTipPostedListener(this);
            mPostTipView.setObjectType(IxlezoObject.ObjectType.TIP);

            // This branch runs only when the comment loaded first; in the other order init opens
            // the keyboard and loadNextReplies sets the activity id.
            if (mComment != null) {
                mPostTipView.setActivityId(mComment.mCommentId);
                if (getArguments().getBoolean(ARG_SHOW_KEYBOARD) && !mHasShownKeyboard) {
                    showKeyboard();
                    mHasShownKeyboard = true;
                }
            }
        }

        public void initFragment(String commentId){
            // A null comment in a successful response is handled like an error: a toast, then the
            // activity closes.
            CommentRequest commentRequest = CommentRequest.getComment(getActivity(), commentId, new Response.Listener<Comment>() {
                @Override
                public void onResponse(Comment response) {
                    // The callback may run after the screen is gone, so it returns early instead
                    // of touching a dead activity.
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        return;
                    }

                    mComment = response;

                    if (mComment == null) {
                        Toast.makeText(getActivity(), "Couldn't load comment", Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                    else {
                        init();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error path also skips activities that are already finishing, so a second
                    // toast and finish are avoided.
                    if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                        return;
                    }

                    Toast.makeText(getActivity(), "Couldn't load comment", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            });

            VolleyManager.getInstance(getActivity()).getRequestQueue().add(commentRequest);
        }

        final void bindAdapterData() {
            // Hands the adapter the current comment and the shared reply list, then refreshes the
            // paged wrapper once init has created it.
            mCommentAdapter.bindData(mComment, mReplies);

            if (mPagedAdapter != null) {
                mPagedAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Runs once the comment is loaded. Every page request from PagedAdapter calls
         * loadNextReplies with that comment's id, and the wrapper is attached to the list only if
         * the view already exists.
         */
        public void init() {
            mCommentAdapter.setOnTipListener(mParentTipListener);
            mCommentAdapter.setOnReplyListener(mReplyTipListener);
            mNextPageAdapter = new PagedAdapter.BasicNextPageAdapter(getActivity()) {
                @Override
                public void retrieveNextPage() {
                    super.retrieveNextPage();
                    loadNextReplies(mComment.mCommentId);
                }
            };

            mPagedAdapter = new PagedAdapter(getActivity(), mCommentAdapter, mNextPageAdapter);

            if (mRecyclerView != null) {
                mRecyclerView.setAdapter(mPagedAdapter);
            }

            bindAdapterData();

            // The title choice is a photo title if there is an image, else a tip title if the note
            // has a non-empty description, else the activity title; onCreateOptionsMenu repeats it
            // when the menu is rebuilt.
            User user = mComment.mUser;

            if (mToolbar != null) {
                if (mComment.mImage != null) {
                    mToolbar.setTitle(String.format(getString(R.string.tip_detail_title_format_photo), user.getName()));
                } else if (mComment.mNote != null && !StringUtils.isEmpty(mComment.mNote.mDescription)) {
                    mToolbar.setTitle(String.format(getString(R.string.tip_detail_title_format_tip), user.getName()));
                } else {
                    mToolbar.setTitle(String.format(getString(R.string.tip_detail_title_format_activity), user.getName()));
                }
            }

            if(mReplyEditText != null && getArguments().getBoolean(ARG_SHOW_KEYBOARD) && !mHasShownKeyboard){
                showKeyboard();
                mHasShownKeyboard = true;
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            // Loading starts here, before any view exists, so init and the callbacks must allow
            // for missing views.
            initFragment(getArguments().getString(ARG_COMMENT_ID));
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);

            // The menu can be rebuilt after init set the title, so the same three-way choice is
            // applied again once the comment and toolbar exist.
            if (mComment != null && mToolbar != null) {
                if (mComment.mImage != null) {
                    mToolbar.setTitle(String.format(getString(R.string.tip_detail_title_format_photo), mComment.mUser.getName()));
                } else if (mComment.mNote != null && !StringUtils.isEmpty(mComment.mNote.mDescription)) {
                    mToolbar.setTitle(String.format(getString(R.string.tip_detail_title_format_tip), mComment.mUser.getName()));
                } else {
                    mToolbar.setTitle(String.format(getString(R.string.tip_detail_title_format_activity), mComment.mUser.getName()));
                }
            }
        }

        public void loadNextReplies(String commentId) {

            if (mPostTipView != null) {
                // Also points the post view at this comment, so replies posted from the box attach
                // to it.
                mPostTipView.setActivityId(commentId);
            }

            // Asks for 20 replies from mOffset. For example, pages go out at 0, 20 and 40; if the
            // third returns 7, paging stops and the offset becomes 60.
            CommentsRequest repliesRequest = CommentsRequest.getReplies(getActivity(), commentId, mOffset, 20, new Response.Listener<List<Comment>>() {
                @Override
                public void onResponse(List<Comment> response) {
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        return;
                    }

                    mOffset += 20;

                    mReplies.addAll(response);

                    // A short page marks the end; a full final page leads to one more request that
                    // returns fewer than 20.
                    if (response.size() < 20) {
                        mNextPageAdapter.setHasMoreData(false);
                    }

                    bindAdapterData();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() == null || getActivity().isDestroyed()) {
                        return;
                    }

                    // The offset is unchanged on failure, so a retry asks for the same page again.
                    mNextPageAdapter.onDataFailed();
                    mCommentAdapter.notifyDataSetChanged();
                }
            });
            VolleyManager.getInstance(getActivity()).getRequestQueue().add(repliesRequest);
        }

        private void showKeyboard(){
            // Focus must be set before the soft keyboard is asked for so the keyboard targets the
            // reply field.
            mReplyEditText.requestFocus();
            CommonUtils.showSoftKeyboard(getActivity(), mReplyEditText);
        }

        final void onPhotoClick(List<PhotoItem> photos) {
            Intent intent = new Intent(getActivity(), PhotoLightboxActivity.class);
            // The lightbox always opens on the first photo; the list is copied into a new
            // ArrayList before being put in the extra.
            intent.putExtra("photos", new ArrayList<PhotoItem>(photos));
            intent.putExtra("index", 0);
            startActivity(intent);
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            String path = null;

            switch(requestCode) {
                // picked from the media chooser
                case MediaUtils.REQUEST_CONTENT_CHOOSER: {
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        // The chooser result is turned into a file path where possible; otherwise
                        // the URI string itself is decoded.
                        path = MediaUtils.getPathFromContentUri(getActivity(), uri);

                        if (path == null) {
                            path = uri.toString();
                        }
                    }
                    break;
                }
                // taken with the camera
                case MediaUtils.REQUEST_IMAGE_CAPTURE: {
                    // A cancelled capture leaves path null; the saved URI is cleared either way so
                    // the next attach makes a new output file.
                    if (resultCode != Activity.RESULT_CANCELED && mCameraReturnFilepath != null) {
                        path = new File(mCameraReturnFilepath.getPath()).getAbsolutePath();
                    }
                    mCameraReturnFilepath = null;
                    break;
                }
            }

            if (path != null) {
                // The chosen image is decoded within the cover-photo size limits before being set
                // on the post view.
                int maxCoverPhotoWidth = getResources().getDimensionPixelSize(R.dimen.cover_photo_max_width);
                int maxCoverPhotoHeight = getResources().getDimensionPixelSize(R.dimen.cover_photo_max_height);

                mPostTipView.setSelectedBitmap(MediaUtils.decodeFileConstrainedToSize(path, maxCoverPhotoWidth, maxCoverPhotoHeight, true));
            }

            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onTipPosted(Comment tip) {
            CommonUtils.hideSoftKeyboard(getActivity());
            // A new reply goes to index 0 so it shows first; mOffset is not changed.
            mReplies.add(0, tip);
            bindAdapterData();
        }

        @Override
        public void hideKeyboard(){
            CommonUtils.hideSoftKeyboard(getActivity());
        }

        @Override
        public boolean checkStoragePermission(){
            // Returns whatever PermissionUtils reports; any permission dialog's result comes back
            // to the activity with request code 3.
            return PermissionUtils.checkPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_CODE_EXTERNAL_STORAGE);
        }


        public View getPostButton(){
            // Found inside the post view; the activity treats its enabled state as unsent input
            // when Back is pressed.
            return mPostTipView.findViewById(R.id.action_post);
        }
    }
}
