/*
 * A preference row that shows a collection's cover photo together with its owner's username and
 * avatar. setCollection stores the collection, and each onBindView looks up the three views in the
 * row layout and fills them from it. A bitmap passed to setCoverImage is kept and takes priority
 * over the collection's cover URL on every later bind. setOwnerInformation, getCoverImage and
 * setCoverImage work on the views found by the most recent bind, so the view fields are null until
 * onBindView has run.
 */
package com.ixlezo.mobile.android.preference;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class CollectionCoverPhotoPreference extends Preference {
    private Context mContext;
    private SmartImageView mCoverImage;
    SmartImageView mOwnerAvatarImage;
    private TextView mOwnerUsername;

    /**
     * A cover chosen locally. Once set, bindData shows it instead of loading
     * mCollection.mCoverImageUrl, and getNewCoverImage hands it back.
     */
    private Bitmap mNewCoverImage;
    /**
     * While this is null, bindData leaves the views as the layout defines them.
     */
    private UserCollection mCollection;

    public CollectionCoverPhotoPreference(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CollectionCoverPhotoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CollectionCoverPhotoPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Every constructor ends here, so each instance uses the cover-photo layout.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        setLayoutResource(R.layout.preference_collection_cover_photo);
        mContext = context;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        LogEx.d("Layout: " + getLayoutResource());

        mCoverImage = (SmartImageView) view.findViewById(R.id.cover_image);
        mOwnerAvatarImage = (SmartImageView) view.findViewById(R.id.owner_avatar);
        mOwnerUsername = (TextView) view.findViewById(R.id.owner_username);

        bindData();
    }

    /**
     * The default avatar is shown first so a previous image does not linger while the new URL
     * loads. A null URL keeps the default, and unlike bindData the loaded image is not cropped to
     * a circle.
     */
    public void setOwnerInformation(String username, String imageUrl) {
        mOwnerUsername.setText(username);
        mOwnerAvatarImage.setImageResource(R.drawable.default_user_avatar);
        if (imageUrl != null) {
            mOwnerAvatarImage.setImageUrl(imageUrl);
        }
    }

    public SmartImageView getCoverImage() {
        return mCoverImage;
    }

    public void setCoverImage(Bitmap newImage) {
        mNewCoverImage = newImage;
        mCoverImage.setImageBitmap(newImage);

        // notifyChanged leads to a rebind, and bindData then reapplies mNewCoverImage, so the
        // bitmap survives rebinding.
        notifyChanged();
    }

    public void setCollection(UserCollection collection) {
        mCollection = collection;
    }

    private void bindData() {
        if (mCollection != null) {
            String username = mCollection.mUsername;

            // Falls back to the signed-in user's name when the collection has none. If there is no
            // user either, the text is set to the null or empty name.
            if (username == null || username.isEmpty()) {
                User user = SessionManager.getInstance(mContext).getCurrentUser();
                if (user != null) {
                    username = user.mUsername;
                }
            }

            mOwnerUsername.setText(username);

            LogEx.d("Avatar URL: " + mCollection.mUserAvatarUrl);
            if (mCollection.mUserAvatarUrl != null) {
                mOwnerAvatarImage.setImageUrl(mCollection.mUserAvatarUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley can call this with a null bitmap, such as the immediate call made
                        // before a download finishes. Only a real bitmap replaces the avatar,
                        // drawn as a circle.
                        if (response.getBitmap() != null) {
                            mOwnerAvatarImage.setImageDrawable(GraphicsUtils.createCircularBitmapDrawable(getContext().getResources(), response.getBitmap()));
                        }
                    }

                    // A failed download leaves the avatar as it was.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }

            // A local bitmap wins, then the collection's URL. With neither, the cover view keeps
            // whatever it showed.
            if (mNewCoverImage != null) {
                mCoverImage.setImageBitmap(mNewCoverImage);
            } else if (mCollection.mCoverImageUrl != null) {
                mCoverImage.setImageUrl(mCollection.mCoverImageUrl);
            }
        }
    }

    public Bitmap getNewCoverImage() {
        return mNewCoverImage;
    }
}
