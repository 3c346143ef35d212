/*
 * Mutable holder for one app-update record, filled through setters. Getters exist only for the app
 * name, version code, state, force flag, content and URL. The id, app id, channel, package,
 * version name and date are write-only and surface only through toString, for logging. A caller
 * decides whether and how to prompt from state, forceUpdate and versionCode together. A state of 0
 * suppresses the prompt even when the other fields describe a newer version.
 */
package com.dalvilix.wd.bean;

/**
 * 应用更新信息
 */
public class UpdateInfo {

    private long id;
    private long appId;
    private String appName;
    private String channelName;
    private String packageName;
    private String versionName;
    private int versionCode;
    /** 为0时不提示更新 */
    private int state;
    private boolean forceUpdate;
    private String content;
    private String updateDate;
    private String updateUrl;

    public void setId(long id) {
        this.id = id;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and nulls print as the text null. For
        // example, an unset appName prints as appName='null' and an unset id prints as id=0.
        return "UpdateInfo{id=" + id + ", appId=" + appId + ", appName='" + appName + "', channelName='" + channelName
                + "', packageName='" + packageName + "', versionName='" + versionName + "', versionCode=" + versionCode
                + ", state=" + state + ", forceUpdate=" + forceUpdate + ", content='" + content
                + "', updateDate='" + updateDate + "', updateUrl='" + updateUrl + "'}";
    }
}
