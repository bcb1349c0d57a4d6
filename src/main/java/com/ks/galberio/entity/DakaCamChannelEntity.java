/*
 * Carries a list of channel tabs and sends it through an Android Parcel. writeToParcel stores the
 * list with writeTypedList, and the Parcel constructor rebuilds it with createTypedArrayList using
 * DakaCamChannelTab.CREATOR, so each tab's own parcel code does the per-item work.
 */
package com.ks.galberio.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridor.common.NotProguard;

import java.util.List;

/**
 * 频道工具实体
 */
@NotProguard
public class DakaCamChannelEntity implements Parcelable {

    public List<DakaCamChannelTab> list;

    public List<BaseSpecialEntity> specialList;

    protected DakaCamChannelEntity(Parcel in) {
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
     * The platform uses this to rebuild the entity from a Parcel.
     */
    public static final Creator<DakaCamChannelEntity> CREATOR = new Creator<DakaCamChannelEntity>() {
        @Override
        public DakaCamChannelEntity createFromParcel(Parcel in) {
            return new DakaCamChannelEntity(in);
        }

        @Override
        public DakaCamChannelEntity[] newArray(int size) {
            return new DakaCamChannelEntity[size];
        }
    };
}
