/*
 * One-button alarm screen: the return and close buttons finish the activity, and the police button
 * asks for confirmation before dialling 110. The dial goes through callPhone, which acts only once
 * PermissionUtils reports the permissions granted.
 */
package com.yd.pdwrj.activity;

import android.graphics.Color;
import android.view.View;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.dialog.MessageDialog;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.util.GpsUtils;
import com.yd.pdwrj.util.PermissionUtils;

/**
 * SOS一键报警
 */

public class SosActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_sos;
    }

    @Override
    protected void initContent() {
        // Passing this compiles because the base class serves as the click listener; the onClick
        // below overrides its handler.
        findViewById(R.id.ivReturn).setOnClickListener(this);
        findViewById(R.id.tvClose).setOnClickListener(this);
        findViewById(R.id.tvCallPolice).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Base class handling runs first, before the id switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivReturn:
                finish();
                break;
            case R.id.tvClose:
                finish();
                break;
            case R.id.tvCallPolice:
                // The number is fixed at "110", and dialling starts only from the dialog's confirm
                // listener; "不用了" takes no action here.
                MessageDialog.Builder builder = new MessageDialog.Builder(activity,
                        "是否确认拨打110？",
                        "虚假报警将承担法律责任，慎重使用110功能",
                        "去拨打");
                builder.setNegativeText("不用了");
                builder.setConfirmColor(Color.parseColor("#FF0000"));
                builder.setListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        callPhone("110");
                    }
                });
                builder.setCancelable(false);
                builder.show(false);
                break;
        }
    }


    private void callPhone(String phone) {
        // Dials only in onGranted; onDenied is empty, so after a denial the confirm tap produces
        // nothing.
        PermissionUtils.checkPermissions(this, PermissionUtils.PERMISSIONS, PermissionUtils.REQUEST_CODE, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                GpsUtils.dialPhone(activity, phone);
            }

            @Override
            public void onDenied() {

            }
        });
    }
}
