// Stand-in for the Tencent X5 (TBS) web view: answers a certificate error (cancel stops the load).
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    /**
     * Only cancel here; the X5 handler also has proceed.
     */
    void cancel();
}
