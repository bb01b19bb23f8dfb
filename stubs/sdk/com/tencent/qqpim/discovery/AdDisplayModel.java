// Stand-in for the discovery (com.tencent.qqpim.discovery) ad SDK: the content of one ad.
package com.tencent.qqpim.discovery;

public class AdDisplayModel {
    public String title;
    public String imageUrl;
    public String packageName;
    public String appDownloadUrl;
    public String jumpUrl;

    public AdDisplayModel(String title, String imageUrl, String packageName, String appDownloadUrl, String jumpUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.packageName = packageName;
        this.appDownloadUrl = appDownloadUrl;
        this.jumpUrl = jumpUrl;
    }
}
