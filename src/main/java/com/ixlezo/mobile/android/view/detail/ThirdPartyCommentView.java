/*
 * Shows one comment from an outside source: the note text, the author's name and avatar, and a
 * small attribution icon picked from the comment's source string. Every constructor inflates the
 * same layout into this FrameLayout and binds its four child views, so bind can be called on any
 * instance. setNumberOfLines caps how many lines of the note text are shown.
 */
package com.ixlezo.mobile.android.view.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyComment;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyUser;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class ThirdPartyCommentView extends FrameLayout {

    /**
     * These fields stay null until ButterKnife.bind in initialize fills them from the inflated
     * layout.
     */
    @Bind(R.id.avatar) SmartImageView mAvatarView;
    @Bind(R.id.third_party_attribution) ImageView mThirdPartyAttribution;
    @Bind(R.id.tip_name) TextView mNameView;
    @Bind(R.id.tip_text) TextView mTipView;

    public ThirdPartyCommentView(Context context) {
        super(context);
        initialize(context);
    }


    public ThirdPartyCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }


    public ThirdPartyCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThirdPartyCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }


    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, which
     * ButterKnife.bind(this) needs to find them by id. Swapping these two steps would leave the
     * fields null, and the avatar setup below would throw.
     */
    private void initialize(Context context) {

        // Inflate the view xml
        LayoutInflater.from(context).inflate(R.layout.view_third_party_comment, this, true);

        ButterKnife.bind(this);

        // The default avatar is used both while an image loads and when loading fails.
        mAvatarView.setPlaceholderResource(R.drawable.default_user_avatar);
        mAvatarView.setFallbackResource(R.drawable.default_user_avatar);
    }


    /**
     * Any value below 1 means no limit: 0 or -3 both become Integer.MAX_VALUE, while 2 caps the
     * text at two lines.
     */
    public void setNumberOfLines(int lines) {
        if (lines < 1)
            lines = Integer.MAX_VALUE;
        mTipView.setMaxLines(lines);
    }


    /**
     * The note text is set first, then the icon, name and avatar. A null user gives an empty name
     * and the default avatar; otherwise the avatar is loaded from the user's URL with the "circle"
     * option, falling back to the default if that URL is null.
     */
    public void bind(ThirdPartyComment model) {

        ThirdPartyUser user = model.getUser();
        // A null source becomes "" so the contains checks below cannot throw; "" matches neither
        // brand and clears the icon.
        String src = model.getSource() == null ? "" : model.getSource();
        String userPhotoUrl, name;

        String tip = model.getNote();

        mTipView.setText(tip);

        // The match is by substring and Foursquare is tested first, so a source naming both brands
        // shows the Foursquare icon. The else branch clears the icon so a reused view does not
        // keep an earlier comment's attribution.
        if (src.contains("Foursquare"))
            mThirdPartyAttribution.setImageResource(R.drawable.icon_comment_fsquare);
        else if (src.contains("TripAdvisor"))
            mThirdPartyAttribution.setImageResource(R.drawable.icon_comment_trip);
        else
            mThirdPartyAttribution.setImageBitmap(null);

        if (user != null) {
            userPhotoUrl = user.getUserAvatarUrl();
            name = user.getDisplayName();
            mNameView.setText(name);
        }
        else {
            // Leaving the URL null here sends the avatar to the default drawable below.
            userPhotoUrl = null;
            mNameView.setText("");
        }

        // Load the photo
        if (userPhotoUrl != null)
            mAvatarView.setImageUrl(user.getUserAvatarUrl(), true, new String[]{"circle"});
        else
            mAvatarView.setImageResource(R.drawable.default_user_avatar);
    }
}
