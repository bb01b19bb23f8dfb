// Stand-in for the shanhu (com.tencent.ep) ad SDK: an ad position: id, size and the ad styles it takes.
package com.tencent.ep.shanhuad.adpublic.models;

public class AdID {
    public int posID;
    public int width;
    public int height;
    public Integer[] styleArray;
}
