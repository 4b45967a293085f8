/*
 * Edits an existing user collection or creates a new one. The activity loads the collection from
 * local storage by id, checks that the signed-in user may edit it, and hosts a fragment that shows
 * the name, description, privacy, cover image and editor rows. Edits go into a pending state held
 * by a retained headless DataFragment, so they survive recreation. The pending state is compared
 * with the stored collection to decide what is unsaved. Saving sends network requests in a fixed
 * order (fields, then editor invites, then editor removals), and each step is started from the
 * previous step's success listener before wrapUp stores the result and finishes.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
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
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.model.request.UserCollectionRequest;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.MediaUtils;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.util.holder.ListEditorInviteHolder;
import com.ixlezo.mobile.android.util.holder.ListTitleDetailHolder;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Hosts CollectionEditFragment and owns the finish path: wrapUp stores the saved collection, sets
 * the result with the collection id and closes the screen.
 */
public class CollectionEditActivity extends ToolbarActivity {

	/*********************
	 * Statics
	 *********************/

	public static final int DELETE_RESULT_CODE = 1;

	/**
	 * Request code for the storage permission request; onRequestPermissionsResult matches it to
	 * reopen the media chooser.
	 */
	private static final int REQUEST_CODE_STORAGE_PERMISSION = 1;

	/**
	 * Result extra holding the id of the collection that was saved, cancelled or removed.
	 */
	public static final String RESULT_KEY_COLLECTION_ID = "collection_id";
	private static final String ARG_ADD_EDITORS = "add_editors";
	private static final String ARG_KEY_COLLECTION = "collection";
	private static final String ARG_GO_TO_MAP_DETAIL = "go_to_map_detail";
	private static final String FRAGMENT_KEY = "prefFragment";
	/**
	 * Set from the launch intent; when true, the fragment's onResume opens the editors screen once
	 * and then clears it.
	 */
	private boolean mNavigateToEditors = false;
	/**
	 * Collection picked at creation, or a blank one owned by the current user when none could be
	 * loaded. On recreation it is replaced by the DataFragment's working copy when that exists.
	 */
	private UserCollection mCollection;



	/**
	 * Builds the launch intent. The collection itself is written to DbUtils under its id, and only
	 * the id travels in the intent; getCollection reads it back. The add-editors flag is sent only
	 * with an existing collection and the map-detail flag only without one, so the other flag
	 * reads as the default false.
	 */
	public static Intent getIntent(Context context, UserCollection collection, boolean isAddNewEditors, boolean goMapDetail) {
		Intent i = new Intent(context, CollectionEditActivity.class);
		if(collection != null) {
			DbUtils.put(context, collection.getId(), collection);
			i.putExtra(ARG_KEY_COLLECTION, collection.getId());
			i.putExtra(ARG_ADD_EDITORS, isAddNewEditors);
		} else {
			i.putExtra(ARG_GO_TO_MAP_DETAIL, goMapDetail);
		}
		return i;
	}

	/**
	 * Returns null when there is no intent; otherwise whatever DbUtils holds under the id extra.
	 */
	private UserCollection getCollection(Intent intent) {
		return intent == null ? null : DbUtils.get(this, intent.getStringExtra(ARG_KEY_COLLECTION), UserCollection.class);
	}

	/*********************
	 * Member vars
	 *********************/

	private CollectionEditFragment mFragment;

	/*********************
	 * Lifecycle
	 *********************/

	@Override
	protected void onCreate(Bundle onSavedInstanceState)
	{
		super.onCreate(onSavedInstanceState);

		// An empty FrameLayout is set as the content view; the fragment is added to
		// android.R.id.content rather than into this layout.
		setContentView(new FrameLayout(this));

		mNavigateToEditors = getIntent().getBooleanExtra(ARG_ADD_EDITORS, false);

		// On a fresh launch the fragment is created here. On recreation the FragmentManager has
		// already restored it, so it is looked up under the key written in onSaveInstanceState,
		// the saved id picks the title, and the working copy comes from the retained DataFragment.
		if (onSavedInstanceState == null)
		{
			mFragment = new CollectionEditFragment();
			mCollection = getCollection(getIntent());
			// Leaves at once, without setting a result, when the signed-in user is not an editor
			// of the stored collection.
			if (!userHasPermission())
			{
				finish();
				return;
			}
			// commit only schedules the transaction, so the fragment's onCreate has not run yet.
			// setCollection below therefore parks the collection in mTmpCollection until the
			// DataFragment exists.
			getSupportFragmentManager()
					.beginTransaction()
					.add(android.R.id.content, mFragment, FRAGMENT_KEY)
					.commit();
		}
		else
		{
			mFragment = (CollectionEditFragment) getSupportFragmentManager().getFragment(onSavedInstanceState, FRAGMENT_KEY);
			mCollection = DbUtils.get(this, onSavedInstanceState.getString(ARG_KEY_COLLECTION), UserCollection.class);
		}

		// A missing collection means creating one. The fragment treats a collection with a null id
		// as new: it hides delete and counts the collection as unsaved.
		if (mCollection == null) {
			mCollection = UserCollection.blank(SessionManager.getInstance(this).getCurrentUserOrDefault());
			setTitle(getString(R.string.title_new_collection));
		} else {
			setTitle(R.string.edit_collection);
		}

		// Fresh launches, and restores whose DataFragment holds no collection, push mCollection
		// into the fragment. Otherwise the retained working copy wins, so edits made before
		// recreation are kept.
		if (onSavedInstanceState == null || mFragment.mDataFragment.mCollection == null)
		{
			mFragment.setCollection(mCollection);
		}
		else
		{
			mCollection = mFragment.mDataFragment.mCollection;
		}

	}

	public boolean shouldNavigateToEditors() {
		return mNavigateToEditors;
	}

	public void setNavigateToEditors(boolean navigate) {
		mNavigateToEditors = navigate;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Returns true for a new collection (none, or no id) and when nobody is signed in. Otherwise
	 * the user's id must be among the collection's editors.
	 */
	private boolean userHasPermission()
	{
		if (mCollection == null || TextUtils.isEmpty(mCollection.getId()))
		{
			return true;
		}

		User user = SessionManager.getInstance(this).getCurrentUser();

		return user == null ? true : mCollection.isEditor(user.getId());
	}

	@Override
	public void onBackPressed()
	{
		// The fragment returns true when it showed the unsaved-changes dialog, and that dialog
		// then finishes the screen itself. Otherwise the screen closes as cancelled with the
		// working copy.
		if (!mFragment.onBackPressed())
		{
			wrapUp(mFragment.mDataFragment.mCollection, RESULT_CANCELED);
		}
	}

	final void wrapUp(UserCollection collection, int resultCode)
	{
		wrapUp(collection, resultCode, false);
	}

	/**
	 * The working copy is written back to DbUtils under its id so the caller can read it, except
	 * for a deleted or left collection. With goToMapDetail, the collection screen is started
	 * before this one finishes. A null collection still yields a result, only without the id
	 * extra.
	 */
	final void wrapUp(UserCollection collection, int resultCode, boolean goToMapDetail)
	{
		Intent intent = new Intent();
		if (collection != null)
		{
			if (resultCode != DELETE_RESULT_CODE) {
				DbUtils.put(this, collection.getId(), collection);
			}
			intent.putExtra(RESULT_KEY_COLLECTION_ID, collection.getId());
			if (goToMapDetail) {
				startActivity(IntentUtils.getCollectionIntent(this, collection.getId()));
			}
		}
		setResult(resultCode, intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results are handed to the fragment explicitly; its switch handles the camera, chooser
		// and editors request codes.
		if (mFragment != null)
		{
			mFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the fragment reference and the collection id. onCreate uses both to find the
		// restored fragment and reload the collection from DbUtils.
		getSupportFragmentManager().putFragment(outState, FRAGMENT_KEY, mFragment);
		outState.putString(ARG_KEY_COLLECTION, mCollection.getId());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode)
		{
			// When permission is granted, the chooser is reopened with the camera path already
			// held in the DataFragment. When it is denied or cancelled, the keyboard is hidden and
			// a snackbar explains the denial.
			case REQUEST_CODE_STORAGE_PERMISSION:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					MediaUtils.openMediaChooserActivity(this, null, true,
							mFragment.mDataFragment.mCameraReturnFilepath);
				}
				else
				{
					CommonUtils.hideSoftKeyboard(this);
					String message = getString(R.string.snackbar_storage_permission);
					PermissionUtils.showPermissionDeniedSnackbar(findViewById(android.R.id.content), message);
				}
				return;
		}
	}

	/*********************
	 * Fragment
	 *********************/

	public static class CollectionEditFragment extends Fragment
	{

		/**
		 * Whether wrapUp should open the collection screen after a successful save. onViewCreated
		 * replaces it with the launch intent's flag, which defaults to false.
		 */
		boolean mIsShouldGoToMapDetail = true;
		/*********************
		 * Member vars
		 *********************/

		// Injectors
		@Bind(R.id.cover_image)
		SmartImageView mCoverImage;

		@Bind(R.id.name)
		EditText mName;

		@Bind(R.id.name_input_layout)
		TextInputLayout mNameInputLayout;

		@Bind(R.id.description)
		EditText mDescription;

		@Bind(R.id.editors)
		LinearLayout mEditorsContainer;

		@Bind(R.id.editors_header_label)
		TextView mEditorsHeaderLabel;

		@Bind(R.id.editors_bottom_separator)
		View mEditorsSepartor;

		@Bind(R.id.private_collection)
		Switch mSecret;

		@Bind(R.id.add_button)
		FloatingActionButton mAddPhotoButton;

		@Bind(R.id.action_delete)
		Button mDelete;

		// States
		private MenuItem mSaveMenuItem;
		/**
		 * Retained holder of the working collection and pending edits. Every method here reads
		 * state through it rather than through fields of its own.
		 */
		DataFragment mDataFragment;
		/**
		 * Collection handed to setCollection before the DataFragment exists; onCreate applies it
		 * when it creates a new DataFragment.
		 */
		private UserCollection mTmpCollection;

		/*********************
		 * Lifecycle
		 *********************/

		public boolean onBackPressed()
		{
			// changeMade keeps mUnsavedChanges current. With unsaved edits, Yes runs a save that
			// finishes on success, and No closes as cancelled. Returning true tells the activity
			// not to close now.
			if (mDataFragment.mUnsavedChanges)
			{
				final CollectionEditActivity cea = (CollectionEditActivity) getActivity();

				AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Log.d(CollectionEditFragment.class.getName(), "Unsaved changes, confirmed");

								executeSave(true);
							}
						})

						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Log.d(CollectionEditFragment.class.getName(), "Unsaved changes, declined");

								cea.wrapUp(mDataFragment.mCollection, RESULT_CANCELED);

								dialog.dismiss();
							}
						})

						.setMessage(R.string.collection_unsaved_changes)
						.create();

				dialog.show();

				return true;
			}

			return false;
		}

		/**
		 * Only the owner can delete; the success listener finishes with DELETE_RESULT_CODE.
		 * Non-owners go through removeAuthUserAsEditor instead.
		 */
		final void executeDelete()
		{
			if (mDataFragment.mAuthUserIsOwner)
			{
				UserCollectionActionCreator.deleteUserCollection(getActivity(), mDataFragment.mCollection,
						new Response.Listener<Boolean>()
						{
							@Override
							public void onResponse(Boolean success)
							{
								((CollectionEditActivity) getActivity()).wrapUp(mDataFragment.mCollection,
										DELETE_RESULT_CODE);
							}
						});
			}
		}

		/**
		 * Used by non-owners to leave the collection. The removal goes into the pending state, so
		 * the save sends it like any other removed editor. The activity then finishes with
		 * DELETE_RESULT_CODE, so the caller treats the collection as gone for this user and wrapUp
		 * does not store it.
		 */
		public void removeAuthUserAsEditor()
		{
			if (!mDataFragment.mAuthUserIsOwner)
			{
				User user = SessionManager.getInstance(getActivity()).getCurrentUser();
				mDataFragment.mPendingState.removeEditor(user);
				mDataFragment.mUnsavedChanges = true;
				mDataFragment.mLeavingCollection = true;

				executeSave(true);
			}
		}

		@Override
		public void onAttach(Context context)
		{
			super.onAttach(context);
		}

		@Override
		public void onResume() {
			super.onResume();

			// The flag is cleared after the first open, so returning from the editors screen does
			// not open it again.
			if (getActivity() instanceof CollectionEditActivity) {
				CollectionEditActivity cea = ((CollectionEditActivity) getActivity());
				if (cea.shouldNavigateToEditors()) {
					onAddMoreClicked();
					cea.setNavigateToEditors(false);
				}
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			switch (requestCode)
			{
				// Camera result: the image is read from the path kept in
				// mCameraReturnFilepath, not from the returned data. The path is cleared whatever
				// the result.
				case MediaUtils.REQUEST_IMAGE_CAPTURE:
				{
					if (resultCode != Activity.RESULT_CANCELED)
					{
						if (mDataFragment.mCameraReturnFilepath != null)
						{
							// The Uri's path is turned into an absolute file path for the bitmap
							// decoder.
							File file = new File(mDataFragment.mCameraReturnFilepath.getPath());
							String absolutePath = file.getAbsolutePath();
							loadNewCoverImage(absolutePath);
						}
					}
					mDataFragment.mCameraReturnFilepath = null;
					break;
				}
				// Chooser result: the image comes from the content Uri in the returned
				// data.
				case MediaUtils.REQUEST_CONTENT_CHOOSER:
				{
					if (data != null)
					{
						Uri imageUri = data.getData();
						if (imageUri != null)
						{
							String absolutePath = MediaUtils.getPathFromContentUri(getActivity(), imageUri);
							loadNewCoverImage(absolutePath);
						}
					}
					break;
				}
				case CollectionEditorsActivity.REQUEST_CODE:
				{
					if (data != null && data.hasExtra(CollectionEditorsActivity.ARG_EDITORS))
					{

						// The emails replace the pending invite list as a whole. The users list is
						// the editors screen's full view of who should be an editor, built from
						// what onAddMoreClicked sent it.
						ArrayList<String> emails = data.getStringArrayListExtra(CollectionEditorsActivity.ARG_EMAILS);
						ArrayList<User> users = data.getParcelableArrayListExtra(CollectionEditorsActivity.ARG_EDITORS);

						//Set pending editors state.
						final User currUser = SessionManager.getInstance(getActivity()).getCurrentUserOrDefault();
						// Both differences are taken against the saved editors, not the earlier
						// pending lists, so each result replaces the previous pending additions
						// and removals. Example: saved {me, B, C} and result {me, B, D} give
						// pending [D] and removed [C]; the current user is excluded from both.
						UserCollection collection = mDataFragment.mCollection;

						//Get the set of editor IDs currently in the collection.
						final HashSet<String> existingEditorIds = new HashSet<String>(CollectionUtils.transform(collection.mEditors, new CollectionUtils.Function<User, String>()
						{
							@Override
							public String apply(User user)
							{
								return user.getId();
							}
						}));

						//Get the set of editor Ids in the collection editor activity result.
						final HashSet<String> editorIds = new HashSet<String>(CollectionUtils.transform(users, new CollectionUtils.Function<User, String>()
						{
							@Override
							public String apply(User user)
							{
								return user.getId();
							}
						}));

						//Get the list of pending editors: all of the users who are not the current user and who do not appear in the existing editor ID set
						List<User> pendingEditors = CollectionUtils.filter(users, new CollectionUtils.Predicate<User>()
						{
							@Override
							public boolean apply(User editor)
							{
								return !editor.equals(currUser) && !existingEditorIds.contains(editor.getId());
							}
						});
						//Get the list of removed editors: all of the existing editors that are not the current user and do not appear in the editorIds set
						List<User> removedEditors = CollectionUtils.filter(collection.mEditors, new CollectionUtils.Predicate<User>()
						{
							@Override
							public boolean apply(User editor)
							{
								return !editor.equals(currUser) && !editorIds.contains(editor.getId());
							}
						});

						mDataFragment.mPendingState.setEmails(emails);
						mDataFragment.mPendingState.setPendingEditors(pendingEditors);
						mDataFragment.mPendingState.setRemovedEditors(removedEditors);

						// Rows are rebuilt from the new pending state, then the unsaved flag and
						// the save item are recomputed.
						bindEditors();
						changeMade();
					}
					break;
				}
				default:
					break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			setHasOptionsMenu(true);

			// After recreation, the DataFragment reference is restored from the saved state;
			// because it is retained, it still holds the edits.
			if (savedInstanceState != null)
			{
				mDataFragment = (DataFragment) getFragmentManager().getFragment(savedInstanceState,
						"data_fragment");
			}

			// First creation: a headless DataFragment is retained across configuration changes and
			// added by tag. Any collection passed earlier through setCollection is then applied.
			if (mDataFragment == null)
			{
				mDataFragment = new DataFragment();
				mDataFragment.setRetainInstance(true);
				getFragmentManager()
						.beginTransaction()
						.add(mDataFragment, "data_fragment")
						.commit();

				if (mTmpCollection != null)
				{
					setCollection(mTmpCollection);
					mTmpCollection = null;
				}

			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
		{
			return inflater.inflate(R.layout.fragment_edit_collection, parent, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);

			// Binds the annotated views; the listeners and bindView below depend on them.
			ButterKnife.bind(this, view);

			mIsShouldGoToMapDetail = getActivity().getIntent().getBooleanExtra(ARG_GO_TO_MAP_DETAIL, false);

			//main FAB to add a photo
			mAddPhotoButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v) {
					// A fresh output Uri is made on each tap and kept in the DataFragment, so the
					// camera result and a permission retry can find it even after recreation.
					mDataFragment.mCameraReturnFilepath = MediaUtils.getOutputMediaFileUri(MediaUtils.MEDIA_FILE_TYPE_IMAGE);
					MediaUtils.openMediaChooserActivity(getActivity(), null, true,
							mDataFragment.mCameraReturnFilepath);
				}
			});

			// A collection with no id has not been saved yet, so there is nothing to delete and
			// the header uses the new-collection label.
			if (mDataFragment.mCollection.getId() == null) {
				mDelete.setVisibility(View.GONE);
				mEditorsHeaderLabel.setText(R.string.collection_editors_label);
			} else {
				mDelete.setVisibility(View.VISIBLE);
				mDelete.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						final CollectionEditActivity cea = (CollectionEditActivity) getActivity();

						AlertDialog dialog = new AlertDialog.Builder(cea)
								.setPositiveButton(R.string.acknowledgment, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// The progress dialog is dismissed as soon as the chosen
										// call returns; the requests those calls start complete
										// later in their own listeners.
										final ProgressDialog pDialog = new ProgressDialog(
												getActivity());
										pDialog.setTitle(R.string.please_wait);
										pDialog.setMessage(getString(R.string.collection_remove));
										pDialog.setCancelable(false);
										pDialog.show();

										// Owners delete the collection; others leave it, which
										// saves the removal and finishes with DELETE_RESULT_CODE.
										if (mDataFragment.mAuthUserIsOwner)
										{
											executeDelete();
										}
										else
										{
											removeAuthUserAsEditor();
										}

										pDialog.dismiss();

									}
								})

								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								})

								.setMessage(R.string.collection_remove_confirmation)
								.create();

						dialog.show();
					}
				});
				mEditorsHeaderLabel.setText(R.string.collection_existing_editors_label);
			}

			mName.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// bindView's setText also fires this watcher. It writes back the pending
					// title, so the comparison in hasUnsavedFields stays the same.
					mDataFragment.mPendingState.setTitle(s.toString());
					changeMade();
				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});

			mDescription.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Same as the title watcher: the pending description follows every keystroke,
					// and changeMade re-evaluates the save state.
					mDataFragment.mPendingState.setDescription(s.toString());
					changeMade();
				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});

			mSecret.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Checked means private; the value reaches the collection only when the save
					// request succeeds.
					mDataFragment.mPendingState.setPrivacyLevel(isChecked ?
							PrivacyLevel.PRIVATE :
							PrivacyLevel.PUBLIC);

					changeMade();
				}
			});

			bindView();
		}

		@Override
		public void onSaveInstanceState(Bundle outState)
		{
			super.onSaveInstanceState(outState);
			// Stores the DataFragment reference under the same key onCreate reads.
			getFragmentManager().putFragment(outState, "data_fragment", mDataFragment);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.collection_edit, menu);
			mSaveMenuItem = menu.findItem(R.id.action_save);
			// The save item starts enabled only when there are unsaved changes; changeMade keeps
			// it in step afterwards.
			mSaveMenuItem.setEnabled(mDataFragment.mUnsavedChanges);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			switch (item.getItemId())
			{
				case R.id.action_save:
					// Saving from the menu finishes the screen once the whole request chain
					// succeeds.
					executeSave(true);
					break;
			}

			return super.onOptionsItemSelected(item);
		}

		/**
		 * Reports the save to analytics with one combined number. Example: a private collection
		 * with three editors gives 2 + 10 = 12, and a public one with a single editor gives 1.
		 * With no collection, the number stays 0 and the title empty.
		 */
		final void trackSave()
		{
			String screenName = "makemap-form-submit";
			String userName = "";
			int privacyEditedCount = 0;
			String mapTitle = "";

			User user = SessionManager.getInstance(getActivity()).getCurrentUser();
			if (user != null) {
				userName = user.mUsername;
			}

			UserCollection collection = mDataFragment.mCollection;
			if (collection != null) {

				mapTitle = collection.getName();

				int privacyLevel = collection.mPrivacyLevel;
				//Swap the privacy value: PRIVATE is tracked as 2, anything else as 1
				int privacyValue = privacyLevel == PrivacyLevel.PRIVATE.mValue ? 2 : 1;
				//Add 10 to distinguish collections with more than one editor
				privacyEditedCount = collection.getEditorCount() > 1 ? privacyValue + 10 : privacyValue;
			}

			AnalyticsManager.trackEvent(getContext(), "makemap", screenName, userName, privacyEditedCount, mapTitle);
		}

		/**
		 * Last step of the save chain. With nothing to remove, it finishes at once. Otherwise one
		 * request sends all removed ids, and the same finishing runs in its success listener after
		 * the removals are applied to the collection and cleared from pending. Finishing means
		 * wrapUp (DELETE_RESULT_CODE when leaving, RESULT_OK otherwise), or a toast and
		 * setCollection, which resets the pending state.
		 */
		final void removeEditors(final boolean finishAfterSave)
		{
			final EditCollectionPendingState state = mDataFragment.mPendingState;
			final UserCollection collection = mDataFragment.mCollection;

			if (state.getRemovedEditors().isEmpty())
			{
				trackSave();
				if (finishAfterSave){
					((CollectionEditActivity) getActivity()).wrapUp(mDataFragment.mCollection,
							mDataFragment.mLeavingCollection ? DELETE_RESULT_CODE : RESULT_OK, mIsShouldGoToMapDetail);
				} else {
					Toast.makeText(getActivity(), R.string.pref_saved_changes, Toast.LENGTH_SHORT).show();
					setCollection(mDataFragment.mCollection);
				}
			}
			else
			{
				List<String> userIds = CollectionUtils.transform(state.getRemovedEditors(), new CollectionUtils.Function<User, String>()
				{
					@Override
					public String apply(User user)
					{
						return user.getId();
					}
				});

				UserCollectionRequest.StatusRequest request = UserCollectionRequest.newRemoveEditorRequest(getActivity(),
						collection.getId(),
						userIds,
						new Response.Listener<Integer>()
						{
							@Override
							public void onResponse(Integer response)
							{
								collection.removeEditors(state.getRemovedEditors());
								state.clearRemovedEditors();
								trackSave();
								if (finishAfterSave) {
									((CollectionEditActivity) getActivity()).wrapUp(mDataFragment.mCollection,
											mDataFragment.mLeavingCollection ? DELETE_RESULT_CODE : RESULT_OK, mIsShouldGoToMapDetail);
								} else {
									Toast.makeText(getActivity(), R.string.pref_saved_changes, Toast.LENGTH_SHORT).show();
									setCollection(mDataFragment.mCollection);
								}
							}
						},
						new Response.ErrorListener()
						{
							@Override
							public void onErrorResponse(VolleyError error)
							{
								// On error the chain stops here; the pending removals are kept, so
								// a later save sends them again.
								VolleyManager.handleResponseError(getActivity(), error);
							}
						});

				VolleyManager.getInstance(getActivity()).getRequestQueue().add(request);
			}
		}

		/**
		 * Middle step of the save chain: one request sends the pending email invites and the added
		 * editor ids. The chain then continues with removeEditors, directly when nothing was
		 * added.
		 */
		final void saveEditors(final boolean finishAfterSave)
		{
			final EditCollectionPendingState state = mDataFragment.mPendingState;
			final UserCollection collection = mDataFragment.mCollection;
			// This is the collection's own editor list, not a copy, so adding to it on success
			// updates the collection.
			final List<User> previousEditors = collection.mEditors;
			List<String> addedEmails = state.getAddedEmails();
			List<String> addedEditorIds = CollectionUtils.transform(state.getAddedEditors(), new CollectionUtils.Function<User, String>()
			{
				@Override
				public String apply(User user)
				{
					return user.getId();
				}
			});

			if (addedEmails.isEmpty() && addedEditorIds.isEmpty())
			{
				removeEditors(finishAfterSave);
			}
			else
			{
				Request inviteRequest = UserCollectionRequest.newInviteRequest(getActivity(),
						collection.getId(),
						state.getAddedEmails(),
						addedEditorIds,
						new Response.Listener<JSONObject>()
						{
							@Override
							public void onResponse(JSONObject response)
							{
								state.clearAddedEmails();
								// Added editors join the collection only after the server accepts
								// the invite. They are then cleared from pending, so a retry does
								// not send them twice.
								previousEditors.addAll(state.getAddedEditors());
								state.clearAddedEditors();
								removeEditors(finishAfterSave);
							}
						},
						new Response.ErrorListener()
						{
							@Override
							public void onErrorResponse(VolleyError error)
							{
								VolleyManager.handleResponseError(getActivity(), error);
							}
						});
				VolleyManager.getInstance(getActivity()).getRequestQueue().add(inviteRequest);
			}
		}

		/**
		 * Starts the save chain: fields, then invites, then removals. Nothing happens without
		 * unsaved changes. It stops early when the upsell dialog is shown or when the title is
		 * empty. When only editors changed, the field request is skipped.
		 */
		final void executeSave(final boolean finishAfterSave)
		{
			if (hasUnsavedChanges())
			{
				if (UpsellDialog.presentIfNeeded(getActivity()))
				{
					return;
				}

				final EditCollectionPendingState state = mDataFragment.mPendingState;
				final UserCollection collection = mDataFragment.mCollection;

				String errorMessage = validate();
				if (errorMessage != null)
				{
					new AlertDialog.Builder(getActivity())
							.setMessage(errorMessage)
							.setTitle(getString(R.string.error_create_collection_validation_failed))
							.setPositiveButton(getString(R.string.acknowledgment), null)
							.create()
							.show();
				}
				else
				{
					if (!hasUnsavedFields())
					{
						//No fields to update; let's go straight to inviting
						saveEditors(finishAfterSave);
					}
					else
					{
						UserCollectionRequest request = UserCollectionRequest.newSaveRequest(getActivity(),
								collection.getId(),
								state.getTitle(),
								state.getDescription(),
								state.getPrivacyLevel().mValue,
								state.getNewCoverImage(),
								state.shouldRemoveCoverImage(),
								new Response.Listener<UserCollection>()
								{
									@Override
									public void onResponse(UserCollection response)
									{
										// Copies the server's values into the working collection.
										// For a new collection this sets its id, which the invite
										// and remove requests that follow rely on.
										collection.mCoverImageUrl = response.mCoverImageUrl;
										collection.mName = response.mName;
										collection.mDescription = response.mDescription;
										collection.mPrivacyLevel = response.mPrivacyLevel;
										collection.setId(response.getId());
										state.clearBitmapChanges();
										saveEditors(finishAfterSave);
									}
								}, new Response.ErrorListener()
								{
									@Override
									public void onErrorResponse(VolleyError error)
									{
										VolleyManager.handleResponseError(getActivity(), error);
									}
								});

						VolleyManager.getInstance(getActivity()).getRequestQueue().add(request);
					}
				}
			}
		}

		private String validate()
		{
			// The title is the only required field; an empty one returns the message shown in the
			// validation dialog.
			if (TextUtils.isEmpty(mDataFragment.mPendingState.getTitle()))
			{
				return getString(R.string.collection_error_name_required);
			}

			return null;
		}

		public boolean hasUnsavedChanges()
		{
			// A new collection (no id) always counts as unsaved, so it can be saved even before
			// any edit.
			return mDataFragment.mCollection.getId() == null ||
					hasUnsavedFields() ||
					needsToAddEditors() ||
					needsToRemoveEditors();
		}

		public boolean hasUnsavedFields()
		{
			EditCollectionPendingState state = mDataFragment.mPendingState;
			UserCollection collection = mDataFragment.mCollection;

			// Compares each pending field with the saved collection; any pending new bitmap or
			// cover removal counts as a change. Editors are not compared here.
			return collection.getId() == null ||
					state.shouldRemoveCoverImage() ||
					state.getNewCoverImage() != null ||
					!state.getTitle().equals(collection.getName()) ||
					!state.getDescription().equals(collection.mDescription) ||
					state.getPrivacyLevel().mValue != collection.mPrivacyLevel;
		}

		public boolean needsToAddEditors()
		{
			EditCollectionPendingState state = mDataFragment.mPendingState;
			return !state.getAddedEditors().isEmpty() || !state.getAddedEmails().isEmpty();
		}

		public boolean needsToRemoveEditors()
		{
			return !mDataFragment.mPendingState.getRemovedEditors().isEmpty();
		}

		final void changeMade()
		{
			// The flag is stored in the DataFragment, so the back-press check and the menu use the
			// same value after recreation.
			mDataFragment.mUnsavedChanges = hasUnsavedChanges();
			if (mSaveMenuItem != null)
			{
				mSaveMenuItem.setEnabled(hasUnsavedChanges());
			}
		}

		final void setCollection(UserCollection collection)
		{
			// When the DataFragment does not exist yet, the collection waits in mTmpCollection for
			// onCreate. Otherwise the pending state is reset from it and the view is rebound.
			mTmpCollection = collection;
			if (mDataFragment != null)
			{
				mDataFragment.setCollection(getActivity(), collection);
				bindView();
			}
		}

		private void bindView()
		{
			UserCollection collection = mDataFragment.mCollection;
			EditCollectionPendingState state = mDataFragment.mPendingState;

			// Does nothing before the view exists; onViewCreated calls it again once the views are
			// bound.
			if (collection != null && getView() != null)
			{
				mName.setText(state.getTitle());
				mDescription.setText(state.getDescription());
				// The default cover is set first and shows when nothing replaces it. A pending
				// bitmap wins, and the saved URL is used only when no cover removal is pending.
				mCoverImage.setImageResource(R.drawable.default_collection_cover_photo);

				if (state.getNewCoverImage() != null)
				{
					mCoverImage.setImageBitmap(state.getNewCoverImage());
				}
				else if (!state.shouldRemoveCoverImage() && collection.mCoverImageUrl != null)
				{
					mCoverImage.setImageUrl(collection.mCoverImageUrl);
				}

				mSecret.setChecked(state.getPrivacyLevel() == PrivacyLevel.PRIVATE);

				// The same button deletes for the owner and leaves for an editor, matching the
				// branch in its click handler.
				if (mDataFragment.mAuthUserIsOwner)
				{
					mDelete.setText(R.string.collection_delete_collection);
				}
				else
				{
					mDelete.setText(R.string.collection_remove_from_collection);
				}

				bindEditors();

				// Quicksave collections keep a fixed name and have no editors section or delete
				// button; description, privacy and cover stay editable.
				if (collection.mIsQuicksave)
				{
					mNameInputLayout.setEnabled(false);
					mNameInputLayout.setCounterEnabled(false);

					mName.setEnabled(false);
					mName.setInputType(InputType.TYPE_NULL);

					mEditorsHeaderLabel.setVisibility(View.GONE);
					mEditorsContainer.setVisibility(View.GONE);
					mEditorsSepartor.setVisibility(View.GONE);
					mDelete.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Returns the saved editors plus pending additions, minus anyone pending removal, matched
		 * by id. Example: saved [A, B], added [D] and removed [B] give [A, D].
		 */
		private List<User> buildCurrentEditors()
		{
			UserCollection collection = mDataFragment.mCollection;
			EditCollectionPendingState state = mDataFragment.mPendingState;

			//Build list of current editors
			List<User> currentEditors = new ArrayList<>(collection.mEditors);
			currentEditors.addAll(state.getAddedEditors());

			final HashSet<String> removedEditorIds = new HashSet<String>(CollectionUtils.transform(state.getRemovedEditors(), new CollectionUtils.Function<User, String>()
			{
				@Override
				public String apply(User user)
				{
					return user.getId();
				}
			}));

			currentEditors = CollectionUtils.filter(currentEditors, new CollectionUtils.Predicate<User>()
			{
				@Override
				public boolean apply(User user)
				{
					return !removedEditorIds.contains(user.getId());
				}
			});

			return currentEditors;
		}

		final void bindEditors()
		{
			final User authUser = SessionManager.getInstance(getActivity()).getCurrentUserOrDefault();

			// Rows are rebuilt from scratch on each call, so repeated calls never duplicate them.
			mEditorsContainer.removeAllViews();

			UserCollection collection = mDataFragment.mCollection;
			EditCollectionPendingState state = mDataFragment.mPendingState;

			//Build list of current editors
			List<User> currentEditors = buildCurrentEditors();

			List<String> addedEmails = state.getAddedEmails();

			final String authUserId = authUser.getId();

			// The signed-in user sorts first, and everyone else sorts by name.
			Collections.sort(currentEditors, new Comparator<User>()
			{
				@Override
				public int compare(User lhs, User rhs)
				{
					if (authUserId.equals(lhs.getId()))
					{
						return -1;
					}
					else if (authUserId.equals(rhs.getId()))
					{
						return 1;
					}

					return lhs.getName().compareTo(rhs.getName());
				}
			});

			for (final User user : currentEditors)
			{
				ListEditorInviteHolder holder = ListEditorInviteHolder.create(getActivity(), mEditorsContainer);
				// The follow control is hidden on the signed-in user's row and on the creator's
				// row.
				holder.setFollowVisible(!user.getId().equals(authUserId) && !user.getId().equals(collection.mUserId));

				String defaultSubTitleText = getString(R.string.curator);
				// The creator's row gets the creator subtitle. When the signed-in user is the
				// creator, it is replaced by the you-created text below.
				if (user.getId().equals(collection.mUserId))
				{
					defaultSubTitleText = getString(R.string.created_this_map);
				}
				holder.setUser(user, ListEditorInviteHolder.InviteState.Remove, defaultSubTitleText);
				holder.getInviteView().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onRemoveEditor(user);
					}
				});

				if (user.getId().equals(collection.mUserId) &&
						authUser.getId().equals(collection.mUserId))
				{
					holder.setSubtitleText(getString(R.string.collection_you_created_this_collection));
				}

				mEditorsContainer.addView(holder.itemView);
			}

			// Pending email invites follow the editor rows, each with its own remove control.
			for (final String email : addedEmails)
			{
				ListEditorInviteHolder holder = ListEditorInviteHolder.create(getActivity(), mEditorsContainer);
				holder.setFollowVisible(true);
				holder.setInviteEmail(email);
				holder.setInviteState(ListEditorInviteHolder.InviteState.Remove);
				holder.getInviteView().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onRemoveEmail(email);
					}
				});
				holder.setSubtitleText(getString(R.string.invited_today));
				mEditorsContainer.addView(holder.itemView);
			}

			// A final row opens the editors screen.
			ListTitleDetailHolder holder = ListTitleDetailHolder.create(getActivity(), mEditorsContainer);
			holder.setTitleText(getString(R.string.collection_add_friends));
			holder.setSubtitleText(getString(R.string.collection_invite_friends));
			holder.setImageResource(R.drawable.icon_collection_editor_blue_plus);
			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onAddMoreClicked();
				}
			});
			mEditorsContainer.addView(holder.itemView);
		}

		final void onAddMoreClicked()
		{
			// Same upsell gate as executeSave: when the dialog is shown, the editors screen is not
			// opened.
			if (UpsellDialog.presentIfNeeded(getActivity()))
			{
				return;
			}

			// The editors screen receives the current view of editors and emails. Its result comes
			// back under its REQUEST_CODE.
			List<User> currentEditorsList = buildCurrentEditors();
			ArrayList<User> currentEditors = new ArrayList<User>(currentEditorsList);

			//Open the add editor screen
			Intent intent = new Intent(getActivity(), CollectionEditorsActivity.class);
			intent.putParcelableArrayListExtra(CollectionEditorsActivity.ARG_EDITORS, currentEditors);
			intent.putStringArrayListExtra(CollectionEditorsActivity.ARG_EMAILS, mDataFragment.mPendingState.getAddedEmails());
			startActivityForResult(intent, CollectionEditorsActivity.REQUEST_CODE);
		}

		final void onRemoveEmail(String email)
		{
			// Drops the email from the pending invites and rebuilds the rows.
			mDataFragment.mPendingState.removePendingEmail(email);
			bindEditors();
		}

		final void onRemoveEditor(final User user)
		{
			String message = getString(R.string.collection_remove_editor_message, user.getName());
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setPositiveButton(R.string.acknowledgment, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Removing yourself means leaving the collection, which saves at once
							// and finishes. Removing anyone else only updates the pending state,
							// the rows and the save state.
							if (user.getId().equals(
									SessionManager.getInstance(getActivity()).getCurrentUserOrDefault().getId()))
							{
								removeAuthUserAsEditor();
							}
							else
							{
								mDataFragment.mPendingState.removeEditor(user);
								bindEditors();
								changeMade();
							}
						}
					})

					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					})

					.setMessage(message)
					.create();

			dialog.show();
		}

		private void loadNewCoverImage(String absolutePath)
		{
			// Decodes the image scaled to fit the cover size limits. A failed decode keeps the
			// current cover and pending state; changeMade runs either way.
			Bitmap bitmap = MediaUtils.decodeFileConstrainedToSize(absolutePath,
					getResources().getDimensionPixelSize(R.dimen.cover_photo_max_width),
					getResources().getDimensionPixelSize(R.dimen.cover_photo_max_height),
					true);

			if (bitmap != null)
			{
				mDataFragment.mPendingState.setNewCoverImage(bitmap);
				mCoverImage.setImageBitmap(bitmap);
			}

			changeMade();
		}

		/*********************
		 * Data Fragment
		 *********************/

		public static class DataFragment extends Fragment
		{

			// Primary data
			UserCollection mCollection;
			/**
			 * Edits not yet sent. The field is final, and setCollection resets it in place.
			 */
			public final EditCollectionPendingState mPendingState = new EditCollectionPendingState();

			// States
			boolean mAuthUserIsOwner;
			/**
			 * Output Uri of the last camera request; it is cleared when the camera result arrives.
			 */
			Uri mCameraReturnFilepath;
			private boolean mUnsavedChanges;
			/**
			 * Set when the signed-in user leaves, so the finished save ends with
			 * DELETE_RESULT_CODE.
			 */
			boolean mLeavingCollection;

			/**
			 * Stores the working collection and decides ownership by comparing the current or
			 * default user's id with the collection's owner id. It then resets the pending state
			 * to the collection's values, so right after this no field counts as changed.
			 */
			public void setCollection(Context context, UserCollection collection)
			{
				mCollection = collection;
				mAuthUserIsOwner = SessionManager.getInstance(context).getCurrentUserOrDefault().getId().equals(
						mCollection.mUserId);
				mPendingState.initFromCollection(collection);
			}
		}
	}
}
