package com.ixlezo.citymapsengine.offline;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A "fun fact" about the region of an offline package, shown while the package downloads.
 */
public class OfflinePackageFunFact implements Parcelable
{
    public String header;
    public String body;

    public OfflinePackageFunFact() {}

    protected OfflinePackageFunFact(Parcel in)
    {
        // The read order must match writeToParcel(): header, then body.
        header = in.readString();
        body = in.readString();
    }

    public static final Parcelable.Creator<OfflinePackageFunFact> CREATOR = new Parcelable.Creator<OfflinePackageFunFact>()
    {
        public OfflinePackageFunFact createFromParcel(Parcel p) { return new OfflinePackageFunFact(p); }
        public OfflinePackageFunFact[] newArray(int size) { return new OfflinePackageFunFact[size]; }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(header);
        dest.writeString(body);
    }
}
