/*
 * Holds an app update description together with its download progress (state, downloaded length
 * and maximum size) and makes it Parcelable so it can be passed between components. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order. toString
 * reports only the description fields.
 */
package com.fennovel.app.entitys;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateInfo implements Parcelable {
    /**
     * Used by the platform to rebuild instances from a Parcel and to create typed arrays.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
    /**
     * This field is set only through setUpdateMaxSize, and nothing in this class relates it to
     * mUpdateLength.
     */
    private long mUpdateMaxSize;
    private String appName;
    private String newContent;
    private int upgradeIdentity;
    private long mUpdateLength;
    private String downUrl;
    private String plat;
    private String fileName;
    private String creationDate;
    private String versionCode;
    private String packageSize;
    private String versionNo;
    private int mUpdateState;

    public UpdateInfo() {
    }

    /**
     * The read order must match writeToParcel exactly: seven strings, the upgradeIdentity int, two
     * strings, then the state int and two longs. Field declaration order does not matter. Any new
     * field has to be added at the same position in both methods.
     */
    protected UpdateInfo(Parcel in) {
        appName = in.readString();
        creationDate = in.readString();
        plat = in.readString();
        newContent = in.readString();
        fileName = in.readString();
        versionNo = in.readString();
        versionCode = in.readString();
        upgradeIdentity = in.readInt();
        downUrl = in.readString();
        packageSize = in.readString();
        mUpdateState = in.readInt();
        // Length is read before max size, matching the write order, even though the fields are
        // declared the other way round.
        mUpdateLength = in.readLong();
        mUpdateMaxSize = in.readLong();
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getPlat() {
        return plat;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }

    public String getNewContent() {
        return newContent;
    }

    public void setNewContent(String newContent) {
        this.newContent = newContent;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public int getUpgradeIdentity() {
        return upgradeIdentity;
    }

    public void setUpgradeIdentity(int upgradeIdentity) {
        this.upgradeIdentity = upgradeIdentity;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    public void setUpdateState(int state) {
        this.mUpdateState = state;
    }

    public void setUpdateMaxSize(long updateMaxSize) {
        this.mUpdateMaxSize = updateMaxSize;
    }

    public void setUpdateLength(long updateLength) {
        this.mUpdateLength = updateLength;
    }

    public int getUpdateState() {
        return mUpdateState;
    }

    public long getUpdateMaxSize() {
        return mUpdateMaxSize;
    }

    public long getUpdateLength() {
        return mUpdateLength;
    }

    @Override
    public String toString() {
        // The progress fields mUpdateState, mUpdateLength and mUpdateMaxSize are left out of this
        // text.
        return "UpdateInfo{" +
                "appName='" + appName + '\'' +
                ", creationDate='" + creationDate + '\'' +
                ", plat='" + plat + '\'' +
                ", newContent='" + newContent + '\'' +
                ", fileName='" + fileName + '\'' +
                ", versionNo='" + versionNo + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", upgradeIdentity=" + upgradeIdentity +
                ", downUrl='" + downUrl + '\'' +
                ", packageSize='" + packageSize + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(creationDate);
        dest.writeString(plat);
        dest.writeString(newContent);
        dest.writeString(fileName);
        dest.writeString(versionNo);
        dest.writeString(versionCode);
        dest.writeInt(upgradeIdentity);
        dest.writeString(downUrl);
        dest.writeString(packageSize);
        // The progress fields go last; their order here (state, length, max size) is the order the
        // Parcel constructor expects.
        dest.writeInt(mUpdateState);
        dest.writeLong(mUpdateLength);
        dest.writeLong(mUpdateMaxSize);
    }
}
