/*
 * Creates a new contact group or renames an existing one, depending on whether a Group arrived in
 * the launching Intent under ARG_GROUP_ITEM. The Group is read first so that view setup can
 * prefill the name and choose the title. The title bar's confirm text is disabled while the name
 * field is empty. Pressing it calls updateGroup in edit mode and addGroup otherwise. Both check
 * the name against locally known groups before calling the server, and on success broadcast a list
 * refresh and close the screen; pressing back asks before discarding the edit.
 */
package com.cyraren.baobao.personcontact.activity.grouping;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.af.utils.DeviceUtils;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.common.BaseActivity;
import com.cyraren.baobao.personcontact.model.Group;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.cyraren.baobao.view.TitleBar;
import com.cyraren.baobao.view.dialog.SimpleMsgPopwindow;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 添加分组 和编辑分组
 */
public class GroupAddAndEditActivity extends BaseActivity
{

	/** Intent 参数 group item key */
	public static final String	ARG_GROUP_ITEM	= "group.item";
	
	/** 分组名称编辑框 */
	private EditText			mEtTitle;
	/** 修改分组信息的对象 */
	private Group				mGroupItem;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_add_and_edit);

		// initData must run before initView, because initView branches on mGroupItem; in the other
		// order the screen would always open in add mode.
		initData();
		initView();
	}

	private void initData()
	{
		// Null when the launching Intent carries no group, which puts every later branch into add
		// mode.
		mGroupItem = (Group) getIntent().getSerializableExtra(ARG_GROUP_ITEM);
	}

	private void initView()
	{
		mEtTitle = (EditText) findViewById(R.id.et_group_title);

		if (mGroupItem != null)
		{
			mEtTitle.setText(mGroupItem.name);
			setTitle("编辑分组");
		}
		else
		{
			setTitle("新增分组");
		}

		mTitleBar.setBackgroud(R.color.navBgColor);
		
		// The listener reads mGroupItem at click time, but nothing reassigns it after initData, so
		// the mode stays fixed for the life of the screen.
		mTitleBar.showRightText("确定",
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (mGroupItem != null)
						{
							updateGroup();
						}
						else
						{
							addGroup();
						}
					}
				});
		
		// The watcher below is attached after the prefill, so it never sees the initial text; this
		// sets the starting state instead: gray and disabled in add mode, enabled in edit mode
		// unless the stored name is empty.
		if (TextUtils.isEmpty(mEtTitle.getText().toString())) {
            mTitleBar.getRightTextView().setEnabled(false);
            mTitleBar.getRightTextView().setTextColor(getResources().getColor(R.color.font_gray));
        }
		
		mEtTitle.addTextChangedListener(new TextWatcher() {
		    
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked, so any non-empty text, including spaces, enables the
                // confirm text.
                if (s.length() == 0) {
                    mTitleBar.getRightTextView().setEnabled(false);
                    mTitleBar.getRightTextView().setTextColor(getResources().getColor(R.color.font_gray));
                }else {
                    mTitleBar.getRightTextView().setEnabled(true);
                    mTitleBar.getRightTextView().setTextColor(getResources().getColor(R.color.white));   
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
		
		mTitleBar.setOnBackClickListener(new TitleBar.OnBackClickListener() {
            
            @Override
            public void onBackClick() {
                DeviceUtils.hideInputMethod(mContext);
                final SimpleMsgPopwindow pop = new SimpleMsgPopwindow(GroupAddAndEditActivity.this, "确定要放弃此次编辑");
                pop.setOnCancelOrOkListener(new SimpleMsgPopwindow.OnCancelOrOkListener()
                {
                    @Override
                    public void onOkClick(int viewId)
                    {
                        // onOkClick receives the id of the tapped view; only tv_ok closes the
                        // screen, and every tap dismisses the popup.
                        if (viewId == R.id.tv_ok)
                        {
                        	finish();
                        }
                        pop.dismiss();
                    }

                });
                pop.showAtLocation(DeviceUtils.getContentView(mContext), Gravity.CENTER, 0, 0);
            }
        });
	}

	/**
	 * 请求服务器添加分组
	 */
	private void addGroup()
	{
		String name = mEtTitle.getText().toString();
		// Repeats the emptiness rule at send time, independent of the button state.
		if (TextUtils.isEmpty(name))
		{
			showToast("请输入分组名称");
		}
		else
		{
			// 本地是否有重名的
			boolean groupExists = ContactsDataManager.getInstance().hasGroup(name);
			// Only groups that ContactsDataManager already holds are checked; a match stops the
			// request here.
			if (groupExists)
			{
				showToast("组信息已存在");
			}
			else
			{
				// This overload takes only the user id and name, and is the create path; the edit
				// path passes the group id as well.
				MainHandle.groups(getUserId_2(), name, new MyRequestCallBack(mContext, true, false)
				{
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						super.onSuccess(responseInfo);
						showToast("添加分组操作成功");
						
						// 刷新列表
						Intent intent = new Intent("intent.action.refresh.list");
						mContext.sendBroadcast(intent); 
						
						// The screen closes only on success, so after a failure the user can
						// change the name and try again.
						mContext.finish();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						super.onFailure(error, msg);
						// Every failure shows the "already exists" message, whatever the cause
						// was.
						showToast("组信息已存在");
					}
				});
			}
		}
	}

	/**
	 * 请求服务器更新分组信息
	 */
	private void updateGroup()
	{
		String name = mEtTitle.getText().toString();
		if (TextUtils.isEmpty(name))
		{
			showToast("请输入分组名称");
		}
		else if (name.equals(mGroupItem.name))
		{
			showToast("请先修改分组名称");
		}
		else
		{
			// 本地是否有重名的
			boolean groupExists = ContactsDataManager.getInstance().hasGroup(name);
			if (groupExists)
			{
				showToast("组信息已存在");
			}
			else
			{
				MainHandle.groups(getUserId_2(), mGroupItem.id, name, new MyRequestCallBack(mContext, true, false)
				{
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						super.onSuccess(responseInfo);
						showToast("修改分组操作成功");
						
						// 刷新列表
						Intent intent = new Intent("intent.action.refresh.list");
						mContext.sendBroadcast(intent); 

						// Sent only after an edit, in addition to the list refresh that adding
						// also sends.
						Intent requestIntent = new Intent("refresh.customer.list.server");
						sendBroadcast(requestIntent);
						
						mContext.finish();
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						super.onFailure(error, msg);
						showToast("组信息已存在");
					}
				});
			}
		}
	}

}
