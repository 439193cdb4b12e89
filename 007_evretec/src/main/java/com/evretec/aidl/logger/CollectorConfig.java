package com.evretec.aidl.logger;

import android.os.Parcel;
import android.os.Parcelable;

/** The log collector app's own setting: the directory its log files go to (ends with '/'). */
public class CollectorConfig implements Parcelable {
    private String logPath;

    public CollectorConfig() {
    }

    public CollectorConfig(String logPath) {
        this.logPath = logPath;
    }

    protected CollectorConfig(Parcel in) {
        logPath = in.readString();
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(logPath);
    }

    public static final Creator<CollectorConfig> CREATOR = new Creator<CollectorConfig>() {
        @Override
        public CollectorConfig createFromParcel(Parcel in) {
            return new CollectorConfig(in);
        }

        @Override
        public CollectorConfig[] newArray(int size) {
            return new CollectorConfig[size];
        }
    };

    @Override
    public String toString() {
        return "CollectorConfig{logPath=" + logPath + "}";
    }
}
