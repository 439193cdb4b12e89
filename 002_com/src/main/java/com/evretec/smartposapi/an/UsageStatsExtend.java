package com.evretec.smartposapi.an;

/**
 * 应用程序使用情况综合实体类
 */

public class UsageStatsExtend {
    // 包名
    private String packName;
    // 启动次数
    private String launchCount;
    // 总共时间
    private String totalTime;
    // 采集日期(格式:yyyyMMdd)
    private String collectDate;
    // 开始时间(时间戳)
    private long mBeginTimeStamp;
    // 结束时间(时间戳)
    private long mEndTimeStamp;
    // 上次使用的时间(时间戳)
    private long mLastTimeUsed;

    /**
     * Counts and durations are kept as strings; totalTime is whole seconds of foreground time.
     */
    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getLaunchCount() {
        return launchCount;
    }

    /**
     * Stays null when the launch count could not be read.
     */
    public void setLaunchCount(String launchCount) {
        this.launchCount = launchCount;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getCollectDate() {
        return collectDate;
    }

    /**
     * Always an eight-character yyyyMMdd string, copied from the query argument.
     */
    public void setCollectDate(String collectDate) {
        this.collectDate = collectDate;
    }

    /**
     * Timestamps are epoch milliseconds taken from the system usage bucket, so they may lie
     * outside the collect date.
     */
    public long getmBeginTimeStamp() {
        return mBeginTimeStamp;
    }

    public void setmBeginTimeStamp(long mBeginTimeStamp) {
        this.mBeginTimeStamp = mBeginTimeStamp;
    }

    public long getmEndTimeStamp() {
        return mEndTimeStamp;
    }

    public void setmEndTimeStamp(long mEndTimeStamp) {
        this.mEndTimeStamp = mEndTimeStamp;
    }

    /**
     * Never filled by UsageStatsUtil, so it stays 0 for its results.
     */
    public long getmLastTimeUsed() {
        return mLastTimeUsed;
    }

    public void setmLastTimeUsed(long mLastTimeUsed) {
        this.mLastTimeUsed = mLastTimeUsed;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UsageStatsExtend{");
        sb.append("packName='").append(packName).append('\'');
        sb.append(", launchCount='").append(launchCount).append('\'');
        sb.append(", totalTime='").append(totalTime).append('\'');
        sb.append(", collectDate='").append(collectDate).append('\'');
        sb.append(", mBeginTimeStamp=").append(mBeginTimeStamp);
        sb.append(", mEndTimeStamp=").append(mEndTimeStamp);
        sb.append(", mLastTimeUsed=").append(mLastTimeUsed);
        sb.append('}');
        return sb.toString();
    }
}
