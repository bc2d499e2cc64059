/*
 * Hosts the five bottom tabs of the main screen and swaps one fragment per tab inside
 * R.id.tab_content through FragmentTabAdapter. onCreate builds the TabView bar from the BaoTong
 * config, builds the fragment list in tab order, selects tab 0 and then starts a login with the
 * stored session. Tab changes from clicks, from an Intent extra in onNewIntent, from result code
 * 10000 and from onCreate all go through checkedTab, which moves the adapter and the bar together.
 * Fragments can hide the bar through showTab; while it is hidden, back presses go to the current
 * web fragment instead of closing the activity.
 */
package com.cyraren.baobao.personcontact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.MainApp;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.activity.customer.CustomerMainFragment;
import com.cyraren.baobao.personcontact.adapter.FragmentTabAdapter;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.personcontact.common.CommonWebFragment;
import com.cyraren.baobao.personcontact.model.BaoTongConf;
import com.cyraren.baobao.personcontact.view.TabView;
import com.cyraren.baobao.service.LoginHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页Tab包含的Activity，当前Fragment可以通过showTab显示或隐藏底部Tab.
 * 
 * 大部分Tab页面为包含WebView的Fragment，其地址可以配置：AccessUrl
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener {

    // 全局可以取到this
    public static MainTabActivity mainTabActivity;
    // Intent中指定要切换的tab
    public static final String TAB_INDEX = "tab_index";
    public static final int REQUEST_CODE_SEARCH = 100;

    // 控制Tab显示与隐藏
    private boolean isTabShow = true;

    /**
     * tab1 to tab5 match checkedTab indexes 0 to 4 and the positions in the list built by
     * getFragmentsNew.
     */
    private TabView tab1, tab2, tab3, tab4, tab5;
    // 当前选中的tab
    private TabView curTab;

    /**
     * Created in onCreate after initView; checkedTab, onResume, onBackPressed and onActivityResult
     * all use it and assume onCreate has already run.
     */
    private FragmentTabAdapter tabAdapter;

    // 加号布局
    private View mLayoutTabs, mLayoutTabContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉Activity上面的标题bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Content is set only after the no-title feature request above, because Android rejects a
        // window feature request once content has been set.
        setContentView(R.layout.activity_main_tab);
        initView();
        // The list order defines the tab indexes used by checkedTab and by FragmentTabAdapter.
        List<Fragment> fragments = getFragmentsNew();
        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content);
        tabAdapter.init();
        // Publishes this instance through the static field; each new instance replaces the
        // previous value.
        mainTabActivity = this;
        // 设置默认打开第一个页面
        checkedTab(0);

        // Login runs after the tabs and fragments are set up, using the same user id that was
        // filled into the tab URLs.
        login();
    }

    /**
     * 用户登录
     */
    private void login() {
        String userId = getUserId_2();
        String sessionId = PreferencesHelper.getString("sessionId");
        LoginHandler loginHandler = new LoginHandler(mContext, userId, sessionId);
        // The session id is read from preferences under the key "sessionId", and null is passed as
        // the login argument.
        loginHandler.login(null);
    }

    @Override
    public void onBackPressed() {
        // 因为有些时候，tab隐藏了，但是当前Fragment持有webView界面，所以此时交给当前Fragment处理后退
        if (isTabShow) {
            super.onBackPressed();
        }
        else {
            // Tabs hidden: back is handed to the current fragment only if it is a
            // CommonWebFragment; for any other fragment the press does nothing and the activity
            // stays open.
            Fragment fragment = tabAdapter.getCurrentFragment();
            if (fragment instanceof CommonWebFragment) {
                ((CommonWebFragment) fragment).onBackPress();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复之前处于前端的fragment
        Fragment fragment = tabAdapter.getCurrentFragment();
        // The fragment's onResume is called by hand only when it is attached and shown, so hidden
        // tab fragments are not resumed here.
        if (fragment != null && fragment.isAdded() && fragment.isVisible()) {
            fragment.onResume();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.hasExtra(TAB_INDEX)) {
            // Using the current tab as the default means re-sending the current index causes no
            // reselection; indexes outside 0 to 4 are ignored by checkedTab.
            int defaultValue = tabAdapter.getCurrentTab();
            int tab = intent.getIntExtra(TAB_INDEX, defaultValue);

            if (defaultValue != tab) {
                checkedTab(tab);
            }
        }
        // Runs for every new intent, even one without TAB_INDEX, resuming whichever fragment is
        // current after any switch.
        if (tabAdapter != null) {
            // 恢复之前处于前端的fragment
            tabAdapter.getCurrentFragment().onResume();
        }
    }

    private void initView() {
        // Each TabView takes its label data from the matching btn field of the config's TabItem,
        // so tab1 uses btn1, tab2 uses btn2 and so on.
        BaoTongConf config = MainApp.mainApp.getConfigInfo().getBaotongConfig();
        // Tab名称
        BaoTongConf.TabItem tabItem = config.getTabItem();

        // 找到View，通过id方式
        ImageView tab1Icon = (ImageView) findViewById(R.id.tab_home_imageview);
        TextView tab1Text = (TextView) findViewById(R.id.tab_home_textview);
        // 给View赋值并设置data
        tab1 = new TabView();
        tab1.setView(tab1Icon, tab1Text);
        // Each tab gets a pair of icons and a pair of colors; selectTab later calls clickOn or
        // clickIn on the TabView to move it between its two states.
        tab1.setIcon(R.drawable.icon_tab_home_in, R.drawable.icon_tab_home_on);
        tab1.setTextColor(getResources().getColor(R.color.grayfont), getResources().getColor(R.color.index_red));
        tab1.setTabItem(tabItem.btn1);
        tab1.showData(mContext, false);

        ImageView tab2Icon = (ImageView) findViewById(R.id.tab_class_imageview);
        TextView tab2Text = (TextView) findViewById(R.id.tab_aucscene_textview);
        tab2 = new TabView();
        tab2.setView(tab2Icon, tab2Text);
        tab2.setIcon(R.drawable.icon_tab_wait_in, R.drawable.icon_tab_wait_on);
        tab2.setTextColor(getResources().getColor(R.color.grayfont), getResources().getColor(R.color.index_red));
        tab2.setTabItem(tabItem.btn2);
        tab2.showData(mContext, true);

        ImageView tab3Icon = (ImageView) findViewById(R.id.tab_add_imageview);
        TextView tab3Text = (TextView) findViewById(R.id.tab_add_textview);
        tab3 = new TabView();
        tab3.setView(tab3Icon, tab3Text);
        // The middle tab gets the same icon and the same white color for both arguments.
        tab3.setIcon(R.drawable.icon_doc, R.drawable.icon_doc);
        tab3.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        tab3.setTabItem(tabItem.btn3);
        tab3.showData(mContext, true);

        ImageView tab4Icon = (ImageView) findViewById(R.id.tab_cart_imageview);
        TextView tab4Text = (TextView) findViewById(R.id.tab_setting_textview);
        tab4 = new TabView();
        tab4.setView(tab4Icon, tab4Text);
        tab4.setIcon(R.drawable.icon_tab_contact_in, R.drawable.icon_tab_contact_on);
        tab4.setTextColor(getResources().getColor(R.color.grayfont), getResources().getColor(R.color.index_red));
        tab4.setTabItem(tabItem.btn4);
        tab4.showData(mContext, true);

        ImageView tab5Icon = (ImageView) findViewById(R.id.tab_my_imageview);
        TextView tab5Text = (TextView) findViewById(R.id.tab_my_textview);
        tab5 = new TabView();
        tab5.setView(tab5Icon, tab5Text);
        tab5.setIcon(R.drawable.icon_tab_more_in, R.drawable.icon_tab_more_on);
        tab5.setTextColor(getResources().getColor(R.color.grayfont), getResources().getColor(R.color.index_red));
        tab5.setTabItem(tabItem.btn5);
        tab5.showData(mContext, true);

        // Only the middle icon and its container get this listener here; onClick maps both to
        // index 2.
        findViewById(R.id.tab_add_imageview).setOnClickListener(this);

        mLayoutTabs = findViewById(R.id.layout_tabs);
        mLayoutTabContact = findViewById(R.id.tab_add_view);
        mLayoutTabContact.setOnClickListener(this);
    }

    // 显示底部Tab
    private void showTabs() {
        // onBackPressed reads isTabShow to decide whether the activity or the current fragment
        // handles back.
        isTabShow = true;
        mLayoutTabs.setVisibility(View.VISIBLE);
        mLayoutTabContact.setVisibility(View.VISIBLE);
    }

    /** 隐藏底部Tab */
    private void hideTabs() {
        isTabShow = false;
        mLayoutTabContact.setVisibility(View.GONE);
        mLayoutTabs.setVisibility(View.GONE);
    }

    /**
     * Each web tab gets its own CommonWebFragment holding an already filled URL.
     */
    private Fragment getFragment(String url) {
        CommonWebFragment webFragment = new CommonWebFragment();
        webFragment.setUrl(url);
        return webFragment;
    }

    /**
     * 生成各Tab对应的Fragment
     * @return List<Fragment>
     */
    private List<Fragment> getFragmentsNew() {
        BaoTongConf config = MainApp.mainApp.getConfigInfo().getBaotongConfig();
        List<Fragment> fragments = new ArrayList<>();

        String userId = getUserId_2();

        // Each configured URL has its "btUserId={}" placeholder filled first; position 2 is a
        // native CustomerMainFragment rather than a web page.
        fragments.add(getFragment(replaceUserIdWildcard(config.getTab1AccessUrl(), userId)));
        fragments.add(getFragment(replaceUserIdWildcard(config.getTab2AccessUrl(), userId)));
        fragments.add(new CustomerMainFragment());
        fragments.add(getFragment(replaceUserIdWildcard(config.getTab4AccessUrl(), userId)));
        fragments.add(getFragment(replaceUserIdWildcard(config.getTab5AccessUrl(), userId)));

        return fragments;
    }

    /**
     * 如果有通配符{}，那么这里进行处理.
     */
    private String replaceUserIdWildcard(String v_Url, String v_UserId) {
        // Fills the id in after the key. For example "a?btUserId={}" with id 42 gives
        // "a?btUserId=42". A null URL throws NullPointerException.
        String result = v_Url.replace("btUserId={}", "btUserId=" + v_UserId);
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 先得到当前的fragment，交给它处理返回结果
        Fragment fragment = tabAdapter.getCurrentFragment();
        if (fragment != null) {
            // Every result is forwarded to the current fragment first, whatever the request code.
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // Result code 10000 additionally sends the user back to tab 0 after the fragment has seen
        // the result.
        if (resultCode == 10000) {
            // 切回首页
            checkedTab(0);
        }
    }

    public Fragment getFragment(int index) {
        // The index is passed straight to the adapter and follows the getFragmentsNew order.
        return tabAdapter.getFragment(index);
    }

    private void selectTab(TabView tabView) {
        if (tabView != null) {
            // 如果不是同一个对象
            if (curTab == null || !tabView.equals(curTab)) {
                if (curTab != null) {
                    curTab.clickIn(mContext);
                }
                tabView.clickOn(mContext);
                curTab = tabView;
            }
        }
    }

    /**
     * Moves the adapter first and then the bar, so both point at the same index; for example
     * checkedTab(3) shows the fourth fragment and marks tab4. Any other index changes nothing.
     */
    public void checkedTab(int index) {
        switch (index) {
        case 0:
            tabAdapter.checkedIndex(0);
            selectTab(tab1);
            break;
        case 1:
            tabAdapter.checkedIndex(1);
            selectTab(tab2);
            break;
        case 2:
            tabAdapter.checkedIndex(2);
            selectTab(tab3);
            break;
        case 3:
            tabAdapter.checkedIndex(3);
            selectTab(tab4);
            break;
        case 4:
            tabAdapter.checkedIndex(4);
            selectTab(tab5);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each tab container id to its index; tab_add_view and tab_add_imageview both open
        // index 2.
        switch (v.getId()) {
        // 第一个Table
        case R.id.tab_home_llayout: {
            checkedTab(0);
            break;
        }
        case R.id.tab_class_llayout: {
            checkedTab(1);
            break;
        }

        case R.id.tab_cart_llayout: {
            checkedTab(3);
            break;
        }

        case R.id.tab_my_llayout: {
            checkedTab(4);
            break;
        }

        case R.id.tab_add_view:
        case R.id.tab_add_imageview: {
            checkedTab(2);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Takes a View visibility constant: VISIBLE shows the tabs, while GONE or INVISIBLE hides
     * them.
     */
    public void showTab(int vis) {
        // 0: 显示，其他值: 隐藏
        if (vis == View.VISIBLE) {
            showTabs();
        }
        else {
            hideTabs();
        }
    }
}
