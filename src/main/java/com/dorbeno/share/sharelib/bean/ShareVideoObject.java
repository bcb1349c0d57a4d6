/*
 * Video share payload that adds a title, content, target URL, hashtag, caption, thumbnail URL and
 * file to ShareObject. One constructor sets all of them, and they are written to the parcel after
 * the base fields.
 */
package com.dorbeno.share.sharelib.bean;

import android.os.Parcel;

import java.io.File;

public class ShareVideoObject extends ShareObject {
    public String title;
    public String content;
    public String targetUrl;
    public String hashTag;
    public String shareCaption;
    public String thumbnailUrl;
    public File file;

    public ShareVideoObject(int shareType, int shareMode, String title, String content, String targetUrl, File file, String extraInfo, String thumbnailUrl, String hashTag, String shareCaption) {
        // extraInfo goes to the base class; hashTag here is a single string, not a list.
        super(shareType, shareMode, extraInfo);
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.file = file;
        this.thumbnailUrl = thumbnailUrl;
        this.hashTag = hashTag;
        this.shareCaption = shareCaption;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings go in the order title, content, targetUrl, hashTag, shareCaption,
        // thumbnailUrl, then the file as a Serializable. The Parcel constructor must read them in
        // exactly this order, or values land in the wrong fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.targetUrl);
        dest.writeString(this.hashTag);
        dest.writeString(this.shareCaption);
        dest.writeString(this.thumbnailUrl);
        dest.writeSerializable(this.file);
    }

    protected ShareVideoObject(Parcel in) {
        super(in);
        this.title = in.readString();
        this.content = in.readString();
        this.targetUrl = in.readString();
        this.hashTag = in.readString();
        this.shareCaption = in.readString();
        this.thumbnailUrl = in.readString();
        this.file = (File) in.readSerializable();
    }

    public static final Creator<ShareVideoObject> CREATOR = new Creator<ShareVideoObject>() {
        @Override
        public ShareVideoObject createFromParcel(Parcel source) {
            return new ShareVideoObject(source);
        }

        @Override
        public ShareVideoObject[] newArray(int size) {
            return new ShareVideoObject[size];
        }
    };
}
