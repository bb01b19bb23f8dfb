// Stand-in for the shanhu (com.tencent.ep) ad SDK: an ad as the SDK hands it out.
package com.tencent.ep.shanhuad.adpublic.models;

import com.tencent.qqpim.discovery.AdDisplayModel;

public class AdMetaInfo {
    public String title;
    public String desc;
    public String icon;
    private final AdDisplayModel adDisplayModel;

    public AdMetaInfo(String title, String desc, String icon, AdDisplayModel adDisplayModel) {
        this.title = title;
        this.desc = desc;
        this.icon = icon;
        this.adDisplayModel = adDisplayModel;
    }

    public AdDisplayModel getAdDisplayModel() {
        return adDisplayModel;
    }
}
