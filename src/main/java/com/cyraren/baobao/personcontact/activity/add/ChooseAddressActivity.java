/*
 * Lets the user edit an address made of a region line and a free-text street line, then hands the
 * edited AddressData back to the caller. The title and any existing AddressData come in through
 * the "key_title" and "addressData" extras. The region is picked in a ChooseAreaPopWindow whose OK
 * callback fills addressData, creating it if needed; the street text is copied in only when the
 * title-bar confirm is pressed, and the result goes back with RESULT_OK under the same
 * "addressData" key. Two text watchers keep confirm enabled only while both fields are non-empty,
 * and the back arrow asks before discarding.
 */
package com.cyraren.baobao.personcontact.activity.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.af.utils.DeviceUtils;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.personcontact.dialog.ChooseAreaPopWindow;
import com.cyraren.baobao.personcontact.model.AddressData;
import com.cyraren.baobao.view.TitleBar;
import com.cyraren.baobao.view.dialog.SimpleMsgPopwindow;

/**
 * 选择地址
 */
public class ChooseAddressActivity extends BaseActivity implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {
    // 传入的地址数据，可能为空，选择地区时再创建
    private AddressData addressData;

    private String mTitle;
    private TextView mTvArea;
    private EditText mEtAddress;
    private ImageView mIvClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);

        initData();
        initView();
    }

    private void initData() {
        mTitle = getStringExtra("key_title");
        // The extra is cast directly, so the caller must put an AddressData under "addressData" or
        // leave it out, in which case the field stays null.
        addressData = (AddressData) getIntent().getSerializableExtra("addressData");
    }

    private void initView() {
        setTitle(mTitle);
        mTitleBar.setBackgroud(R.color.navBgColor);
        mTitleBar.showRightText("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // Street text reaches addressData only on confirm; the region fields were already
                // written by the area picker's OK callback.
                addressData.address = mEtAddress.getText().toString();

                intent.putExtra("addressData", addressData);
                // The caller reads the edited object from the "addressData" extra with RESULT_OK.
                setResult(Activity.RESULT_OK, intent);
                mContext.finish();
            }
        });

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
                        // Only the OK view finishes the screen; for any other id the popup just
                        // closes, since dismiss runs in both cases.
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

        mTvArea = (TextView) findViewById(R.id.tv_area);
        mEtAddress = (EditText) findViewById(R.id.et_address);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);

        mIvClear.setOnClickListener(this);
        mTvArea.setOnClickListener(this);

        // 显示已有的地址
        if (addressData != null) {
            // The region is shown as province, city and area joined by single spaces, the same
            // format the picker callback writes.
            mTvArea.setText(addressData.province + " " + addressData.city + " " + addressData.area);
            mEtAddress.setText(addressData.address);
        }

        // 默认保存按钮为不可用
        mTitleBar.getRightTextView().setEnabled(false);
        mTitleBar.getRightTextView().setTextColor(getResources().getColor(R.color.font_gray));

        // 选择所在地区
        mTvArea.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Region watcher: a non-empty region shows the clear icon and enables confirm only
                // if the street is also filled; an empty region hides the icon and disables
                // confirm.
                if (s.length() > 0) {
                    mIvClear.setVisibility(View.VISIBLE);

                    // 地址不为空且所在地区不为空则保存按钮可用
                    if (!TextUtils.isEmpty(mEtAddress.getText().toString())) {
                        mTitleBar.getRightTextView().setEnabled(true);
                        mTitleBar.getRightTextView().setTextColor(getResources().getColor(R.color.white));
                    }
                } else {
                    mIvClear.setVisibility(View.INVISIBLE);

                    // 按钮不可用
                    mTitleBar.getRightTextView().setEnabled(false);
                    mTitleBar.getRightTextView().setTextColor(getResources().getColor(R.color.font_gray));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 地址监听
        mEtAddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Street watcher: confirm is enabled only when both street and region are
                // non-empty, so typing a street while the region is blank keeps it disabled and
                // grey.
                if (s.length() > 0) {
                    // 所在地区不为空则保存可用
                    if (!TextUtils.isEmpty(mTvArea.getText().toString())) {
                        mTitleBar.getRightTextView().setEnabled(true);
                        mTitleBar.getRightTextView().setTextColor(getResources().getColor(R.color.white));
                    } else {
                        mTitleBar.getRightTextView().setEnabled(false);
                        mTitleBar.getRightTextView().setTextColor(getResources().getColor(R.color.font_gray));
                    }
                } else {
                    mTitleBar.getRightTextView().setEnabled(false);
                    mTitleBar.getRightTextView().setTextColor(getResources().getColor(R.color.font_gray));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_area) {
            showChooseAreaDialog(mTvArea);
        } else if (view.getId() == R.id.iv_clear) {
            // Clearing the region fires the region watcher, which hides the clear icon and
            // disables confirm; addressData keeps its old region values.
            mTvArea.setText("");
        }
    }

    /**
     * 选择地区对话框
     */
    private void showChooseAreaDialog(final TextView tv) {
        // 隐藏虚拟键盘
        DeviceUtils.hideInputMethod(this);

        ChooseAreaPopWindow pop = new ChooseAreaPopWindow(this);

        // 展示已有的省市区
        if (addressData != null) {
            if (TextUtils.isEmpty(addressData.province)) {
                // With no province, city and area are shifted into the first two picker slots and
                // the third is left empty.
                pop.updateChooseAreaWithData(addressData.city, addressData.area, "");
            } else {
                pop.updateChooseAreaWithData(addressData.province, addressData.city, addressData.area);
            }
        }

        pop.setOnOkClickedListener(new ChooseAreaPopWindow.OnOkClickedListener() {

            @Override
            public void onOkClicked(String provinceName, String cityName, String areaName) {
                // addressData可能为空
                if (addressData == null) {
                    // addressData is created here when the screen started without one, so confirm
                    // has an object to write into.
                    addressData = new AddressData();
                }

                addressData.province = provinceName;
                addressData.city = cityName;
                addressData.area = areaName;

                // Setting the text fires the region watcher, which updates the clear icon and the
                // confirm button.
                tv.setText(provinceName + " " + cityName + " " + areaName);
            }
        });

        View contentView = DeviceUtils.getContentView(this);
        pop.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
