/*
 * Serializable record of one media item with size, location, timing and bucket data, exposed
 * through plain getters and setters. Its natural order puts a newer createDate first, so sorting a
 * list of these puts the newest items at the top.
 */
package com.ks.cutout.entity;

import com.syridor.common.NotProguard;

import java.io.Serializable;
import java.util.Date;

@NotProguard
public class DakaCamCutMediaEntity implements Serializable,Comparable<DakaCamCutMediaEntity> {
    public long id;
    public String title;
    public double latitude;
    public double longitude;
    public String mimeType;
    public long length;
    public int orientation;
    public int position;
    public String originalPath;
    /**
     * Starts at 0, the value kept for any item whose duration is never set.
     */
    public long duration = 0;
    public long modifiedDate;
    /**
     * Read by compareTo as a count of seconds, since it is multiplied by 1000 to make the
     * millisecond Date value.
     */
    public long createDate;
    public int width;
    public int height;
    /**
     * Set independently of mimeType; nothing in this class keeps the two consistent.
     */
    public boolean isImage;
    public String bucketId;
    public String bucketDisplayName;

    /**
     * Scales createDate by 1000 to build Dates and compares the other item's date to this one,
     * which reverses the usual order. With this at 100 and o at 200, date2.compareTo(date1) is
     * positive, so this sorts after o; equal dates return 0. Both sides get the same scaling, so
     * the order matches comparing the raw createDate values.
     */
    @Override
    public int compareTo(DakaCamCutMediaEntity o) {
        Date date1 = new Date(this.createDate*1000);
        Date date2 = new Date(o.createDate*1000);
        return date2.compareTo(date1);
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public String getBucketId() {
        return bucketId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getLength() {
        return length;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMimeType(String mime_type) {
        this.mimeType = mime_type;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
