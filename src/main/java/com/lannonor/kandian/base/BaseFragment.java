/*
 * Base fragment that stores the host activity in both context fields on attach and tracks whether
 * the fragment is visible to the user.
 */
package com.lannonor.kandian.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected Activity mActivity;

    /**
     * 是否对用户可见
     */
    protected boolean isVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        // Both fields stay null until the fragment is attached.
        mContext = mActivity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible follows both pager paging here and show/hide in onHiddenChanged, taking
        // whichever fired last.
        isVisible = isVisibleToUser;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisible = !hidden;
    }
}
