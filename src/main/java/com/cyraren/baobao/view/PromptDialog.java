/*
 * Builder gathers the title, message, button texts and listeners. Its show() inflates the prompt
 * layout, always binds button1, binds button2 only in style 2, then sets the view as content and
 * shows a new PromptDialog. Each button calls its listener with the dialog and a DialogInterface
 * button constant.
 */
package com.cyraren.baobao.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyraren.baobao.R;

/**
 * Prompt dialog, built with {@link Builder}. Buttons do not dismiss it; their listeners do.
 */
public class PromptDialog extends Dialog {

    /**
     * which is BUTTON_POSITIVE for button1 and BUTTON_NEGATIVE for button2.
     */
    public interface OnClickListener {
        void onClick(Dialog dialog, int which);
    }

    private PromptDialog(Context context) {
        super(context, R.style.PromptDialogStyle);
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        /** 1: one button (button1), 2: two buttons. */
        private int mViewStyle = 1;
        private String mText1;
        private String mText2;
        private OnClickListener mListener1;
        private OnClickListener mListener2;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setViewStyle(int viewStyle) {
            mViewStyle = viewStyle;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setButton1(String text, OnClickListener listener) {
            mText1 = text;
            mListener1 = listener;
            return this;
        }

        public Builder setButton2(String text, OnClickListener listener) {
            mText2 = text;
            mListener2 = listener;
            return this;
        }

        /**
         * Each call builds and shows a fresh dialog from the current settings, so one Builder can
         * show several.
         */
        public PromptDialog show() {
            PromptDialog dialog = new PromptDialog(mContext);
            View v = LayoutInflater.from(mContext).inflate(R.layout.view_prompt_dialog, null);
            ((TextView) v.findViewById(R.id.view_prompt_title)).setText(mTitle);
            ((TextView) v.findViewById(R.id.view_prompt_message)).setText(mMessage);
            bind(dialog, (Button) v.findViewById(R.id.view_prompt_button1), mText1, mListener1, DialogInterface.BUTTON_POSITIVE);
            Button button2 = (Button) v.findViewById(R.id.view_prompt_button2);
            // Any value other than 2, including the default 1, hides button2 and leaves its text
            // and listener unused.
            if (mViewStyle == 2) {
                bind(dialog, button2, mText2, mListener2, DialogInterface.BUTTON_NEGATIVE);
            } else {
                button2.setVisibility(View.GONE);
            }
            dialog.setContentView(v);
            dialog.show();
            return dialog;
        }

        /**
         * The dialog and which are captured at bind time, so a single listener interface can tell
         * which dialog and which button fired.
         */
        private void bind(final Dialog dialog, Button button, String text, final OnClickListener listener, final int which) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}
