/*
 * Shows a titled grid of feature tiles, each opening its own activity when tapped. The view is
 * inflated once and cached, and initView runs on the first onCreateView only. initView builds a
 * list of MainTabInfo entries holding an icon, a title, an optional description and an Intent, and
 * hands the list to MainTabAdapter. The adapter renders each tile and starts the stored Intent on
 * click.
 */
package com.lannonor.kandian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannonor.kandian.R;
import com.lannonor.kandian.activity.AdWebViewActivity;
import com.lannonor.kandian.activity.HistoryTodayActivity;
import com.lannonor.kandian.activity.JieMengActivity;
import com.lannonor.kandian.activity.Joke2Activity;
import com.lannonor.kandian.activity.JokeActivity;
import com.lannonor.kandian.activity.RecipeActivity;
import com.lannonor.kandian.activity.WanNianLiActivity;
import com.lannonor.kandian.activity.XingZuoActivity;
import com.lannonor.kandian.base.BaseFragment;
import com.lannonor.kandian.model.MainTabInfo;

import java.util.ArrayList;
import java.util.List;

public class NewMainFragment extends BaseFragment {
    private GridView gv_kandian;
    private View view;
    /**
     * Guards initView so that later onCreateView calls reuse the cached view with its title and
     * adapter already set.
     */
    private boolean init = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_new_main, container, false);
        }
        // 缓存的view需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，
        // 要不然会发生这个view已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        if (!init) {
            initView();
        }
        return view;
    }
    /**
     * Sets the title bar text and builds eight tiles in display order; the grid shows them in the
     * order they are added to mainTabInfos.
     */
    private void initView() {
        init = true;
        TextView tv_activity_title = (TextView) view.findViewById(R.id.tv_activity_title);
        tv_activity_title.setVisibility(View.VISIBLE);
        tv_activity_title.setText("今日看点");
        gv_kandian = (GridView) view.findViewById(R.id.gv_kandian);
        List<MainTabInfo> mainTabInfos = new ArrayList<>();
        MainTabInfo mainTabInfo = null;

        mainTabInfo = new MainTabInfo();
        mainTabInfo.icon = R.drawable.ic_tab_duanzi;
        mainTabInfo.title = mActivity.getResources().getString(R.string.tab_duanzi);
        mainTabInfo.desc = mActivity.getResources().getString(R.string.tab_duanzi_desc);
        mainTabInfo.intent = new Intent(mContext, Joke2Activity.class);
        mainTabInfos.add(mainTabInfo);

        mainTabInfo = new MainTabInfo();
        mainTabInfo.icon = R.drawable.ic_tab_caipu;
        mainTabInfo.title = mActivity.getResources().getString(R.string.tab_caipu);
        mainTabInfo.desc = mActivity.getResources().getString(R.string.tab_caipu_desc);
        mainTabInfo.intent = new Intent(mContext, RecipeActivity.class);
        mainTabInfos.add(mainTabInfo);

        mainTabInfo = new MainTabInfo();
        mainTabInfo.icon = R.drawable.ic_tab_history_today;
        mainTabInfo.title = mActivity.getResources().getString(R.string.tab_history_today);
        mainTabInfo.desc = mActivity.getResources().getString(R.string.tab_history_today_desc);
        mainTabInfo.intent = new Intent(mContext, HistoryTodayActivity.class);
        mainTabInfos.add(mainTabInfo);

        mainTabInfo = new MainTabInfo();
        mainTabInfo.icon = R.drawable.ic_tab_xiaohua;
        mainTabInfo.title = mActivity.getResources().getString(R.string.tab_xiaohua);
        mainTabInfo.desc = mActivity.getResources().getString(R.string.tab_xiaohua_desc);
        mainTabInfo.intent = new Intent(mContext, JokeActivity.class);
        mainTabInfos.add(mainTabInfo);

        mainTabInfo = new MainTabInfo();
        mainTabInfo.icon = R.drawable.ic_tab_xingzuo;
        mainTabInfo.title = mActivity.getResources().getString(R.string.tab_xingzuo);
        mainTabInfo.desc = mActivity.getResources().getString(R.string.tab_xingzuo_desc);
        mainTabInfo.intent = new Intent(mContext, XingZuoActivity.class);
        mainTabInfos.add(mainTabInfo);

        mainTabInfo = new MainTabInfo();
        mainTabInfo.icon = R.drawable.ic_tab_jiemeng;
        mainTabInfo.title = mActivity.getResources().getString(R.string.tab_jiemeng);
        mainTabInfo.desc = mActivity.getResources().getString(R.string.tab_jiemeng_desc);
        mainTabInfo.intent = new Intent(mContext, JieMengActivity.class);
        mainTabInfos.add(mainTabInfo);

        // This tile and the next leave desc unassigned, and the adapter shows a description line
        // only when desc is non-empty.
        mainTabInfo = new MainTabInfo();
        mainTabInfo.icon = R.drawable.ic_tab_wannianli;
        mainTabInfo.title = mActivity.getResources().getString(R.string.tab_wannianli);
        mainTabInfo.intent = new Intent(mContext, WanNianLiActivity.class);
        mainTabInfos.add(mainTabInfo);

        mainTabInfo = new MainTabInfo();
        mainTabInfo.icon = R.drawable.ic_tab_huangli;
        mainTabInfo.title = "x5";
        // This tile has no dedicated activity. It reuses the in-app web view activity and passes
        // the page through the "url" extra.
        Intent intent = new Intent(mContext, AdWebViewActivity.class);
        intent.putExtra("url", "http://debugx5.qq.com");
        intent.putExtra("url", "http://www.sharelyreader.com/?cid=CHANNEL_ID");
        mainTabInfo.intent = intent;
        mainTabInfos.add(mainTabInfo);

        gv_kandian.setAdapter(new MainTabAdapter(mainTabInfos));
    }

    /**
     * Adapter over the tile list. Positions map directly to list indexes, and each item's id is
     * its position.
     */
    private class MainTabAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        private List<MainTabInfo> mainTabInfos = new ArrayList<>();

        public MainTabAdapter(List<MainTabInfo> mainTabInfos) {
            this.mainTabInfos = mainTabInfos;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mainTabInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mainTabInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled tiles are reused through the Holder stored in the view tag, so the title,
         * description, icon and click listener are reset on every call.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_main_tab, null);
                holder = new Holder();
                holder.content_view = view.findViewById(R.id.content_view);
                holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            final MainTabInfo mainTabInfo = (MainTabInfo) getItem(position);
            holder.tv_title.setText(mainTabInfo.title);
            // TextUtils.isEmpty treats null and "" alike, so a tile without a description hides
            // the line instead of leaving stale text from a recycled view.
            if (!TextUtils.isEmpty(mainTabInfo.desc)) {
                holder.tv_desc.setText(mainTabInfo.desc);
                holder.tv_desc.setVisibility(View.VISIBLE);
            } else {
                holder.tv_desc.setVisibility(View.GONE);
            }
            holder.iv_icon.setImageResource(mainTabInfo.icon);
            // The listener captures this position's tile. A null intent makes the tile do nothing
            // rather than crash startActivity.
            holder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mainTabInfo.intent != null) {
                        startActivity(mainTabInfo.intent);
                    }
                }
            });
            return view;
        }

        private class Holder {
            private View content_view;
            private TextView tv_title;
            private TextView tv_desc;
            private ImageView iv_icon;
        }
    }
}
