/*
 * Shows the agreement prompt with the title embedded as a tappable link. The title's position in
 * the text gives the span range, and LinkMovementMethod lets the span receive taps. The confirm
 * button dismisses the dialog before passing the click to the listener set by
 * setOnConfirmListener.
 */
package com.yd.pdwrj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.activity.ProtocolActivity;

/**
 * Asks the user to accept the membership service agreement before paying. The agreement title in
 * the text opens the document; confirm dismisses and then calls the listener.
 */
public class AgreementDialog extends Dialog {
    private static final String VIP_PROTOCOL = "《会员服务协议》";
    private View.OnClickListener onConfirmListener;

    public AgreementDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        String text = "开通会员前，请您仔细阅读并同意" + VIP_PROTOCOL + "。";
        SpannableString spannable = new SpannableString(text);
        // The title is concatenated into text just above, so indexOf finds it. For example, the
        // 15-character prefix puts the span at 15 to 23 over the 8-character title, brackets
        // included.
        int start = text.indexOf(VIP_PROTOCOL);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Type 2 is the membership service agreement in ProtocolActivity.
                ProtocolActivity.launch(getContext(), 2);
            }
        }, start, start + VIP_PROTOCOL.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView messageView = findViewById(R.id.dialogMessage);
        messageView.setText(spannable);
        // Without this movement method the TextView does not pass taps on to the ClickableSpan.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.dialogConfirm).setOnClickListener(v -> {
            dismiss();
            // With no listener set, confirm only closes the dialog.
            if (onConfirmListener != null) {
                onConfirmListener.onClick(v);
            }
        });
        findViewById(R.id.dialogCancel).setOnClickListener(v -> dismiss());
    }

    public void setOnConfirmListener(View.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
