/*
 * Checks the phone and description fields of a feedback form. It then shows loading for 700 ms
 * before clearing both fields and thanking the user.
 */
package com.yd.pdwrj.activity;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.util.ToastUtils;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity {
    private EditText phoneInput,  contentInput;

    private void resetForm() {
        dismissProgress();
        phoneInput.setText("");
        contentInput.setText("");
        ToastUtils.show(activity, "感谢您的反馈");
    }

    private void submit(View view) {
        // Checks run in order and stop at the first failure: empty phone, then a phone that is not
        // exactly 11 characters after trimming, then an empty description.
        if (phoneInput.getText().toString().trim().equals("")) {
            ToastUtils.show(activity, "请输入你的手机号码");
            return ;
        }
        if (phoneInput.getText().toString().trim().length() != 11) {
            ToastUtils.show(activity, "请输入正确的手机号码");
            return ;
        }
        if (contentInput.getText().toString().trim().equals("")) {
            ToastUtils.show(activity, "请输入你的意见描述");
            return ;
        }
        showLoading();
        // The Handler posts to the looper of the thread calling submit, which is the main thread
        // for a click, so resetForm can touch views.
        new Handler()
                .postDelayed(() -> resetForm() , 700);


    }


    @Override
    protected void initContent() {
        setTitle("意见反馈");
        phoneInput = findViewById(R.id.etPhone);
        contentInput = findViewById(R.id.etContent);
        findViewById(R.id.tvConfirm).setOnClickListener(view -> submit(view));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }
}
