/*
 * Plain data holder for one downloadable game; DownloadManager reads only downloadUrl and
 * packageName, and the other fields carry display text.
 */
package com.melvilia.dyhelper.sdk.download;

public class DownloadInfo {
    /**
     * May be relative: DownloadManager passes it through Request.toUrl, which prefixes the helper
     * base address when it does not start with http.
     */
    private String downloadUrl;
    private String intro;
    private String name;
    /**
     * Kept as display text, not a byte count; nothing here converts it.
     */
    private String size;
    private String iconUrl;
    /**
     * Also names the saved file, <packageName>.apk, so two entries with the same package share one
     * file.
     */
    private String packageName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
