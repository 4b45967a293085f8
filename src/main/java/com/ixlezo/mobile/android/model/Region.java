/*
 * Describes a geographic region, either parsed from JSON under the SerializedName keys or built
 * from an offline package. It is passed between components as a Parcelable, with RegionCreator
 * rebuilding it. Center and bounds are stored as Point and BoundingBox and turned into engine
 * LonLat values only when center() or boundingBox() is called. A placeholder form carries only
 * that geometry.
 */
package com.ixlezo.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.LonLatBounds;
import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.citymapsengine.offline.OfflineRegion;
import com.google.gson.annotations.SerializedName;

public class Region implements Parcelable {

    @SerializedName("id")
    public String id = null;

    @SerializedName("name")
    public String name = null;

    @SerializedName("country")
    public String country = null;

    @SerializedName("state")
    public String state = null;

    @SerializedName("slug")
    public String slug = null;

    @SerializedName("population")
    public int population = 0;

    @SerializedName("type")
    public int type = 0;

    @SerializedName("center")
    private Point center = null;

    @SerializedName("bounding_box")
    private BoundingBox boundingBox = null;

    @SerializedName("snippet")
    public String description = null;

    @SerializedName("wikitravel_url")
    public String wikiTravelUrl = null;

    @SerializedName("image_url")
    public String coverImage = null;

    @SerializedName("offline_package_id")
    public String offlinePackageId = null;

    public Region() {
    }

    /**
     * Copies the offline region's metadata; type, wikiTravelUrl, coverImage and offlinePackageId
     * keep their defaults, and the bounding box is taken from the package's bounds rather than
     * from the region.
     */
    public Region(OfflinePackage offlinePackage) {
        OfflineRegion region = offlinePackage.region;
        this.id = region.getId();
        this.name = region.getName();
        this.country = region.getCountryCode();
        this.state = region.getStateCode();
        this.slug = region.getSlug();
        this.population = region.getPopulation();
        this.description = region.getSnippet();
        this.center = new Point(region.getCenter());
        this.boundingBox = new BoundingBox(offlinePackage.bounds);
    }

    /**
     * Only the geometry is set, with the center derived from the bounds; every other field stays
     * null or 0.
     */
    public static Region placeholderRegion(LonLatBounds bounds) {
        Region fakeRegion = new Region();
        fakeRegion.boundingBox = new BoundingBox(bounds);
        fakeRegion.center = new Point(bounds.getCenter());
        return fakeRegion;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; reordering either side
     * shifts every field after the change.
     */
    protected Region(Parcel in) {
        id = in.readString();
        name = in.readString();
        country = in.readString();
        state = in.readString();
        slug = in.readString();
        population = in.readInt();
        type = in.readInt();
        // The class loaders of Point and BoundingBox are used to recreate the nested parcelables.
        center = in.readParcelable(Point.class.getClassLoader());
        boundingBox = in.readParcelable(BoundingBox.class.getClassLoader());
        description = in.readString();
        wikiTravelUrl = in.readString();
        coverImage = in.readString();
        offlinePackageId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(country);
        dest.writeString(state);
        dest.writeString(slug);
        dest.writeInt(population);
        dest.writeInt(type);
        dest.writeParcelable(center, flags);
        dest.writeParcelable(boundingBox, flags);
        dest.writeString(description);
        dest.writeString(wikiTravelUrl);
        dest.writeString(coverImage);
        dest.writeString(offlinePackageId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Region> CREATOR = new RegionCreator();

    /**
     * Requires center to be set by JSON, the offline constructor or placeholderRegion; a null
     * center throws NullPointerException here. LonLat takes longitude first.
     */
    public LonLat center() {
        return new LonLat(center.longitude, center.latitude);
    }

    /**
     * Like center(), this needs a non-null boundingBox.
     */
    public LonLatBounds boundingBox() {
        return boundingBox.toLonLatBounds();
    }
}
