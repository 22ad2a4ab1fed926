/*
 * Shows one friend's location history in HistoryFragment and closes when that friend stops
 * sharing. start passes phone, name and type as extras and opens the screen for a result with
 * LocationActivity.requestCode. initContent reads the extras, installs the fragment and registers
 * with EventBus, and onDestroy unregisters. sharingOffEvent runs on the main thread and reacts
 * only to events for the number being viewed.
 */
package com.yd.pdwrj.activity;

import android.app.Activity;
import android.content.Intent;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.bean.SetSharingLocationMsg;
import com.yd.pdwrj.dialog.MessageDialog;
import com.yd.pdwrj.fragment.HistoryFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 查看好友的历史位置
 */
public class HistoryActivity extends BaseActivity {
    private String phoneNumber, contactName;
    private int type;
    /**
     * Kept so that only one sharing-off dialog shows at a time.
     */
    private MessageDialog dialog;


    public static void start(Activity activity, String phone, String contactName, int type) {
        Intent intent = new Intent(activity, HistoryActivity.class);
        intent.putExtra("phoneNumber", phone);
        intent.putExtra("name", contactName);
        intent.putExtra("type", type);

        activity.startActivityForResult(intent, LocationActivity.requestCode);
    }

    @Override
    protected void initContent() {
        setTitle("");
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            contactName = getIntent().getStringExtra("name");
            // If the type extra is missing, it defaults to 0.
            type = getIntent().getIntExtra("type", 0);
        }
        getSupportFragmentManager().beginTransaction().
                replace(R.id.fragment_container, HistoryFragment.newInstance(phoneNumber, contactName, type)).commitAllowingStateLoss();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //监听事件用的
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sharingOffEvent(SetSharingLocationMsg data) {
        if (data.getUserName().equals(phoneNumber)) {//当前查看
            // A second event while the dialog is showing does not open another dialog.
            if (dialog == null || !dialog.getDialog().isShowing()) {
                MessageDialog.Builder builder = new MessageDialog.Builder(activity, "位置数据权限提示", data.getUserName() + "关闭了位置数据，您不能再查看该好友的位置信息。", "我知道了");
                builder.build();
                builder.setListener(
                        new MessageDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // RESULT_OK with an empty intent goes back to the activity that
                                // called start.
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }
                        });
                dialog = builder.show(false);
            }
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

}
