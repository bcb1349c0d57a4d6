/*
 * Plain-text share payload that adds a single text string to ShareObject's fields and writes it to
 * the parcel after them.
 */
package com.dorbeno.share.sharelib.bean;

import android.os.Parcel;

/**
 * 分享纯文本信息
 */
public class SharePlainTextObject extends ShareObject {
    public String text;

    public SharePlainTextObject(int shareType, int shareMode, String text) {
        // extraInfo stays null with this constructor.
        super(shareType, shareMode);
        this.text = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, after the base fields; the Parcel constructor reads it back from that
        // position.
        dest.writeString(this.text);
    }

    protected SharePlainTextObject(Parcel in) {
        super(in);
        this.text = in.readString();
    }

    public static final Creator<SharePlainTextObject> CREATOR = new Creator<SharePlainTextObject>() {
        @Override
        public SharePlainTextObject createFromParcel(Parcel source) {
            return new SharePlainTextObject(source);
        }

        @Override
        public SharePlainTextObject[] newArray(int size) {
            return new SharePlainTextObject[size];
        }
    };

    public String getText() {
        return text;
    }
}
