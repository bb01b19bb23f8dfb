/*
 * Holds the account's token, ids, coin and sign-in figures, with optional WeChat profile data in
 * WechatInfo.
 */
package com.lannonor.kandian.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String token = "";
    public String user_name = "";
    public String user_id = "";
    public String phone = "";
    public int signDay = 0; // 已签到的天数
    public int signStatus = 0; // 是否签到
    public int coin = 0;
    public int todayCoin = 0; // 今日收入
    public String totalCashed = ""; // 已提现

    public int wechat_bind = 0; // 是否绑定微信 0 未绑定 1 已绑定
    public boolean isLogin; // 是否登录
    public boolean isLogout; // 退出登录

    /**
     * status starts at 1, the value of user_status_normal; 2 marks a frozen account, per
     * user_status_freeze.
     */
    public int status = 1;
    public static int user_status_normal = 1;
    public static int user_status_freeze = 2;

    public WechatInfo wechatInfo;

    /**
     * WechatInfo is a static nested class, and only avatar has a non-null default.
     */
    public static class WechatInfo {
        public String avatar = "";
        public String openid;
        public String unionid;
        public String nickname;
        public String real_name;
    }
}
