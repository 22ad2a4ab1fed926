package com.yd.pdwrj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;

/**
 * A title and a message without buttons, shown at the top of the screen so it stays visible
 * next to a system prompt. The caller dismisses it.
 */
public class TopMessageDialog extends Dialog {

    public TopMessageDialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message2);
        ((TextView) findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) findViewById(R.id.dialogMessage)).setText(message);
        getWindow().setGravity(Gravity.TOP);
    }
}
