/*
 * Shows the consent text with one ClickableSpan per document title, each launching
 * ProtocolActivity with its type, and LinkMovementMethod routes taps to them. The back key and
 * outside touch are disabled, so the dialog closes only through agree or refuse. Each button
 * dismisses first and then calls the matching OnProtocolListener method.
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
 * Asks for consent to the user agreement and privacy policy before first use. Both titles in the
 * text open the document. Only the two buttons close it.
 */
public class ProtocolDialog extends Dialog {
    private static final String USER_PROTOCOL = "《用户协议》";
    private static final String PRIVACY_POLICY = "《隐私政策》";
    private OnProtocolListener onProtocolListener;

    public interface OnProtocolListener {
        void onAgree();

        void onRefuse();
    }

    public ProtocolDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_protocol);
        // Without this, the back key or an outside touch could close the dialog with neither
        // onAgree nor onRefuse called.
        setCancelable(false);
        String text = "感谢您的信任与使用！我们非常重视您的个人信息和隐私保护。在使用前，请您仔细阅读并充分理解"
                + USER_PROTOCOL + "和" + PRIVACY_POLICY + "，了解我们收集和使用您个人信息的规则。"
                + "点击“同意”即表示您已阅读并同意上述协议的全部内容。";
        SpannableString spannable = new SpannableString(text);
        // Types 0 and 1 are the ones ProtocolActivity reads from its "type" extra.
        addLink(spannable, text, USER_PROTOCOL, 0);
        addLink(spannable, text, PRIVACY_POLICY, 1);
        TextView messageView = findViewById(R.id.dialogMessage);
        messageView.setText(spannable);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.dialogConfirm).setOnClickListener(v -> {
            // Dismissed before onAgree, so the dialog is already closing when the listener runs.
            dismiss();
            if (onProtocolListener != null) {
                onProtocolListener.onAgree();
            }
        });
        findViewById(R.id.dialogCancel).setOnClickListener(v -> {
            dismiss();
            // Refusal also dismisses; what follows a refusal is left to the listener.
            if (onProtocolListener != null) {
                onProtocolListener.onRefuse();
            }
        });
    }

    /**
     * The final type is captured by the anonymous span, so each link keeps its own type.
     */
    private void addLink(SpannableString spannable, String text, String linkText, final int type) {
        // Both titles are concatenated into text in the constructor, so indexOf finds them and the
        // span covers exactly the title, brackets included.
        int start = text.indexOf(linkText);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolActivity.launch(getContext(), type);
            }
        }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setOnProtocolListener(OnProtocolListener onProtocolListener) {
        this.onProtocolListener = onProtocolListener;
    }
}
