/*
 * Hosts the home screen and handles incoming follow requests. On creation it shows HomeFragment at
 * once, unless a permission request is needed and not yet recorded; in that case it waits until
 * the user agrees to initialize SDKs. When logged in, it fetches pending follow requests page by
 * page through FriendInterface and collects the replies that arrive as
 * GetRequestAddFriendListEvent. After the last page it shows one accept/refuse dialog at a time.
 * pageIndex, jPushBeans, handledCount and handledUsers are the shared state tying the fetching to
 * the dialog chain.
 */
package com.yd.pdwrj.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.dialog.ChoiceDialog;
import com.yd.pdwrj.dialog.MessageDialog;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.base.MyApplication;
import com.yd.pdwrj.bean.JPushBean;
import com.yd.pdwrj.bean.eventbus.GetRequestAddFriendListEvent;
import com.yd.pdwrj.bean.eventbus.LoginSucceed;
import com.yd.pdwrj.bean.eventbus.TokenEvent;
import com.yd.pdwrj.fragment.HomeFragment;
import com.yd.pdwrj.jpush.JPushInitializer;
import com.yd.pdwrj.jpush.JPushManager;
import com.yd.pdwrj.net.interfaceManager.FriendInterface;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.common.dto.FriendListDto;
import com.yd.pdwrj.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.yd.pdwrj.util.PermissionUtils;
import com.yd.pdwrj.util.SharePreferenceUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {
    /**
     * This is the zero-based page to fetch next, reset to 0 on each login event.
     */
    private int pageIndex = 0;
    /**
     * This is the index into jPushBeans of the next request to show, and it only grows.
     */
    private int handledCount = 0;
    private List<JPushBean> jPushBeans = new ArrayList<>();
    /**
     * These are the names of users already answered; a queued request from one of them is skipped.
     */
    private List<String> handledUsers = new ArrayList<>();
    private HomeFragment homeFragment;
    private FrameLayout fragmentContainer;
    private View initTipView;

    interface InitCallback {
        void onReady();
    }

    /**
     * 处理剩余请求添加关注列表
     */
    private void processNextRequest() {
        // This test is the same as handledCount < size: with 3 queued requests and handledCount 3,
        // nothing more is shown. Only one dialog is open at a time, because the next call comes
        // from that dialog's button handlers.
        if (jPushBeans.size() - 1 >= handledCount) {
            JPushBean bean = jPushBeans.get(handledCount);
            if (handledUsers.contains(bean.getUserName())) { // 已经处理过
                handledCount++;
                processNextRequest();
                return;
            }
            showFriendRequestDialog(bean);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        fragmentContainer = findViewById(R.id.fragment_container);
        initTipView = findViewById(R.id.llInitTip);
        findViewById(R.id.tvInit).setOnClickListener(this::onInitClick);

        // The stored flag comes back as an Object and is cast; when it is absent it defaults to
        // false, which routes to the initialization prompt.
        if (!PermissionUtils.needsPermissionRequest() || (boolean)SharePreferenceUtils.get("IS_GET_LOCATION_PERMISSION", false)) {
            showHomeFragment();
        } else {
            ensureInitialized(null);
        }
        // This runs on every creation, whichever branch above was taken.
        checkWxPayEntry();
        // It is called directly with null so that a user already logged in gets the request fetch
        // without a new login event; the argument is not used.
        loginSucceedEvent(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        }
    }

    private void onInitClick(View v) {
        ensureInitialized(null);
    }

    private void checkWxPayEntry() {
        try {
            // The class is looked up as the package name plus ".wxapi.WXPayEntryActivity", so
            // package a.b gives a.b.wxapi.WXPayEntryActivity; only its absence shows the dialog.
            Class.forName(getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage("还未添加微信支付WXPayEntryActivity").create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * 获取请求添加关注列表
     *
     */
    private void requestFriendList() {
        FriendInterface.requestGetAddFriendList(new FriendListDto().setPageIndex(pageIndex));
    }

    /**
     * 显示首页
     */
    private void showHomeFragment() {
        fragmentContainer.setVisibility(View.VISIBLE);
        initTipView.setVisibility(View.GONE);
        // The new fragment is stored in homeFragment, which ensureInitialized treats as the sign
        // that setup is done.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, homeFragment = new HomeFragment()).commitAllowingStateLoss();
    }

    private void ensureInitialized(InitCallback callback) {
        // Both callers in this class pass a null callback, so for them only the prompt path has an
        // effect.
        if (homeFragment != null) {
            if (callback != null) callback.onReady();
            return;
        }
        MessageDialog.Builder builder = new MessageDialog.Builder(activity, "温馨提示", "功能需数据初始化，是否初始化数据并请求权限", "是");
        builder.setNegativeText("否");
        builder.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                // SDKs are set up only after the user agrees; refusing leaves homeFragment null,
                // so tapping tvInit prompts again.
                initializeData();
                if (callback != null) callback.onReady();
            }
        });
        builder.show(false);
    }

    private void initializeData() {
        MyApplication.initSdks(getApplicationContext());
        showHomeFragment();
    }

    /**
     * 登录账号密码匹配成功事件
     *
     * @param succeed 事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginSucceedEvent(LoginSucceed succeed) {
        // Nothing happens when no login is cached.
        if (CacheUtils.isLogin()) {
            JPushInitializer.init(getApplicationContext());
            pageIndex = 0;
            requestFriendList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent event) {
        Toast.makeText(this, "登录失效，请退出重新登录！", Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(GetRequestAddFriendListEvent event) {
        if (event != null) {
            List<JPushBean> jPushBeanList = event.getjPushBeanList();
            // A null event or list ends the chain with no further request or dialog.
            if (jPushBeanList != null) {
                jPushBeans.addAll(jPushBeanList);
                // Pages keep being fetched while more remain. Dialogs start only
                // after the last page. jPushBeans is never cleared, so a later login appends
                // again; handledUsers keeps answered users from reappearing.
                if (pageIndex < event.getTotalPage() - 1) {
                    // With getTotalPage() 3, pages 0, 1 and 2 are fetched and the dialogs start
                    // once page 2 arrives; a total of 0 or 1 goes straight to processNextRequest.
                    pageIndex++;
                    requestFriendList();
                } else {
                    processNextRequest();
                }
            }
        }
    }

    protected void showFriendRequestDialog(final JPushBean bean) {
        ChoiceDialog dialog = new ChoiceDialog(activity, "请求添加关注", bean.getUserName() + " 正在请求关注你", "同意", "拒绝");
        dialog.setCancelEnabled(false);
        dialog.setBackKeyCancelable(true);
        dialog.setButtonListener(new ChoiceDialog.ButtonListener() {
            @Override
            public void onPositiveClick(ChoiceDialog dialog) {
                // Agreeing sends true as the second argument; refusing sends false. Both then mark
                // the user handled and move to the next request.
                FriendInterface.processRequestTwoWay(new ProcessRequestFriendTwoWayDto(bean.getId(), true, ""));
                handledCount++;
                handledUsers.add(bean.getUserName());
                processNextRequest();
            }

            @Override
            public void onNegativeClick(ChoiceDialog dialog) {
                FriendInterface.processRequestTwoWay(new ProcessRequestFriendTwoWayDto(bean.getId(), false, ""));
                handledCount++;
                handledUsers.add(bean.getUserName());
                processNextRequest();
            }

            // Dismissal does nothing here: if the dialog closes by the back key, handledCount
            // stays put and the same request is shown again on the next processNextRequest call.
            @Override
            public void onDismiss(ChoiceDialog dialog) {

            }
        });
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        JPushManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // 表示按返回键时的操作
        Toast.makeText(this, "后台运行", Toast.LENGTH_SHORT).show();
        // The whole task goes to the background instead of finishing, so this activity and its
        // queued state stay alive.
        moveTaskToBack(true);
    }

    /**
     * This is left empty because the setup for this screen happens in onCreate.
     */
    @Override
    protected void initContent() {
    }
}
