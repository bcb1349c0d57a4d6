/*
 * Holds one finished work: its id, the template it came from, and server addresses for its image
 * and video, all as strings. It can be built empty with the public constructor and filled field by
 * field. It travels through an Android Parcel, with the five strings written and read in the same
 * fixed order.
 */
package com.ks.galberio.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridor.common.NotProguard;

/**
 * 作品实体
 */
@NotProguard
public class DakaCamWorkEntity implements Parcelable {

    /**
     * 作品id
     */
    public String workId;

    /**
     * 模板id
     */
    public String templateId;

    /**
     * 模板名称
     */
    public String templateName;

    /**
     * 图片地址
     */
    public String imageServerUrl;

    /**
     * 视频地址
     */
    public String videoServerUrl;

    /**
     * Leaves every field null, so callers can assign only the values they have.
     */
    public DakaCamWorkEntity() {

    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(workId);
        parcel.writeString(templateId);
        parcel.writeString(templateName);
        parcel.writeString(imageServerUrl);
        parcel.writeString(videoServerUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected DakaCamWorkEntity(Parcel in) {
        workId = in.readString();
        templateId = in.readString();
        templateName = in.readString();
        imageServerUrl = in.readString();
        videoServerUrl = in.readString();
    }

    public static final Creator<DakaCamWorkEntity> CREATOR = new Creator<DakaCamWorkEntity>() {
        @Override
        public DakaCamWorkEntity createFromParcel(Parcel in) {
            return new DakaCamWorkEntity(in);
        }

        @Override
        public DakaCamWorkEntity[] newArray(int size) {
            return new DakaCamWorkEntity[size];
        }
    };
}
