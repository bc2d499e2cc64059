/*
 * Shows a two-option gender picker and returns the choice as soon as a row is tapped. The current
 * value arrives in the "sex" extra, where "M" and "F" show the matching tick and any other value
 * shows none. A tap sets mSex, swaps the ticks and finishes with RESULT_OK and the new value under
 * the same "sex" key; the back arrow asks before leaving without a result.
 */
package com.cyraren.baobao.personcontact.activity.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.af.utils.DeviceUtils;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.view.TitleBar;
import com.cyraren.baobao.view.dialog.SimpleMsgPopwindow;

/**
 * 选择性别
 */
public class ChooseSexActivity extends BaseActivity implements View.OnClickListener {
    private View mLayoutNan, mLayoutNv;
    private ImageView mIvNan, mIvNv;

    private String mSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_sex);
        initData();
        initView();
    }

    private void initData() {
        mSex = getStringExtra("sex");
    }

    private void initView() {
        setTitle("选择性别");
        mTitleBar.setBackgroud(R.color.navBgColor); 
        mTitleBar.hideRightIcon(View.GONE);

        mTitleBar.setOnBackClickListener(new TitleBar.OnBackClickListener() {

            @Override
            public void onBackClick() {
                // 隐藏输入法
                DeviceUtils.hideInputMethod(mContext);
                // 弹出放弃编辑的窗口
                final SimpleMsgPopwindow pop = new SimpleMsgPopwindow(mContext, "确定要放弃此次编辑");
                pop.setOnCancelOrOkListener(new SimpleMsgPopwindow.OnCancelOrOkListener() {

                    @Override
                    public void onOkClick(int viewId) {
                        // Only the OK view closes the screen; dismiss runs either way.
                        if (viewId == R.id.tv_ok) {
                            mContext.finish();
                        }

                        pop.dismiss();
                    }
                });
                View contentView = DeviceUtils.getContentView(mContext);
                pop.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            }
        });
        // 男
        mIvNan = (ImageView) findViewById(R.id.iv_selected_nan);
        // 女
        mIvNv = (ImageView) findViewById(R.id.iv_selected_nv);
        mLayoutNan = findViewById(R.id.layout_sex_nan);
        mLayoutNv = findViewById(R.id.layout_sex_nv);

        // 选中的性别
        if ("F".equals(mSex)) { // 意味着是女
            // Any value other than "F" or "M", including null, leaves both ticks as the layout
            // defines them.
            mIvNv.setVisibility(View.VISIBLE);
        } else if ("M".equals(mSex)) {
            mIvNan.setVisibility(View.VISIBLE);
        }

        mLayoutNan.setOnClickListener(this);
        mLayoutNv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_sex_nan) {
            mIvNan.setVisibility(View.VISIBLE);
            // The unchosen tick is set INVISIBLE rather than GONE, so both rows keep their layout
            // size.
            mIvNv.setVisibility(View.INVISIBLE);

            mSex = "M";
        } else if (view.getId() == R.id.layout_sex_nv) {
            mIvNan.setVisibility(View.INVISIBLE);
            mIvNv.setVisibility(View.VISIBLE);

            mSex = "F";
        }

        // 封装参数
        Intent intent = new Intent();
        // The result is sent on the first tap with no separate confirm step, carrying "M" or "F"
        // under "sex".
        intent.putExtra("sex", mSex);
        // 返回选择的性别
        setResult(Activity.RESULT_OK, intent);
        // 关闭当前界面
        mContext.finish();
    }
}
