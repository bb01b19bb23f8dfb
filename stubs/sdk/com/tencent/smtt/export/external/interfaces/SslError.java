// Stand-in for the Tencent X5 (TBS) web view: the certificate error passed to onReceivedSslError; the app
// reads nothing from it.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
