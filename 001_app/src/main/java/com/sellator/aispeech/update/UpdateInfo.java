package com.sellator.aispeech.update;

/**
 * One update description, as read from an update xml: the version it offers, the file to fetch
 * and the text shown to the user.
 */
public class UpdateInfo {
    public String version;
    public String targetVersion;
    String versionName;
    String url;
    String description;
    String name;
    String imageUrl;
    String validDownload;
    String minAiVersion;
    String md5;

    public String getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMinAiVersion() {
        return minAiVersion;
    }

    public String getMd5() {
        return md5;
    }

    /** Downloadable unless the xml says validDownload false. */
    public boolean getValidDownload() {
        return !"false".equalsIgnoreCase(validDownload);
    }
}
