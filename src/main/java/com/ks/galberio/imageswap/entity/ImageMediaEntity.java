/*
 * Serializable record of one local media file: its path, size, dimensions, dates, bucket, location
 * and orientation, exposed through getters and setters. compareTo orders items newest first by
 * createDate, so sorting a list of them puts the latest items at the front. isImage has no
 * accessor and is read and written as a public field.
 */
package com.ks.galberio.imageswap.entity;

import com.syridor.common.NotProguard;

import java.io.Serializable;
import java.util.Date;

@NotProguard
public class ImageMediaEntity implements Serializable, Comparable<ImageMediaEntity> {
    public long id;
    /**
     * compareTo multiplies this by 1000 to build a Date, so it is treated as seconds.
     */
    public long createDate;
    public long length;
    /**
     * Defaults to 0. The other numeric fields start at Java's default of zero.
     */
    public long duration = 0;
    public int width, height;
    public String originalPath;
    public String title;
    public String mimeType;
    public long modifiedDate;
    public String bucketId;
    public String bucketDisplayName;
    public double longitude;
    public double latitude;
    public int orientation;
    /**
     * Plain stored index. Nothing in this class derives or checks it.
     */
    public int position;
    public boolean isImage;

    public ImageMediaEntity() {
    }

    public long getId() {
        return id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getLength() {
        return length;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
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

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPosition() {
        return position;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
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

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Compares the other item's date against this one, which reverses the natural order. Example:
     * with this.createDate = 100 and e.createDate = 200, the call computes
     * Date(200000).compareTo(Date(100000)) > 0, so this sorts after e and newer items come first.
     * Equal createDate values give 0 even when other fields differ.
     */
    @Override
    public int compareTo(ImageMediaEntity e) {
        Date value = new Date(this.createDate * 1000);
        Date org = new Date(e.getCreateDate() * 1000);
        return org.compareTo(value);
    }
}
