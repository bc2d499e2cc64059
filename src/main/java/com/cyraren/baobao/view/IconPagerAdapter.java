/*
 * Contract for a pager adapter that reports its page count and an icon resource id for each page
 * index.
 */
package com.cyraren.baobao.view;

public interface IconPagerAdapter {
    int getCount();
    int getIconResId(int index);
}
