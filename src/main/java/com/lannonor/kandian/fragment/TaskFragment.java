/*
 * Runs a task screen with a horizontal row of sign-in days, a sign button and a list of daily
 * tasks, all fed from the user info and task map held by MyApplication. The inflated view is kept
 * across onCreateView calls, and the first pass registers a broadcast receiver and fills both
 * sections. Pressing sign sends a sign-in request; on success the cached user's sign state and
 * coins change, are saved and broadcast, and the sign section is redrawn on the UI thread. Login,
 * logout and task-count broadcasts re-run the sign and task refreshes, and lottery results come
 * back through onActivityResult under request code 3004. The receiver is unregistered in
 * onDestroy.
 */
package com.lannonor.kandian.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.activity.CpdTaskActivity;
import com.lannonor.kandian.activity.H5TaskActivity;
import com.lannonor.kandian.activity.HomeActivity;
import com.lannonor.kandian.activity.LoginActivity;
import com.lannonor.kandian.activity.LotteryActivity;
import com.lannonor.kandian.activity.RewardVideoTaskActivity;
import com.lannonor.kandian.ads.RewardVideoUtils;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.base.BaseFragment;
import com.lannonor.kandian.dialog.SignSucceedDialog;
import com.lannonor.kandian.model.SignDay;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.utils.ActivityUtils;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.TextColorUtils;
import com.lannonor.kandian.utils.ToastUtils;
import com.lannonor.kandian.utils.UserCacheUtils;
import com.lannonor.kandian.view.AddGoldToast;
import com.lannonor.kandian.web.request.BaseRequest;
import com.lannonor.kandian.web.request.SignInRequest;
import com.lannonor.kandian.web.request.SignTaskListRequest;
import com.lannonor.kandian.web.request.TaskListRequest;
import com.lannonor.kandian.web.response.BaseResponse;
import com.lannonor.kandian.web.response.SignInResponse;
import com.lannonor.kandian.web.response.SignTaskListResponse;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set once initView runs, so later onCreateView calls reuse the widgets already found and the
     * receiver is registered at most once per fragment instance.
     */
    private boolean init = false;
    /**
     * Kept for the fragment's lifetime so each widget field below stays bound to the same
     * hierarchy when the view is shown again.
     */
    private View view;
    private ListView lv_daily_task;
    private TaskAdapter dailyTaskAdapter;
    private RecyclerView rv_sign_days;
    private TextView tv_sign_day;
    private TextView btn_sign;
    private SignAdapter signAdapter;
    /**
     * updateSignDay checks this list's size to choose between building the day row from scratch
     * and re-marking entries already held here.
     */
    private List<SignDay> signDays = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only once; attachToRoot is false because the fragment manager attaches
        // the returned view itself.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_task, container, false);
        }
        // A reused view can still be attached to the container from an earlier pass, and Android
        // throws when a view that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Only the first creation populates the view; later calls return it as it was left.
        if (!init) {
            initView();
        }
        return view;
    }

    private void initView() {
        // Registered here, behind the init flag, so it happens once per instance and is matched by
        // the unregister in onDestroy.
        registerTaskBroadcastReceiver();
        init = true;
        TextView tv_activity_title = view.findViewById(R.id.tv_activity_title);
        tv_activity_title.setVisibility(View.VISIBLE);
        tv_activity_title.setText(R.string.task_list);
        lv_daily_task = view.findViewById(R.id.lv_daily_task);
        // An empty footer is added before setAdapter, the order ListView requires for header and
        // footer views on older platforms.
        View footerView = new View(mContext);
        lv_daily_task.addFooterView(footerView);
        rv_sign_days = view.findViewById(R.id.rv_sign_days);
        // A horizontal layout manager lays the sign days out in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_sign_days.setLayoutManager(layoutManager);
        tv_sign_day = view.findViewById(R.id.tv_sign_day);
        btn_sign = view.findViewById(R.id.btn_sign);
        btn_sign.setOnClickListener(this);
        dailyTaskAdapter = new TaskAdapter();
        lv_daily_task.setAdapter(dailyTaskAdapter);
        // updateSignDay writes to btn_sign, tv_sign_day and rv_sign_days, so it must follow the
        // lookups above; it also creates signAdapter, which onClick later reads.
        updateSignDay();
        updateDailyTasks();
        initBaoBei();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_sign) {
            // A logged-out user is sent to the login screen and no sign-in request is made.
            if (!MyApplication.getInstance().getUserInfo().isLogin) {
                ToastUtils.show(mContext, R.string.no_login);
                startActivity(new Intent(mContext, LoginActivity.class));
                return;
            }
            // Disabled before the request so repeated taps can't send a second sign-in; both
            // failure paths turn it back on.
            btn_sign.setEnabled(false);
            // The reward of the next unsigned day, taken before the request, is what the success
            // dialog shows and what todayCoin grows by.
            int coin = signAdapter.getCoin();
            sign(coin);
        }
    }

    private void sign(final int coin) {
        // The token comes from the cached user info, so a successful call relies on the login
        // state checked in onClick.
        new SignInRequest.Builder(mActivity).setToken(MyApplication.getInstance().getUserInfo().token).build().request(
                new BaseRequest.RequestListener() {
                    @Override
                    public void onResponse(final BaseResponse response) {
                        if (response.isSuccess()) {
                            SignInResponse signInResponse = (SignInResponse) response;
                            // The sign state is updated locally and saved, not fetched again. The day
                            // counter goes up by one, and the server's returned value becomes the
                            // new coin balance.
                            MyApplication.getInstance().getUserInfo().signStatus = 1;
                            MyApplication.getInstance().getUserInfo().signDay = MyApplication.getInstance().getUserInfo().signDay + 1;
                            MyApplication.getInstance().getUserInfo().coin = signInResponse.getData();
                            // todayCoin grows by the locally computed reward, not by a server
                            // value; with the default list and a counter of 2, coin is 200 and
                            // todayCoin rises by 200.
                            MyApplication.getInstance().getUserInfo().todayCoin += coin;
                            // The changed user info is saved before UPDATE_COIN is broadcast, so
                            // receivers that read it see the new balance.
                            MyApplication.getInstance().updateUserInfo();
                            mContext.sendBroadcast(new Intent("UPDATE_COIN"));
                            // Dialog and widget work is posted to the UI thread because the
                            // listener is not assumed to run on it.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SignSucceedDialog.showSignSucceedDialog(mActivity, coin);
                                    //更新签到状态
                                    updateSignDay();
                                }
                            });
                        } else {
                            //签到失败
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Re-enabled so the user can retry; the toast shows the
                                    // server's own message.
                                    btn_sign.setEnabled(true);
                                    ToastUtils.show(mContext, response.getMsg());
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_sign.setEnabled(true);
                                ToastUtils.show(mContext, "签到失败,请检查网络后重试");
                            }
                        });

                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every time the fragment resumes, the task manager is asked to check for finished tasks
        // against the host activity.
        MyApplication.getInstance().getTaskManager().checkTaskComplete(mActivity);
    }

    public void updateSignDay() {
        // A logged-out user is shown day 0 whatever count remains cached.
        int signDay = MyApplication.getInstance().getUserInfo().signDay;
        if (!MyApplication.getInstance().getUserInfo().isLogin) {
            signDay = 0;
        }
        // Button text and enabled state depend only on signStatus; a value of 1 means today is
        // already signed.
        if (MyApplication.getInstance().getUserInfo().signStatus == 1) {
            //已签到
            btn_sign.setText("已签到");
            btn_sign.setEnabled(false);
        } else {
            btn_sign.setText("签到");
            btn_sign.setEnabled(true);
        }
        // The enabled state just set is read back to pick the matching background and text color,
        // the same pattern the task rows use.
        if (btn_sign.isEnabled()) {
            btn_sign.setBackgroundResource(R.drawable.btn_red_gradient_selector);
            btn_sign.setTextColor(getResources().getColor(R.color.white));
        } else {
            btn_sign.setBackgroundResource(R.drawable.btn_red_disable);
            btn_sign.setTextColor(getResources().getColor(R.color.secondary_textcolor_2));
        }
        // The day count is formatted into the resource text and only its digits are highlighted;
        // with signDay 3, the substring 3 takes the main color.
        String signCountStr = getString(R.string.task_login_desc, signDay);
        String signDayStr = signDay + "";
        SpannableString spannableString = TextColorUtils.highlightOnlyText(getResources().getColor(R.color.main_color), signCountStr, signDayStr);
        tv_sign_day.setText(spannableString);
        // With an empty list the default seven days are shown at once, and logged-in users also
        // request the server's list, which replaces them when it arrives.
        if (signDays.size() == 0) {
            getLocalSignDays();
            if (MyApplication.getInstance().getUserInfo().isLogin) {
                getWebSignDays();
            }
        } else {
            for (int i = 0; i < signDays.size(); i++) {
                SignDay signDayItem = signDays.get(i);
                signDayItem.isSign = signDay >= signDayItem.day;
                signDays.add(signDayItem);
            }
            signAdapter = new SignAdapter(signDays);
            rv_sign_days.setAdapter(signAdapter);
        }


    }

    /**
     * Builds seven default days where day n counts as signed once the counter reaches n; rewards
     * rise by 50 a day, so day 1 gives 100, day 4 gives 250 and day 7 gives 400.
     */
    private void getLocalSignDays() {
        List<SignDay> signDays = new ArrayList<>();
        int signDay = MyApplication.getInstance().getUserInfo().signDay;
        for (int i = 0; i < 7; i++) {
            SignDay signDayItem = new SignDay();
            signDayItem.day = i + 1;
            signDayItem.isSign = signDay >= signDayItem.day;
            signDayItem.reward = i * 50 + 100;
            signDays.add(signDayItem);
        }

        // Set directly because this runs from updateSignDay on the UI thread; the new adapter is
        // also what getCoin reads on the next sign press.
        signAdapter = new SignAdapter(signDays);
        rv_sign_days.setAdapter(signAdapter);
    }

    /**
     * Asks the server for the sign-day list and marks each day with the same counter rule as the
     * local list; on error the local list stays in place.
     */
    private void getWebSignDays() {
        SignTaskListRequest signTaskListRequest = new SignTaskListRequest.Builder(mActivity).build();
        signTaskListRequest.request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(BaseResponse response) {
                // The response is cast to SignTaskListResponse and its list is read without an
                // isSuccess check.
                SignTaskListResponse signTaskListResponse = (SignTaskListResponse) response;
                final List<SignDay> list = signTaskListResponse.getListData();
                int signDay = MyApplication.getInstance().getUserInfo().signDay;
                for (SignDay signDayItem : list) {
                    signDayItem.isSign = signDay >= signDayItem.day;
                }
                updateSignDaysUI(list);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void updateSignDaysUI(final List<SignDay> signDays) {
        // Nothing is posted once the host activity is finishing or gone, so a late reply can't
        // touch its views.
        if (ActivityUtils.isFinished(mActivity)) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replacing the adapter means getCoin reads the server's rewards from now on.
                signAdapter = new SignAdapter(signDays);
                rv_sign_days.setAdapter(signAdapter);
            }
        });
    }

    /**
     * Fetches the task list with the cached token; on a successful non-empty reply,
     * updateDailyTasks runs again on the UI thread and reads the task map from MyApplication
     * rather than this response's list.
     */
    private void getDetailTasks() {
        TaskListRequest request = new TaskListRequest.Builder(mContext).setToken(UserCacheUtils.getToken(mContext)).build();
        request.request(new BaseRequest.RequestListener() {
            @Override
            public void onResponse(final BaseResponse response) {
                if (response.isSuccess() && response.getListData().size() > 0) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDailyTasks();
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    /**
     * Builds the visible task list from the shared task map when logged in, asks the server when
     * the map is empty, and clears the list when logged out.
     */
    private void updateDailyTasks() {
        if (MyApplication.getInstance().getUserInfo().isLogin) {
            DLog.d(TAG, "task count : " + MyApplication.getInstance().getTaskInfoMaps().size());
            if (MyApplication.getInstance().getTaskInfoMaps().size() > 0) {
                List<TaskInfo> taskInfos = new ArrayList<>();
                // Keys 1 through task_max are read in order, so the rows keep key order and any
                // key missing from the map is skipped.
                for (int i = 1; i <= TaskInfo.task_max; i++) {
                    TaskInfo taskInfo = MyApplication.getInstance().getTaskInfoMaps().get(i);
                    // Tasks with max of 0 or less are never listed.
                    if (taskInfo != null && taskInfo.max > 0) {
                        // Sign-double and lottery-box tasks are left out before any label is set
                        // on them.
                        if (taskInfo.task_type == TaskInfo.task_sign_double || taskInfo.task_type == TaskInfo.task_lottery_box){
                            continue;
                        }
                        // A task whose count has reached max gets the already-done label and is
                        // marked done, which disables its button in getView; otherwise its type
                        // picks the action label.
                        if (taskInfo.count >= taskInfo.max) {
                            taskInfo.action = getString(R.string.btn_already_done);
                            taskInfo.done = true;
                        } else {
                            if (taskInfo.task_type == TaskInfo.task_read_article) {
                                taskInfo.action = getString(R.string.btn_go_read);
                            } else if (taskInfo.task_type == TaskInfo.task_download_cpd) {
                                taskInfo.action = getString(R.string.btn_go_play);
                            } else if (taskInfo.task_type == TaskInfo.task_luck_draw) {
                                taskInfo.action = getString(R.string.btn_go_luck);
                            } else if (taskInfo.task_type == TaskInfo.task_h5) {
                                taskInfo.action = getString(R.string.btn_go_done);
                            }else if (taskInfo.task_type == TaskInfo.task_watch_reward_video){
                                taskInfo.action = getString(R.string.btn_go_watch);
                            }
                            else {
                                taskInfo.action = getString(R.string.btn_go_done);
                            }
                        }
                        // CPD and Shanhu video tasks get a label on the shared object but are kept
                        // out of the list; the adapter adds its own fixed Shanhu entry.
                        if (taskInfo.task_type == TaskInfo.task_download_cpd||taskInfo.task_type == TaskInfo.task_watch_shanhu_video) {
                            continue;
                        }
                        taskInfos.add(taskInfo);

                    }
                }
                // initView normally creates the adapter; this check covers a call made without it.
                if (dailyTaskAdapter == null) {
                    dailyTaskAdapter = new TaskAdapter();
                    lv_daily_task.setAdapter(dailyTaskAdapter);
                }
                dailyTaskAdapter.updateList(taskInfos);
            } else {
                getDetailTasks();
            }
        } else {
            // After logout the list is emptied rather than rebuilt.
            if (dailyTaskAdapter != null) {
                dailyTaskAdapter.cleanAll();
            }
        }
    }

    /**
     * Backs the daily task ListView, binding each TaskInfo to a row and routing button taps by
     * task type.
     */
    private class TaskAdapter extends BaseAdapter {
        private List<TaskInfo> taskInfos = new ArrayList<>();
        private LayoutInflater mLayoutInflater;

        public TaskAdapter() {
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        /**
         * Takes the given list itself, not a copy, and appends a fixed Shanhu video entry worth
         * 1000 coins five times, so every refresh ends with that row.
         */
        public void updateList(List<TaskInfo> taskInfos) {
            this.taskInfos = taskInfos;
            TaskInfo item = new TaskInfo();
            item.task_type = TaskInfo.task_watch_shanhu_video;
            item.task_name = "体验珊瑚视频";
            item.max = 5;
            item.reward = 1000;
            item.count = 0;
            item.action = "去观看";
            this.taskInfos.add(item);
            notifyDataSetChanged();
        }

        /**
         * Empties the current list in place; a later updateList replaces it with a new list.
         */
        public void cleanAll() {
            taskInfos.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return taskInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return taskInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they don't follow a task when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                // Rows are inflated once per recycled view and their child views cached in a
                // Holder through setTag, so later binds skip findViewById.
                view = mLayoutInflater.inflate(R.layout.item_task, null);
                holder = new Holder();
                holder.iv_icon = view.findViewById(R.id.iv_icon);
                holder.iv_hot = view.findViewById(R.id.iv_hot);
                holder.tv_desc = view.findViewById(R.id.tv_desc);
                holder.tv_title = view.findViewById(R.id.tv_title);
                holder.tv_gold = view.findViewById(R.id.tv_gold);
                holder.btn_action = view.findViewById(R.id.btn_action);
                holder.tv_count = view.findViewById(R.id.tv_count);
                holder.divider = view.findViewById(R.id.divider);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            TaskInfo taskInfo = (TaskInfo) getItem(position);
            // The last row hides its divider; all other rows show it, and the state is reset each
            // bind because row views are reused.
            if (position == taskInfos.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            holder.tv_title.setText(taskInfo.task_name);
            holder.tv_desc.setText(taskInfo.task_desc);
            // A zero reward hides the coin text; otherwise the total is reward times max, so the
            // fixed Shanhu entry shows 1000 × 5 = 5000.
            if (taskInfo.reward == 0) {
                holder.tv_gold.setVisibility(View.GONE);
            } else {
                holder.tv_gold.setVisibility(View.VISIBLE);
                holder.tv_gold.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_coin, 0);
                holder.tv_gold.setText(mContext.getResources().getString(R.string.gold_add, taskInfo.reward * taskInfo.max));
            }
            // Luck-draw and H5 tasks never show progress; other tasks show it only when max is
            // above 1, e.g. count 2 and max 5 give " 2/5" with " 2" highlighted.
            if (taskInfo.task_type == TaskInfo.task_luck_draw || taskInfo.task_type == TaskInfo.task_h5) {
                holder.tv_count.setVisibility(View.GONE);
            } else {
                if (taskInfo.max > 1) {
                    holder.tv_count.setVisibility(View.VISIBLE);
                    String progressStr = " " + taskInfo.count + "/" + taskInfo.max;
                    String countStr = " " + taskInfo.count;
                    SpannableString spannableString = TextColorUtils.highlightText(getResources().getColor(R.color.main_color), progressStr, countStr);
                    holder.tv_count.setText(spannableString);
                } else {
                    holder.tv_count.setVisibility(View.GONE);
                }
            }
            // A non-empty countDown replaces the action label, and the click handler below ignores
            // taps while it is set.
            if (!TextUtils.isEmpty(taskInfo.countDown)) {
                holder.btn_action.setText(taskInfo.countDown);
            } else {
                holder.btn_action.setText(taskInfo.action);
            }
            // Done tasks get a disabled button, and the enabled state read back picks the
            // background and text color.
            holder.btn_action.setEnabled(!taskInfo.done);
            if (holder.btn_action.isEnabled()) {
                holder.btn_action.setBackgroundResource(R.drawable.btn_red_gradient_selector);
                holder.btn_action.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.btn_action.setBackgroundResource(R.drawable.btn_red_disable);
                holder.btn_action.setTextColor(getResources().getColor(R.color.secondary_textcolor_2));
            }
            // A new listener is set on every bind so a reused row acts on the task now shown in
            // it, not on the one it held before.
            holder.btn_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every task action needs a logged-in user; otherwise the login screen opens.
                    if (!MyApplication.getInstance().getUserInfo().isLogin) {
                        ToastUtils.show(mContext, R.string.no_login);
                        startActivity(new Intent(mContext, LoginActivity.class));
                        return;
                    }
                    if (!TextUtils.isEmpty(taskInfo.countDown)) {
                        return;
                    }
                    //阅读新闻
                    if (taskInfo.task_type == TaskInfo.task_read_article) {
                        ((HomeActivity) mActivity).updateViewPager(0);

                    } else if (taskInfo.task_type == TaskInfo.task_watch_reward_video) {//看广告
                        // A fresh helper is created on each tap to load the reward video for the
                        // host activity.
                        RewardVideoUtils utils = new RewardVideoUtils(mActivity);
                        utils.loadRewardVideoAd(true, true, true, null);
                    } else if (taskInfo.task_type == TaskInfo.task_download_cpd) {//CPD
                        Intent intent = new Intent(mContext, CpdTaskActivity.class);
                        startActivity(intent);
                    } else if (taskInfo.task_type == TaskInfo.task_watch_shanhu_video) {//第三方视频
                        Intent intent = new Intent(mContext, RewardVideoTaskActivity.class);
                        startActivity(intent);
                    } else if (taskInfo.task_type == TaskInfo.task_luck_draw) {//抽奖
                        Intent intent = new Intent(mContext, LotteryActivity.class);
                        // Started through the activity with request code 3004, the code
                        // onActivityResult below matches.
                        mActivity.startActivityForResult(intent, 3004);
                    } else if (taskInfo.task_type == TaskInfo.task_h5 && !TextUtils.isEmpty(taskInfo.url)) {//H5任务
                        Intent intent = new Intent(mContext, H5TaskActivity.class);
                        intent.putExtra("url", taskInfo.url);
                        intent.putExtra("title", taskInfo.task_name);
                        startActivity(intent);
                    }

                }
            });
            return view;
        }

        private class Holder {
            private ImageView iv_icon;
            private ImageView iv_hot;
            private TextView tv_desc;
            private TextView tv_title;
            private TextView tv_gold;
            private TextView btn_action;
            private TextView tv_count;
            private View divider;
        }
    }

    /**
     * Backs the horizontal sign-day row and reports the reward that the next sign-in will give.
     */
    private class SignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<SignDay> signDays = new ArrayList<>();

        public SignAdapter(List<SignDay> signDays) {
            this.signDays = signDays;
        }

        /**
         * Returns the reward of the first unsigned day, or the last day's reward once all are
         * signed; with the default list, a counter of 2 gives 200 and a counter of 7 gives 400.
         * The list must hold at least one day.
         */
        public int getCoin() {
            for (int i = 0; i < signDays.size(); i++) {
                SignDay signDayItem = signDays.get(i);
                if (!signDayItem.isSign) {
                    return signDayItem.reward;
                }
            }
            return signDays.get(signDays.size() - 1).reward;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_sign, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.tv_coin = (TextView) view.findViewById(R.id.tv_coin);
            viewHolder.tv_day = (TextView) view.findViewById(R.id.tv_day);
            viewHolder.iv_left_line = view.findViewById(R.id.iv_left_line);
            viewHolder.iv_right_line = view.findViewById(R.id.iv_right_line);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SignDay signDay = signDays.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // The connecting lines are hidden at the outer edges of the first and last items; a
            // single-item list takes the position-0 branch.
            if (position == 0) {
                viewHolder.iv_left_line.setVisibility(View.INVISIBLE);
                viewHolder.iv_right_line.setVisibility(View.VISIBLE);
            } else if (position == getItemCount() - 1) {
                viewHolder.iv_left_line.setVisibility(View.VISIBLE);
                viewHolder.iv_right_line.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.iv_left_line.setVisibility(View.VISIBLE);
                viewHolder.iv_right_line.setVisibility(View.VISIBLE);
            }
            viewHolder.tv_coin.setText(String.format("+%s", signDay.reward));
            // Selected state follows isSign on each child, so signed days switch to their selected
            // look.
            viewHolder.tv_coin.setSelected(signDay.isSign);
            viewHolder.tv_day.setText(String.format("第%s天", signDay.day));
            viewHolder.tv_day.setSelected(signDay.isSign);
            viewHolder.iv_left_line.setSelected(signDay.isSign);
            viewHolder.iv_right_line.setSelected(signDay.isSign);
        }


        @Override
        public int getItemCount() {
            return signDays.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_coin;
            private TextView tv_day;
            private View iv_left_line;
            private View iv_right_line;

            private ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a lottery result with 3004 as both request and result code is handled here.
        if (requestCode == 3004 && resultCode == 3004) {
            boolean isComplete = data.getBooleanExtra("isComplete", false);
            if (isComplete) {
                // A missing coin extra counts as 0; the toast pairs the gain with the luck-draw
                // progress read from the shared task map, and is skipped when that task is absent.
                int gold = data.getIntExtra("coin", 0);
                TaskInfo taskInfo = MyApplication.getInstance().getTaskInfoMaps().get(TaskInfo.task_luck_draw);
                if (taskInfo != null) {
                    String progressStr = mContext.getString(R.string.task_luck_draw_title) + "(" + taskInfo.count + "/" + taskInfo.max + ")";
                    String countStr = "" + taskInfo.count;
                    SpannableString spannableString = TextColorUtils.highlightOnlyText(getResources().getColor(R.color.main_color), progressStr, countStr);
                    AddGoldToast.showToast(mContext, spannableString, "" + gold);
                }

            } else {
                // An incomplete draw shows the info text returned with the result.
                String info = data.getStringExtra("info");
                ToastUtils.show(mContext, info);
            }
        }
        // A result of 8001 switches the host's pager to page 0, which needs the context to be a
        // HomeActivity.
        if (requestCode == 8001 && resultCode == 8001) {
            ((HomeActivity) mContext).updateViewPager(0);
        }
    }

    private void registerTaskBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        //与登录相关
        intentFilter.addAction("LOGIN_SUCCEED");
        // Registered on mContext, so this receiver stays live until onDestroy unregisters it.
        intentFilter.addAction("LOGOUT_SUCCEED");
        intentFilter.addAction("UPDATE_TASK_COUNT");
        intentFilter.addAction("OPEN_WX_MINI_APP");
        mContext.registerReceiver(taskBroadcastReceiver, intentFilter);
    }

    BroadcastReceiver taskBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Login and logout both redraw the sign section and the task list; logout also
            // broadcasts UPDATE_TOP so other screens can refresh.
            if ("LOGIN_SUCCEED".equals(action)) {//登录成功
                updateSignDay();
                updateDailyTasks();
            } else if ("LOGOUT_SUCCEED".equals(action)) {//退出登录
                updateSignDay();
                updateDailyTasks();
                mContext.sendBroadcast(new Intent("UPDATE_TOP"));
            } else if ("UPDATE_TASK_COUNT".equals(action)) {
                // A task-count update only rebuilds the task list from the shared map.
                updateDailyTasks();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver was never registered, as when initView never
        // ran, so the call is wrapped and the exception only logged.
        if (taskBroadcastReceiver != null) {
            try {
                mContext.unregisterReceiver(taskBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void initBaoBei() {
    }
}
