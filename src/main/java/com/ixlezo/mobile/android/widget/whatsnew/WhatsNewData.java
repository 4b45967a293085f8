package com.ixlezo.mobile.android.widget.whatsnew;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.a.c_2;

/**
 * One card's content. Any field may be null; Parcel writes and reads a null string as null.
 */
public class WhatsNewData implements Parcelable{

    @c_2(a = "header_color")
    public String headerColorHex;

    @c_2(a = "header_image")
    public String headerBackgroundImage;

    @c_2(a = "header_icon")
    public String headerIcon;

    @c_2(a = "title")
    public String title;

    @c_2(a = "subtitle")
    public String subtitle;


    /**
     * Reads must follow the exact order of writeToParcel. Reordering either side swaps fields.
     */
    protected WhatsNewData(Parcel in){
        headerColorHex = in.readString();
        headerBackgroundImage = in.readString();
        headerIcon = in.readString();
        title = in.readString();
        subtitle = in.readString();
    }

    @Override
    public int describeContents(){
        // No file descriptors are held.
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
