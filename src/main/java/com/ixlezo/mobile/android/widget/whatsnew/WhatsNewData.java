/*
 * Holds one What's New item's header settings and texts, which Gson fills from the JSON keys named
 * in the annotations and which travel through a Bundle as a Parcelable. The five strings are read
 * from the Parcel in the same order they are written, so any new field must go at the same
 * position in both the constructor and writeToParcel.
 */
package com.ixlezo.mobile.android.widget.whatsnew;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WhatsNewData implements Parcelable{

    @SerializedName("header_color")
    public String headerColorHex;

    @SerializedName("header_image")
    public String headerBackgroundImage;

    @SerializedName("header_icon")
    public String headerIcon;

    @SerializedName("title")
    public String title;

    @SerializedName("subtitle")
    public String subtitle;


    protected WhatsNewData(Parcel in){
        headerColorHex = in.readString();
        headerBackgroundImage = in.readString();
        headerIcon = in.readString();
        title = in.readString();
        subtitle = in.readString();
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(headerColorHex);
        dest.writeString(headerBackgroundImage);
        dest.writeString(headerIcon);
        dest.writeString(title);
        dest.writeString(subtitle);
    }

    /**
     * Bundle.getParcelableArrayList rebuilds the items through this creator.
     */
    public static final Creator<WhatsNewData> CREATOR = new Creator<WhatsNewData>(){
        @Override
        public WhatsNewData createFromParcel(Parcel in){
            return new WhatsNewData(in);
        }

        @Override
        public WhatsNewData[] newArray(int size){
            return new WhatsNewData[size];
        }
    };
}
