// Stand-in for the discovery (com.tencent.qqpim.discovery) ad SDK: one GDT ad pull report.
package com.tencent.qqpim.discovery.internal.protocol;

public class GDTSDKReportItem {
    public long adPullTimestamp;
    public String gdtPositionId;
    public String positionId;
    public String appId;
    public int reportState;
    public boolean isSuccess;
    public String errMsg;
    public double ecpm;
}
