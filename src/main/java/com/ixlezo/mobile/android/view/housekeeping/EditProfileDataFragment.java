package com.ixlezo.mobile.android.view.housekeeping;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.Patterns;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.ImageUpload;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.ImageUploadRequest;
import com.ixlezo.mobile.android.model.request.UserRequest;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.Validator;

import java.util.HashMap;

/**
 * Holds the pending avatar and postcard choices from selection until a post, validates the text
 * fields, and sends the profile update. Results go to the PostListener. Selections are cleared
 * only after a successful post.
 */
public class EditProfileDataFragment extends Fragment
{
	/**
	 * Indicates that all fields are valid.
	 */
	public static final int FIELDS_VALID = -1;
	/**
	 * Index of the first name field.
	 */
	public static final int FIELD_FIRST_NAME = 0;
	/**
	 * Index of the last name field.
	 */
	public static final int FIELD_LAST_NAME = 1;
	/**
	 * Index of the username field.
	 */
	public static final int FIELD_USERNAME = 2;
	/**
	 * Index of the location field.
	 */
	public static final int FIELD_LOCATION = 3;
	/**
	 * Index of the city field.
	 */
	public static final int FIELD_CITY = 4;
	/**
	 * Index of the state field.
	 */
	public static final int FIELD_STATE = 5;
	/**
	 * Index of the country field.
	 */
	public static final int FIELD_COUNTRY = 6;
	/**
	 * Index of the website field.
	 */
	public static final int FIELD_WEBSITE = 7;
	/**
	 * Index of the bio field.
	 */
	public static final int FIELD_BIO = 8;
	/**
	 * The avatar source provider.
	 */
	private User.AvatarProvider mAvatarProvider = User.AvatarProvider.IXLEZO;
	/**
	 * The currently-selected avatar.
	 */
	private Bitmap mSelectedAvatar = null;
	/**
	 * The URL of the currently-selected avatar.
	 */
	private String mSelectedAvatarUrl = null;
	/**
	 * Whether the default avatar should be used instead.
	 */
	private boolean mUseDefaultAvatar = false;
	/**
	 * The currently-selected postcard.
	 */
	private Bitmap mSelectedPostcard = null;
	/**
	 * The URL of the currently-selected postcard.
	 */
	private String mSelectedPostcardUrl = null;
	/**
	 * Whether the default postcard should be used instead.
	 */
	private boolean mUseDefaultPostcard = false;
	/**
	 * Listener for all post events.
	 */
	private PostListener mListener = null;


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dropping the listener means requests still in flight after destruction report to no one.
		// onPostSuccess and onPostFailure both check for null.
		mListener = null;
	}

	/**
	 * Set a new avatar.
	 * @param newAvatar The avatar {@link Bitmap}.
	 */
	public void setSelectedAvatar( Bitmap newAvatar )
	{
		// A bitmap, a provider URL and the default are exclusive avatar choices; each setter
		// clears the other two. A bitmap is always uploaded here, so the provider goes back to
		// IXLEZO.
		mAvatarProvider = User.AvatarProvider.IXLEZO;
		mSelectedAvatar = newAvatar;
		mSelectedAvatarUrl = null;
		mUseDefaultAvatar = false;
	}

	/**
	 * Set a new avatar.
	 * @param newProvider The new provider.
	 * @param newAvatarUrl The avatar URL.
	 */
	public void setSelectedAvatar( User.AvatarProvider newProvider, String newAvatarUrl )
	{
		// buildParams sends this provider as avatar_provider together with the URL.
		mAvatarProvider = newProvider;
		mSelectedAvatar = null;
		mSelectedAvatarUrl = newAvatarUrl;
		mUseDefaultAvatar = false;
	}

	/**
	 * Set a new postcard.
	 * @param newPostcard The postcard {@link Bitmap}.
	 */
	public void setSelectedPostcard( Bitmap newPostcard )
	{
		// Like the avatar, a bitmap replaces any URL or default choice. A postcard has no
		// provider.
		mSelectedPostcard = newPostcard;
		mSelectedPostcardUrl = null;
		mUseDefaultPostcard = false;
	}

	/**
	 * Removes the avatar, if there is one.
	 */
	public void useDefaultAvatar()
	{
		// The provider is left as is; buildParams ignores it when the default is chosen.
		mSelectedAvatar = null;
		mSelectedAvatarUrl = null;
		mUseDefaultAvatar = true;
	}

	/**
	 * Removes the postcard if there is one.
	 */
	public void useDefaultPostcard()
	{
		mSelectedPostcard = null;
		mSelectedPostcardUrl = null;
		mUseDefaultPostcard = true;
	}

	/**
	 * Get the current pending avatar, which needs to be posted.
	 * @return The {@link Bitmap} avatar, if one exists.
	 */
	public Bitmap selectedAvatar()
	{
		return mSelectedAvatar;
	}

	/**
	 * Get whether the default avatar should be used.
	 * @return Whether the default should be used.
	 */
	public boolean shouldUseDefaultAvatar()
	{
		return mUseDefaultAvatar;
	}

	/**
	 * Get the current pending postcard, which needs to be posted.
	 * @return The {@link Bitmap} postcard, if one exists.
	 */
	public Bitmap selectedPostcard()
	{
		return mSelectedPostcard;
	}

	/**
	 * Get whether the default postcard should be used.
	 * @return Whether the default should be used.
	 */
	public boolean shouldUseDefaultPostcard()
	{
		return mUseDefaultPostcard;
	}

	/**
	 * Sets an event listener.
	 * @param newListener The new listener.
	 */
	public void setListener( PostListener newListener )
	{
		mListener = newListener;
	}

	/**
	 * Check the currently-selected images and each of the field parameters to determine if anything has actually changed.
	 * @param newValues The field values.
	 * @return Whether the given data differs from the user's.
	 */
	public boolean hasMadeChanges( FieldBundle newValues )
	{
		// A current session user is required, because textFieldsHaveChanged reads its fields. A
		// pending bitmap, URL or default flag counts as a change even if the text is identical.
		User user = SessionManager.getInstance( getContext() ).getCurrentUser();
		return mSelectedAvatar != null || mUseDefaultAvatar || mSelectedPostcard != null || mUseDefaultPostcard
			|| mSelectedAvatarUrl != null || mSelectedPostcardUrl != null
			|| textFieldsHaveChanged( user, newValues );
	}

	/**
	 * Compare the current user against the new field set.
	 * @param oldUser The model representation of the user along with the saved values.
	 * @param newValues The {@link String} representations of each of the editable field's values.
	 * @return Whether any of the values have changed.
	 */
	private boolean textFieldsHaveChanged( User oldUser, FieldBundle newValues )
	{
		// Input is trimmed before comparing, so added spaces alone are not a change. Every
		// FieldBundle member must be non-null here. The first difference ends the check.
		return !StringUtils.equals( oldUser.mFirstName, newValues.firstName.trim(), true ) ||
			!StringUtils.equals( oldUser.mLastName, newValues.lastName.trim(), true ) ||
			!StringUtils.equals( oldUser.mUsername, newValues.userName.trim(), true ) ||
			!StringUtils.equals( oldUser.mLocation, newValues.location.trim(), true ) ||
			!StringUtils.equals( oldUser.mCity, newValues.city.trim(), true ) ||
			!StringUtils.equals( oldUser.mState, newValues.state.trim(), true ) ||
			!StringUtils.equals( oldUser.mCountry, newValues.country.trim(), true ) ||
			!StringUtils.equals( oldUser.mWebsite, newValues.website.trim(), true ) ||
			!StringUtils.equals( oldUser.mBio, newValues.bio.trim(), true );
	}

	/**
	 * Validate the entered new user credentials.  If there is a failure, show an appropriate error message via an alert dialog.
	 * @param fieldData The entered string values.
	 * @return Whether the credential strings are a valid format.
	 */
	public boolean validateParams( FieldBundle fieldData )
	{
		String errorMessage;
		// Checks run in this order and stop at the first failure, so at most one dialog appears
		// per call. The fragment must be attached, since getActivity() supplies the context and
		// fragment manager.
		if ( !StringUtils.isEmpty( errorMessage = Validator.FIRST_NAME.getMessage( getActivity(), fieldData.firstName.trim(), true, true ) ) )
		{
			String title = getString( R.string.oops );
			CommonUtils.showSimpleDialogFragment( getActivity().getSupportFragmentManager(), title, errorMessage );
		}
		else if ( !StringUtils.isEmpty( errorMessage = Validator.LAST_NAME.getMessage( getActivity(), fieldData.lastName.trim(), true, true ) ) )
		{
			String title = getString( R.string.oops );
			CommonUtils.showSimpleDialogFragment( getActivity().getSupportFragmentManager(), title, errorMessage );
		}
		else if ( !StringUtils.isEmpty( errorMessage = Validator.USERNAME.getMessage( getActivity(), fieldData.userName.trim(), true, true ) ) )
		{
			String title = getString( R.string.oops );
			CommonUtils.showSimpleDialogFragment( getActivity().getSupportFragmentManager(), title, errorMessage );
		}
		else if ( !StringUtils.isEmpty( errorMessage = Validator.CITY.getMessage( getActivity(), fieldData.location.trim(), false, true ) ) )
		{
			String title = getString( R.string.oops );
			CommonUtils.showSimpleDialogFragment( getActivity().getSupportFragmentManager(), title, errorMessage );
		}
		else if ( !StringUtils.isEmpty( errorMessage = Validator.CITY.getMessage( getActivity(), fieldData.city.trim(), false, true ) ) )
		{
			String title = getString( R.string.oops );
			CommonUtils.showSimpleDialogFragment( getActivity().getSupportFragmentManager(), title, errorMessage );
		}
		else if ( !StringUtils.isEmpty( errorMessage = Validator.CITY.getMessage( getActivity(), fieldData.state.trim(), false, true ) ) )
		{
			String title = getString( R.string.oops );
			CommonUtils.showSimpleDialogFragment( getActivity().getSupportFragmentManager(), title, errorMessage );
		}
		else if ( !StringUtils.isEmpty( errorMessage = Validator.CITY.getMessage( getActivity(), fieldData.country.trim(), false, true ) ) )
		{
			String title = getString( R.string.oops );
			CommonUtils.showSimpleDialogFragment( getActivity().getSupportFragmentManager(), title, errorMessage );
		}
		else if ( !StringUtils.isEmpty( fieldData.website ) && !Patterns.WEB_URL.matcher( fieldData.website.trim() ).matches() )
		{
			// An empty website is allowed; only a non-empty value has to match Patterns.WEB_URL.
			errorMessage = getString( R.string.pref_profile_invalid_website );
			String title = getString( R.string.oops );
			CommonUtils.showSimpleDialogFragment( getActivity().getSupportFragmentManager(), title, errorMessage );
		}
		else
		{
			return true;
		}
		// Reached only after one of the failure branches has shown its dialog.
		return false;
	}

	/**
	 * Try to validate the given fields and submit an edit profile request with the given field set.
	 * @param fieldData The string representations of each of the fields to be submitted.
	 * @return Whether a request has been posted.
	 */
	public boolean postChanges( FieldBundle fieldData )
	{
		// This is checked before validation, so no dialog or request starts without somewhere to
		// report the result.
		if ( mListener == null )
			throw new IllegalArgumentException( "Listener cannot be null when starting a post." );
		if ( validateParams( fieldData ) )
		{
			boolean ret;
			// With nothing changed, success is reported at once with the session user and no
			// request is sent. The return is false because nothing was posted, even though the
			// listener still gets onPostSuccess.
			if ( !hasMadeChanges( fieldData ) )
			{
				onPostSuccess( SessionManager.getInstance( getActivity() ).getCurrentUser() );
				ret = false;
			}
			else
			{
				HashMap<String, String> params = buildParams( fieldData );
				// Without bitmaps a single update request is enough. Otherwise the images are
				// uploaded first and their URLs are merged into params before the update.
				if ( mSelectedAvatar == null && mSelectedPostcard == null )
				{
					postValidUpdate( params );
					ret = true;
				}
				else
				{
					uploadImages( params );
					ret = true;
				}
			}
			return ret;
		}
		return false;
	}

	/**
	 * Gather all of the field values and the selected image URLs together into a map that can be posted along
	 * with the user.
	 * @param fieldData The field data.
	 * @return A parameters map.
	 */
	private HashMap<String, String> buildParams( FieldBundle fieldData )
	{
		// All nine text fields are always sent trimmed, whether or not they changed. Empty strings
		// are sent as they are.
		HashMap<String, String> params = new HashMap<>();
		params.put( "first_name", fieldData.firstName.trim() );
		params.put( "last_name", fieldData.lastName.trim() );
		params.put( "username", fieldData.userName.trim() );
		params.put( "website", fieldData.website.trim() );
		params.put( "location", fieldData.location.trim() );
		params.put( "city", fieldData.city.trim() );
		params.put( "state", fieldData.state.trim() );
		params.put( "country", fieldData.country.trim() );
		params.put( "bio", fieldData.bio.trim() );
		// The default flag is checked before a URL. A bitmap choice adds nothing here;
		// uploadImages fills its key after the upload.
		if ( mUseDefaultAvatar )
		{
			// an empty URL selects the default
			params.put( "avatar_url", "" );
		}
		else if ( mSelectedAvatarUrl != null )
		{
			// provided URL
			params.put( "avatar_provider", Integer.toString( mAvatarProvider.mIntValue ) );
			params.put( "avatar_url", mSelectedAvatarUrl );
		}
		if ( mUseDefaultPostcard )
		{
			// an empty URL selects the default
			params.put( "postcard_url", "" );
		}
		else if ( mSelectedPostcardUrl != null )
		{
			// provided URL
			params.put( "postcard_url", mSelectedPostcardUrl );
		}
		return params;
	}

	/**
	 * Upload all of the pending images to the server.
	 * @param params The global params map.
	 */
	private void uploadImages( final HashMap<String, String> params )
	{
		// Keys are named like the update parameters they are meant to fill.
		HashMap<String, Bitmap> images = new HashMap<>();
		if ( mSelectedAvatar != null )
			images.put( "avatar_url", mSelectedAvatar );
		if ( mSelectedPostcard != null )
			images.put( "postcard_url", mSelectedPostcard );
		// With no bitmaps, the update is sent directly without an upload.
		if ( images.size() > 0 )
		{
			ImageUploadRequest request = ImageUploadRequest.newUploadRequestUser( getActivity(), images,
				new Response.Listener<ImageUpload[]>()
				{
					@Override
					public void onResponse( ImageUpload[] response )
					{
						if ( response != null )
						{
							// Each upload result writes into the shared params map before the
							// single update request is built.
							for ( ImageUpload value : response )
								params.put( value.mKey, value.mImageUrl );
							postValidUpdate( params );
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse( VolleyError error )
					{
						onPostFailure( error );
					}
				} );
			VolleyManager.getInstance( getActivity() ).getRequestQueue().add( request );
		}
		else
			postValidUpdate( params );
	}

	/**
	 * Post all of the valid changes to the server.
	 * @param params The global params map.
	 */
	final void postValidUpdate( HashMap<String, String> params )
	{
		// The update targets the session user's id; the response goes through onPostSuccess.
		User user = SessionManager.getInstance( getActivity() ).getCurrentUser();
		UserRequest request = UserRequest.newUpdateRequest( getActivity(), user.getId(), params, null,
			new Response.Listener<User>()
			{
				@Override
				public void onResponse( User response )
				{
					onPostSuccess( response );
				}
			}, new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse( VolleyError error )
				{
					onPostFailure( error );
				}
			} );
		VolleyManager.getInstance( getActivity() ).getRequestQueue().add( request );
	}

	/**
	 * The post was successful.  Update the global user, clear the pending selections,
	 * and forward the event to the listener.
	 * @param newUser The new user.
	 */
	final void onPostSuccess( User newUser )
	{
		// Fields are copied onto the session's existing User object rather than replacing it, so
		// anything not listed here keeps its value. The object is then stored back with
		// setCurrentUser.
		User user = SessionManager.getInstance( getActivity() ).getCurrentUser();
		user.mUsername = newUser.mUsername;
		user.setFirstName( newUser.mFirstName );
		user.setLastName( newUser.mLastName );
		user.mWebsite = newUser.mWebsite;
		user.mLocation = newUser.mLocation;
		user.mCity = newUser.mCity;
		user.mState = newUser.mState;
		user.mCountry = newUser.mCountry;
		user.mBio = newUser.mBio;
		user.mAvatarUrl = newUser.mAvatarUrl;
		user.mPostcardUrl = newUser.mPostcardUrl;
		SessionManager.getInstance( getActivity() ).setCurrentUser( user );
		// Selections are reset only here, so after a failure they remain and a retry sends them
		// again.
		mSelectedAvatar = null;
		mSelectedAvatarUrl = null;
		mUseDefaultAvatar = false;
		mSelectedPostcard = null;
		mSelectedPostcardUrl = null;
		mUseDefaultPostcard = false;
		// The listener may be null after onDestroy.
		if ( mListener != null )
			mListener.onPostSuccess( user );
	}

	/**
	 * The post failed.  Forward the event to the listener.
	 * @param error The server error.
	 */
	final void onPostFailure( VolleyError error )
	{
		// Pending selections are kept on failure.
		if ( mListener != null )
			mListener.onPostFailure( error );
	}


	/**
	 * Wrapper for all of the editable fields.
	 */
	public static final class FieldBundle
	{
		/**
		 * User's first name.
		 */
		public String firstName = null;
		/**
		 * User's last name.
		 */
		public String lastName = null;
		/**
		 * User's username.
		 */
		public String userName = null;
		/**
		 * User's location.
		 */
		public String location = null;
		/**
		 * User's city.
		 */
		public String city = null;
		/**
		 * User's state.
		 */
		public String state = null;
		/**
		 * User's country.
		 */
		public String country = null;
		/**
		 * User's website.
		 */
		public String website = null;
		/**
		 * User's bio.
		 */
		public String bio = null;
	}


	/**
	 * Listener for post events.
	 */
	public interface PostListener
	{
		/**
		 * The post was successful.
		 * @param newUser The new user.
		 */
		void onPostSuccess( User newUser );

		/**
		 * The post got an error from the server.
		 * @param error The server error.
		 */
		void onPostFailure( VolleyError error );
	}
}
