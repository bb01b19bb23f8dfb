// Stand-in for the TMSDK coin module: a coin task: one trial app or one watched video, named by its id; coins are credited by the app.
package com.tmsdk.module.coin;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public class CoinTask {
    public final String taskId;
    public final AdMetaInfo adMetaInfo;

    public CoinTask(String taskId, AdMetaInfo adMetaInfo) {
        this.taskId = taskId;
        this.adMetaInfo = adMetaInfo;
    }
}
