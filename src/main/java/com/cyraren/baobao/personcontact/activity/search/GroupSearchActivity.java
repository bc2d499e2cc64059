/*
 * Searches the contacts returned by ContactsDataManager as the user types, and shows the matches
 * through a ContactsListAdapter in result mode. initData copies each contact's name and lowercased
 * nameP into two arrays that share localContacts' indexes. Each text change runs compareTo, which
 * rebuilds searchResult and passes that same list to the adapter. The search mode read from the
 * intent decides what happens next: in MODE_COMMON a tap opens the contact's detail screen. In
 * MODE_GROUP_CLASSIFY a tap toggles isChecked, and cancel returns the checked ids.
 */
package com.cyraren.baobao.personcontact.activity.search;

import android.app.Activity;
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
import com.cyraren.baobao.personcontact.activity.customer.CustomerDetailActivity;
import com.cyraren.baobao.personcontact.adapter.ContactsListAdapter;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.personcontact.model.Contacts;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mIvClear;
    private EditText mEtSearch;
    private ListView mListView;
    private View mLayoutNoData;
    // 缓存本地信息
    private List<Contacts> localContacts = new ArrayList<Contacts>();
    /**搜索结果*/
    private List<Contacts> searchResult = new ArrayList<Contacts>();
    // 中文姓名数组
    private String[] mContactNames;
    // 中文姓名拼音数组(用于联动搜索拼音对姓名)
    private String[] mContactNamePs;

    private ContactsListAdapter adapter;

    public final static String ARG_SEARCH_MODE = "search.mode";
    // 会话列表模式
    public final static int MODE_COMMON = 0;
    // 群分类模式
    public final static int MODE_GROUP_CLASSIFY = 1;
    private int mSearchMode = MODE_COMMON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);

        // initData must run first because initView calls methods on the adapter that initData
        // creates, and would fail on a null adapter otherwise.
        initData();
        initView();
    }

    private void initData() {
        mSearchMode = getIntExtra(ARG_SEARCH_MODE);
        localContacts = ContactsDataManager.getInstance().getContacts();


        // Index i in both arrays stands for localContacts.get(i), which compareTo relies on when
        // it adds matches. nameP is lowercased once here, so every contact needs a non-null nameP.
        mContactNames = new String[localContacts.size()];
        mContactNamePs = new String[localContacts.size()];
        for (int i = 0; i < localContacts.size(); i++) {
            mContactNames[i] = localContacts.get(i).name;
            mContactNamePs[i] = localContacts.get(i).nameP.toLowerCase();
        }

        adapter = new ContactsListAdapter(mContext);
        adapter.setMode(mSearchMode);
        // Result mode makes each row hide its section letter, group text and news badge and always
        // show its divider.
        adapter.setIsShowResult(true);
    }

    private void initView() {
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        mLayoutNoData = findViewById(R.id.layout_no_result);
        mListView = (ListView) findViewById(R.id.listview);
        adapter.setShowCurrentNew(true);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 搜索列表需要根据搜索模式各自处理
                if (mSearchMode == MODE_COMMON){
                    Contacts cts = (Contacts) adapter.getItem(i);
                    Intent intent = new Intent(mContext, CustomerDetailActivity.class);
                    intent.putExtra("customer.item", cts);
                    startActivity(intent);
                }else if (mSearchMode == MODE_GROUP_CLASSIFY){
                    // Position i indexes searchResult directly because the adapter holds that same
                    // list object, so the toggled flag shows after notifyDataSetChanged.
                    searchResult.get(i).isChecked = !searchResult.get(i).isChecked;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mIvClear.setOnClickListener(this);

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear icon is visible only while the field has text.
                if (s.length() > 0) {
                    mIvClear.setVisibility(View.VISIBLE);
                } else {
                    mIvClear.setVisibility(View.INVISIBLE);
                }
                // Every edit reruns the whole search over all contacts.
                compareTo(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // This closes the keyboard and drops focus but keeps the text and results. The
                // method returns true for every action, so the field consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) DeviceUtils.getContentView(mContext).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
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
     * 联动查询
     * @param keyWord
     */
    private void compareTo(String keyWord){
        // Clearing first keeps results from piling up across keystrokes.
        searchResult.clear();
        // 避免空格查询自己
        if (keyWord.trim().length() > 0) {
            // Because contains already covers startsWith, a contact matches when its lowercased
            // nameP contains the lowercased keyword, or its name contains the raw keyword
            // case-sensitively. For example, "Zh" matches nameP "zhang". The keyword is not
            // trimmed for matching, so " a" needs the space as well.
            for (int i = 0; i < mContactNames.length; i++) {
                if ((mContactNamePs[i]).startsWith(keyWord.toLowerCase())
                        || (mContactNamePs[i]).contains(keyWord.toLowerCase())
                        || (mContactNames[i]).startsWith(keyWord)
                        || (mContactNames[i]).contains(keyWord)) {
                    searchResult.add(localContacts.get(i));
                }
            }
        }
        // Whitespace-only input skips the loop but is not empty text, so it shows the no-data
        // layout. Fully empty text hides it and shows an empty list.
        if (!TextUtils.isEmpty(mEtSearch.getText().toString()) && (searchResult.size() == 0)){
            mLayoutNoData.setVisibility(View.VISIBLE);
        }else{
            mLayoutNoData.setVisibility(View.GONE);
        }
        // The adapter keeps a reference to searchResult itself, not a copy.
        adapter.refreshData(searchResult);
    }

    /**
     * Sets the whole window's alpha, from 0 for transparent to 1 for opaque, by rewriting the
     * window's layout params.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = mContext.getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                if (mSearchMode == MODE_GROUP_CLASSIFY){
                    Intent intent = new Intent();
                    // Holds the ids of only those contacts checked within the current
                    // result. A contact checked under an earlier keyword and filtered out since is
                    // not returned. In MODE_COMMON cancel finishes with no result.
                    ArrayList<String> resultIds = new ArrayList<>();
                    for (int i = 0; i < searchResult.size(); i++) {
                        if(searchResult.get(i).isChecked){
                            resultIds.add(searchResult.get(i).id);
                        }
                    }
                    setResult(Activity.RESULT_OK,intent);
                    intent.putStringArrayListExtra("result",resultIds);
                }
                finish();
                break;
            case R.id.iv_clear:
                // Setting empty text fires onTextChanged, which hides the clear icon and empties
                // the results.
                mEtSearch.setText("");
                break;
            default:
                break;
        }
    }
}
