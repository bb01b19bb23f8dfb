// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh): decides whether the content is at the
// edge where a pull may start a refresh (top) or a load-more (bottom).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface ScrollBoundaryDecider {
    boolean canRefresh(View content);

    boolean canLoadmore(View content);
}
