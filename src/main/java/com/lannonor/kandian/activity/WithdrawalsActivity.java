/*
 * Runs the WeChat cash-out screen: each resume reloads the user from MyApplication, fills in the
 * balance, real name and binding status, and rebuilds the tier grid from three parallel integer
 * resource arrays. Picking a tier sets current_position, which updateWithdrawalText and payMoney
 * both read to show the sign-in requirement and to gate the submit button. Pressing submit runs
 * account, binding and name checks; payMoney then checks coins and fixed sign-in thresholds before
 * cashedMoney sends the request. The request listener only posts messages to mHandler, which
 * dismisses the progress dialog and either swaps to the result layout or re-enables the button
 * with a toast.
 */
package com.lannonor.kandian.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.dialog.LoginTimesTipsDialog;
import com.lannonor.kandian.model.AmountInfo;
import com.lannonor.kandian.model.UserInfo;
import com.lannonor.kandian.utils.BannerUtils;
import com.lannonor.kandian.utils.NetworkUtil;
import com.lannonor.kandian.utils.TextColorUtils;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.request.WithdrawalsRequest;
import com.lannonor.kandian.web.response.BaseResponse;
import com.lannonor.kandian.web.response.WithdrawalsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信提现页面
 */

public class WithdrawalsActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Enabled only when the chosen tier is affordable and its sign-in days are met;
     * showProgressDialog also disables it while a request is in flight.
     */
    private TextView btn_withdrawals;
    /**
     * Snapshot taken from MyApplication in updateData and refreshed on every resume, so changes
     * made on other screens, such as binding WeChat, show up when the user returns.
     */
    private UserInfo userInfo;
    private GridView gv_withdrawals_acount;
    /**
     * Rebuilt from resources by updateAmountData on each resume; its index matches both the grid
     * position and current_position.
     */
    private List<AmountInfo> amountInfos;
    private AmountAdapter amountAdapter;
    private EditText et_real_name;
    private TextView tv_withdrawals_tips;
    private TextView tv_current_coin;
    private TextView tv_wechat_status;
    /**
     * Index of the chosen tier, kept across resumes so the rebuilt list reselects the same tier.
     * It starts at 0, which updateWithdrawalText treats as the new-user first-withdrawal tier.
     */
    private int current_position = 0;
    /**
     * A new dialog is created for each submission; the field holds the latest one so
     * dismissProgressDialog and onDestroy can close it.
     */
    private ProgressDialog progressDialog;
    /**
     * The form layout; it is hidden and the result layout shown once a withdrawal succeeds.
     */
    private View ll_withdrawals_layout;
    private View ll_withdrawals_result_layout;
    /**
     * 请求失败
     */
    public static final int MSG_ERROR = 1;
    /**
     * 操作成功
     */
    public static final int MSG_SUCCEED = 2;
    /**
     * 服务端返回错误信息
     */
    public static final int MSG_ERROR_INFO_ERROR = 3;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity. The request listener only posts messages here, which keeps every
     * view change on that thread whatever thread the callback arrives on.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ERROR:
                    // Both failure cases re-enable the button so the user can retry;
                    // dismissProgressDialog already re-enables it as well.
                    dismissProgressDialog();
                    btn_withdrawals.setEnabled(true);
                    ToastUtils.show(mContext, R.string.withdrawals_fail);
                    break;
                case MSG_SUCCEED:
                    dismissProgressDialog();
                    ll_withdrawals_result_layout.setVisibility(View.VISIBLE);
                    ll_withdrawals_layout.setVisibility(View.GONE);
                    // Tells any receiver registered for this action that the coin balance changed;
                    // the new balance was saved to MyApplication before this message was posted.
                    mContext.sendBroadcast(new Intent("UPDATE_COIN"));
                    break;
                case MSG_ERROR_INFO_ERROR:
                    dismissProgressDialog();
                    btn_withdrawals.setEnabled(true);
                    // msg.obj carries the server's message text, set in cashedMoney.
                    ToastUtils.show(mContext, (String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_withdrawals);
        BannerUtils.setTitle(mActivity, R.string.settings_withdrawals);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up changes made on screens opened from this
        // one, such as BindWechatActivity.
        updateData();
    }

    /**
     * Binds the views and listeners; updateData writes to these fields, so this must have run
     * before the first onResume.
     */
    @Override
    public void initViewAndEvent() {
        TextView tv_withdrawals_record = (TextView) findViewById(R.id.tv_withdrawals_record);
        tv_withdrawals_record.setVisibility(View.VISIBLE);
        tv_withdrawals_record.setOnClickListener(this);

        ll_withdrawals_layout = findViewById(R.id.ll_withdrawals_layout);
        ll_withdrawals_result_layout = findViewById(R.id.ll_withdrawals_result_layout);
        findViewById(R.id.btn_done).setOnClickListener(this);
        tv_current_coin = (TextView) findViewById(R.id.tv_current_coin);

        btn_withdrawals = (TextView) findViewById(R.id.btn_withdrawals);
        btn_withdrawals.setOnClickListener(this);
        et_real_name = (EditText) findViewById(R.id.et_real_name);
        tv_wechat_status = (TextView) findViewById(R.id.tv_wechat_status);
        tv_withdrawals_tips = (TextView) findViewById(R.id.tv_withdrawals_tips);

        gv_withdrawals_acount = (GridView) findViewById(R.id.gv_withdrawals_acount);
        gv_withdrawals_acount.setOnItemClickListener(this);

        TextView tv_instruction_1 = (TextView) findViewById(R.id.tv_instruction_1);
        TextView tv_instruction_2 = (TextView) findViewById(R.id.tv_instruction_2);
        TextView tv_instruction_3 = (TextView) findViewById(R.id.tv_instruction_3);
        TextView tv_instruction_4 = (TextView) findViewById(R.id.tv_instruction_4);

        String tips_1 = "1. 申请提现，需扣除相应金额的金币，金币不足无法兑换";
        String tips_2 = "2. 提现绑定的微信必须实名认证,否则会提现失败.微信实名认证请依次打开\"我-钱包-点击右上角-支付管理-实名认证\"";
        String tips_3 = "3. 部分提现档位要求连续签到天数，申请提现后签到天数重置为0";
        String tips_4 = "4. 每天最多申请提现1次，最终解析权归一波看点所有。";

        // Each key array lists substrings of its tip that get the main colour; tip 2 instead
        // passes a single exact substring to highlightOnlyText.
        String[] tips_1_key = {"金币不足无法兑换"};
        String[] tips_3_key = {"连续签到", "重置为0"};
        String[] tips_4_key = {"每天最多申请提现1次"};

        tv_instruction_1.setText(TextColorUtils.highlightText(getResources().getColor(R.color.main_color), tips_1, tips_1_key));
        tv_instruction_2.setText(TextColorUtils.highlightOnlyText(getResources().getColor(R.color.main_color), tips_2, "提现绑定的微信必须实名认证,否则会提现失败."));
        tv_instruction_3.setText(TextColorUtils.highlightText(getResources().getColor(R.color.main_color), tips_3, tips_3_key));
        tv_instruction_4.setText(TextColorUtils.highlightText(getResources().getColor(R.color.main_color), tips_4, tips_4_key));

    }

    /**
     * Reads userInfo.wechatInfo fields without a null check, so the stored user must carry a
     * wechatInfo object.
     */
    private void updateData() {
        userInfo = MyApplication.getInstance().getUserInfo();
        tv_current_coin.setText(String.valueOf(userInfo.coin));
        // An empty stored name leaves whatever the user has already typed in the field.
        if (!TextUtils.isEmpty(userInfo.wechatInfo.real_name)) {
            et_real_name.setText(userInfo.wechatInfo.real_name);
        }
        // Only wechat_bind == 1 counts as bound; the label then shows the nickname and stops
        // taking clicks. Any other value shows the red bind prompt and routes clicks to onClick.
        if (userInfo.wechat_bind == 1) {
            tv_wechat_status.setTextColor(mContext.getResources().getColor(R.color.blue));
            tv_wechat_status.setText(userInfo.wechatInfo.nickname);
            tv_wechat_status.setEnabled(false);
        } else {
            tv_wechat_status.setTextColor(mContext.getResources().getColor(R.color.red));
            tv_wechat_status.setText("点击绑定");
            tv_wechat_status.setEnabled(true);
            tv_wechat_status.setOnClickListener(this);
        }

        //更新提现Text和按钮状态
        updateAmountData();
        // Runs after updateAmountData has rebuilt amountInfos, which this reads at
        // current_position.
        updateWithdrawalText();
    }

    /**
     * Sets the tip for the chosen tier and decides the button state from the user's consecutive
     * sign-in days and coin balance.
     */
    private void updateWithdrawalText() {
        int signDay = userInfo.signDay;//用户签到的天数
        AmountInfo amountInfo = amountInfos.get(current_position);
        // For example, with amountInfo.day 3 and signDay 1, w_day is 3 - 1 = 2, so the tip reads
        // "...再连续签到2天可提现" with the 2 highlighted.
        if (current_position == 0) {//新用户首次提现

            if (signDay >= amountInfo.day) {
                tv_withdrawals_tips.setText("新用户首次提现专享");
            } else {
                int w_day = amountInfo.day - signDay;
                String tips = "新用户首次提现专享，再连续签到" + w_day + "天可提现";
                SpannableString spannableString = TextColorUtils.highlightText(mContext.getResources().getColor(R.color.main_color), tips, "" + w_day);
                tv_withdrawals_tips.setText(spannableString);
            }

        } else {
            String tips = "";
            String dayTips = "";
            // When the requirement is met, dayTips stays empty and only the required day count is
            // highlighted. Otherwise both counts are highlighted; for example, day 7 and signDay 4
            // give dayTips "3".
            if (signDay >= amountInfo.day) {
                tips = "连续签到" + amountInfo.day + "天可提现，当前可提现";
                dayTips = "";
            } else {
                dayTips = (amountInfo.day - signDay) + "";
                tips = "连续签到" + amountInfo.day + "天可提现，再连续签到" + dayTips + "天可提现";
            }

            SpannableString spannableString = TextColorUtils.highlightText(mContext.getResources().getColor(R.color.main_color), tips, new String[]{amountInfo.day + "", dayTips});
            tv_withdrawals_tips.setText(spannableString);
        }
        // Coins are checked first, so a tier that is both unaffordable and short of days falls
        // into this branch; in either failing case the button turns grey and disabled.
        if (amountInfo.price > userInfo.coin) {//金币余额不足
            btn_withdrawals.setBackgroundResource(R.drawable.btn_grey_selector);
            btn_withdrawals.setEnabled(false);
            //!!当前等级提现要求连续签到时间
        } else if (signDay < amountInfo.day) {
            btn_withdrawals.setBackgroundResource(R.drawable.btn_grey_selector);
            btn_withdrawals.setEnabled(false);
        } else {
            btn_withdrawals.setEnabled(true);
            btn_withdrawals.setBackgroundResource(R.drawable.btn_red_gradient_selector);
        }
    }

    /**
     * Builds one AmountInfo per entry of amount_of_money, reading the day and price arrays at the
     * same index, so those two arrays must be at least as long. Setting a new adapter each time
     * replaces the previous grid contents.
     */
    private void updateAmountData() {
        Resources resources = getResources();
        int[] amounts = resources.getIntArray(R.array.amount_of_money);
        int[] amount_day = resources.getIntArray(R.array.amount_of_day);
        int[] amount_price = resources.getIntArray(R.array.amount_of_price);

        amountInfos = new ArrayList<>();
        for (int i = 0; i < amounts.length; i++) {
            AmountInfo amountInfo = new AmountInfo();
            amountInfo.amount = amounts[i];
            amountInfo.price = amount_price[i];
            amountInfo.day = amount_day[i];
            amountInfos.add(amountInfo);
        }
        // 选中当前档位
        amountInfos.get(current_position).selected = true;
        // The selected flag is set on the fresh list before the adapter is created, so the first
        // draw already marks the tier at current_position.
        amountAdapter = new AmountAdapter(mActivity, amountInfos);
        gv_withdrawals_acount.setAdapter(amountAdapter);
    }

    /**
     * Repeats the coin test, then applies sign-in thresholds keyed on the amount value: amount 1
     * needs 3 days and amount 5 needs 7, reported through LoginTimesTipsDialog. Other amounts skip
     * this step, and these day counts are fixed here rather than read from amountInfo.day.
     */
    public void payMoney() {
        //提现多少
        final int moneyAmount = amountInfos.get(current_position).amount;
        if (amountInfos.get(current_position).price > userInfo.coin) {
            ToastUtils.show(mContext, "金币不足");
            return;
        }
        if (moneyAmount == 1) {
            if (MyApplication.getInstance().getUserInfo().signDay < 3) {
                LoginTimesTipsDialog loginTimesTipsDialog = new LoginTimesTipsDialog(mContext);
                loginTimesTipsDialog.setLoginTimes(3, moneyAmount);
                loginTimesTipsDialog.show();
                return;
            }
        } else if (moneyAmount == 5) {
            if (MyApplication.getInstance().getUserInfo().signDay < 7) {
                LoginTimesTipsDialog loginTimesTipsDialog = new LoginTimesTipsDialog(mContext);
                loginTimesTipsDialog.setLoginTimes(7, moneyAmount);
                loginTimesTipsDialog.show();
                return;
            }
        }

        // Showing the dialog also disables the button, so repeat taps do nothing until a response
        // or an early return in cashedMoney re-enables it.
        showProgressDialog();
        /**
         * 请求提现接口
         */
        cashedMoney(moneyAmount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                finish();
                break;
            case R.id.tv_wechat_status:
                // Only wechat_bind 0 opens the binding screen, while updateData sets this listener
                // for any value other than 1.
                if (userInfo.wechat_bind == 0) {//未绑定!!
                    startActivity(new Intent(mContext, BindWechatActivity.class));
                }
                break;
            // Checks run in order: frozen account, WeChat binding, real name. Only then is
            // payMoney reached.
            case R.id.btn_withdrawals:
                // Reads the account status from MyApplication directly rather than from the cached
                // userInfo field.
                if (MyApplication.getInstance().getUserInfo().status == UserInfo.user_status_freeze) {
                    ToastUtils.show(mContext, "账户已被冻结");
                    return;
                }

                // 判断是否已经绑定微信
                if (userInfo.wechat_bind != 1) {
                    ToastUtils.show(mContext, "请先绑定微信");
                    return;
                }
                // 判断真实姓名是否为空
                if (TextUtils.isEmpty(et_real_name.getText().toString())) {
                    ToastUtils.show(mContext, "真实姓名不能为空");
                    return;
                }

                payMoney();
                break;
            case R.id.tv_withdrawals_record:
                startActivity(new Intent(mContext, WithdrawalsDetailActivity.class));
                break;
        }
    }

    /**
     * Disables the submit button before showing the dialog; dismissProgressDialog re-enables it.
     */
    private void showProgressDialog() {
        btn_withdrawals.setEnabled(false);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(mContext.getString(R.string.withdrawals_loading));
        progressDialog.show();
    }

    /**
     * The null check covers calls made before any dialog exists. The field is never cleared, so
     * later calls dismiss the same dialog again.
     */
    private void dismissProgressDialog() {
        btn_withdrawals.setEnabled(true);
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * moneyAmount is sent as the amount in yuan, not the coin price.
     */
    private void cashedMoney(final int moneyAmount) {
        // Each early exit dismisses the dialog that payMoney opened, which makes the button usable
        // again.
        if (!userInfo.isLogin) {
            ToastUtils.show(mContext, R.string.no_login);
            startActivity(new Intent(mContext, LoginActivity.class));
            dismissProgressDialog();
            return;
        }

        if (!NetworkUtil.getNetWorkState(mContext)) {
            ToastUtils.show(mContext, "网络异常,请检查网络后重试!");
            dismissProgressDialog();
            return;
        }

        // The real name is read from the input field at send time, not from the stored profile.
        WithdrawalsRequest.Builder moneyBuilder = new WithdrawalsRequest.Builder(mContext);
        WithdrawalsRequest moneyRequest = moneyBuilder
                .setMoney(String.valueOf(moneyAmount))
                .setRealName(et_real_name.getText().toString())
                .setToken(userInfo.token)
                .build();

        moneyRequest.request(new BaseRequest.RequestListener() {

            @Override
            public void onResponse(BaseResponse response) {

                // On success, the value returned by the server becomes the coin balance and
                // signDay resets to 0, matching tip 3. The updated user is saved back before
                // MSG_SUCCEED is posted, so the broadcast follows the new balance.
                if (response.isSuccess()) {
                    WithdrawalsResponse withdrawalsResponse = (WithdrawalsResponse) response;
                    // This local variable shadows the activity's userInfo field, so the field
                    // keeps its old coin and signDay values until the next updateData.
                    final UserInfo userInfo = MyApplication.getInstance().getUserInfo();
                    userInfo.coin = withdrawalsResponse.getData();// 同步金币余额
                    userInfo.signDay = 0;//重置签到天数
                    MyApplication.getInstance().setUserInfo(userInfo);

                    mHandler.sendEmptyMessage(MSG_SUCCEED);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_ERROR_INFO_ERROR;
                    msg.obj = response.getMsg();
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Exception error) {
                // The exception is not passed on; the user sees only the generic failure string.
                mHandler.sendEmptyMessage(MSG_ERROR);
            }
        });
    }

    /**
     * Holds the activity's amountInfos list by reference, so the flag changes made in onItemClick
     * appear after notifyDataSetChanged without a new adapter.
     */
    private class AmountAdapter extends BaseAdapter {
        private List<AmountInfo> amountList;
        private LayoutInflater inflater;

        public AmountAdapter(Context context, List<AmountInfo> amountInfos) {
            amountList = amountInfos;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return amountList != null ? amountList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return amountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AmountInfo info = amountList.get(position);
            ViewHolder holder;
            // Recycles rows: a row is inflated and its views cached in a ViewHolder tag only when
            // convertView is null.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_withdrawals_amountm, null);
                holder.ll_withdrawals_amount = convertView.findViewById(R.id.ll_withdrawals_amount);
                holder.tv_withdrawals_amount = (TextView) convertView.findViewById(R.id.tv_withdrawals_amount);
                holder.tv_withdrawals_price = (TextView) convertView.findViewById(R.id.tv_withdrawals_price);
                holder.iv_withdrawals_amount_seleted = (ImageView) convertView.findViewById(R.id.iv_withdrawals_amount_seleted);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_withdrawals_amount.setText(info.amount + "元");
            // The selected flag is applied to both the label and its container and also controls
            // the check icon, so every reused row is reset to its own tier's state.
            holder.tv_withdrawals_amount.setSelected(info.selected);
            holder.ll_withdrawals_amount.setSelected(info.selected);

            holder.tv_withdrawals_price.setText("金币:" + info.price);
            if (info.selected) {
                holder.iv_withdrawals_amount_seleted.setVisibility(View.VISIBLE);
            } else {
                holder.iv_withdrawals_amount_seleted.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            private View ll_withdrawals_amount;
            private TextView tv_withdrawals_amount;
            private TextView tv_withdrawals_price;
            private ImageView iv_withdrawals_amount_seleted;
        }
    }

    /**
     * Clears every flag before setting the clicked one, so exactly one tier is marked.
     * current_position is updated before updateWithdrawalText because that method reads it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (AmountInfo info : amountInfos) {
            info.selected = false;
        }
        AmountInfo info = amountInfos.get(position);
        info.selected = true;
        amountAdapter.notifyDataSetChanged();
        current_position = position;
        updateWithdrawalText();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still showing so it is not left attached to a destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
