/*
 * Shows the user's withdrawal records as a paged list that grows when the user pulls up to load
 * more. In onCreate, setContentView triggers initViewAndEvent through the base activity, so the
 * adapter and refresh layout exist before the first loadRecords call fetches page 1. Each response
 * is mapped into the shared record type of IncomeExpensesActivity. The result goes to showRecords
 * on the UI thread, which appends it to the adapter and decides whether more pages may be loaded.
 * The page counter and the adapter's accumulated list are the state kept between requests.
 */
package com.lannonor.kandian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragmentActivity;
import com.lannonor.kandian.model.WithdrawalsInfo;
import com.lannonor.kandian.utils.BannerUtils;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.request.WithdrawalsRecordRequest;
import com.lannonor.kandian.web.response.BaseResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录 (withdrawals-record)
 */
public class WithdrawalsDetailActivity extends BaseFragmentActivity {

    private TextView tv_empty;
    private SmartRefreshLayout refresh_layout;
    private IncomeExpensesActivity.RecordAdapter adapter;
    /**
     * 1-based page number sent with the next request; load-more increments it before fetching.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_detail);
        BannerUtils.setTitle(mActivity, R.string.activity_withdrawals_detail_title);
        loadRecords();
    }

    @Override
    public void initViewAndEvent() {
        tv_empty = findViewById(R.id.tv_empty);
        adapter = new IncomeExpensesActivity.RecordAdapter(mContext);
        ListView lv_records = findViewById(R.id.lv_records);
        lv_records.setAdapter(adapter);
        refresh_layout = findViewById(R.id.refresh_layout);
        // Pull-down refresh is off, so the list only grows by appending pages and loaded rows are
        // never reset.
        refresh_layout.setEnableRefresh(false);
        refresh_layout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                page++;
                loadRecords();
            }
        });
    }

    private void loadRecords() {
        new WithdrawalsRecordRequest.Builder(mContext)
                .setToken(MyApplication.getInstance().getUserInfo().token)
                .setPage(page)
                .setSize(IncomeExpensesActivity.PAGE_SIZE)
                .build().request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(final BaseResponse response) {
                // Stays empty when the response fails, so showRecords still runs and closes the
                // load-more state.
                final List<IncomeExpensesActivity.Record> records = new ArrayList<>();
                if (response.isSuccess() && response.getListData() != null) {
                    for (Object item : response.getListData()) {
                        WithdrawalsInfo info = (WithdrawalsInfo) item;
                        IncomeExpensesActivity.Record record = new IncomeExpensesActivity.Record();
                        record.title = info.title;
                        record.date = info.date;
                        record.amount = info.money + "元";
                        // State 1 gives the approved label and any other value the under-review
                        // label. A non-null note is appended after a space, so state 0 with note
                        // "x" gives the review label followed by " x".
                        record.info = (info.state == 1 ? "审核通过" : "审核中") + (info.info == null ? "" : " " + info.info);
                        record.group = info.group;
                        records.add(record);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed response still reaches showRecords with an empty list, so the
                        // load-more spinner stops and the empty view is updated.
                        if (!response.isSuccess()) {
                            ToastUtils.show(mContext, response.getMsg());
                        }
                        showRecords(records);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(mContext, "网络异常,请检查网络后重试");
                        // An empty list is shown on network failure for the same reason, to end
                        // the load-more animation.
                        showRecords(new ArrayList<IncomeExpensesActivity.Record>());
                    }
                });
            }
        });
    }

    private void showRecords(List<IncomeExpensesActivity.Record> records) {
        adapter.records.addAll(records);
        adapter.notifyDataSetChanged();
        // A page shorter than PAGE_SIZE marks the end. With PAGE_SIZE 20, a reply of 7 rows turns
        // load-more off, while a reply of exactly 20 leaves it on.
        if (records.size() < IncomeExpensesActivity.PAGE_SIZE) {
            refresh_layout.finishLoadmoreWithNoMoreData();
        } else {
            refresh_layout.finishLoadmore();
        }
        // Checks the accumulated adapter list, not this page, so an empty later page keeps earlier
        // rows visible.
        tv_empty.setVisibility(adapter.records.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
