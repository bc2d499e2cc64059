/*
 * Inflates the title bar layout into itself and keeps the back view, title, right text and right
 * icon. Its setters fill these views and make the right-hand ones visible.
 */
package com.cyraren.baobao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyraren.baobao.R;

/**
 * Title bar: back view (ab_back, bound to finish() by BaseActivity.setContentView), centred title,
 * and a right-hand text or icon that stay hidden until shown.
 */
public class TitleBar extends RelativeLayout {

    public interface OnBackClickListener {
        void onBackClick();
    }

    /** showRightIcon type for the "more" icon. */
    private static final int ICON_MORE = 2;

    private View mBack;
    private TextView mTitle;
    private TextView mRightText;
    private ImageView mRightIcon;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this);
        mBack = findViewById(R.id.ab_back);
        mTitle = (TextView) findViewById(R.id.view_title_text);
        mRightText = (TextView) findViewById(R.id.view_right_text);
        mRightIcon = (ImageView) findViewById(R.id.view_right_icon);
        // A background given in XML is kept; navBgColor applies only when there is none.
        if (getBackground() == null) {
            setBackgroundResource(R.color.navBgColor);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitle(int stringRes) {
        mTitle.setText(stringRes);
    }

    public void setBackgroud(int colorResId) {
        setBackgroundResource(colorResId);
    }

    public void showRightText(String text, View.OnClickListener listener) {
        mRightText.setOnClickListener(listener);
        // The listener is set first; the one-argument overload keeps whatever listener the text
        // already has.
        showRightText(text);
    }

    public void showRightText(String text) {
        mRightText.setText(text);
        mRightText.setVisibility(View.VISIBLE);
    }

    public TextView getRightTextView() {
        return mRightText;
    }

    public void showRightIcon(int iconType, View.OnClickListener listener) {
        // Any type other than ICON_MORE clears the image (resource 0) but still shows the view
        // with the listener.
        mRightIcon.setImageResource(iconType == ICON_MORE ? R.drawable.view_more : 0);
        mRightIcon.setOnClickListener(listener);
        mRightIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a View visibility constant such as View.GONE; View.VISIBLE shows the icon again.
     */
    public void hideRightIcon(int visibility) {
        mRightIcon.setVisibility(visibility);
    }

    /**
     * Replaces the default finish() on the back view.
     */
    public void setOnBackClickListener(final OnBackClickListener listener) {
        // Each call replaces the back view's previous click listener.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClick();
            }
        });
    }
}
