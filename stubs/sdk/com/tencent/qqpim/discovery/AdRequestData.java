// Stand-in for the discovery (com.tencent.qqpim.discovery) ad SDK: one position's request: how many ads, of which formats, at what size.
package com.tencent.qqpim.discovery;

import java.util.ArrayList;

public class AdRequestData {
    public int positionId;
    public int advNum;
    public ArrayList<Integer> positionFormatTypes;
    public int pos_width;
    public int pos_height;

    @Override
    public String toString() {
        return "AdRequestData{positionId=" + positionId + ", advNum=" + advNum + ", positionFormatTypes=" + positionFormatTypes
                + ", size=" + pos_width + "x" + pos_height + "}";
    }
}
