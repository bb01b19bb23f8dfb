/*
 * Plain data for one promoted app: links, text, image URLs, and local resource ids used when no
 * URL is set.
 */
package com.lannonor.kandian.ads;

public class BaoBeiAdInfo {
    public String url; //跳转链接
    public String title;
    public String desc;
    public String icon;
    public String image; //原生广告图
    public String download; //下载链接
    public String packageName; //应用包名

    public int iconRes; //应用图标资源
    public int imageRes; //应用原生广告图资源
}
