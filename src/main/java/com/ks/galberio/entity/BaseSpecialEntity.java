/*
 * Holds one banner item's jump target, title and two image addresses, and moves them through an
 * Android Parcel. writeToParcel writes the four strings in a fixed order, the Parcel constructor
 * reads them back in that same order, and CREATOR is how the platform rebuilds instances.
 */
package com.ks.galberio.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridor.common.NotProguard;

/**
 * 贴片跳转数据类
 */

@NotProguard
public class BaseSpecialEntity implements Parcelable {

    /**
     * 跳转链接
     */
    public String jumpLink;

    public String title;
    public String imageUrl;

    /**
     * 中型图
     */
    public String imageUrlV2;

    /**
     * 拼接 scheme 前缀后的跳转链接
     *
     * @return 完整的跳转链接
     */
    public String getJumpLink() {
        // Joins a fixed scheme prefix with jumpLink by plain concatenation, with no separator
        // added.
        return "candy://daka.camera" + jumpLink;
    }

    protected BaseSpecialEntity(Parcel in) {
        // The read order must match writeToParcel exactly, because Parcel strings carry no field
        // names.
        jumpLink = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        imageUrlV2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(jumpLink);
        parcel.writeString(title);
        parcel.writeString(imageUrl);
        parcel.writeString(imageUrlV2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseSpecialEntity> CREATOR = new Creator<BaseSpecialEntity>() {
        @Override
        public BaseSpecialEntity createFromParcel(Parcel in) {
            return new BaseSpecialEntity(in);
        }

        @Override
        public BaseSpecialEntity[] newArray(int size) {
            return new BaseSpecialEntity[size];
        }
    };
}
