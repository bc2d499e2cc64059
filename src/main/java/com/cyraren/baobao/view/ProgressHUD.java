/*
 * Shows the HUD layout with the given message as a styled dialog.
 */
package com.cyraren.baobao.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cyraren.baobao.R;

/**
 * Loading dialog: a spinner with a message.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context, String message, boolean cancelable) {
        super(context, R.style.PromptDialogStyle);
        setContentView(R.layout.view_progress_hud);
        ((TextView) findViewById(R.id.view_hud_message)).setText(message);
        setCancelable(cancelable);
        // The back key cancels only when cancelable is true; a tap outside never does.
        setCanceledOnTouchOutside(false);
    }
}
