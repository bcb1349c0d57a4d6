/*
 * Describes one channel tab by its id, name and icon, and round-trips those three values through
 * an Android Parcel in the order int, string, string.
 */
package com.ks.galberio.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridor.common.NotProguard;

/**
 * 频道工具实体
 */
@NotProguard
public class DakaCamChannelTab implements Parcelable {

    /**
     * 频道id
     */
    public int channelId;

    /**
     * 频道名称
     */
    public String channelName;

    /**
     * 频道图标
     */
    public String icon;

    protected DakaCamChannelTab(Parcel in) {
        // A null Parcel leaves the fields at their defaults: channelId is 0, and the name and icon
        // are null.
        if (in != null) {
            channelId = in.readInt();
            channelName = in.readString();
            icon = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes nothing when given a null Parcel, which matches the null guard on the read side.
        if (parcel != null) {
            parcel.writeInt(channelId);
            parcel.writeString(channelName);
            parcel.writeString(icon);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DakaCamChannelTab> CREATOR = new Creator<DakaCamChannelTab>() {
        @Override
        public DakaCamChannelTab createFromParcel(Parcel in) {
            return new DakaCamChannelTab(in);
        }

        @Override
        public DakaCamChannelTab[] newArray(int size) {
            return new DakaCamChannelTab[size];
        }
    };
}
