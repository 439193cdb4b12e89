package com.evretec.smartposapi.systemupdate;

/** One pending update reported to OnUpInfoCallback.onUpEnd: the program, its versions and size. */
public class UpdateAppInfo {
    private String programid;
    private String oldVer;
    private String newVer;
    private double downloadSize;

    public String getProgramid() {
        return programid;
    }

    public void setProgramid(String programid) {
        this.programid = programid;
    }

    public String getOldVer() {
        return oldVer;
    }

    public void setOldVer(String oldVer) {
        this.oldVer = oldVer;
    }

    public String getNewVer() {
        return newVer;
    }

    public void setNewVer(String newVer) {
        this.newVer = newVer;
    }

    /** Bytes still to download. */
    public double getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(double downloadSize) {
        this.downloadSize = downloadSize;
    }
}
