/*
 * Centered message popup with OK and cancel labels whose clicks both go to one listener, which
 * tells them apart by view id. A click does not close the popup, so the listener must call
 * dismiss. showAtLocation, which show calls with the Activity's content view as anchor, dims the
 * host window to 0.7 alpha, and dismissal restores 1. The context must therefore be an Activity.
 */
package com.cyraren.baobao.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.af.utils.DeviceUtils;
import com.cyraren.baobao.R;

public class SimpleMsgPopwindow extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener {
    private Context mContext;
    public OnCancelOrOkListener mOnCancelOrOkListener;

    public void setOnCancelOrOkListener(OnCancelOrOkListener Listener) {
        this.mOnCancelOrOkListener = Listener;
    }

    public TextView mTv_cancel;
    public TextView mTv_ok;
    public TextView mTv_msg;
    public View mPopView;

    public SimpleMsgPopwindow(Context context, String msg) {
        super(context);
        // init must run first, because setWindow installs the view it inflates.
        init(context, msg);
        setWindow();
    }

    private void init(Context context, String msg) {
        this.mContext = context;

        mPopView = LayoutInflater.from(mContext).inflate(R.layout.layout_simpe_msg_popwindow, null);

        mTv_cancel = (TextView) mPopView.findViewById(R.id.tv_cancel);
        mTv_ok = (TextView) mPopView.findViewById(R.id.tv_ok);
        mTv_msg = (TextView) mPopView.findViewById(R.id.tv_msg);

        mTv_msg.setText(msg);
        mTv_ok.setOnClickListener(this);
        mTv_cancel.setOnClickListener(this);

    }

    /**
     * Lets callers relabel or restyle the OK text after construction.
     */
    public TextView getOkTextView() {
        return mTv_ok;
    }

    /**
     * 设置弹窗属性
     */
    private void setWindow() {
        //设置弹出窗体的View
        this.setContentView(mPopView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        //设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // The background is fully transparent. The grey look comes from the window alpha set
        // at each show.
        this.setBackgroundDrawable(dw);
        //设置点击窗口外边窗口消失
        this.setOutsideTouchable(true);
        //设置窗口加载完毕更新
        this.update();

        // The popup listens to its own dismissal to restore the window alpha; setting another
        // dismiss listener would replace this one.
        this.setOnDismissListener(this);
    }

    //居中显示弹窗
    public void show() {
        View contentView = DeviceUtils.getContentView((Activity) mContext);
        showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        //设置背景半透明
        backgroundAlpha(0.7f);
        super.showAtLocation(parent, gravity, x, y);
    }

    /*设置屏幕背景灰色*/
    public void backgroundAlpha(float bgAlpha) {
        // Throws ClassCastException for a non-Activity context; the alpha applies to the whole
        // host window.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) mContext).getWindow().setAttributes(lp);
    }
    @Override
    public void onDismiss() {
        backgroundAlpha(1f);
    }

    public interface OnCancelOrOkListener {
        /**
         * id is the clicked view's id, R.id.tv_ok or R.id.tv_cancel, for both buttons.
         */
        void onOkClick(int id);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a click does nothing and the popup stays open.
        if (mOnCancelOrOkListener != null)
            mOnCancelOrOkListener.onOkClick(v.getId());
    }

}
