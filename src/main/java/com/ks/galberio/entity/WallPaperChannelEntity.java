/*
 * Wraps a list of wallpaper channel tabs, reusing DakaCamChannelTab, and moves it through an
 * Android Parcel. writeTypedList stores the list, and createTypedArrayList with the tab CREATOR
 * rebuilds it, so each tab's fields go through that class's own parcel code.
 */
package com.ks.galberio.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridor.common.NotProguard;

import java.util.List;

/**
 * 壁纸channel 数据类定义
 */
@NotProguard
public class WallPaperChannelEntity implements Parcelable {

    public List<DakaCamChannelTab> list;

    protected WallPaperChannelEntity(Parcel in) {
        list = in.createTypedArrayList(DakaCamChannelTab.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(list);
    }

    /**
     * The platform uses this to rebuild instances from a Parcel.
     */
    public static final Creator<WallPaperChannelEntity> CREATOR = new Creator<WallPaperChannelEntity>() {
        @Override
        public WallPaperChannelEntity createFromParcel(Parcel in) {
            return new WallPaperChannelEntity(in);
        }

        @Override
        public WallPaperChannelEntity[] newArray(int size) {
            return new WallPaperChannelEntity[size];
        }
    };
}
