package com.yd.pdwrj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.util.ToastUtils;

/**
 * Asks for the login password. Confirm does not dismiss: the listener does that once the password
 * has been accepted, so the user can retry after a failure.
 */
public class PasswordConfirmDialog extends Dialog {
    private OnConfirmListener onConfirmListener;

    public interface OnConfirmListener {
        void onConfirm(String password, PasswordConfirmDialog dialog);
    }

    public PasswordConfirmDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_password_confirm);
        final EditText passwordInput = findViewById(R.id.dialogPassword);
        findViewById(R.id.dialogConfirm).setOnClickListener(v -> {
            String password = passwordInput.getText().toString();
            if (password.isEmpty()) {
                ToastUtils.show(getContext(), "请输入密码");
                return;
            }
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm(password, this);
            }
        });
        findViewById(R.id.dialogCancel).setOnClickListener(v -> dismiss());
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
