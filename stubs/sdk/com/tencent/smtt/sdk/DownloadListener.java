// Stand-in for the Tencent X5 (TBS) web view: told of a link the page cannot show but can download. It is
// the framework's android.webkit.DownloadListener, so the framework web view calls it directly.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
    @Override
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
