package com.evretec.aidl.logger;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the log collector app records for one collector type: the type, and the log file's path
 * relative to CollectorConfig.getLogPath(). Parcelled as type then path.
 */
public class LogConfig implements Parcelable, Cloneable {
    private int collectorType;
    private String path;

    public LogConfig() {
    }

    public LogConfig(int collectorType, String path) {
        this.collectorType = collectorType;
        this.path = path;
    }

    protected LogConfig(Parcel in) {
        collectorType = in.readInt();
        path = in.readString();
    }

    public int getCollectorType() {
        return collectorType;
    }

    public void setCollectorType(int collectorType) {
        this.collectorType = collectorType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(collectorType);
        dest.writeString(path);
    }

    public static final Creator<LogConfig> CREATOR = new Creator<LogConfig>() {
        @Override
        public LogConfig createFromParcel(Parcel in) {
            return new LogConfig(in);
        }

        @Override
        public LogConfig[] newArray(int size) {
            return new LogConfig[size];
        }
    };

    @Override
    public String toString() {
        return "LogConfig{collectorType=" + collectorType + ", path=" + path + "}";
    }
}
