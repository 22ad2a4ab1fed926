/*
 * Shows one friend's location by hosting a LocationFragment built from the user name, display name
 * and type passed in through start. While the activity lives it listens on the default EventBus
 * for SetSharingLocationMsg, and when a message names the same user it shows a one-button notice
 * whose confirm closes the screen. A RESULT_OK reply to request code 1002 also closes it.
 */
package com.yd.pdwrj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.dialog.MessageDialog;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.bean.SetSharingLocationMsg;
import com.yd.pdwrj.fragment.LocationFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LocationActivity extends BaseActivity {
    /**
     * onActivityResult compares against this field, but its own requestCode parameter hides it
     * there, so the check names the field through the class.
     */
    public static int requestCode = 1002;
    
    private String userName;
    private String name;
    private int type;
    private MessageDialog permissionDialog;
    
    public static void start(Context context, String userName, String name, int type) {
        Intent intent = new Intent(context, LocationActivity.class);
        // The "extra_bean" key carries the user name string, and initContent reads it back under
        // the same key.
        intent.putExtra("extra_bean", userName);
        intent.putExtra("extra_name", name);
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }
    
    @Override
    public void initContent() {
        if (getIntent() != null) {
            userName = getIntent().getStringExtra("extra_bean");
            name = getIntent().getStringExtra("extra_name");
            // Type falls back to 0 when the extra is absent, and the two strings stay null in that
            // case.
            type = getIntent().getIntExtra("extra_type", 0);
        }
        
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, LocationFragment.newInstance(userName, name, type)).commitAllowingStateLoss();
        
        // The activity registers here and unregisters in onDestroy, so sharingOffEvent only fires
        // while this activity exists.
        EventBus.getDefault().register(this);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LocationActivity.requestCode && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sharingOffEvent(SetSharingLocationMsg msg) {
        // Messages about other users are ignored; msg.getUserName() must be non-null, since equals
        // is called on it.
        if (msg.getUserName().equals(userName)) {
            // A notice already on screen is not stacked with a second one; a dismissed or
            // never-built dialog lets a new one show.
            if (permissionDialog == null || !permissionDialog.getDialog().isShowing()) {
                MessageDialog.Builder builder = new MessageDialog.Builder(activity, "位置数据权限提示", msg.getUserName() + " 关闭了位置数据，您不能再查看该好友的位置信息。", "我知道了");
                builder.hideCancelButton();
                builder.setListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
                permissionDialog = builder.show(false);
            }
        }
    }
}
