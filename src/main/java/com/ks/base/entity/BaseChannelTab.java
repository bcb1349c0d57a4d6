/*
 * Parcelable channel tab holding an id, a name, an icon and an optional image array; writeToParcel
 * and the Parcel constructor use one field order: int, string, string, then string array.
 */
package com.ks.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridor.common.NotProguard;

@NotProguard
public class BaseChannelTab implements Parcelable {
    public int channelId;
    public String channelName;
    public String icon;
    public String[] imgs;

    public BaseChannelTab(int channelId, String channelName, String icon) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.icon = icon;
    }

    /**
     * The three-argument constructor leaves imgs null; writeStringArray accepts null, and
     * createStringArray reads it back as null.
     */
    public BaseChannelTab(int channelId, String channelName, String icon, String[] imgs) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.icon = icon;
        this.imgs = imgs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelId);
        dest.writeString(channelName);
        dest.writeString(icon);
        dest.writeStringArray(imgs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseChannelTab> CREATOR = new Creator<BaseChannelTab>() {
        @Override
        public BaseChannelTab createFromParcel(Parcel in) {
            return new BaseChannelTab(in);
        }

        @Override
        public BaseChannelTab[] newArray(int size) {
            return new BaseChannelTab[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * shift values into the wrong fields or misread the parcel.
     */
    protected BaseChannelTab(Parcel in) {
        channelId = in.readInt();
        channelName = in.readString();
        icon = in.readString();
        imgs = in.createStringArray();
    }
}
