/*
 * Holds one news channel's name, numeric id and selected flag.
 */
package com.lannonor.kandian.model;

public class ChannelInfo {
    public String channel_name;
    public int channel_id;
    public boolean selected;
}
