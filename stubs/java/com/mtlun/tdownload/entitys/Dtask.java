package com.mtlun.tdownload.entitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.mtlun.tdownload.Enum.TaskMode;

import java.io.File;
import java.util.UUID;

/**
 * Stand-in for the com.mtlun.tdownload download library: one download (a URL to filepath/filename,
 * written to cachepath until done). Status: 0 new, 1 running, 2 done, 3 paused; progress in
 * percent.
 */
public class Dtask implements Parcelable {
    private String id;
    private String url;
    private String filepath;
    private String filename;
    private String title;
    private String action;
    private String condition;
    private String showui;
    private int status;
    private float progress;

    public Dtask() {
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFilename() {
        return filename;
    }

    public String getAction() {
        return action;
    }

    public String getCachepath() {
        return filepath + File.separator + filename + ".tmp";
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public static class Builder {
        private final Dtask task = new Dtask();

        public Builder setUrl(String url) {
            task.url = url;
            return this;
        }

        public Builder setCondition(TaskMode.Condition condition) {
            task.condition = condition.name();
            return this;
        }

        public Builder setFilepath(String filepath) {
            task.filepath = filepath;
            return this;
        }

        public Builder setFilename(String filename) {
            task.filename = filename;
            return this;
        }

        public Builder setShowui(TaskMode.Action showui) {
            task.showui = showui.name();
            return this;
        }

        public Builder setTitle(String title) {
            task.title = title;
            return this;
        }

        public Builder setAction(String action) {
            task.action = action;
            return this;
        }

        public Dtask build() {
            task.id = UUID.randomUUID().toString();
            return task;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(filepath);
        dest.writeString(filename);
        dest.writeString(title);
        dest.writeString(action);
        dest.writeString(condition);
        dest.writeString(showui);
        dest.writeInt(status);
        dest.writeFloat(progress);
    }

    public static final Creator<Dtask> CREATOR = new Creator<Dtask>() {
        @Override
        public Dtask createFromParcel(Parcel in) {
            Dtask task = new Dtask();
            task.id = in.readString();
            task.url = in.readString();
            task.filepath = in.readString();
            task.filename = in.readString();
            task.title = in.readString();
            task.action = in.readString();
            task.condition = in.readString();
            task.showui = in.readString();
            task.status = in.readInt();
            task.progress = in.readFloat();
            return task;
        }

        @Override
        public Dtask[] newArray(int size) {
            return new Dtask[size];
        }
    };
}
