package com.evretec.smartposapi.systemupdate.util;

/**
 * AppInfo类
 */

public class AppInfo {
    /**
     * Fields stay null until a setter receives a non-null value; getters map null to "", so
     * callers never see null for the string fields.
     */
    private int id;
    private String programid; // 程序ID
    private String pkgname; // 包名
    private String type; // 应用类型
    private String version; // 程序版本
    private String paramversion; // 参数版本
    private String mediaversion; // mediaversion
    private String status; // 程序状态
    /**
     * Only the single-argument getByProgramId query reads this column; other lookups leave it
     * null, so getVsn returns "".
     */
    private String vsn; // VSN

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the programid
     */
    public String getProgramid() {
        // Returns "" rather than null so the value can be bound straight into SQL parameters and
        // compared without null checks.
        return programid == null ? "" : programid;
    }

    /**
     * @param programid the programid to set
     */
    public void setProgramid(String programid) {
        // A null argument is ignored and keeps the previous value, so a setter cannot clear a
        // field back to null.
        if (programid == null) {
            return;
        }
        // Stored trimmed, so "  abc " and "abc" compare and persist as the same program ID.
        this.programid = programid.trim();
    }

    /**
     * @return the pkgname
     */
    public String getPkgname() {
        return pkgname == null ? "" : pkgname;
    }

    /**
     * @param pkgname the pkgname to set
     */
    public void setPkgname(String pkgname) {
        if (pkgname == null) {
            return;
        }
        this.pkgname = pkgname.trim();
    }

    /**
     * @return the type
     */
    public String getType() {
        return type == null ? "" : type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        if (type == null) {
            return;
        }
        this.type = type.trim();
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version == null ? "" : version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        if (version == null) {
            return;
        }
        this.version = version.trim();
    }

    /**
     * @return the paramversion
     */
    public String getParamVersion() {
        return paramversion == null ? "" : paramversion;
    }

    /**
     * @param paramVersion the paramversion to set
     */
    public void setParamVersion(String paramVersion) {
        if (paramVersion == null) {
            return;
        }
        this.paramversion = paramVersion.trim();
    }

    /**
     * @return the mediaversion
     */
    public String getMediaVersion() {
        return mediaversion == null ? "" : mediaversion;
    }

    /**
     * @param mediaVersion the mediaversion to set
     */
    public void setMediaVersion(String mediaVersion) {
        if (mediaVersion == null) {
            return;
        }
        this.mediaversion = mediaVersion.trim();
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status == null ? "" : status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        if (status == null) {
            return;
        }
        this.status = status.trim();
    }

    /**
     * @return vsn
     */
    public String getVsn() {
        return vsn == null ? "" : vsn;
    }

    /**
     * @param vsn the vsn to set
     */
    public void setVsn(String vsn) {
        if (vsn == null) {
            return;
        }
        this.vsn = vsn.trim();
    }
}
