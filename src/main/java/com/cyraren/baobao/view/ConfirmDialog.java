/*
 * Confirm dialog used in builder style: construct it, call createDi() to inflate the layout and
 * bind the message and two buttons, then set the message and click listeners. The setters use the
 * views bound in createDi, so calling them first throws NullPointerException. The dialog ignores
 * back presses and outside touches, so the click listeners must dismiss it themselves.
 */
package com.cyraren.baobao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyraren.baobao.R;

/**
 * 自定义弹窗对话框
 */
public class ConfirmDialog extends Dialog {
    private Context cxt;
    private TextView tv_message;
    private Button btn_sure,btn_cancle;
    private String value;

    
    public ConfirmDialog(Context context) {
        super(context, R.style.PromptDialogStyle);
        cxt = context;
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }


    public ConfirmDialog createDi() {
        View v = LayoutInflater.from(cxt).inflate(R.layout.confirm_dialog, null);
        tv_message = (TextView) v.findViewById(R.id.tv_message);
        btn_sure = (Button) v.findViewById(R.id.btn_sure);
        btn_cancle = (Button) v.findViewById(R.id.btn_cancle);
        setContentView(v,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public ConfirmDialog setMessage(String msg) {
        tv_message.setText(msg);
        return this;
    }

    public void setSureClickListener(View.OnClickListener ocl) {
        btn_sure.setOnClickListener(ocl);
    }
    public void setCancleClickListener(View.OnClickListener ocl) {
        btn_cancle.setOnClickListener(ocl);
    }

    /**
     * Holds any caller string with the dialog, which a listener can read back through getValue.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
