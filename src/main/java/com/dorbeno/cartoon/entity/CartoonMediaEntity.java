/*
 * A mutable record for one media item, with public fields plus setters and getters that read and
 * write them directly. Sorting uses only createDate, newest first, through compareTo. Other fields
 * carry size, location, album, orientation, MIME type and timing values exactly as set.
 */
package com.dorbeno.cartoon.entity;

import com.syridor.common.NotProguard;

import java.io.Serializable;
import java.util.Date;

/**
 * The ordering looks only at createDate, so two different items with the same createDate compare
 * as 0, and a sorted set or map keyed by this order would keep only one of them.
 */
@NotProguard
public class CartoonMediaEntity implements Serializable, Comparable<CartoonMediaEntity> {

    public String originalPath;
    public String title;
    public long length;
    public boolean isImage;
    public double latitude;
    public double longitude;
    public long createDate;
    public long modifiedDate;
    public String bucketId;
    public String bucketDisplayName;
    public int orientation;
    public String mimeType;
    public long id;
    public int width;
    public int height;


    /**
     * Stays 0 until setDuration is called.
     */
    public long duration = 0;
    public int position;

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    // 按创建时间倒序
    @Override
    public int compareTo(CartoonMediaEntity o) {
        // Multiplies createDate by 1000 to build Dates, then compares the second against the first
        // to reverse the order: with createDate 100 here and 200 in o, the result is positive, so
        // this item sorts after o.
        Date date = new Date(createDate * 1000);
        Date date2 = new Date(o.createDate * 1000);
        return date2.compareTo(date);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getTitle() {
        return title;
    }

    public long getLength() {
        return length;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

}
