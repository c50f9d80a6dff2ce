/*
 * Mutable bean with three string fields for a version record, each with a getter and setter; it
 * does no checks, and any field left unset stays null.
 */
package com.tg.traveldemo.entity;

/**
 * 应用版本信息：{"versionName","downloadURL","apkName"}
 */
public class AppVersion {

    private String versionName;
    private String downloadURL;
    private String apkName;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }
}
