/*
 * Base fragment with helpers like those of BaseActivity: title-bar text and visibility for
 * ab_title, ab_back and ab_right, toasts, trimmed text and tag reads, a length counter and the
 * stored user id. Every view lookup goes through fragmentView, which this class never assigns.
 * Until it holds the fragment's view, lookups yield null and the title-bar helpers do nothing.
 * mContext is filled in onActivityCreated, and showToast does nothing before then.
 */
package com.cyraren.baobao.personcontact.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.af.utils.PreferencesHelper;
import com.cyraren.baobao.R;

public class BaseFragment extends Fragment {

	protected View fragmentView;

	/**
	 * Static, so every subclass logs under the name BaseFragment.
	 */
	protected static final String TAG = BaseFragment.class.getSimpleName();

	public FragmentActivity mContext;
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
	}

	protected void setTitle(String title){
		View v = findViewById(R.id.ab_title);
		if(v != null && v instanceof TextView){
			((TextView) v).setText(title);
		}
	}
	/**
	 * Only acts when ab_back is a TextView; GONE also frees its space in the layout.
	 */
	protected void showLeft(boolean show){
		View v = findViewById(R.id.ab_back);
		if(v != null && v instanceof TextView){
			v.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	protected void showRight(boolean show){
		View v = findViewById(R.id.ab_right);
		if(v != null && v instanceof TextView){
			v.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	protected void setLeftText(String string){
		View v = findViewById(R.id.ab_back);
		if(v != null && v instanceof TextView){
			((TextView) v).setText(string);
		}
	}
	protected void setRightText(String string){
		View v = findViewById(R.id.ab_right);
		if(v != null && v instanceof TextView){
			((TextView) v).setText(string);
		}
	}
	
	/**
	 * Catches the exception thrown when fragmentView is null and returns null instead.
	 */
	protected View findViewById(int Id){
		View view = null;
		try {
			view = fragmentView.findViewById(Id);
		} catch (Exception e) {}
		return view;
	}
	
	protected void showToast(String msg){
		if(mContext != null){
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();;
		}
	}

	protected String getText(TextView tv) {
		String s = null;
		try {
			s = tv.getText().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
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
	 * Same counter as in BaseActivity: trimmed length over maxLength, such as 3/50.
	 */
	protected void setTextChangeListener(TextView originTextView, final TextView showTextView, final int maxLength){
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
				String showText = textLength+"/"+maxLength;
				showTextView.setText(showText);
			}
		});

	}
	
	/**
	 * True for a null view or for text that is empty after trimming.
	 */
	protected boolean isNull(TextView text) {
		return text == null ? true : isNull(getText(text));
	}

	protected boolean isNull(String text) {
		return TextUtils.isEmpty(text);
	}

	public boolean userIsLogin(){
		return userIsLogin(false);
	}
	public boolean userIsLogin(boolean startToLogin){
		return true;
	}
	/**
	 * Reads the userId key that BaseActivity.setUserId writes.
	 */
	public String getUserId() {
		return PreferencesHelper.getString("userId");
	}

}
