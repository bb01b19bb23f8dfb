/*
 * Implements a phone-number login screen. The user requests an SMS code, types it in and logs in;
 * one specific number with the agreement box ticked skips the code and logs in straight through a
 * token lookup. onClick checks the input and starts the network requests. Their listener callbacks
 * never touch views: they only post messages to mHandler, which dismisses the progress dialog,
 * shows toasts, runs the resend countdown and finishes the activity. The phone field links the two
 * steps, since login is refused unless the entered number matches the number the code was sent to.
 */
package com.lannonor.kandian.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.model.UserInfo;
import com.lannonor.kandian.utils.BannerUtils;
import com.lannonor.kandian.utils.Constants;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.utils.UserCacheUtils;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.request.LoginRequest;
import com.lannonor.kandian.web.request.SendSmsRequest;
import com.lannonor.kandian.web.request.UserInfoRequest;
import com.lannonor.kandian.web.response.BaseResponse;
import com.lannonor.kandian.web.response.UserInfoResponse;

import java.util.regex.Pattern;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    // 验证码倒计时秒数
    private int timeCount = 60;

    // 加载提示对话框
    private ProgressDialog progressDialog;

    /**
     * Number the last SMS code was requested for, set when the send-code button passes validation.
     * It stays null until then, so a login attempt before any code request fails the match check
     * in onClick.
     */
    private String phone;

    // 同意用户协议
    private CheckBox cb_checked;

    private EditText et_phone;
    private EditText et_verifi_code;
    private TextView tv_login;
    private TextView btn_send_code;

    /**
     * Matches a 1 followed by exactly ten digits, eleven characters in all: "13912345678" passes,
     * while "1391234567" (ten digits) or anything starting with 2 fails.
     */
    public static final String REGEX_MOBILE = "^1\\d{10}$";

    /**
     * Values of Message.what that mHandler dispatches on; the request callbacks post them.
     */
    private final int MSG_LOGIN_ERROR = 0;
    private final int MSG_LOGIN_SUCCEED = 1;
    private final int MSG_UPDATE_TIME = 2;
    private final int MSG_SEND_SMS_ERROR = 3;
    private final int MSG_SEND_SMS_SUCCEED = 4;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj carries the server's message when a response arrived, and is null when
                // onError fired, which selects the generic text. The login button is re-enabled
                // here because onClick disabled it before calling login.
                case MSG_LOGIN_ERROR:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    tv_login.setEnabled(true);
                    if (msg.obj != null) {
                        ToastUtils.show(mContext, (String) msg.obj);
                    } else {
                        ToastUtils.show(mContext, "登录失败");
                    }
                    break;
                // The dialog is nulled after dismissal so the next login or getUserInfo call
                // creates a fresh one instead of reusing a dismissed one.
                case MSG_LOGIN_SUCCEED:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    ToastUtils.show(mContext, "登录成功");
                    // 发送登录成功广播
                    Intent intent = new Intent("LOGIN_SUCCEED");
                    mContext.sendBroadcast(intent);
                    finish();
                    break;
                case MSG_SEND_SMS_ERROR:
                    // Stops any pending countdown tick first; otherwise the next tick would
                    // overwrite the reset label and keep counting down.
                    mHandler.removeMessages(MSG_UPDATE_TIME);
                    if (msg.obj != null) {
                        ToastUtils.show(mContext, (String) msg.obj);
                    } else {
                        ToastUtils.show(mContext, R.string.sms_code_error);
                    }
                    btn_send_code.setEnabled(true);
                    btn_send_code.setText("点击获取");
                    break;
                case MSG_SEND_SMS_SUCCEED:
                    ToastUtils.show(mContext, R.string.sms_code_succeed);
                    break;
                // The count is decremented before it is shown. After a reset to 60, the immediate
                // first tick displays 59 and each later tick arrives one second apart. The tick
                // that reaches 0 shows the resend text, re-enables the button and schedules no
                // further tick.
                case MSG_UPDATE_TIME:
                    timeCount--;
                    btn_send_code.setText(mContext.getString(R.string.btn_verify_code_sended, timeCount));

                    if (timeCount <= 0) { // 更新到0时，按钮恢复初始状态重试
                        btn_send_code.setEnabled(true);
                        btn_send_code.setText(R.string.btn_verify_code_resend);
                    } else {
                        // Removing before re-posting keeps at most one tick queued, so a stray
                        // extra message cannot make the countdown run twice as fast.
                        mHandler.removeMessages(MSG_UPDATE_TIME);
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        BannerUtils.setTitle(mActivity, "");
    }

    @Override
    public void initViewAndEvent() {
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verifi_code = (EditText) findViewById(R.id.et_verifi_code);
        btn_send_code = (TextView) findViewById(R.id.btn_send_code);
        btn_send_code.setOnClickListener(this);

        cb_checked = (CheckBox) findViewById(R.id.cb_checked);

        TextView tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        TextView tv_privacy = (TextView) findViewById(R.id.tv_privacy);

        tv_agreement.setOnClickListener(this);
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.getPaint().setAntiAlias(true);

        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy.getPaint().setAntiAlias(true);
        tv_privacy.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                String phoneNum = et_phone.getText().toString();
                // 测试账号同意协议后直接用测试 token 登录；未同意时走下面的检查并提示
                if ("13800000000".equals(phoneNum) && cb_checked.isChecked()) {
                    getUserInfo(Constants.getTestToken());
                } else {
                    String verificationCode = et_verifi_code.getText().toString();
                    // The order of checks decides which toast appears: format first, then
                    // agreement, then the match with the number the code went to, then the code
                    // itself.
                    if (TextUtils.isEmpty(phoneNum) || !isPhoneNum(phoneNum)) {
                        ToastUtils.show(mContext, R.string.phonenum_not_match);
                        return;
                    }
                    if (!cb_checked.isChecked()) {
                        ToastUtils.show(mContext, "请阅读并同意用户协议和隐私政策");
                        return;
                    }

                    // phone is null or holds a different number if no code was requested for this
                    // number, for example after the user edited the field following the request.
                    if (!phoneNum.equals(phone)) {
                        ToastUtils.show(mContext, "验证码和手机号不匹配");
                        return;
                    }
                    if (TextUtils.isEmpty(verificationCode)) {
                        ToastUtils.show(mContext, R.string.verify_code_not_match);
                        return;
                    }

                    // Disabled to block repeated submissions. Only MSG_LOGIN_ERROR re-enables it;
                    // on success the activity finishes instead.
                    tv_login.setEnabled(false);
                    login(phoneNum, verificationCode);
                }
                break;
            case R.id.btn_send_code:
                // Saved before validation, so even a rejected number replaces the previous one and
                // makes a later login fail the match check.
                phone = et_phone.getText().toString();
                if (!TextUtils.isEmpty(phone) && isPhoneNum(phone)) {
                    et_verifi_code.requestFocus();
                    btn_send_code.setEnabled(false);
                    getSmsCode(phone);

                    // The countdown starts as soon as the request is sent, not when it succeeds;
                    // MSG_SEND_SMS_ERROR later cancels it and restores the button.
                    timeCount = 60;
                    mHandler.removeMessages(MSG_UPDATE_TIME);
                    mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
                } else {
                    ToastUtils.show(mContext, R.string.phonenum_not_match);
                }
                break;
            case R.id.tv_agreement: {
                Intent intent = new Intent(LoginActivity.this.mContext, WebViewActivity.class);
                intent.putExtra("url", "http://www.app-site.example/user_agreement.html");
                intent.putExtra("title", "用户协议");
                mContext.startActivity(intent);
            }
            break;
            case R.id.tv_privacy: {
                Intent intent = new Intent(LoginActivity.this.mContext, WebViewActivity.class);
                intent.putExtra("url", "http://www.app-site.example/privacy_policy.html");
                intent.putExtra("title", "隐私政策");
                mContext.startActivity(intent);
            }
            break;
        }
    }

    /**
     * 获取验证码
     */
    private void getSmsCode(String phoneNumber) {
        SendSmsRequest request = new SendSmsRequest.Builder(mContext).setPhone(phoneNumber).build();

        request.request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(BaseResponse response) {
                // On success only a toast is shown; the button stays disabled until the countdown
                // reaches zero.
                if (response.isSuccess()) {
                    mHandler.sendEmptyMessage(MSG_SEND_SMS_SUCCEED);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_SEND_SMS_ERROR;
                    msg.obj = response.getMsg();
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Exception exception) {
                mHandler.sendEmptyMessage(MSG_SEND_SMS_ERROR);
            }
        });
    }

    /**
     * 登录
     */
    private void login(String phone, String verificationCode) {
        // Skips creating a second dialog if one is still showing from an earlier attempt.
        if (progressDialog == null) {
            // The last two arguments make the dialog indeterminate and cancelable, so the user can
            // close it while the request is still running.
            progressDialog = ProgressDialog.show(mContext, "", "登录中...", true, true);
        }

        LoginRequest request = new LoginRequest.Builder(mContext).setCaptcha(verificationCode).setPhone(phone).build();

        request.request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isSuccess()) {

                    // For a login request the response data is cast straight to UserInfo. The user
                    // is marked logged in and stored in the application singleton, and the token
                    // is cached, all before the success message is posted.
                    UserInfo data = (UserInfo) response.getData();
                    data.isLogin = true;
                    data.isLogout = false;
                    // 保存用户信息
                    MyApplication.getInstance().setUserInfo(data);
                    UserCacheUtils.setToken(mContext, data.token);

                    Message msg = new Message();
                    msg.what = MSG_LOGIN_SUCCEED;

                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_LOGIN_ERROR;
                    msg.obj = response.getMsg();

                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Exception exception) {
                mHandler.sendEmptyMessage(MSG_LOGIN_ERROR);
            }
        });
    }

    /**
     * Completes a login from an existing token rather than from a code. The profile returned by
     * the user-info request becomes the logged-in user.
     */
    private void getUserInfo(String token) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(mContext, "", "登录中...", true, true);
        }

        UserInfoRequest request = new UserInfoRequest.Builder(mContext).setToken(token).build();

        request.request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(BaseResponse response) {
                if (!response.isSuccess()) {
                    Message msg = new Message();
                    msg.what = MSG_LOGIN_ERROR;
                    msg.obj = response.getMsg();
                    mHandler.sendMessage(msg);
                    return;
                }
                UserInfoResponse userInfoResponse = (UserInfoResponse) response;

                UserInfo data = userInfoResponse.getData();
                data.isLogin = true;
                data.isLogout = false;
                // The token passed in is written onto the returned profile, so the cached token is
                // always the one used for this request.
                data.token = token;
                // 保存用户信息
                MyApplication.getInstance().setUserInfo(data);
                UserCacheUtils.setToken(mContext, data.token);

                Message msg = new Message();
                msg.what = MSG_LOGIN_SUCCEED;

                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(Exception exception) {
                mHandler.sendEmptyMessage(MSG_LOGIN_ERROR);
            }
        });
    }

    /**
     * 判断是否为手机号
     */
    private boolean isPhoneNum(String phoneNum) {
        // Pattern.matches must match the whole string, so leading or trailing spaces make the
        // number fail.
        return Pattern.matches(REGEX_MOBILE, phoneNum);
    }


    @Override
    protected void onDestroy() {
        // Only countdown ticks are removed, which stops the self-rescheduling chain from touching
        // the button after the screen is gone.
        mHandler.removeMessages(MSG_UPDATE_TIME);
        super.onDestroy();
    }

}
