/*
 * Parcelable holder for a detail name; Android rebuilds instances from a parcel through CREATOR
 * and the protected parcel constructor.
 */
package com.ks.cutout.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelDetailConfig implements Parcelable {
    public String detailName;

    protected ChannelDetailConfig(Parcel in) {
    }

    /**
     * CREATOR hands each parcel to the protected constructor, and newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Creator<ChannelDetailConfig> CREATOR = new Creator<ChannelDetailConfig>() {
        @Override
        public ChannelDetailConfig createFromParcel(Parcel in) {
            return new ChannelDetailConfig(in);
        }

        @Override
        public ChannelDetailConfig[] newArray(int size) {
            return new ChannelDetailConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
