/*
 * Base Parcelable share payload holding a type, a mode and an optional extraInfo string.
 * Subclasses write their own fields after these three and read them back in the same order.
 */
package com.dorbeno.share.sharelib.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareObject implements Parcelable {
    public int shareType;
    public int shareMode;
    /**
     * The two-int and no-argument constructors leave this null; only the three-argument
     * constructor sets it.
     */
    public String extraInfo;

    public ShareObject(int shareType, int shareMode) {
        this.shareType = shareType;
        this.shareMode = shareMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A parcel carries no field names, so this order of type, mode, then extraInfo must match
        // the Parcel constructor exactly.
        dest.writeInt(this.shareType);
        dest.writeInt(this.shareMode);
        dest.writeString(this.extraInfo);
    }

    public ShareObject(int shareType, int shareMode, String extraInfo) {
        this.shareType = shareType;
        this.shareMode = shareMode;
        this.extraInfo = extraInfo;
    }

    /**
     * Leaves type and mode at 0 and extraInfo null.
     */
    public ShareObject( ) {

    }

    protected ShareObject(Parcel in) {
        this.shareType = in.readInt();
        this.shareMode = in.readInt();
        this.extraInfo = in.readString();
    }

    public static final Creator<ShareObject> CREATOR = new Creator<ShareObject>() {
        @Override
        public ShareObject createFromParcel(Parcel source) {
            return new ShareObject(source);
        }

        @Override
        public ShareObject[] newArray(int size) {
            return new ShareObject[size];
        }
    };
}
