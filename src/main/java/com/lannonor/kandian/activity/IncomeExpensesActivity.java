/*
 * Shows the user's coin and cash-out totals and a paged list of either coin records or money
 * records, switched by two tabs, plus a button to the withdrawals screen. loadRecords requests one
 * page for the current type. Its callback turns the items into Record rows, then on the UI thread
 * drops replies whose type no longer matches and appends the rest through showRecords. Load-more
 * fetches the next page, and switching tabs clears the list and starts again at page 1. The totals
 * are read from the cached user info on each resume.
 */
package com.lannonor.kandian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.model.CoinItem;
import com.lannonor.kandian.model.UserInfo;
import com.lannonor.kandian.model.WalletRecordItem;
import com.lannonor.kandian.utils.BannerUtils;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.request.CoinRecordRequest;
import com.lannonor.kandian.web.request.MoneyRecordRequest;
import com.lannonor.kandian.web.response.BaseResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 收支明细: 金币明细 (coin-record) 和零钱明细 (money-record), 以及去提现
 */
public class IncomeExpensesActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Page size sent with each request; a reply shorter than this means the last page was reached.
     */
    static final int PAGE_SIZE = 20;

    private static final int TYPE_COIN = 0;
    private static final int TYPE_MONEY = 1;

    private TextView tv_current_coin;
    private TextView tv_today_coin;
    private TextView tv_total_cashed;
    private TextView tv_tab_coin;
    private TextView tv_tab_money;
    private TextView tv_empty;
    private SmartRefreshLayout refresh_layout;

    private RecordAdapter adapter;
    /**
     * Type of records on screen; each request captures it so that late replies for the other tab
     * can be discarded.
     */
    private int type = TYPE_COIN;
    /**
     * 1-based number of the page to request next; load-more increments it and a tab switch resets
     * it to 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_expenses);
        BannerUtils.setTitle(mActivity, R.string.activity_income_expenses_title);
        // Loads the first page of coin records, since type starts as TYPE_COIN and page as 1.
        loadRecords();
    }

    @Override
    public void initViewAndEvent() {
        tv_current_coin = findViewById(R.id.tv_current_coin);
        tv_today_coin = findViewById(R.id.tv_today_coin);
        tv_total_cashed = findViewById(R.id.tv_total_cashed);
        tv_tab_coin = findViewById(R.id.tv_tab_coin);
        tv_tab_money = findViewById(R.id.tv_tab_money);
        tv_empty = findViewById(R.id.tv_empty);
        tv_tab_coin.setOnClickListener(this);
        tv_tab_money.setOnClickListener(this);
        tv_tab_coin.setSelected(true);
        findViewById(R.id.btn_withdrawals).setOnClickListener(this);

        adapter = new RecordAdapter(mContext);
        ListView lv_records = findViewById(R.id.lv_records);
        lv_records.setAdapter(adapter);

        refresh_layout = findViewById(R.id.refresh_layout);
        // Only load-more is enabled; the list is never refreshed from the top.
        refresh_layout.setEnableRefresh(false);
        refresh_layout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page is advanced before the request, so each load-more asks for the
                // following page: after page 1 the next call requests page 2.
                page++;
                loadRecords();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        tv_current_coin.setText(String.valueOf(userInfo.coin));
        tv_today_coin.setText(String.valueOf(userInfo.todayCoin));
        // An empty or null total shows "0" instead of a blank field.
        tv_total_cashed.setText(TextUtils.isEmpty(userInfo.totalCashed) ? "0" : userInfo.totalCashed);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_withdrawals:
                startActivity(new Intent(mContext, WithdrawalsActivity.class));
                break;
            case R.id.tv_tab_coin:
                switchType(TYPE_COIN);
                break;
            case R.id.tv_tab_money:
                switchType(TYPE_MONEY);
                break;
        }
    }

    private void switchType(int newType) {
        // Tapping the tab that is already active does nothing, and the loaded pages are kept.
        if (type == newType) {
            return;
        }
        type = newType;
        tv_tab_coin.setSelected(type == TYPE_COIN);
        tv_tab_money.setSelected(type == TYPE_MONEY);
        // Old rows are cleared and the empty hint hidden before the new request, so rows of the
        // other type never show while it loads.
        adapter.records.clear();
        adapter.notifyDataSetChanged();
        tv_empty.setVisibility(View.GONE);
        page = 1;
        loadRecords();
    }

    private void loadRecords() {
        // Captured so the callbacks know which type a reply belongs to, even if the user switches
        // tabs meanwhile.
        final int requestType = type;
        String token = MyApplication.getInstance().getUserInfo().token;
        BaseRequest.RequestListener listener = new BaseRequest.RequestListener() {
            @Override
            public void onResponse(final BaseResponse response) {
                final List<Record> records = new ArrayList<>();
                if (response.isSuccess() && response.getListData() != null) {
                    // Items are cast by requestType: coin replies hold CoinItem and money replies
                    // hold WalletRecordItem. A failed or empty reply yields an empty list.
                    for (Object item : response.getListData()) {
                        records.add(requestType == TYPE_COIN ? Record.of((CoinItem) item) : Record.of((WalletRecordItem) item));
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply for a tab that is no longer shown is dropped, so rows of both
                        // types never mix.
                        if (requestType != type) {
                            return;
                        }
                        if (!response.isSuccess()) {
                            ToastUtils.show(mContext, response.getMsg());
                        }
                        // Runs even on failure, with an empty list, so the load-more spinner stops
                        // and the empty hint is updated.
                        showRecords(records);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestType != type) {
                            return;
                        }
                        ToastUtils.show(mContext, "网络异常,请检查网络后重试");
                        // Treated like a failed reply: the empty list ends the load and marks that
                        // there is no more data.
                        showRecords(new ArrayList<Record>());
                    }
                });
            }
        };
        if (type == TYPE_COIN) {
            new CoinRecordRequest.Builder(mContext).setToken(token).setPage(page).setSize(PAGE_SIZE).build().request(listener);
        } else {
            new MoneyRecordRequest.Builder(mContext).setToken(token).setPage(page).setSize(PAGE_SIZE).build().request(listener);
        }
    }

    private void showRecords(List<Record> records) {
        adapter.records.addAll(records);
        adapter.notifyDataSetChanged();
        // A short page ends paging. With 13 rows and PAGE_SIZE 20, finishLoadmoreWithNoMoreData is
        // called, while exactly 20 rows keep load-more active. An empty reply (0 < 20) also stops
        // further loads.
        if (records.size() < PAGE_SIZE) {
            refresh_layout.finishLoadmoreWithNoMoreData();
        } else {
            refresh_layout.finishLoadmore();
        }
        // The hint depends on the whole list, not on this page, so an empty later page keeps the
        // earlier rows visible.
        tv_empty.setVisibility(adapter.records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 一条明细: 标题、时间、金额、说明, 按 group (日期) 分组
     */
    static class Record {
        String title;
        String date;
        String amount;
        String info;
        String group;

        static Record of(CoinItem item) {
            Record record = new Record();
            record.title = item.title;
            record.date = item.date;
            // Positive coin amounts get an explicit plus sign: 50 becomes "+50", while -50 and 0
            // print unchanged.
            record.amount = (item.coin > 0 ? "+" : "") + item.coin;
            record.group = item.group;
            return record;
        }

        static Record of(WalletRecordItem item) {
            Record record = new Record();
            record.title = item.title;
            record.date = item.date;
            // Money amounts are shown exactly as the server's string, with no sign added.
            record.amount = item.money;
            record.group = item.group;
            return record;
        }
    }

    static class RecordAdapter extends BaseAdapter {
        /**
         * The activity appends to and clears this list directly; notifyDataSetChanged must follow
         * each change.
         */
        final List<Record> records = new ArrayList<>();
        private final LayoutInflater inflater;

        RecordAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every field is set below, so no text from an earlier
            // record lingers.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_record, parent, false);
            }
            Record record = records.get(position);
            TextView tv_group = convertView.findViewById(R.id.tv_group);
            TextView tv_info = convertView.findViewById(R.id.tv_info);
            // 每组第一条显示日期
            boolean first = position == 0 || !TextUtils.equals(record.group, records.get(position - 1).group);
            // Rows of one group must be adjacent, because a header shows only where the group
            // changes: groups A, A, B show headers on rows 0 and 2.
            tv_group.setVisibility(first ? View.VISIBLE : View.GONE);
            tv_group.setText(record.group);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(record.title);
            ((TextView) convertView.findViewById(R.id.tv_date)).setText(record.date);
            ((TextView) convertView.findViewById(R.id.tv_amount)).setText(record.amount);
            // The info line is hidden when it is empty or null.
            tv_info.setVisibility(TextUtils.isEmpty(record.info) ? View.GONE : View.VISIBLE);
            tv_info.setText(record.info);
            return convertView;
        }
    }
}
