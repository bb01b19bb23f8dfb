// Stand-in for the GDT (com.qq.e) ad SDK: the size asked for an express ad (the stand-in's views size themselves).
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
