package com.ixlezo.citymapsengine.offline;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.LonLatBounds;

/**
 * An object for storing data relating to offline packages.
 */
public class OfflinePackage implements Parcelable
{
    /**
     * The offline package's ID.  This is used when installing the package
     */
    public String packageId;
    
    /**
     * The package's version.  The SDK will only install packages for the current client's version.
     */
    public long version;
    
    /**
     * The date the package was created (in milliseconds since 01/01/1970)
     */
    public long createdAt;
    
    /**
     * The date the package was last updated (in milliseconds since 01/01/1970)
     */
    public long updatedAt;
    
    /**
     * The date the package was installed (in milliseconds since 01/01/1970)
     */
    public long installedAt;
    
    /**
     * The fully qualified name of the region that this package represents e.g. "San Francisco, California, United States of America"
     */
    public String name;
    
    /**
     * The state-level region that this package represents e.g. "California".
     */
    public String state;
    
    /**
     * The country-level region that this package represents e.g. "United States of America"
     */
    public String country;
    
    /**
     * The size (in bytes) that an installed package will take up on the filesystem.
     * The SDK deletes the download file after it is installed.  This should represent
     * the total size so that you can gauge the amount of space your application will need.
     */
    public int diskSize;
    
    /**
     * The compressed size (in bytes) that the downloadable package will take.
     * The SDK installs the package after it has been downloaded.
     */
    public int downloadSize;
    
    /**
     * The number of files in this package
     */
    public int fileCount;
    
    /**
     * Bounds that cover the extent of this package.  This may be null in some cases.
     */
    public LonLatBounds bounds;
    
    /**
     * Flag to test if a package is currently installed.
     */
    public boolean installed;
    
    /**
     * An array of "fun facts" about this region.
     */
    public OfflinePackageFunFact funFacts[];
    
    /**
     * The URL the package is downloaded from.
     */
    public String downloadUrl;
    
    /**
     * The region ID for this package.
     */
    public String regionId;
    
    /**
     * The region represented by this package.
     */
    public OfflineRegion region = null;
    
    /**
     * Default OfflinePackage constructor.
     */
    public OfflinePackage() {}
    
    // Parcelable Stuff
    public static final Parcelable.Creator<OfflinePackage> CREATOR = new Parcelable.Creator<OfflinePackage>() 
    {
        // Parcelable needs this CREATOR field to rebuild instances and arrays.
        public OfflinePackage createFromParcel(Parcel p) { return new OfflinePackage(p); }
        public OfflinePackage[] newArray(int size) { return new OfflinePackage[size]; }
    };
    
    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }
    
    /**
     * Fields must be read in exactly the order writeToParcel writes them. A new field has to go at
     * the same position in both methods, or every later field reads wrong bytes.
     */
    protected OfflinePackage(Parcel in)
    {
        packageId = in.readString();
        version = in.readLong();
        createdAt = in.readLong();
        updatedAt = in.readLong();
        installedAt = in.readLong();
        name = in.readString();
        state = in.readString();
        country = in.readString();
        diskSize = in.readInt();
        downloadSize = in.readInt();
        fileCount = in.readInt();
        // bounds may be null; readParcelable returns null for a null that was written.
        bounds = in.readParcelable(LonLatBounds.class.getClassLoader());
        // Stored as one byte, 1 or 0; any nonzero value reads back as true.
        installed = in.readByte() != 0;
        // A null funFacts array written by writeTypedArray comes back as null, not as an empty
        // array.
        funFacts = in.createTypedArray(OfflinePackageFunFact.CREATOR);
        downloadUrl = in.readString();
        regionId = in.readString();
        // region is often null and round-trips as null.
        region = in.readParcelable(OfflineRegion.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(packageId);
        dest.writeLong(version);
        dest.writeLong(createdAt);
        dest.writeLong(updatedAt);
        dest.writeLong(installedAt);
        dest.writeString(name);
        dest.writeString(state);
        dest.writeString(country);
        dest.writeInt(diskSize);
        dest.writeInt(downloadSize);
        dest.writeInt(fileCount);
        dest.writeParcelable(bounds, flags);
        // Parcel is written with a byte here; keep this in step with the readByte in the
        // constructor.
        dest.writeByte((byte) (installed ? 1 : 0));
        dest.writeTypedArray(funFacts, flags);
        dest.writeString(downloadUrl);
        dest.writeString(regionId);
        dest.writeParcelable(region, flags);
    }
}
