package com.lannonor.kandian.model;

import java.io.Serializable;

/**
 * 广告标签（AdvertInfo.tags）
 */
public class Tag implements Serializable {
}
