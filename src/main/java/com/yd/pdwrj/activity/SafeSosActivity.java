/*
 * Turns taps on the police button and ten number labels into phone calls. initContent makes this
 * activity the click listener for all eleven views. onClick sends the police button through a
 * confirmation dialog that dials a fixed "110", and sends every other label through callFromView,
 * which dials the label's own text. Each call then passes through callPhone, which dials only
 * after PermissionUtils reports the permissions granted.
 */
package com.yd.pdwrj.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.dialog.MessageDialog;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.util.GpsUtils;
import com.yd.pdwrj.util.PermissionUtils;

/**
 * SOS求助
 */
public class SafeSosActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_safe_sos;
    }

    @Override
    protected void initContent() {
        setTitle("SOS救助");
        // Each id registered here needs a matching case in onClick; otherwise a tap reaches only
        // the base class handler.
        findViewById(R.id.tvCallPolice).setOnClickListener(this);
        findViewById(R.id.tv112).setOnClickListener(this);
        findViewById(R.id.tv119).setOnClickListener(this);
        findViewById(R.id.tv120).setOnClickListener(this);
        findViewById(R.id.tv114).setOnClickListener(this);
        findViewById(R.id.tv95518).setOnClickListener(this);
        findViewById(R.id.tv95511).setOnClickListener(this);
        findViewById(R.id.tv95500).setOnClickListener(this);
        findViewById(R.id.tv95585).setOnClickListener(this);
        findViewById(R.id.tv95590).setOnClickListener(this);
        findViewById(R.id.tv95510).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Base class click handling runs first, before the id switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvCallPolice:
                // The number comes from the literal below, not from the label text, and the call
                // is placed only from the dialog's confirm listener.
                MessageDialog.Builder builder = new MessageDialog.Builder(activity,
                        "是否确认拨打110？",
                        "虚假报警将承担法律责任，慎重使用110功能",
                        "是");
                builder.setNegativeText("否");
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
            // In these cases the dialled number is whatever text the tapped label shows, so
            // editing a label in the layout changes the number called.
            case R.id.tv112:
                callFromView(v);
                break;
            case R.id.tv119:
                callFromView(v);
                break;
            case R.id.tv120:
                callFromView(v);
                break;
            case R.id.tv114:
                callFromView(v);
                break;
            case R.id.tv95518:
                callFromView(v);
                break;
            case R.id.tv95511:
                callFromView(v);
                break;
            case R.id.tv95500:
                callFromView(v);
                break;
            case R.id.tv95585:
                callFromView(v);
                break;
            case R.id.tv95590:
                callFromView(v);
                break;
            case R.id.tv95510:
                callFromView(v);
                break;
        }
    }

    /**
     * 通过view打电话
     */
    private void callFromView(View v) {
        // Assumes the view is a TextView; a view of any other type throws ClassCastException here.
        // The text goes through unchanged: a label reading "95518" dials "95518".
        callPhone(((TextView) v).getText().toString());
    }

    /**
     * 打电话
     */
    private void callPhone(String phone) {
        // The number is captured by the callback and dialled only in onGranted; onDenied is empty,
        // so after a denial the tap has no visible effect.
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
