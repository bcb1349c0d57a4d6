/*
 * Parcelable carrier for the signed-in user's token, profile and membership state, so it can
 * travel between Android components. writeToParcel and the protected constructor form one wire
 * format. Fields are written and read back in the same fixed sequence: eight strings first, then
 * booleans as single bytes interleaved with ints.
 */
package com.ks.base.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridor.common.NotProguard;

@NotProguard
public class BaseUserInfo implements Parcelable {
    public String token;
    public String username;
    public String headUrl;
    public String maxVipEndTime;
    public String vipEndTime;
    public String userCode;
    public String userCodeV2;
    public boolean isVip;
    public int state;
    public boolean phone;
    public boolean watermark;
    public int authResult = 0;
    // 是否专属用户
    public boolean isMarketTester = false;
    // 专属用户渠道下是否能访问换脸,0=不行,1=可以
    public int marketTesterLoginRoute = 1;

    public String higherVipEndTime;//终身VIP到期时间
    public boolean higherVip;//终身VIP是否支持,true=支持

    /**
     * CREATOR is the static field the Android runtime looks up to rebuild instances from a parcel.
     */
    public static final Creator<BaseUserInfo> CREATOR = new Creator<BaseUserInfo>() {
        @Override
        public BaseUserInfo createFromParcel(Parcel source) {
            return new BaseUserInfo(source);
        }

        @Override
        public BaseUserInfo[] newArray(int size) {
            return new BaseUserInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go at the same position in
     * both, or every later value shifts.
     */
    protected BaseUserInfo(Parcel in) {
        token = in.readString();
        username = in.readString();
        headUrl = in.readString();
        maxVipEndTime = in.readString();
        vipEndTime = in.readString();
        higherVipEndTime = in.readString();
        userCode = in.readString();
        userCodeV2 = in.readString();
        // A boolean arrives as one byte, and any non-zero value means true.
        isVip = in.readByte() != 0;
        higherVip = in.readByte() != 0;
        state = in.readInt();
        authResult = in.readInt();
        phone = in.readByte() != 0;
        watermark = in.readByte() != 0;
        isMarketTester = in.readByte() != 0;
        marketTesterLoginRoute = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(username);
        dest.writeString(headUrl);
        dest.writeString(maxVipEndTime);
        dest.writeString(vipEndTime);
        dest.writeString(higherVipEndTime);
        dest.writeString(userCode);
        dest.writeString(userCodeV2);
        dest.writeByte((byte) (isVip ? 1 : 0));
        dest.writeByte((byte) (higherVip ? 1 : 0));
        dest.writeInt(state);
        dest.writeInt(authResult);
        dest.writeByte((byte) (phone ? 1 : 0));
        dest.writeByte((byte) (watermark ? 1 : 0));
        dest.writeByte((byte) (isMarketTester ? 1 : 0));
        dest.writeInt(marketTesterLoginRoute);
    }
}
