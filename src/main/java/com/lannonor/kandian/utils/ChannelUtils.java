/*
 * Maintains subscribed channels across three config entries: the subscribeChannels string list and
 * two JSON arrays of channel objects, all_channel_json and like_channels_new_2, matched by title.
 * Adding inserts a new channel object at index 1 of both arrays; removing filters every object
 * with that title out of both. A JSON parse failure is logged and ends the method; in
 * removeSubscribeChannel the list update is already saved by then.
 */
package com.lannonor.kandian.utils;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUtils {

    /**
     * Only all_channel_json is consulted, not subscribeChannels; stored text that fails to parse
     * gives false.
     */
    public static boolean subscribeChannelExisted(Context mContext, String title) {
        DLog.d("ChannelUtils", "subscribeChannelExisted");
        try {
            String allChannelJson = ConfigUtils.getString(mContext, "all_channel_json");
            JSONArray channelList = new JSONArray(allChannelJson);
            for (int i = 0; i < channelList.length(); i++) {
                JSONObject obj = channelList.optJSONObject(i);
                String channel_title = obj.optString("title");
                if (channel_title.equals(title)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void removeSubscribeChannel(Context mContext, String title) {
        DLog.d("ChannelUtils", "removeChannel");
        try {
            List<String> subscribeChannels = ConfigUtils.getStringList(mContext, "subscribeChannels");
            // List.remove(Object) drops only the first matching entry of the string list.
            subscribeChannels.remove(title);
            ConfigUtils.setStringList(mContext, "subscribeChannels", subscribeChannels);

            String allChannelJson = ConfigUtils.getString(mContext, "all_channel_json");
            String likeChannelsJson = ConfigUtils.getString(mContext, "like_channels_new_2");
            JSONArray channelList = new JSONArray(allChannelJson);
            JSONArray likeChannels = new JSONArray(likeChannelsJson);
            JSONArray newChannelList = new JSONArray();
            for (int i = 0; i < channelList.length(); i++) {
                JSONObject obj = channelList.optJSONObject(i);
                // Every object with the title is dropped, not only the first.
                if (!obj.optString("title").equals(title)) {
                    newChannelList.put(obj);
                }
            }
            JSONArray newLikeChannels = new JSONArray();
            for (int i = 0; i < likeChannels.length(); i++) {
                JSONObject obj = likeChannels.optJSONObject(i);
                if (!obj.optString("title").equals(title)) {
                    newLikeChannels.put(obj);
                }
            }
            ConfigUtils.setString(mContext, "all_channel_json", newChannelList.toString());
            ConfigUtils.setString(mContext, "like_channels_new_2", newLikeChannels.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void addSubscribeChannel(Context mContext, String title) {
        DLog.d("ChannelUtils", "addSubscribeChannel");
        try {
            String allChannelJson = ConfigUtils.getString(mContext, "all_channel_json");
            String likeChannelsJson = ConfigUtils.getString(mContext, "like_channels_new_2");
            JSONArray channelList = new JSONArray(allChannelJson);
            JSONArray likeChannels = new JSONArray(likeChannelsJson);

            ConfigUtils.setStringList(mContext, "subscribeChannels", title);

            JSONArray newChannelList = new JSONArray();
            for (int i = 0; i < channelList.length(); i++) {
                // The new object goes before the element at index 1, so it takes second place;
                // e.g. [A, B, C] becomes [A, new, B, C]. An array with 0 or 1 entries never
                // reaches i == 1 and gets nothing added. There is no duplicate check, so adding
                // the same title twice inserts it twice.
                if (i == 1) {
                    JSONObject channelObj = new JSONObject();
                    // The id is String.hashCode of the title, so a given title always gets the
                    // same id.
                    channelObj.put("id", title.hashCode());
                    channelObj.put("title", title);
                    channelObj.put("isSubscribe", true);
                    newChannelList.put(channelObj);
                }
                newChannelList.put(channelList.optJSONObject(i));
            }
            JSONArray newLikeChannels = new JSONArray();
            for (int i = 0; i < likeChannels.length(); i++) {
                if (i == 1) {
                    JSONObject channelObj = new JSONObject();
                    channelObj.put("id", title.hashCode());
                    channelObj.put("title", title);
                    channelObj.put("isSubscribe", true);
                    newLikeChannels.put(channelObj);
                }
                newLikeChannels.put(likeChannels.optJSONObject(i));
            }
            ConfigUtils.setString(mContext, "all_channel_json", newChannelList.toString());
            ConfigUtils.setString(mContext, "like_channels_new_2", newLikeChannels.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
