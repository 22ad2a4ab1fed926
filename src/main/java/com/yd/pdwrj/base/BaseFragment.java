/*
 * Gives fragments a context captured in onCreate, a UI-thread helper that checks for a host
 * activity, and one lazily built progress dialog that showProgress opens and dismissProgress and
 * onDestroy close.
 */
package com.yd.pdwrj.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity as seen in onCreate; the field keeps it even after getActivity starts
     * returning null.
     */
    public Context context;
    private ProgressDialog progressDialog;

    /**
     * Dismisses only a showing dialog and keeps the object, so the next showProgress reuses it.
     */
    public void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

    /**
     * Runs the action on the host activity's UI thread. A worker whose answer comes after the
     * fragment has left its screen finds no activity, and the action is dropped.
     */
    public void runOnUiThread(Runnable action) {
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    public void showLoading() {
        this.showProgress(true);
    }

    public void showProgress(boolean cancelable) {
        if (this.getActivity() != null) {
            // Cancelable and the wait message are set only when the dialog is first built, so
            // later calls with another cancelable value change nothing.
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this.getActivity());
                this.progressDialog.setCancelable(cancelable);
                this.progressDialog.setMessage("请稍候...");
            }

            if (!this.progressDialog.isShowing() && this.getActivity() != null) {
                this.progressDialog.show();
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    @Override
    public void onClick(View v) {
    }
}
