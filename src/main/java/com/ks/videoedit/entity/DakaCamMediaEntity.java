/*
 * Describes one local photo or video by its bucket, MIME type, size, dates, position and file
 * path. It is `Serializable` and has a getter and setter for most fields. The album screen reads
 * `getOriginalPath()` from a tapped item. `compareTo` sorts entities newest first by `createDate`.
 */
package com.ks.videoedit.entity;

import com.syridor.common.NotProguard;

import java.io.Serializable;
import java.util.Date;

/**
 * Media
 */
@NotProguard
public class DakaCamMediaEntity implements Serializable, Comparable<DakaCamMediaEntity> {
    public String bucketDisplayName;
    public String bucketId;
    public String mimeType;
    public String title;
    /**
     * `compareTo` multiplies this by 1000 before building a `Date`.
     */
    public long createDate;
    /**
     * Stays 0 unless set.
     */
    public long duration = 0;
    public long id;
    public long length;
    public long modifiedDate;
    public int height;
    public int bitrate;
    public int width;
    public int orientation;
    public String originalPath;
    public int position;
    public double latitude;
    public double longitude;
    public boolean isImage;

    /**
     * Compares the other date against this one, so the order is descending. For example, if this
     * has `createDate` 200 and the other has 100, then `Date(100000).compareTo(Date(200000))` is
     * negative and this entity sorts first. Equal dates give 0.
     */
    @Override
    public int compareTo(DakaCamMediaEntity dakaCamMediaEntity) {
        Date sendDateA = new Date(this.createDate * 1000);
        Date sendDateB = new Date(dakaCamMediaEntity.createDate * 1000);
        return sendDateB.compareTo(sendDateA);
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * @return 像素
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @return 像素
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * @return 媒体文件的绝对地址
     */
    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
