/*
 * Declares an empty fragment that adds no members to BaseFragment.
 */
package com.lannonor.kandian.fragment;

import com.lannonor.kandian.base.BaseFragment;

public class NoneFragment extends BaseFragment {
}
