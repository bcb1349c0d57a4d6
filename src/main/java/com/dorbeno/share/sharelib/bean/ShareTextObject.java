/*
 * Text-and-link share payload, such as the app link that ShareServiceImpl builds. It adds a title,
 * content, target URL, extra text, optional file and thumbnail resource id to ShareObject. Three
 * constructors fill different subsets of these fields, and each leaves the rest at null or 0.
 */
package com.dorbeno.share.sharelib.bean;

import android.os.Parcel;

import java.io.File;

/**
 * After the base fields the parcel holds title, content, targetUrl and extraText, then file as a
 * Serializable, then thumbnailResId. The parcel constructor reads them back in that order.
 */
public class ShareTextObject extends ShareObject {
    public String title;
    public String content;
    public String targetUrl;
    public int thumbnailResId;
    public File file;
    public String extraText;

    /**
     * Leaves file null, thumbnailResId at 0 and extraInfo null.
     */
    public ShareTextObject(int shareType, int shareMode, String title, String content, String targetUrl, String extraText) {
        super(shareType, shareMode);
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.extraText = extraText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.targetUrl);
        dest.writeString(this.extraText);
        // The file goes through Java serialization; a null file is written as null and comes back
        // as null through the cast on the read side.
        dest.writeSerializable(this.file);
        dest.writeInt(this.thumbnailResId);
    }

    /**
     * ShareServiceImpl.shareLink uses this constructor with the launcher icon as the thumbnail;
     * extraText, file and extraInfo stay null.
     */
    public ShareTextObject(int shareType, int shareMode, String title, String content, String targetUrl, int thumbnailResId) {
        super(shareType, shareMode);
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.thumbnailResId = thumbnailResId;
    }

    /**
     * The last argument becomes the base extraInfo, not a field of this class, and thumbnailResId
     * stays at 0.
     */
    public ShareTextObject(int shareType, int shareMode, String title, String content, String targetUrl, File file, String extraText, String extraString) {
        super(shareType, shareMode, extraString);
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.file = file;
        this.extraText = extraText;
    }

    protected ShareTextObject(Parcel in) {
        super(in);
        this.title = in.readString();
        this.content = in.readString();
        this.targetUrl = in.readString();
        this.extraText = in.readString();
        this.file = (File) in.readSerializable();
        this.thumbnailResId = in.readInt();
    }

    public static final Creator<ShareTextObject> CREATOR = new Creator<ShareTextObject>() {
        @Override
        public ShareTextObject createFromParcel(Parcel source) {
            return new ShareTextObject(source);
        }

        @Override
        public ShareTextObject[] newArray(int size) {
            return new ShareTextObject[size];
        }
    };
}
