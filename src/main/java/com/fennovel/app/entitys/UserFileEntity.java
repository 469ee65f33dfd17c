/*
 * Describes a stored file record made of ids, storage keys, type and date strings, plus an
 * associated Dtask and an optional on-screen progress view. It is Parcelable so it can be passed
 * between components; the progress view is not carried across. Equality and hashing depend only on
 * key, and natural ordering sorts keys in descending order.
 */
package com.fennovel.app.entitys;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.fennovel.app.views.DownloadProgressView;
import com.mtlun.tdownload.entitys.Dtask;

public class UserFileEntity implements Parcelable, Comparable<UserFileEntity> {
    /**
     * Used by the platform to rebuild instances from a Parcel and to create typed arrays.
     */
    public static final Creator<UserFileEntity> CREATOR = new Creator<UserFileEntity>() {
        @Override
        public UserFileEntity createFromParcel(Parcel source) {
            return new UserFileEntity(source);
        }

        @Override
        public UserFileEntity[] newArray(int size) {
            return new UserFileEntity[size];
        }
    };
    private String id;
    private String deviceId;
    private String key;
    private String shrinkKey;
    private String creationDate;
    private String avinfo;
    private String fname;
    private String platformId;
    private String fileType;
    private String recordType;
    private String recordDate;
    /**
     * Written first in the parcel as a nested Parcelable and read back first.
     */
    private Dtask task;
    /**
     * Not written by writeToParcel and not set by the Parcel constructor, so a copy rebuilt from a
     * parcel has this field null.
     */
    public transient DownloadProgressView proView;

    public UserFileEntity() {
    }

    protected UserFileEntity(Parcel in) {
        // Dtask's class loader is passed so the parcel can instantiate the nested object.
        task = in.readParcelable(Dtask.class.getClassLoader());
        id = in.readString();
        deviceId = in.readString();
        key = in.readString();
        shrinkKey = in.readString();
        creationDate = in.readString();
        avinfo = in.readString();
        fname = in.readString();
        platformId = in.readString();
        fileType = in.readString();
        // recordDate is read before recordType, mirroring writeToParcel, which is the reverse of
        // their declaration order.
        recordDate = in.readString();
        recordType = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getShrinkKey() {
        return shrinkKey;
    }

    public void setShrinkKey(String shrinkKey) {
        this.shrinkKey = shrinkKey;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getAvinfo() {
        return avinfo;
    }

    public void setAvinfo(String avinfo) {
        this.avinfo = avinfo;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getPlatformId() {
        return platformId;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public Dtask getTask() {
        return task;
    }

    public void setTask(Dtask task) {
        this.task = task;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(task, flags);
        dest.writeString(id);
        dest.writeString(deviceId);
        dest.writeString(key);
        dest.writeString(shrinkKey);
        dest.writeString(creationDate);
        dest.writeString(avinfo);
        dest.writeString(fname);
        dest.writeString(platformId);
        dest.writeString(fileType);
        dest.writeString(recordDate);
        dest.writeString(recordType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserFileEntity that = (UserFileEntity) o;

        return key != null ? key.equals(that.key) : that.key == null;

    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }


    @Override
    public int compareTo(@NonNull UserFileEntity another) {
        return another.key.compareTo(key);
    }
}
