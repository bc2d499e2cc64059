/*
 * Screen for writing a note about a customer, either a new note or an edit of an existing one,
 * chosen by the mode extra. onCreate reads the intent extras, wires the title bar and the text
 * field, then starts a location request whose callback fills the province, city, district,
 * coordinates and address fields. The confirm button is enabled only while the field has text. It
 * sends the content, plus whatever location fields are set at that moment, to the add or update
 * request, then broadcasts a note-list refresh and closes. If no location result has arrived yet,
 * latitude, longitude and address are still null when the note is sent.
 */
package com.cyraren.baobao.personcontact.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.af.utils.BaiduMapUtil;
import com.af.utils.DeviceUtils;
import com.af.utils.LogUtil;
import com.baidu.location.BDLocation;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.personcontact.model.NoteItem;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.cyraren.baobao.view.TitleBar;
import com.cyraren.baobao.view.dialog.SimpleMsgPopwindow;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 新增/编辑笔记
 */
public class NoteAddActivity extends BaseActivity {

    /**
     * Holds add (2) or edit (1); any other value from the intent leaves the title unset and makes
     * the confirm button do nothing.
     */
    private int mMode = MODE_ADD;// 模式 默认为添加模式

    public static final int MODE_ADD = 2;// 添加模式
    public static final int MODE_EDIT = 1;// 编辑模式

    public static final String ARG_MODE = "mode";
    public static final String ARG_CID = "cid";
    public static final String ARG_NOTE_ITEM = "note.item";

    private String mCid;// 客户ID

    private EditText mEtContent;

    /**
     * The note being edited, read only in edit mode: its content seeds the text field and its id
     * goes to the update request. In edit mode it must be present, since initView reads its
     * content without a null check.
     */
    private NoteItem mNoteItem;

    private String province;

    private String city;

    private String area;
    private String longitude;// 经度
    private String latitude;// 纬度
    /**
     * Province, city, district and street address joined with spaces; shown on screen and sent
     * with the note.
     */
    private String mAddress;// 当前定位地址
    private TextView mTvAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_add);

        // initData must come first because initView branches on mMode and reads mNoteItem;
        // getLocation comes last because its callback writes into mTvAddress, which initView looks
        // up.
        initData();
        initView();
        getLocation();
    }

    private void initData() {
        // A missing mode extra falls back to add mode.
        mMode = getIntExtra(ARG_MODE, MODE_ADD);
        mCid = getStringExtra(ARG_CID);
        mNoteItem = (NoteItem) getIntent().getSerializableExtra(ARG_NOTE_ITEM);
    }

    private void initView() {
        if (mMode == MODE_ADD) {
            setTitle("新增笔记");
        } else if (mMode == MODE_EDIT) {
            setTitle("编辑笔记");
        }
        mTitleBar.setBackgroud(R.color.navBgColor);
        mTitleBar.showRightText("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMode == MODE_ADD) {
                    addNote();
                } else if (mMode == MODE_EDIT) {
                    uploadNote();
                }
            }
        });
        mTitleBar.setOnBackClickListener(new TitleBar.OnBackClickListener() {

            @Override
            public void onBackClick() {
                DeviceUtils.hideInputMethod(mContext);
                // Back asks for confirmation; only the OK view finishes the activity, and any
                // other click just closes the prompt.
                final SimpleMsgPopwindow pop = new SimpleMsgPopwindow(NoteAddActivity.this, "确定要放弃此次编辑");
                pop.setOnCancelOrOkListener(new SimpleMsgPopwindow.OnCancelOrOkListener() {

                    @Override
                    public void onOkClick(int viewId) {
                        if (viewId == R.id.tv_ok) {
                            finish();
                        }
                        pop.dismiss();
                    }
                });
                pop.showAtLocation(DeviceUtils.getContentView(mContext), Gravity.CENTER, 0, 0);
            }
        });

        mEtContent = (EditText) findViewById(R.id.et_content);
        // Confirm starts disabled and gray; the watcher below enables it once the field holds at
        // least one character, and whitespace counts.
        mTitleBar.getRightTextView().setEnabled(false);
        mTitleBar.getRightTextView().setTextColor(getResources().getColor(R.color.font_gray));
        mEtContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    mTitleBar.getRightTextView().setEnabled(false);
                    mTitleBar.getRightTextView().setTextColor(getResources().getColor(R.color.font_gray));
                } else {
                    mTitleBar.getRightTextView().setEnabled(true);
                    mTitleBar.getRightTextView().setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // setText fires the watcher above, so a non-empty existing note enables the confirm button
        // at once.
        if (mMode == MODE_EDIT) {
            mEtContent.setText(mNoteItem.content);
        }
        mTvAddress = (TextView) findViewById(R.id.address);
    }

    /**
     * 获取定位信息
     */
    private void getLocation() {
        // The listener is registered before start() so the callback is in place when results
        // arrive.
        BaiduMapUtil.getInstance().setOnLocateLResultistener(new BaiduMapUtil.OnLocateLResultistener() {
            @Override
            public void onLocateResult(BDLocation location) {
                LogUtil.i(TAG, "location ------ ");
                if (location == null) {
                    LogUtil.i(TAG, "location ------ null ----");
                    return;
                } else {
                    province = location.getProvince();
                    city = location.getCity();
                    area = location.getDistrict();
                    String address = location.getAddrStr();
                    // Example: parts A, B, C and D give "A B C D"; a null part becomes the text
                    // "null" through string concatenation.
                    mAddress = province + " " + city + " " + area + " " + address;

                    // A missing province, city or district counts as a failed fix. The service is
                    // stopped and started again after 2000 ms, and the coordinates are left
                    // untouched. This repeats until all three are present.
                    if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(area)) {
                        BaiduMapUtil.getInstance().stop();
                        // 可能定位失败,2s后重新定位
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BaiduMapUtil.getInstance().start();
                            }
                        }, 2000);
                        return;
                    }
                    LogUtil.i("Location", "当前定位城市：" + province + "  " + city);
                    LogUtil.i("Location", "当前经纬度：Latitude:" + location.getLatitude() + ",  Longitude:" + location.getLongitude());

                    latitude = location.getLatitude() + "";
                    longitude = location.getLongitude() + "";

                    if (TextUtils.isEmpty(city)) {
                        mTvAddress.setText("未知");
                    } else {
                        mTvAddress.setText(mAddress);
                    }

                    // Stopping after the first complete fix means the fields are set only once;
                    // ifLoc then writes the same address text again.
                    BaiduMapUtil.getInstance().stop();
                    ifLoc(false, mAddress);
                }
            }
        });
        BaiduMapUtil.getInstance().start();
        LogUtil.i("Location", "开启定位.....");
    }

    /**
     * Shows a loading message when isStart is true, otherwise the given text, or 未知 when that text
     * is empty. The parameter named city receives the full joined address here.
     */
    private void ifLoc(boolean isStart, String city) {
        if (isStart) {
            mTvAddress.setText("获取地址中...");
        } else {
            if (TextUtils.isEmpty(city)) {
                mTvAddress.setText("未知");
            } else {
                mTvAddress.setText(city);
            }
        }
    }

    /**
     * 新增笔记
     */
    private void addNote() {
        String content = mEtContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入笔记内容");
        } else {
            // latitude, longitude and mAddress are passed as they stand, so they may be null if no
            // complete fix has come in.
            MainHandle.addNote(mCid, content, latitude, longitude, mAddress, new MyRequestCallBack(this, true) {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    super.onSuccess(responseInfo);
                    showToast("添加成功");
                    // The "refresh.note.list" broadcast lets any registered note list reload
                    // before this screen finishes.
                    Intent intent = new Intent("refresh.note.list");
                    sendBroadcast(intent);
                    finish();
                }
            });
        }
    }

    /**
     * 修改笔记
     */
    private void uploadNote() {
        String content = mEtContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast("请输入笔记内容");
        } else {
            // Works like addNote but also passes the edited note's id along with the customer id.
            MainHandle.uploadNote(mCid, mNoteItem.id, content, latitude, longitude, mAddress, new MyRequestCallBack(this, true) {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    super.onSuccess(responseInfo);
                    showToast("修改成功");
                    Intent intent = new Intent("refresh.note.list");
                    sendBroadcast(intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the location requests, a pending retry included, once the screen is gone.
        BaiduMapUtil.getInstance().stop();
        // Clearing the listener drops the singleton's reference to this activity's anonymous
        // callback.
        BaiduMapUtil.getInstance().setOnLocateLResultistener(null);
    }
}
