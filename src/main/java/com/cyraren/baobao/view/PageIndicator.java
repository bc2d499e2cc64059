/*
 * Contract for an indicator bound to a ViewPager that can jump to an item, take an extra
 * page-change listener and refresh when the pages change.
 */
package com.cyraren.baobao.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void setCurrentItem(int item);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    void notifyDataSetChanged();

}
