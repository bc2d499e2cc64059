/*
 * Switches between tab fragments that share one container by hiding and showing them instead of
 * replacing them, so each fragment keeps its views and state across switches. init must run once
 * before the first checkedIndex. mCurrentTab records the visible fragment so that the next switch
 * knows which one to hide.
 */
package com.cyraren.baobao.personcontact.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Keeps the tab fragments in one container and shows one at a time; the list index is the tab
 * index.
 */
public class FragmentTabAdapter {

    private FragmentActivity mActivity;
    private List<Fragment> mFragments;
    private int mContainerId;
    /** -1 until the first checkedIndex. */
    private int mCurrentTab = -1;

    public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId) {
        this.mActivity = activity;
        this.mFragments = fragments;
        this.mContainerId = containerId;
    }

    /**
     * Adds every fragment to the container, hidden.
     */
    public void init() {
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mFragments) {
            ft.add(mContainerId, fragment);
            ft.hide(fragment);
        }
        // This uses plain commit, so calling init after the activity has saved its state throws.
        ft.commit();
    }

    /**
     * Hides the current fragment and shows the one at index.
     */
    public void checkedIndex(int index) {
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        if (mCurrentTab >= 0) {
            // Hide and show go in one transaction. Checking the current tab again hides and then
            // shows the same fragment, which leaves it visible.
            ft.hide(mFragments.get(mCurrentTab));
        }
        ft.show(mFragments.get(index));
        // Allows a switch after state has been saved; such a switch may be lost if the activity is
        // restored.
        ft.commitAllowingStateLoss();
        // Updated only after the transaction is queued. An out-of-range index throws from get
        // before this line, so the old tab stays recorded.
        mCurrentTab = index;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * Null before the first checkedIndex.
     */
    public Fragment getCurrentFragment() {
        return mCurrentTab < 0 ? null : mFragments.get(mCurrentTab);
    }

    public Fragment getFragment(int index) {
        return mFragments.get(index);
    }
}
