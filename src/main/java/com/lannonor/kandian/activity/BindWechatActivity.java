/*
 * Links a third-party sign-in account to the current user. The button starts the sign-in, and the
 * returned identity is sent with the cached user token in a BindWeChatRequest. The reply is
 * handled on the UI thread. On success the cached user info takes the new binding, an
 * UPDATE_USER_UI broadcast goes out and the activity closes. On a rejection or an error the button
 * is enabled again and a message is shown.
 */
package com.lannonor.kandian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.model.UserInfo;
import com.lannonor.kandian.utils.BannerUtils;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.request.BindWeChatRequest;
import com.lannonor.kandian.web.response.BaseResponse;

import stubsdk.WeChatSignIn;

/**
 * 绑定微信: 微信授权后把 openid、unionid、昵称、头像提交到服务器
 */
public class BindWechatActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View btn_bind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wechat);
        BannerUtils.setTitle(mActivity, R.string.activity_bind_wechat_title);
    }

    @Override
    public void initViewAndEvent() {
        btn_bind = findViewById(R.id.btn_bind);
        btn_bind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bind) {
            // Disabled at once so repeated taps cannot start more sign-ins; only the two failure
            // paths in bindWechat enable it again.
            btn_bind.setEnabled(false);
            // 微信授权
            WeChatSignIn.signIn(mContext, new WeChatSignIn.Callback() {
                @Override
                public void onSignIn(WeChatSignIn.Identity identity) {
                    bindWechat(identity);
                }
            });
        }
    }

    private void bindWechat(final WeChatSignIn.Identity identity) {
        // The token is read from the user info cached by MyApplication, and the four identity
        // fields are sent exactly as the sign-in returned them.
        BindWeChatRequest request = new BindWeChatRequest.Builder(mContext)
                .setToken(MyApplication.getInstance().getUserInfo().token)
                .setOpenid(identity.openid)
                .setUnionid(identity.unionid)
                .setNickname(identity.nickname)
                .setAvatar(identity.avatar)
                .build();
        request.request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(final BaseResponse response) {
                // The result is moved onto the UI thread before the button, toasts or finish are
                // touched, because these view calls belong on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccess()) {
                            UserInfo userInfo = MyApplication.getInstance().getUserInfo();
                            // The shared cached UserInfo is changed in place before updateUserInfo
                            // runs, so that call and any screen reacting to the broadcast see the
                            // new binding and identity.
                            userInfo.wechat_bind = 1;
                            userInfo.wechatInfo.openid = identity.openid;
                            userInfo.wechatInfo.unionid = identity.unionid;
                            userInfo.wechatInfo.nickname = identity.nickname;
                            userInfo.wechatInfo.avatar = identity.avatar;
                            MyApplication.getInstance().updateUserInfo();
                            // Sent before finish so that screens listening for UPDATE_USER_UI
                            // redraw with the bound account.
                            mContext.sendBroadcast(new Intent("UPDATE_USER_UI"));
                            ToastUtils.show(mContext, "绑定成功");
                            finish();
                        } else {
                            btn_bind.setEnabled(true);
                            ToastUtils.show(mContext, response.getMsg());
                        }
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network or request error restores the button just as a server
                        // rejection does, so the user can try again.
                        btn_bind.setEnabled(true);
                        ToastUtils.show(mContext, "绑定失败,请检查网络后重试");
                    }
                });
            }
        });
    }
}
