/*
 * WebView that keeps an external title bar in step with its page. After setCustomerView hands it
 * the back icon, title and share icon, changeView sets the title and shows the back icon on every
 * page except the home page from the app config.
 */
package com.cyraren.baobao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyraren.baobao.MainApp;

public class MyWebView extends WebView {

    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_share;
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public void setCustomerView(ImageView iv_back, TextView tv_title, ImageView iv_share) {
        this.iv_back = iv_back;
        this.tv_title = tv_title;
        this.iv_share = iv_share;
    }

    public void changeView(String title) {
        // Only the title is null-checked, so the back icon must have been set together with it.
        if (null != tv_title) {
            tv_title.setText(title);
            if (!getUrl().equals(MainApp.mainApp.getConfigInfo().getHomePage())) {
                iv_back.setVisibility(VISIBLE);
            } else {
                iv_back.setVisibility(INVISIBLE);
            }
        }
    }

    public void showShareView(){
        if (null != iv_share) {
            iv_share.setVisibility(VISIBLE);
        }
    }
}
