/*
 * Edits a user collection's name, description, privacy switch, cover image and editor list, and
 * saves the result through a queued network request. The host hands in the collection with
 * setCollection, and bindView copies it into the form. Every edit updates the shared
 * mUnsavedChanges flag, which enables the save menu item and decides whether saving or leaving
 * asks for confirmation. Photo picking and editor selection run in other activities; their results
 * come back through onActivityResult under three request codes. A successful save either finishes
 * the activity (with a result or a jump to map detail) or rebinds the form to the collection the
 * server returns.
 */
package com.ixlezo.mobile.android.view.preferences;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.flux.actioncreators.UserCollectionActionCreator;
import com.ixlezo.mobile.android.model.PrivacyLevel;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.request.Request;
import com.ixlezo.mobile.android.model.request.UserCollectionRequest;
import com.ixlezo.mobile.android.util.MediaUtils;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.util.holder.ListEditorInviteHolder;
import com.ixlezo.mobile.android.util.holder.ListEditorInviteHolder$InviteState;
import com.ixlezo.mobile.android.util.holder.ListTitleDetailHolder;
import com.ixlezo.mobile.android.util.holder.MenuDialogHolder;
import com.ixlezo.mobile.android.view.mapdetail.MapDetailActivity;
import com.ixlezo.mobile.android.widget.BetterArrayAdapter;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionEditActivity$CollectionEditFragment extends Fragment {
    /**
     * Collection being edited; onViewCreated and onAttach read it directly, so the host must set
     * it before the fragment is attached. A null id marks a collection that has not been saved
     * yet.
     */
    UserCollection mCollection;
    /**
     * Email addresses invited as editors in this session. It is the same list object passed to the
     * last bindEditors call, so onRemoveEmail edits it in place.
     */
    ArrayList<String> mEmails;
    private SmartImageView mCoverImage;
    private EditText mName;
    private EditText mDescription;
    private Switch mSecret;
    private LinearLayout mEditorsContainer;
    private Button mDelete;
    private FloatingActionButton mAddPhotoButton;
    /**
     * File URI the camera was asked to write to, held between launching the capture intent and
     * handling request code 2345.
     */
    Uri mCameraReturnFilepath;
    /**
     * Scaled bitmap the user picked as the new cover. It is handed to the save request and stays
     * null until an image is loaded.
     */
    private Bitmap mPendingCoverImage;
    /**
     * True when the form differs from mCollection. It gates executeSave, the back-press prompt and
     * the save menu item, and it survives recreation through the instance-state bundle.
     */
    private boolean mUnsavedChanges;
    private MenuItem mSaveMenuItem;
    private TextView mEditorsHeaderLabel;
    /**
     * Whether the signed-in user is the collection's owner; bindView sets it, and it decides
     * between delete and leave.
     */
    boolean mAuthUserIsOwner;
    /**
     * Replaced in onViewCreated by the "go_to_map_detail" intent extra, which defaults to false
     * when absent.
     */
    boolean mIsShouldGoToMapDetail = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collection_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCoverImage = (SmartImageView) view.findViewById(R.id.collection_cover_image);
        mName = (EditText) view.findViewById(R.id.collection_name_value_text);
        mDescription = (EditText) view.findViewById(R.id.collection_description_value_text);
        mSecret = (Switch) view.findViewById(R.id.collection_password_value_text);
        mEditorsContainer = (LinearLayout) view.findViewById(R.id.collection_editors_container);
        mDelete = (Button) view.findViewById(R.id.delete_button);
        mAddPhotoButton = (FloatingActionButton) view.findViewById(R.id.cover_image_overlay);
        mEditorsHeaderLabel = (TextView) view.findViewById(R.id.collection_editors_label);
        // The field initialiser's true is overwritten here, so map detail is opened after saving
        // only when the launching intent asks for it.
        mIsShouldGoToMapDetail = getActivity().getIntent().getBooleanExtra("go_to_map_detail", false);

        mAddPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setAdapter(new BetterArrayAdapter<String>(getActivity(),
                                MenuDialogHolder.TYPE_PHOTO_CHOOSER, Arrays.asList(getResources().getStringArray(R.array.photos_add_photo_options))) {
                            @Override
                            public void onClick(int position) {
                                // Check permissions for storage before taking any action based on user's selection
                                if (!PermissionUtils.checkPermission(CollectionEditActivity$CollectionEditFragment.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    return;
                                }

                                switch (position) {
                                    case 0: {
                                        // The target path is kept before launching the camera
                                        // because the capture result is handled later, in
                                        // onActivityResult under 2345.
                                        mCameraReturnFilepath = Uri.fromFile(new File(MediaUtils.getCaptureImagePath(getActivity())));
                                        getActivity().startActivityForResult(MediaUtils.getCaptureImageIntent(getActivity()), 2345);
                                        break;
                                    }
                                    case 1: {
                                        // Gallery pick; the returned content URI is converted to a
                                        // file path under request code 2346.
                                        getActivity().startActivityForResult(MediaUtils.getChooseImageIntent(), 2346);
                                    }
                                }
                            }
                        }, null).create().show();
            }
        });

        // An unsaved collection has nothing to delete or leave, so the button is hidden and the
        // editors header uses its "add editors" wording.
        if (mCollection.getId() == null) {
            mDelete.setVisibility(View.GONE);
            mEditorsHeaderLabel.setText(R.string.lists_edit_list_label_add_editors);
        }
        else {
            mDelete.setVisibility(View.VISIBLE);
            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = mAuthUserIsOwner ? getString(R.string.lists_edit_alert_message_delete_list) :
                            getString(R.string.lists_edit_alert_message_leave_list);

                    final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setPositiveButton(R.string.ok_button_title_text, mAuthUserIsOwner ? new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    executeDelete();
                                }
                            } : new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeAuthUserAsEditor();
                                }
                            })
                            .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setMessage(message).create();

                    dialog.show();
                }
            });

            mEditorsHeaderLabel.setText(R.string.lists_edit_list_label_editors);
        }

        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke recomputes the flag against the stored collection instead of
                // just setting it, so typing a field back to its stored value clears the flag.
                checkUnsavedChanges();
            }
        });

        mDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkUnsavedChanges();
            }
        });

        mSecret.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkUnsavedChanges();
            }
        });

        bindView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the save item appears.
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            mUnsavedChanges = savedInstanceState.getBoolean("unsaved_changes");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("unsaved_changes", mUnsavedChanges);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        mSaveMenuItem = menu.findItem(R.id.menu_save_item);
        // Applies the flag that may have been restored in onCreate or set before the menu existed.
        mSaveMenuItem.setEnabled(mUnsavedChanges);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save_item:
                // Saves and then finishes or redirects, because rewind is true; executeSave
                // returns at once when nothing has changed.
                executeSave(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // With the "add_editors" extra, the editor picker opens as soon as the fragment attaches,
        // before its view exists; this relies on mCollection already being set.
        if (getActivity().getIntent().getBooleanExtra("add_editors", false)) {
            onAddMoreClicked();
        }
    }

    final void checkUnsavedChanges() {
        // Any stored level at or above PRIVATE counts as private, so the switch state is compared
        // against this rather than against the raw level.
        boolean wasPrivate = mCollection.mPrivacyLevel >= PrivacyLevel.PRIVATE.mValue;

        // Changed when the switch disagrees with the stored privacy, or when either text field
        // differs. A null stored description matches an empty field. Example: stored name "Trips",
        // description null, public; with the fields "Trips", "" and the switch off, every test
        // fails and the flag becomes false.
        setUnsavedChanges((mSecret.isChecked() && !wasPrivate) ||
                (!mSecret.isChecked() && wasPrivate) ||
                !mDescription.getText().toString().equals(mCollection.mDescription == null ? "" : mCollection.mDescription) ||
                !mName.getText().toString().equals(mCollection.getName()));
    }

    /**
     * Rebinding with a new empty list drops any pending email invites, as happens on every
     * bindView.
     */
    private void bindEditors() {
        bindEditors(new ArrayList<String>());
    }

    private void bindEditors(ArrayList<String> emails) {
        final User authUser = SessionManager.getInstance(getActivity()).getCurrentUserOrDefault();
        // The container is rebuilt from scratch on each call, so repeated calls don't duplicate
        // rows.
        mEditorsContainer.removeAllViews();

        List<User> users = new ArrayList(mCollection.mEditors);
        final String userId = authUser.getId();
        // The signed-in user scores 1 and everyone else 0, so that user sorts last.
        // Collections.sort is stable, so the other editors keep their existing order.
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                int lhsValue = lhs.getId().equals(userId) ? 1 : 0;
                int rhsValue = rhs.getId().equals(userId) ? 1 : 0;

                return lhsValue - rhsValue;
            }
        });

        for (final User editor : users) {
            ListEditorInviteHolder holder = ListEditorInviteHolder.create(getActivity(), mEditorsContainer);
            // No follow control on the signed-in user's own row or on the owner's row.
            holder.setFollowVisible(!editor.getId().equals(userId) && !editor.getId().equals(mCollection.mUserId));

            String actionLabel = getString(R.string.general_remove);

            // The owner's row shows an "Owner" label where the other rows show "Remove".
            if (editor.getId().equals(mCollection.mUserId)) {
                actionLabel = getString(R.string.lists_edit_list_capital_owner);
            }

            holder.setUser(editor, ListEditorInviteHolder$InviteState.Remove, actionLabel);

            holder.getInviteView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRemoveEditor(editor);
                }
            });

            // The "you" subtitle appears only on the owner row, and only when the signed-in user
            // is that owner.
            if (editor.getId().equals(mCollection.mUserId) && authUser.getId().equals(mCollection.mUserId)) {
                holder.setSubtitleText(getString(R.string.general_username_you));
            }

            mEditorsContainer.addView(holder.itemView);
        }

        // Keeps the caller's list itself so later removals and rebinds work on the same invites.
        mEmails = emails;

        for (final String email : emails) {
            ListEditorInviteHolder holder = ListEditorInviteHolder.create(getActivity(), mEditorsContainer);
            holder.setFollowVisible(true);
            holder.setInviteEmail(email);
            holder.setInviteState(ListEditorInviteHolder$InviteState.Remove);
            holder.getInviteView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRemoveEmail(email);
                }
            });

            holder.setSubtitleText(getString(R.string.lists_edit_list_tag_invited));
            mEditorsContainer.addView(holder.itemView);
        }

        // The "add more" row is always added last, after the editors and the invited emails.
        ListTitleDetailHolder holder = ListTitleDetailHolder.create(getActivity(), mEditorsContainer);
        holder.setTitleText(getString(R.string.general_add_more));
        holder.setSubtitleText(getString(R.string.lists_edit_list_message_add_editors));
        holder.setImageResource(R.drawable.icon_settings_blue);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddMoreClicked();
            }
        });

        mEditorsContainer.addView(holder.itemView);
    }

    private void bindView() {
        // setCollection can run before the view exists; binding is skipped then and happens again
        // from onViewCreated.
        if (mCollection == null || getView() == null) {
            return;
        }

        User authUser = SessionManager.getInstance(getActivity()).getCurrentUserOrDefault();
        mAuthUserIsOwner = authUser.getId().equals(mCollection.mUserId);
        // setText fires the text watchers, so checkUnsavedChanges runs part-way through binding,
        // against partly filled fields.
        mName.setText(mCollection.getName());

        // An empty or null description leaves the field untouched rather than setting it to blank
        // text.
        if (mCollection.mDescription != null && mCollection.mDescription.length() > 0) {
            mDescription.setText(mCollection.mDescription);
        }

        // The placeholder is shown first and stays whenever the collection has no cover URL.
        mCoverImage.setImageResource(R.drawable.default_map_overview_img);

        if (mCollection.mCoverImageUrl != null) {
            mCoverImage.setImageUrl(mCollection.mCoverImageUrl);
        }

        mSecret.setChecked(mCollection.mPrivacyLevel > 0);

        // If this is a new collection, set unsaved changes to force user to save!
        if (mCollection != null && mCollection.getId() == null) {
            // Forced after the fields are filled because the watchers and switch listener
            // recompute the flag during binding and would otherwise leave it false.
            setUnsavedChanges(true);
        }

        if (mAuthUserIsOwner) {
            mDelete.setText(R.string.lists_edit_list_action_delete_list);
        }
        else {
            mDelete.setText(R.string.lists_edit_list_action_leave_list);
        }

        // Bind all editors!
        bindEditors();
    }

    final void onAddMoreClicked() {
        // When the upsell dialog is shown, the editor picker is not opened.
        if (UpsellDialog.presentIfNeeded(getActivity())) {
            return;
        }

        Intent intent = new Intent(getActivity(), CollectionEditorsActivity.class);
        // The current editors are passed as an array so the picker starts from the existing
        // selection; its answer arrives under 61731.
        User[] array = new User[mCollection.mEditors.size()];
        mCollection.mEditors.toArray(array);
        intent.putExtra("arg_editors", array);
        startActivityForResult(intent, 61731);
    }

    final void onRemoveEditor(final User user) {
        String message = getString(R.string.lists_edit_list_alert_message_remove_editor, user.getName());

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.ok_button_title_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal uses User.equals on the object shown in the row, then rebinds
                        // with the same pending invites and marks the form changed.
                        mCollection.mEditors.remove(user);
                        bindEditors(mEmails);
                        setUnsavedChanges(true);
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setMessage(message).create();

        dialog.show();
    }

    final void onRemoveEmail(String email) {
        // Removing a pending invite rebinds the rows but does not touch the unsaved flag.
        mEmails.remove(email);
        bindEditors(mEmails);
    }

    final void executeSave(final boolean rewind) {
        // Nothing is sent unless something changed; callers that need a save regardless set
        // mUnsavedChanges first.
        if (!mUnsavedChanges) {
            return;
        }

        if (UpsellDialog.presentIfNeeded(getActivity())) {
            return;
        }

        // The form is written into mCollection before validation, so the model holds the edits
        // even when validation fails and no request is sent.
        mCollection.setName(mName.getText().toString());
        mCollection.mDescription = mDescription.getText().toString();
        // The switch is stored as level 1 when on and 0 when off.
        mCollection.setPrivacyLevel(mSecret.isChecked() ? 1 : 0);

        // A collection still owned by the default user id is handed to the current signed-in user
        // as its only owner before saving.
        if (mCollection.mUserId.equals(SessionManager.getInstance(getActivity()).getDefaultUser().getId())) {
            mCollection.setSingleOwner(SessionManager.getInstance(getActivity()).getCurrentUser());
        }

        String invalidMessage = validate();

        if (invalidMessage != null) {
            String message = invalidMessage;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setTitle(getString(R.string.lists_edit_list_message_cannot_save_list))
                    .setPositiveButton(getString(R.string.ok_button_title_text), null);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            // The pending cover bitmap, null if none was picked, goes along with the collection in
            // the save request.
            UserCollectionRequest request = UserCollectionRequest.newSaveRequest(getActivity(), mCollection,
                    mPendingCoverImage, new Response.Listener<UserCollection>() {
                @Override
                public void onResponse(UserCollection response) {
                    trackSave();

                    if (rewind) {
                        // On success with rewind, the activity either finishes and opens map
                        // detail for the saved collection, or returns the saved collection as an
                        // OK result.
                        if (mIsShouldGoToMapDetail) {
                            Intent intent = MapDetailActivity.getIntent(response, getActivity(), true);
                            getActivity().finish();
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("result_user_collection", response);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                        return;
                    }

                    // Make sure we update our copy!
                    setCollection(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.general_error_occurred))
                            .setPositiveButton(getString(R.string.ok_button_title_text), null)
                            .create()
                            .show();
                }
            });

            // The request runs asynchronously; the callbacks above fire later, when Volley
            // delivers the response or error.
            VolleyManager.getInstance(getActivity()).getRequestQueue().add(request);
        }
    }

    final void executeDelete() {
        // Only the owner can delete; for anyone else this does nothing.
        if (mAuthUserIsOwner) {
            UserCollectionActionCreator.deleteUserCollection(getActivity(), mCollection, new Request.CompletionListener() {
                @Override
                public void complete() {
                    CollectionEditActivity activity = (CollectionEditActivity) getActivity();
                    // Result code 0 is passed to the host after deletion completes; leaving passes
                    // 1.
                    activity.wrapUp(mCollection, 0);
                }
            });
        }
    }

    public void removeAuthUserAsEditor() {
        // The owner cannot leave their own collection this way.
        if (mAuthUserIsOwner) {
            return;
        }

        User authUser = SessionManager.getInstance(getActivity()).getCurrentUser();
        mCollection.removeEditor(authUser.getId());
        // Forced true so executeSave does not return early when the form itself is unchanged.
        mUnsavedChanges = true;
        // rewind is false so the save's success handler does not finish the activity itself.
        executeSave(false);
        // wrapUp runs right after the request is queued, without waiting for the save response.
        CollectionEditActivity activity = (CollectionEditActivity) getActivity();

        if (activity != null) {
            activity.wrapUp(mCollection, 1);
        }
    }

    // If user tries to go back with unsaved changes!
    public boolean onBackPressed() {
        // Returns true when it takes over the back press by showing a prompt, and false to let the
        // activity handle it normally.
        if (mUnsavedChanges) {
            final CollectionEditActivity activity = (CollectionEditActivity) getActivity();

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.lists_edit_list_action_save_list_and_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executeSave(true);
                        }
                    })
                    .setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing "ignore" asks a second time before discarding, and the user
                            // can go back to editing from there.
                            AlertDialog dialog2 = new AlertDialog.Builder(getActivity())
                                    .setPositiveButton(R.string.lists_edit_list_action_discard_changes_and_exit, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.finish();
                                        }
                                    })
                                    .setNegativeButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setMessage(R.string.lists_edit_list_message_ignore_changes).create();

                            dialog2.show();
                        }
                    })
                    .setMessage(R.string.lists_edit_list_message_leave_with_unsaved_changes)
                    .create();

            dialog.show();
            return true;
        }
        else {
            return false;
        }
    }

    final void setCollection(UserCollection collection) {
        mCollection = collection;
        bindView();
    }

    final void setUnsavedChanges(boolean value) {
        // The flag is always stored, but the menu item is only updated once onCreateOptionsMenu
        // has created it.
        mUnsavedChanges = value;

        if (mSaveMenuItem != null) {
            mSaveMenuItem.setEnabled(value);
        }
    }

    private String validate() {

        // The name is the only required field; a null return means the collection can be saved.
        if (TextUtils.isEmpty(mCollection.getName())) {
            return getString(R.string.lists_edit_list_save_validation_name);
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2346: {
                // A cancelled gallery pick returns no data and is ignored.
                if (data == null) {
                    break;
                }

                Uri imageUri = data.getData();

                if (imageUri != null) {
                    loadNewCoverImage(MediaUtils.getPathFromContentUri(getActivity(), imageUri));
                }

                break;
            }
            case 2345: {
                // The camera writes to the path chosen at launch, so any result other than cancel
                // loads that file. The path is cleared afterwards either way.
                if (resultCode != Activity.RESULT_CANCELED && mCameraReturnFilepath != null) {
                    loadNewCoverImage(new File(mCameraReturnFilepath.getPath()).getAbsolutePath());
                }

                mCameraReturnFilepath = null;
                break;
            }
            case 61731: {
                // Results without the "arg_editors" extra leave the editors unchanged.
                if (data == null || !data.hasExtra("arg_editors")) {
                    break;
                }

                ArrayList<String> emails = data.getStringArrayListExtra("arg_emails");
                Parcelable[] userArray = data.getParcelableArrayExtra("arg_editors");
                List<User> currentUsers = new ArrayList<>(mCollection.mEditors);
                // A different count is a change. Equal counts need the matching loop below.
                boolean hasChanges = currentUsers.size() != userArray.length;

                if (hasChanges) {
                    setUnsavedChanges(true);
                } else {
                    // Each chosen editor is matched by id and its match removed from the copy. An
                    // unmatched choice sets hasChanges, and leftovers show removals. Example:
                    // current [A, B], chosen [A, C]: A matches and is removed, C finds no match,
                    // and B is left over.
                    for (Parcelable chosenParcel : userArray) {
                        User chosen = (User) chosenParcel;
                        boolean shouldRemove = false;

                        for (User original : currentUsers) {
                            if (original.getId().equals(chosen.getId())) {
                                currentUsers.remove(original);
                                shouldRemove = true;
                                break;
                            }
                        }

                        hasChanges |= !shouldRemove;
                    }

                    // This can only turn the flag on, never clear a flag set by earlier edits.
                    if (!mUnsavedChanges) {
                        setUnsavedChanges(hasChanges || currentUsers.size() > 0 || emails.size() > 0);
                    }
                }

                ArrayList<User> newUsers = new ArrayList();

                for (Parcelable parcel : userArray) {
                    newUsers.add((User) parcel);
                }

                // The chosen editors replace the old list in the picker's order, and the returned
                // emails become the pending invites.
                mCollection.mEditors = newUsers;
                bindEditors(emails);
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadNewCoverImage(String url) {
        Resources res = getResources();
        int width = res.getDimensionPixelSize(R.dimen.cover_image_default_width);
        int height = res.getDimensionPixelSize(R.dimen.cover_image_default_height);

        // The image is decoded scaled to the default cover dimensions before it is previewed and
        // uploaded.
        mPendingCoverImage = MediaUtils.decodeFileConstrainedToSize(url, width, height, true);

        if (mPendingCoverImage != null) {
            mCoverImage.setImageBitmap(mPendingCoverImage);
        }

        // The flag is set even when decoding returned null and the preview did not change.
        setUnsavedChanges(true);
    }

    final void trackSave() {
        String username = "";
        String name = "";
        int type = 0;
        User user = SessionManager.getInstance(getActivity()).getCurrentUser();
        if (user != null) {
            username = user.mUsername;
        }

        if (mCollection != null) {
            name = mCollection.getName();
            // Type 2 is sent for privacy level 1 and 1 otherwise, plus 10 when there is more than
            // one editor. Example: level 1 with three editors gives 12.
            type = mCollection.mPrivacyLevel == 1 ? 2 : 1;
            if (mCollection.getEditorCount() > 1) {
                type += 10;
            }
        }

        // Username and name fall back to empty strings and type to 0 when there is no current user
        // or collection.
        AnalyticsManager.trackEvent(getContext(), "makemap", "makemap-form-submit", username, type, name);
    }
}
