/*
 * Shows FriendFragment in fragment_container. commitAllowingStateLoss lets the commit go through
 * even after the activity's state has been saved.
 */
package com.yd.pdwrj.activity;

import android.view.View;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.fragment.FriendFragment;

/**
 * 好友列表
 */
public class FriendActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initContent() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FriendFragment()).commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend;
    }

}
