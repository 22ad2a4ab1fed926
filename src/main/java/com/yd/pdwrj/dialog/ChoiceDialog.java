/*
 * Builds a message dialog whose button clicks go to one ButtonListener and then, while autoDismiss
 * is true, close it. Every dismissal, including the back key or an outside touch, also reaches the
 * listener through the dismiss listener. The listener and autoDismiss are read at click time, so
 * both setters may be called after construction.
 */
package com.yd.pdwrj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;

/**
 * Title, message, a positive and an optional negative button. Buttons dismiss the dialog unless
 * auto-dismiss is turned off.
 */
public class ChoiceDialog extends Dialog {
    private ButtonListener buttonListener;
    /**
     * When false, the buttons only report the click and the caller must call dismiss itself.
     */
    private boolean autoDismiss = true;

    public interface ButtonListener {
        void onPositiveClick(ChoiceDialog dialog);

        void onNegativeClick(ChoiceDialog dialog);

        /** Called on every dismiss, by a button or not. */
        void onDismiss(ChoiceDialog dialog);
    }

    /**
     * A null negativeText leaves only the positive button.
     */
    public ChoiceDialog(Context context, String title, String message, String positiveText, String negativeText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) findViewById(R.id.dialogMessage)).setText(message);
        TextView positiveView = findViewById(R.id.dialogConfirm);
        positiveView.setText(positiveText);
        positiveView.setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onPositiveClick(this);
            }
            // Runs after the listener, so onPositiveClick sees the dialog still showing and
            // onDismiss follows it.
            if (autoDismiss) {
                dismiss();
            }
        });
        TextView negativeView = findViewById(R.id.dialogCancel);
        // A null text hides the cancel view and sets no click listener on it.
        if (negativeText == null) {
            negativeView.setVisibility(View.GONE);
        } else {
            negativeView.setText(negativeText);
            negativeView.setOnClickListener(v -> {
                if (buttonListener != null) {
                    buttonListener.onNegativeClick(this);
                }
                if (autoDismiss) {
                    dismiss();
                }
            });
        }
        // A button with autoDismiss on also ends here, so onDismiss follows onPositiveClick or
        // onNegativeClick.
        setOnDismissListener(d -> {
            if (buttonListener != null) {
                buttonListener.onDismiss(this);
            }
        });
    }

    /** Outside touch and back key together. */
    public void setCancelEnabled(boolean enabled) {
        setCancelable(enabled);
        setCanceledOnTouchOutside(enabled);
    }

    public void setBackKeyCancelable(boolean cancelable) {
        // Changes only the cancelable flag and leaves the outside-touch flag as it was.
        setCancelable(cancelable);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }
}
