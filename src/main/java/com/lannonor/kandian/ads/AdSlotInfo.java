/*
 * One ad slot entry, parsed by AdSlotUtils from a places array in the ad JSON.
 */
package com.lannonor.kandian.ads;

/**
 * 广告位相关信息
 * 每个广告位置上可以配置多个广告平台的多个广告信息。
 * 每个广告信息，都有独特的广告位ID
 */
public class AdSlotInfo {
    public String slot_id;
    public String slot_platform;
    public int slot_weight; // 广告位展示权重
    public boolean isXiaoMi;
}
