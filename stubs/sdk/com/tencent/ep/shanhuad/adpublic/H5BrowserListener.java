// Stand-in for the shanhu (com.tencent.ep) ad SDK: the app's browser, registered with ShanHuAD.init; the SDK calls it when an ad is clicked.
package com.tencent.ep.shanhuad.adpublic;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public interface H5BrowserListener {
    void openH5(String url);

    void openAppDetailPage(AdMetaInfo adMetaInfo);
}
