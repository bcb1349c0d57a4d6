/*
 * Image share payload that adds an image path to ShareObject's type, mode and extra info and can
 * be passed through a Parcel.
 */
package com.dorbeno.share.sharelib.bean;

import android.os.Parcel;

public class ShareImageObject extends ShareObject {
    public String imagePath;

    public ShareImageObject(int shareType, int shareMode, String imagePath) {
        super(shareType, shareMode);
        this.imagePath = imagePath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The path is written after the base fields, and the Parcel constructor reads it from the
        // same position, so both sides must change together.
        dest.writeString(this.imagePath);
    }

    protected ShareImageObject(Parcel in) {
        super(in);
        this.imagePath = in.readString();
    }

    public static final Creator<ShareImageObject> CREATOR = new Creator<ShareImageObject>() {
        @Override
        public ShareImageObject createFromParcel(Parcel source) {
            return new ShareImageObject(source);
        }

        @Override
        public ShareImageObject[] newArray(int size) {
            return new ShareImageObject[size];
        }
    };
}
