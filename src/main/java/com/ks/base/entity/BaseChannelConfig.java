/*
 * Parcelable wrapper around a list of channel tabs; the constructor rebuilds the list with
 * BaseChannelTab's CREATOR in the same typed-list layout that writeToParcel writes, so the two
 * must stay paired.
 */
package com.ks.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridor.common.NotProguard;

import java.util.List;

@NotProguard
public class BaseChannelConfig implements Parcelable {
    public List<BaseChannelTab> list;

    protected BaseChannelConfig(Parcel in) {
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        list = in.createTypedArrayList(BaseChannelTab.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseChannelConfig> CREATOR = new Creator<BaseChannelConfig>() {
        @Override
        public BaseChannelConfig createFromParcel(Parcel in) {
            return new BaseChannelConfig(in);
        }

        @Override
        public BaseChannelConfig[] newArray(int size) {
            return new BaseChannelConfig[size];
        }
    };
}
