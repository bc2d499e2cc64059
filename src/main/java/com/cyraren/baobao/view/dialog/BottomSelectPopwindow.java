/*
 * Full-width bottom popup that lists ChoiceItem rows. Tapping a row reports its position to the
 * listener and dismisses the popup, and an optional cancel button also dismisses it. Each
 * constructor runs init before setWindow, because setWindow installs the view that init inflates.
 * Showing the popup through showAtLocation dims the host window to 0.7 alpha and dismissing it
 * restores 1, so the context must be an Activity.
 */
package com.cyraren.baobao.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.adapter.BottomSelectAdapter;

import java.util.List;

public class BottomSelectPopwindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private Context mContext;
    private OnItemChoosedListener mOnItemChoosedListener;
    private View mBlankView;
    private TextView mBtnCancel;
    private View mPopView;

    public void setOnItemChoosedListener(OnItemChoosedListener Listener) {
        this.mOnItemChoosedListener = Listener;
    }

    public BottomSelectPopwindow(Context context, List<ChoiceItem> datas) {
        super(context);
        init(context, datas, -1);
        setWindow();
    }

    public BottomSelectPopwindow(Context context, List<ChoiceItem> datas, int selectedIndex) {
        super(context);
        init(context, datas, selectedIndex);
        setWindow();
    }

    private void init(Context context, List<ChoiceItem> datas, int selectedIndex) {
        this.mContext = context;

        mPopView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_bottom_select, null);
        ListView listView = (ListView) mPopView.findViewById(R.id.listview);
        mBlankView = mPopView.findViewById(R.id.view);
        mBtnCancel = (TextView) mPopView.findViewById(R.id.tv_cancel);
        //根据SelectedIndex >= 0, 设置选中项
        if (selectedIndex >= 0) {
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).textColor = R.color.black;
            }
            datas.get(selectedIndex).textColor = R.color.index_red;
        }
        listView.setAdapter(new BottomSelectAdapter(mContext, datas));
        //条目点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the index into datas, since no header rows are added to the
                // list.
                if (mOnItemChoosedListener != null) {
                    mOnItemChoosedListener.onItemChoosed(position);
                }
                // Dismisses after every tap, whether or not a listener is set.
                dismiss();
            }
        });
    }


    /**
     * 展示底部退出按钮
     *
     * @param isShow
     */
    public void showCancelBtn(boolean isShow) {
        // The blank spacer view is shown and hidden together with the cancel button.
        if (isShow) {
            mBtnCancel.setVisibility(View.VISIBLE);
            mBlankView.setVisibility(View.VISIBLE);
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
        } else {
            mBtnCancel.setVisibility(View.GONE);
            mBlankView.setVisibility(View.GONE);
        }
    }

    /**
     * The activity is dimmed at each show (showAtLocation). onDismiss is registered so the
     * dimming is always undone.
     */
    private void setWindow() {
        //设置弹出窗体的View
        this.setContentView(mPopView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        //设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // Semi-opaque black ARGB background behind the list.
        this.setBackgroundDrawable(dw);
        //设置点击窗口外边窗口消失
        this.setOutsideTouchable(true);
        //设置窗口加载完毕更新
        this.update();

        // A dismiss listener set later would replace this one, and the window would then stay
        // dimmed.
        this.setOnDismissListener(this);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        //设置背景半透明
        backgroundAlpha(0.7f);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 设置背景灰色
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Throws ClassCastException if the popup was built with a non-Activity context. The alpha
        // applies to the whole host window, for example 0.7 while the popup shows and 1 after.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        backgroundAlpha(1f);
    }

    /**
     * One row of the list; textColor holds a color resource id, not a color value.
     */
    public static class ChoiceItem {
        public int id;
        public String name;
        public int textColor;

        public ChoiceItem(int id, String name){
            this.id = id;
            this.name = name;
            // Defaults to black, the same color init gives unselected rows.
            this.textColor = R.color.black;
        }
        public ChoiceItem(int id, String name, int textColor){
            this.id = id;
            this.name = name;
            this.textColor = textColor;
        }
    }


    /**
     * Receives the tapped row's position in the list passed to the constructor.
     */
    public interface OnItemChoosedListener {
        void onItemChoosed(int index);
    }
}
