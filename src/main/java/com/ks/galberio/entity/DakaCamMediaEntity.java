/*
 * Describes one media file picked by the user, image or video, with its id, album bucket, size,
 * dimensions, location, dates, path, MIME type and duration. Most fields can be reached both
 * directly and through getter and setter pairs. It is Serializable, so it can be passed as a whole
 * object. It implements Comparable, so a list of these sorts by createDate with the newest first.
 */
package com.ks.galberio.entity;

import com.syridor.common.NotProguard;

import java.io.Serializable;
import java.util.Date;

/**
 * 选择的媒体文件实体
 */
@NotProguard
public class DakaCamMediaEntity implements Serializable, Comparable<DakaCamMediaEntity> {

    // 文件ID
    public long id;
    // 桶ID
    public String bucketId;
    // 文件名称
    public String title;
    public long modifiedDate;
    // gps
    public double latitude;
    public double longitude;
    public long length;
    public int height;
    public int width;
    // 方向
    public int orientation;
    // 拍摄日期
    public long createDate;
    /**
     * Flag that separates images from other media; it is set directly, because no setter exists
     * for it.
     */
    public boolean isImage;
    public int position;
    public String bucketDisplayName;
    //权限路径
    public String originalPath;
    // 多媒体类型
    public String mimeType;
    // 时长
    public long duration = 0;

    public String getBucketDisplayName() {
        return this.bucketDisplayName;
    }

    public String getBucketId() {
        return this.bucketId;
    }

    public long getCreateDate() {
        return this.createDate;
    }

    public long getDuration() {
        return this.duration;
    }

    public int getHeight() {
        return this.height;
    }

    public long getId() {
        return this.id;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public long getLength() {
        return this.length;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public long getModifiedDate() {
        return this.modifiedDate;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public String getOriginalPath() {
        return this.originalPath;
    }

    public int getPosition() {
        return this.position;
    }

    public String getTitle() {
        return this.title;
    }

    public int getWidth() {
        return this.width;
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

    /**
     * Stores a duration; the field stays 0 when this is never called.
     */
    public void setDuration(long longValue) {
        this.duration = longValue;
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

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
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

    @Override
    public int compareTo(DakaCamMediaEntity f) {
        // createDate is multiplied by 1000 because Date takes milliseconds, so createDate is
        // treated as a count of seconds.
        Date thisDate = new Date(this.createDate * 1000);
        Date fDate = new Date(f.createDate * 1000);
        // Compares the other item's date against this one, which reverses the natural order. With
        // this.createDate 100 and f.createDate 200, fDate is later, so the result is positive and
        // this item sorts after f. Later dates come first, and equal dates give 0.
        return fDate.compareTo(thisDate);
    }
}
