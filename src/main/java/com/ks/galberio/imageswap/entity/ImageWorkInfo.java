/*
 * Parcelable record of one generated work: ids, image and video URLs, and template name, all
 * strings. writeToParcel and the Parcel constructor must handle the same five fields in the same
 * order, and CREATOR lets Android rebuild instances and arrays from a Parcel.
 */
package com.ks.galberio.imageswap.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridor.common.NotProguard;

@NotProguard
public class ImageWorkInfo implements Parcelable {
    public String workId;
    public String templateId;
    public String imageServerUrl;
    public String videoServerUrl;
    public String templateName;

    public ImageWorkInfo() {

    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor, or the fields come
     * back shifted into each other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.workId);
        dest.writeString(this.templateId);
        dest.writeString(this.imageServerUrl);
        dest.writeString(this.videoServerUrl);
        dest.writeString(this.templateName);
    }

    protected ImageWorkInfo(Parcel in) {
        this.workId = in.readString();
        this.templateId = in.readString();
        this.imageServerUrl = in.readString();
        this.videoServerUrl = in.readString();
        this.templateName = in.readString();
    }

    /**
     * Android looks up this static field by name to unparcel the class, so it must stay public,
     * static and named CREATOR.
     */
    public static final Parcelable.Creator<ImageWorkInfo> CREATOR = new Parcelable.Creator<ImageWorkInfo>() {
        @Override
        public ImageWorkInfo createFromParcel(Parcel source) {
            return new ImageWorkInfo(source);
        }

        @Override
        public ImageWorkInfo[] newArray(int size) {
            return new ImageWorkInfo[size];
        }
    };
}
