/*
 * Base screen for the app's activities: it hides the window title, wires an ab_back view to
 * finish(), reports resume and pause to MobclickAgent, and hides the soft keyboard on pause.
 * Subclasses call its helpers to open other screens through one shared Intent and to toast errors
 * parsed from JSON replies. Other helpers read trimmed text, tags and intent extras without null
 * checks, and set the title in whichever header view the layout has. It also swaps fragments in a
 * container while tracking the visible one, and opens a reason picker popup capped at two thirds
 * of the screen height.
 */
package com.cyraren.baobao.personcontact.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.af.utils.DeviceUtils;
import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.pop.SelectApplyReasonWindow;
import com.cyraren.baobao.push.UmengPushUtil;
import com.cyraren.baobao.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class BaseActivity extends FragmentActivity {

    public final static String EXTRA_KEY_RESULT = "key_result";

    public final static String EXTRA_KEY_TITLE = "key_title";

    public static final String INTENT_ACTION_REFRESH_LIST = "intent.action.refresh.list";//更新列表

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name rather than
     * BaseActivity.
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Same object as this, set in onCreate; it is the context handed to the reason popup.
     */
    protected Activity mContext;

    protected TitleBar mTitleBar;

    private Intent intent;

    protected Message request = null;

    /**
     * Fragment last shown by showFragment and hidden on the next switch; null until the first
     * call.
     */
    private Fragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or the framework throws, so
        // subclasses have to call super.onCreate before setting their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContext = this;
        // This one Intent is reused by both startActivity helpers. Each call sets its own extras,
        // so none are left over from an earlier call.
        this.intent = new Intent();
        UmengPushUtil.onAppStart(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Layouts without an ab_back view make findViewById return null; the resulting exception
        // is caught and printed, so such screens just get no back handler.
        try {
            findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Hides the soft keyboard when the screen is left, using the window token of the view
        // DeviceUtils returns.
        InputMethodManager imm = (InputMethodManager) DeviceUtils.getContentView(this).getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(DeviceUtils.getContentView(this).getApplicationWindowToken(), 0);
        }
    }

    /**
     * Starts the target with no extras; pass isFinish true to close this screen as well.
     */
    public void startActivity(Class<?> to, boolean isFinish) {
        this.intent.setClass(this, to);
        this.intent.replaceExtras((Bundle) null);
        startActivity(this.intent);
        if (isFinish) {
            this.finish();
        }
    }

    /**
     * The given bundle becomes the whole extras set of the shared Intent; a null bundle clears
     * them, like the overload above.
     */
    public void startActivity(Class<?> to, Bundle bundle, boolean isFinish) {
        this.intent.setClass(this, to);
        this.intent.replaceExtras(bundle);
        startActivity(this.intent);
        if (isFinish) {
            this.finish();
        }
    }

    /**
     * Built on the application context, unlike showToast(String), which uses the activity;
     * showLong picks LENGTH_LONG over LENGTH_SHORT.
     */
    public void showToast(String message, boolean showLong) {
        Toast.makeText(getApplicationContext(), message, showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * 错误提示
     */
    protected boolean isSuccessRequest(String result) {
        // The reply must be a JSON object whose int flag is 0 on success. optInt yields 0 for a
        // missing or non-numeric flag, so an object with only a message also counts as success.
        // Otherwise the text under message, or under msg when message is empty, is toasted. Text
        // that is not a JSON object throws and shows a fixed server error toast. Every path but
        // success returns false.
        try {
            JSONObject obj = new JSONObject(result);
            int flag = obj.optInt("flag");
            if (flag == 0) {
                return true;
            } else {
                String message = obj.optString("message");
                if (TextUtils.isEmpty(message)) {
                    message = obj.optString("msg");
                }
                showToast(message);
            }
        } catch (Exception e) {
            showToast("server error！");
        }
        return false;
    }

    /**
     * Throws on a null view, unlike isNull(TextView); text that is only whitespace counts as
     * empty.
     */
    protected boolean isValueNull(TextView valueTextView) {
        String text = valueTextView.getText().toString().trim();
        return TextUtils.isEmpty(text);
    }


    protected void clearText(TextView textView) {
        if (textView != null) {
            textView.setText("");
            // The tag is cleared too, so getTag on this view afterwards returns an empty string.
            textView.setTag(null);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * Returns null rather than throwing when tv is null.
     */
    protected String getText(TextView tv) {
        String s = null;
        try {
            s = tv.getText().toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns an empty string when the view or its tag is null, because the exception is caught
     * and the default kept.
     */
    protected String getTag(View view) {
        String s = "";
        try {
            s = view.getTag().toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Shows a live counter in showTextView. The count uses trimmed text, so typing "  ab " with
     * maxLength 140 shows 2/140; maxLength is only printed, not enforced here.
     */
    protected void setTextChangeListener(TextView originTextView, final TextView showTextView, final int maxLength) {
        if (originTextView == null || showTextView == null) {
            return;
        }

        originTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                int textLength = text.length();
                String showText = textLength + "/" + maxLength;
                showTextView.setText(showText);
            }
        });

    }

    protected String getStringExtra(String key){
        return getStringExtra(key,"");
    }
    /**
     * hasExtra guards the default, but a key stored with a null value still returns null.
     */
    protected String getStringExtra(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra(key)) {
                value = intent.getStringExtra(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    protected int getIntExtra(String key) {
    	return getIntExtra(key, 0);
    }
    /**
     * getIntExtra itself already falls back to defaultValue when the key is missing or holds a
     * non-int value; the try block only guards reading the intent.
     */
    protected int getIntExtra(String key, int defaultValue) {
        int value = defaultValue;
        try {
            Intent intent = getIntent();
            if (intent != null) {
            	value = intent.getIntExtra(key, defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * True for a null view and for text that is empty after trimming.
     */
    protected boolean isNull(TextView text) {
        return text == null ? true : isNull(getText(text));
    }

    protected boolean isNull(String text) {
        return TextUtils.isEmpty(text);
    }


    /**
     * Tries three header layouts in turn: a TitleBar under title_bar, then tv_headview_title, then
     * ab_title. The lookup also overwrites mTitleBar, which becomes null on layouts without one. A
     * missing ab_title, or a view that is not a TextView, ends in a caught and printed exception.
     */
    public void setTitle(String title) {

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        } else {
            View view = findViewById(R.id.tv_headview_title);
            try {
                TextView titleTv = null;
                if (view != null) {
                    titleTv = (TextView) view;
                    titleTv.setText(title);
                } else {
                    titleTv = (TextView) findViewById(R.id.ab_title);
                    titleTv.setText(title);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignored when ab_right is absent or not a TextView.
     */
    protected void setRightText(String string){
        View v = findViewById(R.id.ab_right);
        if(v != null && v instanceof TextView){
            ((TextView) v).setText(string);
        }
    }

    /**
     * color is a resolved color value handed to setTextColor, not a resource id.
     */
    protected void setRightText(String string,int color){
        View v = findViewById(R.id.ab_right);
        if(v != null && v instanceof TextView){
            TextView tv = (TextView) v;
            tv.setText(string);
            tv.setTextColor(color);
        }
    }

    /**
     * Colours the root_view background, so it has no effect on layouts without that view.
     */
    public void setTitleBarColor(int color) {
        View view = findViewById(R.id.root_view);
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Overrides the framework method without calling super, so the window title is left alone;
     * unlike setTitle(String) there is no ab_title fallback.
     */
    @Override
    public void setTitle(int stringId) {

        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        if (mTitleBar != null) {
            mTitleBar.setTitle(stringId);
        } else {
            View view = findViewById(R.id.tv_headview_title);
            if (view != null) {
                try {
                    TextView titleTv = (TextView) view;
                    titleTv.setText(stringId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }


    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Does nothing when fragment is null or already visible. Otherwise it hides the current
     * fragment, then adds the new one to the container on first use or shows it again if it was
     * hidden. A hidden fragment that was added to another container is shown where it is, not
     * moved to frameLayoutId.
     */
    public void showFragment(int frameLayoutId, Fragment fragment) {
        if (null == fragment) {
            return;
        }
        if (!fragment.isAdded() || fragment.isHidden()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transation = fragmentManager.beginTransaction();

            if (currentFragment != null && currentFragment.isAdded()) {
                transation.hide(currentFragment);
            }

            if (!fragment.isAdded()) {
                transation.add(frameLayoutId, fragment);
                transation.commit();
            } else {
                transation.show(fragment);
                transation.commit();
            }
            // Set right after commit, which is scheduled rather than run at once, so the fragment
            // may not report isAdded yet when this returns.
            currentFragment = fragment;
        }
    }

    /**
     * A missing view id is caught and printed instead of crashing.
     */
    public void bindClick(int viewId, View.OnClickListener onclick) {
        try {
            findViewById(viewId).setOnClickListener(onclick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected boolean isNull(EditText text) {
        return text == null ? true : isNull(getText(text));
    }


    /**
     * Reads and writes the same userId key that BaseFragment.getUserId reads through
     * PreferencesHelper.
     */
    public String getUserId_2() {
        return PreferencesHelper.getString("userId");
    }
    public void setUserId(String userId) {
        PreferencesHelper.putString("userId",userId);
    }

    protected String getText(EditText tv) {
        String s = null;
        try {
            s = tv.getText().toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public void showReasonPopwindow(View view, Map<String, String> dataMap, String checkedKey, final boolean showBottomTip, final SelectApplyReasonWindow.IOnItemClick onItenClick) {
        showReasonPopwindow(view, null, dataMap, checkedKey, showBottomTip, onItenClick);
    }

    /**
     * keys may be null, as the shorter overload passes. After the popup shows at the bottom, its
     * height is capped at two thirds of the screen height. Integer division runs first, so a 1000
     * px screen gives 1000 / 3 = 333, then 333 * 2 = 666 px.
     */
    public void showReasonPopwindow(View view, List<String> keys, Map<String, String> dataMap, String checkedKey, final boolean showBottomTip, final SelectApplyReasonWindow.IOnItemClick onItenClick) {
        SelectApplyReasonWindow pop = new SelectApplyReasonWindow(mContext, keys, dataMap, checkedKey, showBottomTip, "", onItenClick);
        if (!pop.isShowing()) {
            pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            int height = pop.getHeight();
            int screenHeight = DeviceUtils.getHeightMaxPx(mContext);
            int maxHeight = screenHeight / 3 * 2;
            if (height > maxHeight) {
                height = maxHeight;
                pop.setHeight(height);
                // A showing popup takes a new size only through update().
                pop.update(pop.getWidth(), height);
            }
        }
    }
}
