/*
 * Fills the about screen from AppConfig: getLayoutId names the layout, and initContent sets the
 * title, the app name, the version with a "版本：V" prefix and the app's launcher icon.
 */
package com.yd.pdwrj.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.util.AppConfig;

import java.util.Objects;

/**
 * 关于我们: the app's icon, name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initContent() {
        // requireNonNull turns a null package info into an immediate NullPointerException instead
        // of a failure deeper in the icon lookup.
        setTitle("关于我们");
        ((TextView) findViewById(R.id.tvName)).setText(AppConfig.getAppName());
        ((TextView) findViewById(R.id.tvVersionName)).setText("版本：V" + AppConfig.getVersionName());
        ((ImageView) findViewById(R.id.ivIcon)).setImageResource(Objects.requireNonNull(AppConfig.getPackageInfo()).applicationInfo.icon);
    }
}
