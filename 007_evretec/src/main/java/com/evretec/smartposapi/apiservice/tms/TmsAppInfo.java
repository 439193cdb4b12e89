/*
 * Holds one application's name, version name, package name, version code and file path, and
 * carries them across processes as a Parcelable.
 */
package com.evretec.smartposapi.apiservice.tms;

import android.os.Parcel;
import android.os.Parcelable;

public class TmsAppInfo implements Parcelable {

    public String appName;  // 应用名称
    public String versionName;  //版本
    public String packageName;  // 包名
    public int versionCode; // 版本号
    public String path;

    public TmsAppInfo(String appName, String versionName, String packageName, int versionCode, String path) {
        this.appName = appName;
        this.versionName = versionName;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.path = path;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: three strings, an int, then
     * a string. Changing one side alone shifts every later field.
     */
    protected TmsAppInfo(Parcel in) {
        appName = in.readString();
        versionName = in.readString();
        packageName = in.readString();
        versionCode = in.readInt();
        path = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild single instances and arrays when
     * unmarshalling.
     */
    public static final Creator<TmsAppInfo> CREATOR = new Creator<TmsAppInfo>() {
        @Override
        public TmsAppInfo createFromParcel(Parcel in) {
            return new TmsAppInfo(in);
        }

        @Override
        public TmsAppInfo[] newArray(int size) {
            return new TmsAppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(versionName);
        dest.writeString(packageName);
        dest.writeInt(versionCode);
        dest.writeString(path);
    }
}
