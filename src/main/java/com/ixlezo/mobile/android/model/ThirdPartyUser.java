/*
 * Holds a Facebook or Google sign-in (provider, id, token) plus optional e-mail, name and avatar
 * fields, and carries it between Android components as a Parcelable. It is built directly, from a
 * Facebook JSON user, from a Google Person, or back from a Parcel. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, so both must change together.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.util.FacebookUtils;
import com.ixlezo.mobile.android.util.GoogleUtils;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONObject;

/**
 * The account a user signed in with at Facebook or Google: its id and token, and the profile
 * fields used to fill in registration.
 */
public class ThirdPartyUser implements Parcelable {

    /**
     * Android rebuilds instances through this creator, which hands each Parcel to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<ThirdPartyUser> CREATOR = new Parcelable.Creator<ThirdPartyUser>() {
        @Override
        public ThirdPartyUser createFromParcel(Parcel source) {
            return new ThirdPartyUser(source);
        }

        @Override
        public ThirdPartyUser[] newArray(int size) {
            return new ThirdPartyUser[size];
        }
    };

    public ThirdParty mThirdParty;
    public String mId;
    public String mToken;
    public String mEmail;
    public String mFirstName;
    public String mLastName;
    public String mAvatarUrl;

    public ThirdPartyUser(ThirdParty thirdParty, String id, String token) {
        mThirdParty = thirdParty;
        mId = id;
        mToken = token;
    }

    /**
     * From the Facebook user ("me") object; the avatar is the Facebook picture of that id.
     */
    public ThirdPartyUser(String token, JSONObject facebookUser) {
        // optString with a null fallback leaves any missing key's field null instead of throwing,
        // so no avatar URL is built when the id is absent.
        this(ThirdParty.FACEBOOK, facebookUser.optString("id", null), token);
        mEmail = facebookUser.optString("email", null);
        mFirstName = facebookUser.optString("first_name", null);
        mLastName = facebookUser.optString("last_name", null);
        if (mId != null) {
            mAvatarUrl = FacebookUtils.getAvatarUrlForUserId(mId, -1, -1, false);
        }
    }

    /**
     * From the Google person and the account's e-mail.
     */
    public ThirdPartyUser(String token, Person person, String email) {
        this(ThirdParty.GOOGLE, person.getId(), token);
        mEmail = email;
        mFirstName = GoogleUtils.getFirstName(person);
        mLastName = GoogleUtils.getLastName(person);
        // A person without an image keeps mAvatarUrl null.
        if (person.getImage() != null) {
            mAvatarUrl = person.getImage().getUrl();
        }
    }

    protected ThirdPartyUser(Parcel in) {
        // The provider travels as its enum constant name; valueOf throws if the string matches no
        // constant.
        mThirdParty = ThirdParty.valueOf(in.readString());
        mId = in.readString();
        mToken = in.readString();
        mEmail = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mAvatarUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mThirdParty must be non-null here, since name() on null throws; the constructors always
        // set it.
        dest.writeString(mThirdParty.name());
        dest.writeString(mId);
        dest.writeString(mToken);
        dest.writeString(mEmail);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mAvatarUrl);
    }
}
