package com.evretec.aidl.driveupdate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One driver as the update service reports it: its name and version, and for an update check the
 * result (true when the driver was updated) with the service's message. Parcelled in that order.
 */
public class UpdateInfo implements Parcelable {
    private String name;
    private String version;
    private boolean result;
    private String message;

    public UpdateInfo() {
    }

    public UpdateInfo(String name, String version, boolean result, String message) {
        this.name = name;
        this.version = version;
        this.result = result;
        this.message = message;
    }

    protected UpdateInfo(Parcel in) {
        name = in.readString();
        version = in.readString();
        result = in.readInt() != 0;
        message = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(version);
        dest.writeInt(result ? 1 : 0);
        dest.writeString(message);
    }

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

    @Override
    public String toString() {
        return "UpdateInfo{name=" + name + ", version=" + version + ", result=" + result + ", message=" + message + "}";
    }
}
