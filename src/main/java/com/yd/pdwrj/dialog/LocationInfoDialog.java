/*
 * Builds a titleless dialog showing addressText in its message view. The confirm button only
 * dismisses it, and the back key and outside touch keep the Dialog defaults.
 */
package com.yd.pdwrj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;

/**
 * Shows the current address with one close button.
 */
public class LocationInfoDialog extends Dialog {

    public LocationInfoDialog(Context context, String addressText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_location_info);
        ((TextView) findViewById(R.id.dialogMessage)).setText(addressText);
        findViewById(R.id.dialogConfirm).setOnClickListener(v -> dismiss());
    }
}
