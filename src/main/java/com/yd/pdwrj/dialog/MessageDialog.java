package com.yd.pdwrj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;

/**
 * Title, message, a confirm button and an optional cancel button. Made through Builder.
 */
public class MessageDialog {
    private final Dialog dialog;

    private MessageDialog(final Builder builder) {
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        ((TextView) dialog.findViewById(R.id.dialogTitle)).setText(builder.title);
        ((TextView) dialog.findViewById(R.id.dialogMessage)).setText(builder.message);
        TextView confirmView = dialog.findViewById(R.id.dialogConfirm);
        confirmView.setText(builder.confirmText);
        if (builder.confirmColor != null) {
            confirmView.setTextColor(builder.confirmColor);
        }
        confirmView.setOnClickListener(v -> {
            builder.onConfirm();
            dialog.dismiss();
        });
        TextView cancelView = dialog.findViewById(R.id.dialogCancel);
        if (builder.negativeText == null || builder.cancelHidden) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(builder.negativeText);
            cancelView.setOnClickListener(v -> {
                builder.onCancel();
                dialog.dismiss();
            });
        }
        dialog.setCancelable(builder.cancelable);
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Confirm only. Subclasses override onConfirm; the default does nothing.
     */
    public static class ConfirmListener {
        public void onConfirm() {
        }
    }

    /**
     * Confirm and cancel buttons both reported.
     */
    public interface ChoiceListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Texts, colour and the cancel button are fixed when the dialog is built. The listener is read
     * on each click and cancelable is applied to a live dialog too, so both may be set after
     * build() or show().
     */
    public static class Builder {
        private final Context context;
        private final String title;
        private final String message;
        private final String confirmText;
        private String negativeText;
        private Integer confirmColor;
        private boolean cancelHidden;
        private boolean cancelable = true;
        private ConfirmListener confirmListener;
        private ChoiceListener choiceListener;
        private MessageDialog messageDialog;

        public Builder(Context context, String title, String message, String confirmText) {
            this.context = context;
            this.title = title;
            this.message = message;
            this.confirmText = confirmText;
        }

        /** Without a negative text the dialog has one button. */
        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setConfirmColor(int color) {
            this.confirmColor = color;
            return this;
        }

        public Builder setListener(ConfirmListener listener) {
            this.confirmListener = listener;
            this.choiceListener = null;
            return this;
        }

        public Builder setListener(ChoiceListener listener) {
            this.choiceListener = listener;
            this.confirmListener = null;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            if (messageDialog != null) {
                messageDialog.getDialog().setCancelable(cancelable);
            }
            return this;
        }

        public Builder hideCancelButton() {
            this.cancelHidden = true;
            return this;
        }

        /** Creates the dialog once, from the current settings. Does not show it. */
        public Builder build() {
            if (messageDialog == null) {
                messageDialog = new MessageDialog(this);
            }
            return this;
        }

        public MessageDialog show() {
            return show(false);
        }

        public MessageDialog show(boolean cancelOnTouchOutside) {
            build();
            Dialog dialog = messageDialog.getDialog();
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            // After the line above, which turns cancelable on when the flag is true.
            dialog.setCancelable(cancelable);
            dialog.show();
            return messageDialog;
        }

        private void onConfirm() {
            if (choiceListener != null) {
                choiceListener.onConfirm();
            } else if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        }

        private void onCancel() {
            if (choiceListener != null) {
                choiceListener.onCancel();
            }
        }
    }
}
