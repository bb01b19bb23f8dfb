// Stand-in for the Tencent X5 (TBS) web view: a request the page makes.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    /**
     * Only the URL here; the X5 request also gives method and headers.
     */
    Uri getUrl();
}
