/*
 * Builds one equal-width TextView per title and tracks the selected index in mCurrent. updateTabs
 * recolours the texts, and dispatchDraw paints the underline and the optional dividers over the
 * children. Tab taps and pager page changes both go through setCurrentItem, which notifies the tab
 * listener and moves the bound pager. When bound, the indicator becomes the pager's page listener
 * and passes every page event on to mPageListener.
 */
package com.cyraren.baobao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyraren.baobao.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A row of tab titles; the selected one is drawn in the indicator colour and underlined.
 * Works alone (tab taps) or bound to a ViewPager.
 */
public class TabViewPagerIndicator extends LinearLayout implements PageIndicator {

    public interface OnTabSelectedListerner {
        void onTabSelected(int tag);
    }

    private String[] mTitles = new String[0];
    /**
     * Indices of tabs that get a divider on their right edge. Entries are only ever added; adding
     * one twice changes nothing.
     */
    private final Set<Integer> mDividers = new HashSet<Integer>();
    private final Paint mPaint = new Paint();
    private final float mDensity;
    private int mColor;
    /**
     * Not reset by setTabTitles. If the new titles are fewer than mCurrent + 1, no tab is
     * highlighted.
     */
    private int mCurrent;
    private OnTabSelectedListerner mListener;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageListener;

    public TabViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mDensity = getResources().getDisplayMetrics().density;
        mColor = getResources().getColor(R.color.navBgColor);
    }

    public void setTabTitles(String[] titles) {
        mTitles = titles;
        // Old tabs and their click listeners are dropped; each new tab captures its own index.
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    public void setColor(int color) {
        mColor = color;
        updateTabs();
    }

    public void showRightDivideLine(int index) {
        mDividers.add(index);
        invalidate();
    }

    public void setOnTabSelectedListerner(OnTabSelectedListerner listener) {
        mListener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == mCurrent ? mColor : getResources().getColor(R.color.grayfont));
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (i == mCurrent) {
                mPaint.setColor(mColor);
                // Underline 2dp tall along the bottom, spanning the selected tab (6 px at density
                // 3).
                canvas.drawRect(tab.getLeft(), getHeight() - 2 * mDensity, tab.getRight(), getHeight(), mPaint);
            }
            if (mDividers.contains(i)) {
                mPaint.setColor(getResources().getColor(R.color.gray));
                // A 1dp line centred on the tab's right edge, covering the middle half of the
                // bar's height.
                canvas.drawRect(tab.getRight() - mDensity / 2, getHeight() / 4f, tab.getRight() + mDensity / 2, getHeight() * 3 / 4f, mPaint);
            }
        }
    }

    /**
     * Selects the tab, tells the listener, and moves the bound ViewPager.
     */
    @Override
    public void setCurrentItem(int item) {
        // No range or equality check, so selecting the current tab again still notifies the
        // listener.
        mCurrent = item;
        updateTabs();
        if (mListener != null) {
            mListener.onTabSelected(item);
        }
        if (mViewPager != null) {
            // The pager's selection comes back through onPageSelected. Because mCurrent already
            // equals item, that callback does not call setCurrentItem again.
            mViewPager.setCurrentItem(item);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Takes over the pager's page listener slot; other code gets page events through this
        // class's setOnPageChangeListener instead.
        view.setOnPageChangeListener(this);
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // A listener set beforehand is told about the initial position too.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the tabs from the stored titles.
        setTabTitles(mTitles);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mPageListener != null) {
            mPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe-driven change updates the tabs and the tab listener; a change that started here
        // is skipped.
        if (position != mCurrent) {
            setCurrentItem(position);
        }
        if (mPageListener != null) {
            mPageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mPageListener != null) {
            mPageListener.onPageScrollStateChanged(state);
        }
    }
}
