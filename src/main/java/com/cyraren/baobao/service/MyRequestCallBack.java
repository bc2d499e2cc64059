/*
 * Base xUtils string-response callback that ties a Tip loading dialog to the life of a request.
 * onStart shows the dialog, and onSuccess, onFailure and onCancelled each close it through
 * onFinish, but only while showLoadDialog is true. A success logs the response body, tagged with
 * the last segment of the request URL. A failure logs the message and, unless showError is false,
 * shows a long toast. A subclass that overrides a result callback needs to call super, or the
 * dialog stays open.
 */
package com.cyraren.baobao.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.af.utils.Tip;
import com.cyraren.baobao.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public abstract class MyRequestCallBack extends RequestCallBack<String> {

    /**
     * Defaults to true, so only the constructors that take a flag can turn the dialog off.
     */
    private boolean showLoadDialog = true;
    /**
     * Only the four-argument constructor can set this to false; then a failure is logged but not
     * shown to the user.
     */
    private boolean showError = true;
    private Context mContext;
    public boolean isSuccessResult;

    public MyRequestCallBack(Context context){
        super();
        mContext = context;
    }
    public MyRequestCallBack(Context context,boolean isShowLoadDiolog){
        super();
        this.showLoadDialog = isShowLoadDiolog;
        mContext = context;
    }
    public MyRequestCallBack(Context context,boolean isShowLoadDiolog,View mPtrFrameLayout){
        super();
        this.showLoadDialog = isShowLoadDiolog;
        mContext = context;
    }
    public MyRequestCallBack(Context context, boolean isShowLoadDiolog, boolean showError){
        super();
        this.showLoadDialog = isShowLoadDiolog;
        this.showError = showError;
        mContext = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the dialog on the context captured at construction.
        onStart(mContext);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        onFinish();
        String urlName = getRequestUrl();
            String requestAddress = "";
            // Example: a URL ending in "/user/login" gives "login". A URL ending in "/" gives an
            // empty string, as does a null or empty URL, and both fall back to the literal
            // "urlName" below.
            if (!TextUtils.isEmpty(urlName)) {
                requestAddress = urlName.substring(urlName.lastIndexOf("/") + 1);
            }
            if (TextUtils.isEmpty(requestAddress)) {
                requestAddress = "urlName";
            }
            Log.i("MainHandle", requestAddress + " onSuccess :" + responseInfo.result);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        onFinish();
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        super.onLoading(total, current, isUploading);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        onFinish();
        Log.e("MainHandle", "result onFailure :" + msg);
        if (showError) {
            Toast.makeText(mContext, "请求错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Static and independent of any instance flag: it shows the dialog whenever show is true and
     * swallows any exception from building or showing it.
     */
    public static void showLoadDialog(Context context, boolean show) {
        if (show) {
            try {
                Tip.showLoadDialog(context, context.getString(R.string.loading));
            } catch (Exception e) {
            }
        }
    }

    public void onStart(Context context) {
        try {
            if (showLoadDialog)
                Tip.showLoadDialog(context, context.getString(R.string.loading));
        } catch (Exception e) {
        }
    }

    public void onFinish() {
        try {
            if (showLoadDialog)
                Tip.colesLoadDialog();
        } catch (Exception e) {
        }
    }

    //手动关闭diolog
    public void closeLoadDialog() {
        // Same effect as onFinish, for callers that must close the dialog before a result arrives;
        // it does nothing while showLoadDialog is false.
        try {
            if (showLoadDialog)
                Tip.colesLoadDialog();
        } catch (Exception e) {
        }
    }

}
