/*
 * Shows the signed-in user's profile from the application-wide UserInfo and lets the user edit the
 * nickname or real name, bind WeChat, or log out. initViewAndEvent wires the views and click
 * handlers, and onResume re-reads UserInfo through updateData, so the screen shows current data
 * each time it returns to the front. Edits go from NicknameDialog to updateUserInfo, which sends
 * an UpdateUserInfoRequest. On success it writes the new value into the shared UserInfo,
 * broadcasts "UPDATE_USER_UI" and sets result 4001. Logout clears the shared user info, the cached
 * token and the task map, broadcasts "LOGOUT_SUCCEED", sets the same result code and finishes.
 */
package com.lannonor.kandian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.dialog.LogoutDialog;
import com.lannonor.kandian.dialog.NicknameDialog;
import com.lannonor.kandian.model.UserInfo;
import com.lannonor.kandian.utils.BannerUtils;
import com.lannonor.kandian.utils.FormatUtils;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.utils.UserCacheUtils;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.request.UpdateUserInfoRequest;
import com.lannonor.kandian.web.response.BaseResponse;

public class PersonalInformationActivity extends BaseFragmentActivity implements View.OnClickListener{

    private TextView tv_real_name;
    private TextView tv_name;
    private TextView tv_phone_number;
    private TextView tv_wechat_status;

    /**
     * The real-name row and its divider are shown only when WeChat is bound, because the real name
     * is read from userInfo.wechatInfo.
     */
    private View ll_real_name;
    private View ll_real_name_line;

    /**
     * Snapshot of the application's UserInfo, refreshed in updateData; onClick reads wechat_bind
     * from it and updateUserInfo takes the request token from it.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        BannerUtils.setTitle(mActivity, R.string.activity_personal_title);
    }

    @Override
    public void initViewAndEvent() {
        tv_real_name = findViewById(R.id.tv_real_name);
        tv_name = findViewById(R.id.tv_name);
        tv_phone_number = findViewById(R.id.tv_phone_number);
        tv_wechat_status = findViewById(R.id.tv_wechat_status);

        ll_real_name = findViewById(R.id.ll_real_name);
        ll_real_name_line = findViewById(R.id.ll_real_name_line);

        // All four rows share this activity's onClick, which dispatches by view id.
        findViewById(R.id.ll_real_name).setOnClickListener(this);
        findViewById(R.id.ll_personal_name).setOnClickListener(this);
        findViewById(R.id.ll_personal_wechat).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding in onResume rather than onCreate means the labels reflect the shared UserInfo
        // again after another screen, such as BindWechatActivity, is closed.
        updateData();
    }

    private void updateData() {
        userInfo = MyApplication.getInstance().getUserInfo();
        tv_name.setText(userInfo.user_name);
        tv_phone_number.setText(FormatUtils.formatPhone(userInfo.phone));
        // wechat_bind == 1 shows the real-name row and the WeChat nickname in blue; any other
        // value hides the row and shows the red bind prompt instead.
        if(userInfo.wechat_bind == 1){
            ll_real_name.setVisibility(View.VISIBLE);
            ll_real_name_line.setVisibility(View.VISIBLE);
            tv_real_name.setText(userInfo.wechatInfo.real_name);
            tv_wechat_status.setTextColor(mContext.getResources().getColor(R.color.blue));
            tv_wechat_status.setText(userInfo.wechatInfo.nickname);
        }else{
            ll_real_name.setVisibility(View.GONE);
            ll_real_name_line.setVisibility(View.GONE);
            tv_wechat_status.setTextColor(mContext.getResources().getColor(R.color.red));
            tv_wechat_status.setText("点击绑定");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_logout:
                LogoutDialog logoutDialog = new LogoutDialog(mContext, new LogoutDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick() {

                    }

                    @Override
                    public void onRightButtonClick() {
                        // The in-memory user, the stored token and the task map are all cleared
                        // before the broadcast, so receivers of "LOGOUT_SUCCEED" see a signed-out
                        // state; setResult must come before finish for the caller to receive 4001.
                        MyApplication.getInstance().cleanUserInfo();
                        UserCacheUtils.clearToken(mContext);
                        MyApplication.getInstance().getTaskInfoMaps().clear();

                        PersonalInformationActivity.this.mContext.sendBroadcast(new Intent("LOGOUT_SUCCEED"));
                        PersonalInformationActivity.this.setResult(4001);
                        finish();
                    }
                });
                logoutDialog.show();
                break;
            case R.id.ll_real_name:
                modifyRealName();
                break;
            case R.id.ll_personal_name:
                modifyNickName();
                break;
            case R.id.ll_personal_wechat:
                // Only an unbound account opens the bind screen; tapping the row when bound does
                // nothing.
                if(userInfo.wechat_bind == 0){
                    startActivity(new Intent(mContext, BindWechatActivity.class));
                }
                break;
        }
    }

    /**
     * The dialog is prefilled with the current user_name. On confirm the label changes at once,
     * before the server answers, and an empty real name is passed so that only user_name is
     * written back on success.
     */
    private void modifyNickName() {
        NicknameDialog nicknameDialog = new NicknameDialog(mActivity, new NicknameDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {

            }

            @Override
            public void onRightButtonClick(String nickname) {
                tv_name.setText(nickname);
                updateUserInfo(nickname, "");
            }
        });
        nicknameDialog.setNickName(userInfo.user_name);
        nicknameDialog.show();
    }

    /**
     * Same flow as modifyNickName, but prefilled from wechatInfo.real_name and sending an empty
     * user name, so only the real name changes.
     */
    private void modifyRealName() {
        NicknameDialog nicknameDialog = new NicknameDialog(mActivity, new NicknameDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {

            }

            @Override
            public void onRightButtonClick(String realname) {
                tv_real_name.setText(realname);
                updateUserInfo("", realname);
            }
        });
        nicknameDialog.setRealName(userInfo.wechatInfo.real_name);
        nicknameDialog.show();
    }

    /**
     * Callers pass exactly one non-empty value; an empty string means "unchanged", and the success
     * branch skips it. The toasts are posted through runOnUiThread, so this code does not rely on
     * the listener running on the main thread.
     */
    protected void updateUserInfo(final String userName, final String realName) {
        UpdateUserInfoRequest request = new UpdateUserInfoRequest.Builder(mContext)
                .setRealName(realName)
                .setUserName(userName)
                .setToken(userInfo.token)
                .build();

        request.request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(BaseResponse response) {
                if(response.isSuccess()) {
                    if(!TextUtils.isEmpty(userName)){
                        MyApplication.getInstance().getUserInfo().user_name = userName;
                        // Each changed field is written into the shared UserInfo and followed by
                        // MyApplication.updateUserInfo.
                        MyApplication.getInstance().updateUserInfo();
                    }
                    if(!TextUtils.isEmpty(realName)){
                        MyApplication.getInstance().getUserInfo().wechatInfo.real_name = realName;
                        MyApplication.getInstance().updateUserInfo();
                    }
                    PersonalInformationActivity.this.mContext.sendBroadcast(new Intent("UPDATE_USER_UI"));
                    PersonalInformationActivity.this.setResult(4001);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(mContext, "个人信息修改成功");
                        }
                    });

                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(mContext, response.getMsg());
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(mContext, "个人信息修改失败");
                    }
                });
            }
        });
    }

}
