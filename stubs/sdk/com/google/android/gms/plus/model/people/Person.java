// Stand-in for Google Play services' Plus Person (not served, and shut down): a stand-in account
// or one of its friends, with the fields the app reads.
package com.google.android.gms.plus.model.people;

import standin.StandInAccount;

public final class Person {

    public static final class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public static final class Name {
        private final String mGivenName;
        private final String mFamilyName;

        Name(String givenName, String familyName) {
            mGivenName = givenName;
            mFamilyName = familyName;
        }

        public String getGivenName() {
            return mGivenName;
        }

        public String getFamilyName() {
            return mFamilyName;
        }
    }

    private final StandInAccount mAccount;

    public Person(StandInAccount account) {
        mAccount = account;
    }

    public String getId() {
        return mAccount.id;
    }

    public String getDisplayName() {
        return mAccount.name;
    }

    /** The picture set in stub.google.image, or null when none is set. */
    public Image getImage() {
        return mAccount.image == null ? null : new Image(mAccount.image);
    }

    public Name getName() {
        return new Name(mAccount.givenName(), mAccount.familyName());
    }
}
