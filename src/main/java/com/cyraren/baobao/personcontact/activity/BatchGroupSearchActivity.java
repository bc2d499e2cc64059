/*
 * Searches the same contacts the choose screen shows, filters them as the user types, and lets the
 * user tick matches, then returns the ids of every ticked contact. initData builds two arrays
 * parallel to localContacts, one of display names and one of lowercased nameP values. On each
 * keystroke compareTo scans these arrays to refill searchResult, which holds the same Contacts
 * objects. Ticks are stored on those objects, so a contact ticked under one query stays ticked
 * after the query changes. Both the counter and the returned list read localContacts. Emptying the
 * search box resets the finish button.
 */
package com.cyraren.baobao.personcontact.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.af.utils.DeviceUtils;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.adapter.ContactsListAdapter;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.personcontact.model.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索框
 */
@SuppressLint("ResourceAsColor")
public class BatchGroupSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key under which callers pass a mode; this screen never reads it and always uses
     * MODE_GROUP_CLASSIFY.
     */
    public static final String ARG_SEARCH_MODE = "search.mode";
    public static final int MODE_COMMON = 0;
    public static final int MODE_GROUP_CLASSIFY = 1;
    private EditText mEtSearch;
    private ImageView mIvClear;
    private ListView mListView;
    private List<Contacts> localContacts = new ArrayList<Contacts>();
    private List<Contacts> searchResult = new ArrayList<Contacts>();
    private ContactsListAdapter adapter;
    /**
     * Index i in both arrays belongs to localContacts.get(i); compareTo relies on this to map a
     * matched name back to its contact.
     */
    private String[] mContactNames;
    private String[] mContactNamePs;
    private TextView mTvCancel;
    private TextView mTvOk;
    private int mSearchMode = MODE_COMMON;
    private View mLayoutNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_group_search);
        // initView uses the adapter created in initData, so initData must run first.
        initData();
        initView();
    }

    private void initData() {
        String groupId = getStringExtra(BatchChooseCustomerForGroupActivity.GROUP_ID);
        mSearchMode = MODE_GROUP_CLASSIFY;
        ContactsDataManager manager = ContactsDataManager.getInstance();
        /*
         * 区分是选择客户还是群组内选择客户
         */
        if (TextUtils.isEmpty(groupId)) {// 新建群组
            localContacts = manager.getContacts();
        } else {// 已建群组
            localContacts = manager.getSelectContactsForAddGroupContact(groupId);
        }
        mContactNames = new String[localContacts.size()];
        mContactNamePs = new String[localContacts.size()];
        for (int i = 0; i < localContacts.size(); i++) {
            mContactNames[i] = localContacts.get(i).name;
            mContactNamePs[i] = localContacts.get(i).nameP.toLowerCase();
        }
        adapter = new ContactsListAdapter(mContext);
        adapter.setMode(mSearchMode);
        adapter.setIsShowResult(true);
    }

    private void initView() {
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        mLayoutNoData = findViewById(R.id.layout_no_result);
        mListView = (ListView) findViewById(R.id.listview);
        mTvCancel = (TextView) findViewById(R.id.btn_cancel);
        mTvOk = (TextView) findViewById(R.id.btn_ok);
        mTvCancel.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
        // The button starts disabled and grey until a contact is ticked.
        mTvOk.setEnabled(false);
        mTvOk.setTextColor(getResources().getColor(R.color.font_gray));

        adapter.setShowCurrentNew(true);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is used as an index into searchResult, the list last given to the adapter.
                // Flipping the shared object also flips the same contact inside localContacts.
                searchResult.get(arg2).isChecked = !searchResult.get(arg2).isChecked;
                adapter.notifyDataSetChanged();
                // Counts the checked contacts of every search, also those the current one hides.
                int count = 0;
                for (int i = 0; i < localContacts.size(); i++) {
                    if (localContacts.get(i).isChecked) {
                        count++;
                    }
                }
                // With no ticks anywhere the button is disabled; otherwise it shows the total, so
                // two ticks give 完成(2).
                if (count == 0) {
                    mTvOk.setEnabled(false);
                    mTvOk.setText("完成");
                    mTvOk.setTextColor(getResources().getColor(R.color.font_gray));
                } else {
                    mTvOk.setEnabled(true);
                    mTvOk.setText("完成(" + count + ")");
                    mTvOk.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(this);

        mIvClear.setOnClickListener(this);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.INVISIBLE);
                }
                // Runs before compareTo and acts only when the box is now empty.
                updateRightSubmitBtnState();
                compareTo(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key hides the keyboard and the clear icon and drops focus. Every
                // action returns true, so the editor treats all of them as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = ((InputMethodManager) DeviceUtils.getContentView(mContext).getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE));
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(DeviceUtils.getContentView(mContext).getApplicationWindowToken(), 0);
                    }
                    mIvClear.setVisibility(View.INVISIBLE);
                    mEtSearch.clearFocus();
                }
                return true;
            }
        });
        DeviceUtils.showInputMethod(this);
    }

    /**
     * 比较前坠搜索
     * 
     * @param cs 搜索字符
     */
    private void compareTo(String cs) {
        // A query of only spaces leaves searchResult empty, so the list shows nothing.
        searchResult.clear();
        if (cs.trim().length() > 0) {
            for (int i = 0; i < mContactNames.length; i++) {
                // The pinyin key is compared against the lowercased query, and the name against
                // the query as typed. For example, typing AB matches a nameP of abcd, while a
                // match on the name is case-sensitive.
                if (mContactNamePs[i].startsWith(cs.toLowerCase()) || mContactNamePs[i].contains(cs.toLowerCase())
                        || mContactNames[i].startsWith(cs) || mContactNames[i].contains(cs)) {
                    searchResult.add(localContacts.get(i));
                }
            }
        }
        // The no-result view appears only when text was entered and nothing matched. Typing only
        // spaces shows it; an empty box never does.
        if (!TextUtils.isEmpty(mEtSearch.getText()) && searchResult.size() == 0) {
            mLayoutNoData.setVisibility(View.VISIBLE);
        } else
            mLayoutNoData.setVisibility(View.INVISIBLE);
        adapter.refreshData(searchResult);
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            finish();
            break;
        case R.id.btn_ok: {
            Intent intentSearch = new Intent();
            ArrayList<String> resultIds = new ArrayList<String>();
            // Scans localContacts rather than searchResult, so ticks made under earlier queries
            // are returned too, in source-list order.
            for (int i = 0; i < localContacts.size(); i++) {
                if (localContacts.get(i).isChecked) {
                    resultIds.add(localContacts.get(i).id);
                }
            }
            this.setResult(RESULT_OK, intentSearch);
            intentSearch.putStringArrayListExtra("result", resultIds);
            finish();
            break;
        }
        case R.id.iv_clear:
            // Emptying the text fires onTextChanged, which also clears the results.
            mEtSearch.setText("");
            updateRightSubmitBtnState();
            break;
        default:
            break;
        }
    }

    private void updateRightSubmitBtnState() {
        // Only an empty box resets anything: the button turns grey and disabled, and
        // adapter.cancelAll is called. Non-empty text leaves the button as the tick handler last
        // set it.
        if (TextUtils.isEmpty(mEtSearch.getText())) {
            mTvOk.setEnabled(false);
            mTvOk.setText("完成");
            mTvOk.setTextColor(getResources().getColor(R.color.gray));
            adapter.cancelAll();
        }
    }
}
