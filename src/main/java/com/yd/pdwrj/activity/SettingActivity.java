/*
 * Hosts the settings screen: the layout supplies a container, and initContent places a new
 * SettingFragment in it.
 */
package com.yd.pdwrj.activity;

import android.view.View;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.fragment.SettingFragment;

/**
*******************************************************************************
* 设置
*******************************************************************************
*/

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initContent() {
        // replace removes any fragment already in the container, and commitAllowingStateLoss lets
        // the commit proceed even after state has been saved, at the risk of that change being
        // lost on restore.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, new SettingFragment()).commitAllowingStateLoss();
    }
}
