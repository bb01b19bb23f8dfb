/*
 * Installs a ScrollBoundaryDecider on a SmartRefreshLayout that allows pull-to-refresh and
 * load-more based on the vertical scroll metrics of a RecyclerView or a NestedScrollView. The two
 * overloads differ only in which view type they query.
 */
package com.lannonor.kandian.view;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;

/**
 * 为 SmartRefreshLayout 设置滚动边界判断
 * 1.当内容的长度 < 控件高度时，不能加载更多；滚动到底部且未在加载时可以加载更多
 * 2.当滚动到顶部且未在刷新时，才允许刷新
 * <p>
 * scwang 里对应的方法名是 canLoadmore 和 canRefresh
 */

public class SmartRefLayoutSetHeight {
    public static void setSmartRefChildView(final SmartRefreshLayout refresh_layout, final RecyclerView rv_articles) {
        refresh_layout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                if (rv_articles == null) {
                    // A null view disables refresh here and load-more below, instead of throwing.
                    return false;
                }
                int offset = rv_articles.computeVerticalScrollOffset();
                // Refresh needs the list scrolled fully to the top and no refresh already running.
                return offset == 0 && !refresh_layout.isRefreshing();
            }

            @Override
            public boolean canLoadmore(View content) {
                if (rv_articles == null) {
                    return false;
                }
                // The bottom is reached when offset + extent covers the range. For example, range
                // 3000, extent 1200 and offset 1800 sum to 3000, so load-more is allowed unless a
                // load is already running.
                int range = rv_articles.computeVerticalScrollRange();
                int offset = rv_articles.computeVerticalScrollOffset();
                // When the view is taller than its content range, the content does not fill it, so
                // load-more is refused.
                int extent = rv_articles.computeVerticalScrollExtent();
                //不支持上拉加载的情况
                if (rv_articles.getHeight() > range) {
                    return false;
                }
                //默认判断到达底部
                return range <= offset + extent && !refresh_layout.isLoading();
            }
        });
    }

    /**
     * This applies the same refresh and load-more rules as the RecyclerView overload, using the
     * NestedScrollView's scroll metrics.
     */
    public static void setSmartRefChildView(final SmartRefreshLayout refresh_layout, final NestedScrollView scrollView) {
        refresh_layout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                if (scrollView == null) {
                    return false;
                }
                int offset = scrollView.computeVerticalScrollOffset();
                return offset == 0 && !refresh_layout.isRefreshing();
            }

            @Override
            public boolean canLoadmore(View content) {
                if (scrollView == null) {
                    return false;
                }
                int range = scrollView.computeVerticalScrollRange();
                int offset = scrollView.computeVerticalScrollOffset();
                int extent = scrollView.computeVerticalScrollExtent();
                //不支持上拉加载的情况
                if (scrollView.getHeight() > range) {
                    return false;
                }
                //默认判断到达底部
                return range <= offset + extent && !refresh_layout.isLoading();
            }
        });
    }
}
