package com.evretec.smartposapi.device.usagerecord;

/** One usage counter row: its key (a counter name or an app's package name) and its number. */
public class Usage {
    private String packageName;
    private int number;

    public Usage(String packageName, int number) {
        this.packageName = packageName;
        this.number = number;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "Usage{packageName=" + packageName + ", number=" + number + "}";
    }
}
