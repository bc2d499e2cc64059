/*
 * Runs a form for adding a new customer or editing an existing one, with the mode taken from the
 * launching Intent. initData reads the extras and looks up a matching device contact, then
 * initView wires the listeners and, when base data was passed, fills the form. Saving calls
 * checkParams to build a JSON body and checks for a duplicate by mobile number. It then sends an
 * add or update request, and on success syncs the device contacts, broadcasts a refresh and
 * finishes. Each EditText's tag holds its clear button, and mCurEt tracks the field whose focus
 * last changed, so the text, focus and keyboard listeners can show or hide that button.
 */
package com.cyraren.baobao.personcontact.activity.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.af.utils.BitmapHelp;
import com.af.utils.BitmapUtil;
import com.af.utils.DateUtil;
import com.af.utils.DeviceUtils;
import com.af.utils.DialogUtil;
import com.cyraren.baobao.R;
import com.cyraren.baobao.personcontact.ContactsDataManager;
import com.cyraren.baobao.personcontact.JSONParseUtils;
import com.cyraren.baobao.personcontact.activity.BaseCameraActivity;
import com.cyraren.baobao.personcontact.activity.customer.CustomerDetailActivity;
import com.cyraren.baobao.personcontact.activity.customer.DetailMsgFragment;
import com.cyraren.baobao.personcontact.model.AddressData;
import com.cyraren.baobao.personcontact.model.Contacts;
import com.cyraren.baobao.personcontact.model.CustomerDetailBaseMsgData;
import com.cyraren.baobao.personcontact.utils.ContactUtils;
import com.cyraren.baobao.service.MainHandle;
import com.cyraren.baobao.service.MyRequestCallBack;
import com.cyraren.baobao.view.TitleBar;
import com.cyraren.baobao.view.dialog.SimpleMsgPopwindow;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 手动添加客户
 *
 */
public class ManualAddActivity extends BaseCameraActivity
    implements View.OnClickListener,TextWatcher, View.OnFocusChangeListener {

    /**模式id*/
    public static final String ARG_MODE = "mode";
    /**添加模式*/
    public static final int MODE_ADD = 1;
    /**编辑模式*/
    public static final int MODE_EDIT = 2;
    /**用户id*/
    public static final String ARG_USER_ID = "user.id";
    /**用户access_token*/
    public static final String ARG_ACCESS_TOKEN = "access.token";
    /**客户详情基本信息数据*/
    public static final String ARG_CUSTOMER_BASE_MSG_DATA =
    "base.msg.data";

    /**
     * Either MODE_ADD or MODE_EDIT, and MODE_ADD when the extra is absent; it picks the title,
     * which save request is sent and how a duplicate is judged.
     */
    public int mMode;
    public String uid;
    public String access_token;

    ///UI
    public TextView mTvDelete;
    /**
     * Its tag is the path of the picked head image, set in onPhotoPickComplete; checkParams sends
     * a head image only when this tag is non-null.
     */
    public ImageView mIv_icon;
    public View mLine;
    public TextView mTv_name_title;
    public EditText mEt_name;
    public ImageView mIvClearName;
    public TextView mTv_phone_title;
    public EditText mEt_phone;
    public ImageView mIvClearPhone;
    public EditText mEt_phone_prepare;
    public ImageView mIvClearPhonePrepare;
    public EditText mEt_telephone;
    public ImageView mIvClearTelephone;
    public TextView mTv_sex;
    public EditText mEt_company;
    public ImageView mIvClearCompany;
    public EditText mEt_work;
    public ImageView mIvClearWork;
    public TextView mTv_birthday;
    /**
     * Stays null until the base data or the address picker supplies one; while null, checkParams
     * leaves the whole companyAddress object out of the JSON, and the home address below follows
     * the same rule.
     */
    private AddressData companyAddressData;//公司地址
    private AddressData homeAddressData;//家庭地址
    public TextView mTv_company_address;
    public TextView mTv_home_address;
    public EditText mEt_car_msg;
    public ImageView mIvClearCarMsg;

    /**
     * Raw code sent as "sex"; "F" is shown as 女 and "M" as 男, while any other value is still
     * stored and sent but leaves the label unchanged.
     */
    private String mSex;//性别

    private CustomerDetailBaseMsgData mBaseMsgData;//客户详情基本信息

    /**
     * Set on every focus change of a watched field, gained or lost, so it can point at a field
     * that has just lost focus; onTextChanged and the keyboard listener act on its clear button.
     */
    private EditText mCurEt;//当前输入焦点

    /**
     * Its height is compared with the window's root view height to guess whether the soft keyboard
     * is open.
     */
    private View mRoot_view;//键盘测试跟视图

    /**
     * Device contact id found by checkContact; 0 means no match, and updateContactToSystemContact
     * then does nothing.
     */
    private int contactId = 0;//联系人id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_add);
        // initData must run first because initView reads mMode and mBaseMsgData to choose the
        // title and pre-fill the form.
        initData();
        initView();
    }

    private void initData() {
        mMode = getIntExtra(ARG_MODE,MODE_ADD);
        uid = getStringExtra(ARG_USER_ID);
        access_token = getStringExtra(ARG_ACCESS_TOKEN);
        // Null when the screen is opened to add a customer without existing data; when present it
        // fills the form and enables the delete button.
        mBaseMsgData = (CustomerDetailBaseMsgData) getIntent().
                getSerializableExtra(ARG_CUSTOMER_BASE_MSG_DATA);

        // Runs with the name and number as passed in, before the user edits them, so the match is
        // found against the old values.
        checkContact();
    }
    /**
     * 检查联系人
     * */
    private void checkContact(){
        if(mBaseMsgData != null){
            String name = mBaseMsgData.name;
            String phone = mBaseMsgData.mobileNo;
            // The lookup key is the name and number joined with nothing between, e.g. name "Li"
            // and number "13800000000" give "Li13800000000".
            Contacts contacts = ContactUtils.getContactsByNamePhone(name+phone);
            if(contacts != null){
                contactId = contacts.contactsId;
            }
        }
    }
    /**
     * 更新系统联系人
     * */
    private void updateContactToSystemContact(){
        // Called only after a successful edit; values are trimmed here, so leading and trailing
        // spaces never reach the device contact.
        String newPhone = mEt_phone.getText().toString().trim();
        String newName = mEt_name.getText().toString().trim();
        // All three conditions are needed: an empty name or number skips the update, and so does a
        // contactId of 0.
        if(!TextUtils.isEmpty(newPhone) && !TextUtils.isEmpty(newName) && contactId > 0){
            ContactUtils.updateContact(mContext,contactId,newName,newPhone);
        }
    }

    private void initView() {
        if(mMode == MODE_EDIT){
            setTitle("编辑客户");
        }else{
            setTitle("新增客户");
        }
        mTitleBar.showRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save action starts the validate, duplicate-check and send sequence in
                // addCustomer.
                addCustomer();
            }
        });
        mTitleBar.setOnBackClickListener(new TitleBar.OnBackClickListener() {
            @Override
            public void onBackClick() {
                // The keyboard is hidden before the centered confirm popup is shown over the
                // content view.
                DeviceUtils.hideInputMethod(mContext);
                final SimpleMsgPopwindow pop = new SimpleMsgPopwindow(mContext,"确定要放弃此次编辑");
                pop.setOnCancelOrOkListener(new SimpleMsgPopwindow.OnCancelOrOkListener() {
                    @Override
                    public void onOkClick(int viewId) {
                        // Only the OK button closes the screen; any other button just dismisses
                        // the popup and keeps the edits.
                        if(viewId == R.id.tv_ok){
                            mContext.finish();
                        }
                        pop.dismiss();
                    }
                });
                pop.showAtLocation(DeviceUtils.getContentView(mContext), Gravity.CENTER,0,0);
            }
        });


        mRoot_view = findViewById(R.id.root_view);
        mIv_icon = (ImageView) findViewById(R.id.iv_icon);
        mTv_name_title = (TextView) findViewById(R.id.tv_name_title);
        mEt_name = (EditText) findViewById(R.id.et_name);
        mLine = findViewById(R.id.line);
        mTv_phone_title = (TextView) findViewById(R.id.tv_phone_title);
        mEt_phone = (EditText) findViewById(R.id.et_phone);
        mEt_phone_prepare = (EditText) findViewById(R.id.et_phone_prepare);
        mEt_telephone = (EditText) findViewById(R.id.et_telephone);
        mTv_sex = (TextView) findViewById(R.id.tv_sex);
        mEt_company = (EditText) findViewById(R.id.et_company);
        mEt_work = (EditText) findViewById(R.id.et_work);
        mTv_birthday = (TextView) findViewById(R.id.tv_birthday);
        mTv_company_address = (TextView) findViewById(R.id.tv_company_address);
        mTv_home_address = (TextView) findViewById(R.id.tv_home_address);
        mEt_car_msg = (EditText) findViewById(R.id.et_car_msg);
        mTvDelete = (TextView) findViewById(R.id.btn_delete);
        mIvClearName = (ImageView) findViewById(R.id.iv_clear_name);
        mIvClearPhone = (ImageView) findViewById(R.id.iv_clear_phone);
        mIvClearPhonePrepare = (ImageView) findViewById(R.id.iv_clear_phone_prepare);
        mIvClearTelephone = (ImageView) findViewById(R.id.iv_clear_telephone);
        mIvClearCompany = (ImageView) findViewById(R.id.iv_clear_company);
        mIvClearCarMsg = (ImageView) findViewById(R.id.iv_clear_car_msg);
        mIvClearWork = (ImageView) findViewById(R.id.iv_clear_work);

        // Only EditTexts receive this focus listener, so the cast in onFocusChange succeeds for
        // each of them.
        mEt_name.setOnFocusChangeListener(this);
        mEt_phone.setOnFocusChangeListener(this);
        mEt_phone_prepare.setOnFocusChangeListener(this);
        mEt_telephone.setOnFocusChangeListener(this);
        mEt_company.setOnFocusChangeListener(this);
        mEt_car_msg.setOnFocusChangeListener(this);
        mEt_work.setOnFocusChangeListener(this);

        mEt_name.addTextChangedListener(this);
        mEt_phone.addTextChangedListener(this);
        mEt_phone_prepare.addTextChangedListener(this);
        mEt_telephone.addTextChangedListener(this);
        mEt_company.addTextChangedListener(this);
        mEt_car_msg.addTextChangedListener(this);
        mEt_work.addTextChangedListener(this);
        // Each field's tag is its clear button; onTextChanged, onFocusChange and the keyboard
        // listener read the tag instead of matching fields to buttons by id.
        mEt_name.setTag(mIvClearName);
        mEt_phone.setTag(mIvClearPhone);
        mEt_phone_prepare.setTag(mIvClearPhonePrepare);
        mEt_telephone.setTag(mIvClearTelephone);
        mEt_company.setTag(mIvClearCompany);
        mEt_car_msg.setTag(mIvClearCarMsg);
        mEt_work.setTag(mIvClearWork);

        mIvClearName.setOnClickListener(this);
        mIvClearPhone.setOnClickListener(this);
        mIvClearPhonePrepare.setOnClickListener(this);
        mIvClearCompany.setOnClickListener(this);
        mIvClearTelephone.setOnClickListener(this);
        mIvClearCarMsg.setOnClickListener(this);
        mIvClearWork.setOnClickListener(this);

        mIv_icon.setOnClickListener(this);
        mTv_sex.setOnClickListener(this);
        mTv_birthday.setOnClickListener(this);
        mTv_company_address.setOnClickListener(this);
        mTv_home_address.setOnClickListener(this);
        // A second view around the avatar opens the same camera popup as the icon itself.
        findViewById(R.id.iv_icon_view).setOnClickListener(this);

        mRoot_view.getViewTreeObserver().addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // E.g. a root view of 1920 and root_view of 1100 give 820, read as keyboard shown;
                // once the keyboard closes the gap drops to 100 or less.
                int heightDiff =
                        mRoot_view.getRootView().getHeight() - mRoot_view.getHeight();
                if (heightDiff > 100) { // 若不可视区域高度大于100，则键盘显示
                    Log.v(TAG, "键盘弹出状态");
                } else {
                    Log.v(TAG, "键盘收起状态");
                    // When the keyboard is gone, focus is dropped from the last field and its
                    // clear button hidden; clearFocus also triggers onFocusChange with hasFocus
                    // false.
                    if (mCurEt != null) {
                        mCurEt.clearFocus();
                        View v = (View) mCurEt.getTag();
                        if (v != null)
                            v.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Runs after the text listeners are attached, so each setText here fires onTextChanged,
        // but mCurEt is still null then and no clear button appears.
        if(mBaseMsgData != null){

            BitmapHelp.display(mContext, mIv_icon, mBaseMsgData.headImgUrl,
                    R.drawable.icon_default_head);

            mEt_name.setText(mBaseMsgData.name);
            mEt_phone.setText(mBaseMsgData.mobileNo);
            mEt_phone_prepare.setText(mBaseMsgData.mobileNo2);
            mEt_work.setText(mBaseMsgData.position);
            mEt_telephone.setText(mBaseMsgData.landlinePhoneNo);
            mEt_car_msg.setText(mBaseMsgData.carInfo);
            mEt_company.setText(mBaseMsgData.companyName);
            mTv_birthday.setText(mBaseMsgData.birthday);
            mTv_company_address.setText(mBaseMsgData.companyAddress);
            mTv_home_address.setText(mBaseMsgData.homeAddress);
            if("F".equals(mBaseMsgData.sex)){
                mTv_sex.setText("女");
            }else if("M".equals(mBaseMsgData.sex)){
                mTv_sex.setText("男");
            }
            mSex = mBaseMsgData.sex;
            companyAddressData = mBaseMsgData.companyAddressData;
            homeAddressData = mBaseMsgData.homeAddressData;

            // Delete is offered only when existing customer data was passed in.
            mTvDelete.setVisibility(View.VISIBLE);
            mTvDelete.setOnClickListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing focus on pause fires onFocusChange, which hides the focused field's clear
        // button.
        if(mCurEt != null){
            mCurEt.clearFocus();
        }
    }

    private void addCustomer() {
        // A null entity means a required field was empty (a toast was already shown) or encoding
        // failed; then nothing is checked or sent.
        StringEntity entity = checkParams();
        if(entity != null){
            //检测客户是否已经存在
            final Contacts contact = ContactsDataManager.getInstance().
                    checkCustomerExist(mEt_phone.getText().toString().trim());
            Boolean isExist = false;
            // In add mode any match is a duplicate. In edit mode a match whose id equals the
            // edited customer's id (case ignored) is the same record and is allowed; this branch
            // reads mBaseMsgData.id, so edit mode needs the base data extra.
            if(mMode == MODE_ADD){
                if(contact != null){
                    isExist = true;
                }
            }else{
                if(contact != null && !contact.id.equalsIgnoreCase(mBaseMsgData.id)){
                    isExist = true;
                }
            }

            if(isExist){
                DeviceUtils.hideInputMethod(mContext);
                final SimpleMsgPopwindow pop = new SimpleMsgPopwindow(this,"该客户已存在");
                TextView textView = pop.getOkTextView();
                textView.setText("查看该客户");
                // The OK button of the duplicate popup is relabeled so it opens the existing
                // customer instead of confirming.
                textView.setTextColor(getResources().getColor(R.color.index_red));
                pop.setOnCancelOrOkListener(new SimpleMsgPopwindow.OnCancelOrOkListener() {
                    @Override
                    public void onOkClick(int viewId) {
                        if(viewId == R.id.tv_ok){
                            Intent intent = new Intent(mContext,CustomerDetailActivity.class);
                            // The matched contact is handed to the detail screen, and this form is
                            // closed so the user does not return to it.
                            intent.putExtra("customer.item",contact);
                            startActivity(intent);
                            mContext.finish();
                        }
                        pop.dismiss();
                    }
                });
                pop.showAtLocation(DeviceUtils.getContentView(this), Gravity.CENTER,
                        0,0);
            }else{
                if(mMode == MODE_ADD){
                    // A new customer is created on the server; only on success is a device contact
                    // added and the screen closed, so a failed request leaves the form as it was.
                    MainHandle.customer(entity, new MyRequestCallBack(mContext, true) {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            super.onSuccess(responseInfo);
                            showToast("添加成功");
                            //添加到系统联系人
                            Contacts newContact = new Contacts();
                            // Untrimmed text is used here, unlike the trimmed values in the edit
                            // path.
                            newContact.name = mEt_name.getText().toString();
                            newContact.mobileNo = mEt_phone.getText().toString();
                            ContactUtils.addContacts(mContext,newContact);
                            //发送刷新请求
                            Intent requestCustomerIntent =
                                    new Intent("refresh.customer.list.server");
                            // The server-refresh broadcast is sent after both add and edit; delete
                            // sends the local-refresh action instead.
                            sendBroadcast(requestCustomerIntent);
                            mContext.finish();
                        }
                    });
                }else if(mMode == MODE_EDIT){
                    // Edits are sent under the existing customer's id with the same JSON body that
                    // an add would use.
                    MainHandle.uploadCustomers(mBaseMsgData.id, entity,
                            new MyRequestCallBack(mContext, true) {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            super.onSuccess(responseInfo);
                            showToast("修改成功");
                            updateContactToSystemContact();
                            //发送刷新请求
                            Intent requestCustomerIntent =
                                    new Intent("refresh.customer.list.server");
                            sendBroadcast(requestCustomerIntent);
                            // Tells the caller that the customer changed before this screen
                            // finishes.
                            setResult(DetailMsgFragment.RESULT_CODE_UPLOAD);
                            mContext.finish();
                        }
                    });
                }
            }
        }
    }

    private StringEntity checkParams() {
        StringEntity entity = null;
        JSONObject obj = new JSONObject();
        // Name is checked before phone, e.g. with both empty only the name toast shows; an empty
        // name returns null from the final return, an empty phone from the early one.
        if (TextUtils.isEmpty(mEt_name.getText().toString())) {
            showToast("请输入客户姓名");
        }else{
            JSONParseUtils.putString(obj,"name",mEt_name.getText().toString());
            if(TextUtils.isEmpty(mEt_phone.getText().toString())){
                showToast("请输入客户手机号码");
                return entity;
            }else{
                JSONParseUtils.putString(obj,"mobileNo",mEt_phone.getText().toString());
            }
            // The tag exists only after a photo was picked, so an unchanged avatar sends no image
            // data; the picked file is sent Base64-encoded.
            if(mIv_icon.getTag() != null){
                String headImage = mIv_icon.getTag().toString().trim();
                String headBase64 = BitmapUtil.imageBase64(headImage);
                JSONParseUtils.putString(obj,"headImgDataUrl",headBase64);
            }
            // Optional fields are put only when non-empty, so a cleared field is left out of the
            // JSON rather than sent as an empty string.
            if(!TextUtils.isEmpty(mEt_phone_prepare.getText().toString())){
                JSONParseUtils.putString(obj,"mobileNo2",
                        mEt_phone_prepare.getText().toString());
            }
            if(!TextUtils.isEmpty(mSex)){
                JSONParseUtils.putString(obj,"sex",mSex);
            }
            if(!TextUtils.isEmpty(mTv_birthday.getText().toString())){
                JSONParseUtils.putString(obj,"birthday",
                        mTv_birthday.getText().toString());
            }
            if(!TextUtils.isEmpty(mEt_company.getText().toString())){
                JSONParseUtils.putString(obj,"companyName",
                        mEt_company.getText().toString());
            }
            if(!TextUtils.isEmpty(mEt_work.getText().toString())){
                JSONParseUtils.putString(obj,"position",
                        mEt_work.getText().toString());
            }
            // Each address goes as a nested object with province, city, area and address taken
            // from the stored AddressData.
            if(companyAddressData != null){
                JSONObject objCompanyAddress = new JSONObject();
                JSONParseUtils.putString(objCompanyAddress,"province",
                        companyAddressData.province);
                JSONParseUtils.putString(objCompanyAddress,"city",
                        companyAddressData.city);
                JSONParseUtils.putString(objCompanyAddress,"area",
                        companyAddressData.area);
                JSONParseUtils.putString(objCompanyAddress,"address",
                        companyAddressData.address);
                JSONParseUtils.putObject(obj,"companyAddress",objCompanyAddress);
            }
            if(!TextUtils.isEmpty(mEt_telephone.getText().toString())){
                JSONParseUtils.putString(obj,"landlinePhoneNo",
                        mEt_telephone.getText().toString());
            }
            if(homeAddressData != null){
                JSONObject objHomeAddress = new JSONObject();
                JSONParseUtils.putString(objHomeAddress,"province",
                        homeAddressData.province);
                JSONParseUtils.putString(objHomeAddress,"city",
                        homeAddressData.city);
                JSONParseUtils.putString(objHomeAddress,"area",
                        homeAddressData.area);
                JSONParseUtils.putString(objHomeAddress,"address",
                        homeAddressData.address);
                JSONParseUtils.putObject(obj,"homeAddress",objHomeAddress);
            }
            if(!TextUtils.isEmpty(mEt_car_msg.getText().toString())){
                JSONParseUtils.putString(obj,"carInfo",
                        mEt_car_msg.getText().toString());
            }
            try {
                String json = obj.toString();
                // UTF-8 is given explicitly so the Chinese text in the fields is encoded
                // correctly; if it throws, entity stays null and addCustomer sends nothing.
                entity = new StringEntity(json, "UTF-8");
                Log.d(TAG,"json:"+json);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_icon:
                // The true flag is passed to the base class popup; the picked result comes back
                // through onPhotoPickComplete.
                showCameraPopwindow(v,true);
                break;
            case R.id.iv_icon_view:
                showCameraPopwindow(v,true);
                break;
            case R.id.iv_clear_name:
                // Clearing the text fires onTextChanged with length 0, which hides the clear
                // button of the focused field.
                mEt_name.setText("");
                break;
            case R.id.iv_clear_phone:
                mEt_phone.setText("");
                break;
            case R.id.iv_clear_phone_prepare:
                mEt_phone_prepare.setText("");
                break;
            case R.id.iv_clear_company:
                mEt_company.setText("");
                break;
            case R.id.iv_clear_telephone:
                mEt_telephone.setText("");
                break;
            case R.id.iv_clear_car_msg:
                mEt_car_msg.setText("");
                break;
            case R.id.iv_clear_work:
                mEt_work.setText("");
                break;
            case R.id.tv_sex:
                Intent intentSex = new Intent(this,ChooseSexActivity.class);
                intentSex.putExtra("sex",mSex);
                // Request codes tie picker results back to fields: 1 is company address, 2 is home
                // address and 3 is sex, as handled in onActivityResult.
                startActivityForResult(intentSex, 3);
                break;
            case R.id.tv_birthday:
                String chooseDate = null;
                if(!TextUtils.isEmpty(mTv_birthday.getText())){
                    chooseDate = mTv_birthday.getText().toString();
                }
                // Passes the label itself, its current text or null when empty, today's date as
                // the upper bound and the message for a date after today.
                DialogUtil.showDateDialogWithMaxDate(this, mTv_birthday,chooseDate,
                        DateUtil.getStringDateShort(),"生日不能大于当天");
                break;
            case R.id.tv_company_address:
                Intent intentCom = new Intent(this,ChooseAddressActivity.class);
                if(companyAddressData != null){
                    // The current address is passed only when one exists, so the picker can open
                    // pre-filled.
                    intentCom.putExtra("addressData",companyAddressData);
                }
                intentCom.putExtra("key_title","公司地址");
                startActivityForResult(intentCom, 1);
                break;
            case R.id.tv_home_address:
                Intent intentHome = new Intent(this,ChooseAddressActivity.class);
                if(homeAddressData != null){
                    intentHome.putExtra("addressData",homeAddressData);
                }
                intentHome.putExtra("key_title","家庭地址");
                startActivityForResult(intentHome,2);
                break;
            case R.id.btn_delete:
                // Reachable only when the delete button was made visible, which happens only with
                // existing base data, so mBaseMsgData is non-null there.
                deleteCustomer();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled by request code whenever an Intent comes back; a null Intent leaves
        // every field unchanged.
        if(data != null){
            if(requestCode == 1){
                companyAddressData = (AddressData) data.getSerializableExtra
                        ("addressData");
                // The label shows the AddressData's own toString, while checkParams sends its
                // separate parts.
                mTv_company_address.setText(companyAddressData.toString());
            }else if(requestCode == 2){
                homeAddressData = (AddressData) data.getSerializableExtra
                        ("addressData");
                mTv_home_address.setText(homeAddressData.toString());
            }else if(requestCode == 3){
                mSex = data.getStringExtra("sex");
                // Same mapping as in initView: "F" to 女, "M" to 男, other codes leave the label as
                // it was.
                if("F".equals(mSex)){
                    mTv_sex.setText("女");
                }else if("M".equals(mSex)){
                    mTv_sex.setText("男");
                }
            }
        }

    }
    /**
     * 删除客户
     * */
    private void deleteCustomer(){
        DeviceUtils.hideInputMethod(mContext);
        final SimpleMsgPopwindow pop = new SimpleMsgPopwindow(this,"是否确认删除");
        pop.setOnCancelOrOkListener(new SimpleMsgPopwindow.OnCancelOrOkListener() {
            @Override
            public void onOkClick(int viewId) {
                if(viewId == R.id.tv_ok){
                    // The user id comes from MainHandle rather than from the uid extra read in
                    // initData.
                    String userId = MainHandle.getUserId();
                    MainHandle.deleteCustomer(userId,mBaseMsgData.id,
                            new MyRequestCallBack
                            (mContext,true){
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            super.onSuccess(responseInfo);
                            //删除本地客户
                            ContactsDataManager.getInstance().
                                    deleteLocalContact(mBaseMsgData.id);
                            showToast("客户已删除");
                            Intent intent = new Intent("refresh.customer.list.local");
                            sendBroadcast(intent);
                            // Tells the caller that the customer was deleted, so it can react
                            // differently from an edit.
                            setResult(DetailMsgFragment.RESULT_CODE_DELETE);
                            finish();
                        }
                    });
                }
                // The popup is dismissed whichever button was pressed; the delete request keeps
                // running after it closes.
                pop.dismiss();
            }
        });
        pop.showAtLocation(DeviceUtils.getContentView(this),Gravity.CENTER,0,0);
    }

    @Override
    public void onPhotoPickComplete(String imageFile) {
        // The path is kept in the tag so checkParams can read and encode the file on save.
        mIv_icon.setTag(imageFile);
        BitmapHelp.display(mContext, mIv_icon, imageFile, R.drawable.icon_default_head);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires for any of the seven watched fields, but acts on mCurEt's clear button using the
        // length of s: visible when text is present, invisible when empty.
        if(mCurEt != null){
            View v = (View) mCurEt.getTag();
            if(v != null){
                if(s.length() > 0){
                    v.setVisibility(View.VISIBLE);
                }else{
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try{
            // The cast is guarded so a non-EditText view would set mCurEt to null instead of
            // throwing.
            mCurEt = (EditText) v;
        }catch(Exception e){
            mCurEt = null;
        }
        View view = (View) v.getTag();
        if(view != null){
            // Losing focus always hides the button; gaining focus shows it only if the field
            // already has text, e.g. tapping into a filled name field shows its clear button while
            // an empty one stays hidden.
            if(!hasFocus){
                view.setVisibility(View.INVISIBLE);
            }else if(hasFocus && mCurEt != null && mCurEt.length() > 0){
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
