/*
 * Shows the user's profile area with links to other screens, and lets the user toggle location
 * sharing, log out or delete the account. onCreateView binds the views, fills them through
 * refreshUserInfo and registers for EventBus events; login and payment events refresh the views
 * again. Actions that need an account go through LoginGuard.checkLogin and then a MessageDialog
 * confirmation. Network calls run on a new Thread and hand results back with runOnUiThread, where
 * the shared field and the switch views are updated.
 */
package com.yd.pdwrj.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.dialog.MessageDialog;
import com.yd.pdwrj.dialog.PasswordConfirmDialog;
import com.yd.pdwrj.activity.AboutActivity;
import com.yd.pdwrj.activity.FeedbackActivity;
import com.yd.pdwrj.activity.LoginActivity;
import com.yd.pdwrj.activity.ProtocolActivity;
import com.yd.pdwrj.activity.SafeSosActivity;
import com.yd.pdwrj.activity.ShareActivity;
import com.yd.pdwrj.base.BaseFragment;
import com.yd.pdwrj.bean.eventbus.LoginExit;
import com.yd.pdwrj.bean.eventbus.LoginSucceed;
import com.yd.pdwrj.bean.eventbus.PayResultEvent;
import com.yd.pdwrj.jpush.JPushInitializer;
import com.yd.pdwrj.net.net.ApiResponse;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.DataResponse;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.DeleteUserBySelfDto;
import com.yd.pdwrj.net.net.common.dto.IsUserLocationSharedDto;
import com.yd.pdwrj.net.net.common.dto.SetSharingLocationDto;
import com.yd.pdwrj.net.net.constants.FeatureEnum;
import com.yd.pdwrj.util.SharePreferenceUtils;
import com.yd.pdwrj.util.LocationUtils;
import com.yd.pdwrj.util.LoginGuard;
import com.yd.pdwrj.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class SettingFragment extends BaseFragment {
    private TextView tvUserName;
    private TextView tvID;
    private TextView tvUserState;

    private View ivVipLogo;
    private ImageView ivTrackSwitch;
    private TextView tvLocationStatus;
    private TextView feedback;
    private TextView safeSetting;
    private TextView protocolRelative;
    private TextView privacyRelative;
    private TextView about;
    private TextView shareApp;
    private TextView tvLogout;
    private TextView tvDeleteAccount;

    /**
     * Last known location-sharing state from the server; false until loadLocationSharing succeeds,
     * and it decides both the switch display and which branch toggleLocationSharing takes.
     */
    private boolean shared;

    /**
     * Binds each view and routes its clicks to onClick; must run before refreshUserInfo, which
     * writes to these fields.
     */
    public void initViews(View view) {
        ((TextView)view.findViewById(R.id.toolbar_title)).setText("我的中心");
        tvUserName = view.findViewById(R.id.tvUserName);
        tvID = view.findViewById(R.id.tvID);
        tvUserState = view.findViewById(R.id.tvUserState);
        ivVipLogo = view.findViewById(R.id.ivVipLogo);
        ivTrackSwitch = view.findViewById(R.id.ivTrackSwitch);
        tvLocationStatus = view.findViewById(R.id.tvLocationStatus);
        feedback = view.findViewById(R.id.feedback);
        safeSetting = view.findViewById(R.id.safeSetting);
        protocolRelative = view.findViewById(R.id.protocolRelative);
        privacyRelative = view.findViewById(R.id.privacyRelative);
        about = view.findViewById(R.id.about);
        shareApp = view.findViewById(R.id.shareApp);
        tvLogout = view.findViewById(R.id.tvLogout);
        tvDeleteAccount = view.findViewById(R.id.tvDeleteAccount);

        view.findViewById(R.id.ivReturn).setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        ivTrackSwitch.setOnClickListener(this);
        feedback.setOnClickListener(this);
        safeSetting.setOnClickListener(this);
        protocolRelative.setOnClickListener(this);
        privacyRelative.setOnClickListener(this);
        about.setOnClickListener(this);
        shareApp.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        tvDeleteAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Lets BaseFragment handle the click before the id switch below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivReturn:
                getActivity().finish();
                break;
            case R.id.tvUserName:
                // The name only acts as a login entry while logged out; when logged in, tapping it
                // does nothing.
                if (!CacheUtils.isLogin()) {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.feedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.ivTrackSwitch:
                // The action is passed to LoginGuard.checkLogin rather than run directly, so
                // sharing, deletion and logout all go through the same login gate.
                LoginGuard.checkLogin(context, () -> toggleLocationSharing());
                break;
            case R.id.about:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.protocolRelative:
                // The two links differ only by the int passed to ProtocolActivity.launch.
                ProtocolActivity.launch(context, 0);
                break;
            case R.id.privacyRelative:
                ProtocolActivity.launch(context, 1);
                break;
            case R.id.tvDeleteAccount:
                LoginGuard.checkLogin(context, () -> showDeleteAccountDialog());
                break;
            case R.id.tvLogout:
                LoginGuard.checkLogin(context, () -> showLogoutConfirm());
                break;
            case R.id.safeSetting:
                startActivity(new Intent(context, SafeSosActivity.class));
                break;
            case R.id.shareApp:
                startActivity(new Intent(context, ShareActivity.class));
                break;
        }
    }

    private void toggleLocationSharing() {
        // Turning sharing off asks for confirmation first; turning it on sends the request at
        // once.
        if (shared) {
            MessageDialog.Builder builder = new MessageDialog.Builder(context, "温馨提示", "是否关闭位置数据？\n关闭后，你的好友将不能查看你的位置信息", "是");
            builder.setNegativeText("否");
            builder.setListener(new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    setLocationSharing(false);
                }
            });
            builder.show(true);
        } else {
            setLocationSharing(true);
        }
    }

    private void showLogoutConfirm() {
        MessageDialog.Builder builder = new MessageDialog.Builder(context, "提示", "是否退出登录？", "是");
        builder.setNegativeText("否");
        builder.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                logout();
            }
        });
        builder.show(true);
    }

    /**
     * Deletion takes two steps: this warning dialog, then a PasswordConfirmDialog whose password
     * deleteAccount sends to the server.
     */
    private void showDeleteAccountDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(context, "温馨提示", "账号注销后，该账号的所有相关信息将被删除，不能再恢复，请您严谨操作！", "注销");
        builder.setNegativeText("取消");
        builder.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Runs the base ConfirmListener behaviour before opening the password dialog.
                super.onConfirm();
                PasswordConfirmDialog dialog = new PasswordConfirmDialog(context);
                dialog.setOnConfirmListener((password, dialog1) -> deleteAccount(password, dialog1));
                dialog.show();
            }
        });
        builder.show(false);
    }

    /**
     * Sends the deletion request off the main thread, then reports on the UI thread. The password
     * dialog stays open on failure so the user can retry; only on success is it dismissed and
     * logout called to clear local state.
     */
    private void deleteAccount(String password, PasswordConfirmDialog dialog) {
        new Thread(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).deleteUserBySelf(new DeleteUserBySelfDto(password));
            runOnUiThread(() -> {
                // Generic failure text, used when there is no response or the server message is
                // empty.
                String msg = "请求失败，请重试";
                if (response == null) {
                    ToastUtils.show(context, msg, Toast.LENGTH_SHORT);
                } else {
                    if (!response.success()) {
                        String message = response == null ? "" : response.getMessage();
                        ToastUtils.show(context, message.equals("") ? msg : message, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.show(context, "注销成功，该账号已永久删除！");
                        dialog.dismiss();
                        logout();
                    }
                }
            });
        }).start();
    }

    /**
     * Clears the local login state and stored values, posts LoginExit so other subscribers can
     * react, and finally redraws this screen in its logged-out form. refreshUserInfo has to come
     * after CacheUtils.exitLogin, otherwise it would still see a login and take the logged-in
     * branch.
     */
    private void logout() {
        MapView.setMapCustomEnable(false);
        CacheUtils.exitLogin();
        SharePreferenceUtils.remove("save_time");
        JPushInitializer.setLoggedIn(context, false);
        // 通知注销成功
        EventBus.getDefault().post(new LoginExit());

        refreshUserInfo();
    }

    /**
     * Asks the server whether the logged-in user's location is shared and shows a loading
     * indicator while it waits. It needs a login because it reads getLoginData().getUserName();
     * refreshUserInfo only calls it in its logged-in branch.
     */
    private void loadLocationSharing() {
        showLoading();
        new Thread(() -> {
            DataResponse<Boolean> response = HttpUtils.getInstance().getService(CommonApiService.class).isUserLocationShared(new IsUserLocationSharedDto(CacheUtils.getLoginData().getUserName()));
            runOnUiThread(() -> {
                // Hides the loading indicator on every outcome before handling the result.
                dismissProgress();
                if (response == null) {
                    ToastUtils.show(context, "请求失败，请重试");
                } else {
                    if (response.success()) {
                        shared = response.getData();
                        refreshSwitchViews();
                    } else {
                        ToastUtils.show(context, response.getMessage());
                    }
                }
            });
        }).start();
    }

    /**
     * The parameter shadows the field: the request sends the parameter, while the success branch
     * updates this.shared.
     */
    private void setLocationSharing(boolean shared) {
        showLoading();
        new Thread(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).setShareMyLocation(new SetSharingLocationDto(shared));
            runOnUiThread(() -> {
                dismissProgress();
                if (response == null) {
                    ToastUtils.show(context, "请求失败，请重试");
                } else {
                    if (response.success()) {
                        // Flips the field instead of copying the parameter. This gives the right
                        // result because toggleLocationSharing always requests the opposite of the
                        // current value: shared true → request false → field becomes false.
                        this.shared = !this.shared;
                        refreshSwitchViews();
                    } else {
                        ToastUtils.show(context, response.getMessage());
                    }
                }
            });
        }).start();
    }

    /**
     * Keeps the switch icon and the status text in step with shared; call it after any change to
     * that field.
     */
    private void refreshSwitchViews() {
        ivTrackSwitch.setImageResource(shared ? R.drawable.ic_switch_check : R.drawable.ic_switch_default);
        tvLocationStatus.setText(shared ? "（默认开放状态）" : "（位置不被查看）");
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Views must be bound before refreshUserInfo writes to them.
        initViews(view);

        refreshUserInfo();
        // Registered here and unregistered in onDestroy, so the subscriber methods below receive
        // events between those two points.
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * When logged in, shows the name and VIP state and fetches the sharing state from the server.
     * When logged out, resets the labels and hides the VIP logo; shared and the switch views are
     * left as they were.
     */
    private void refreshUserInfo() {
        if (CacheUtils.isLogin()) {
            String userName = CacheUtils.getLoginData().getUserName();
            tvUserName.setText(userName);
            tvID.setText("ID：");
            refreshVipState();
            loadLocationSharing();
        } else {
            tvUserName.setText("注册/登录");
            tvID.setText("");
            tvUserState.setText("");
            ivVipLogo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so events stop reaching this fragment once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void refreshVipState() {
        // VIP only when both LocationUtils.isAvailable and the LOCATION feature check pass; this
        // value sets the label colour and the logo visibility.
        boolean vip = LocationUtils.isAvailable() && CacheUtils.canUse(FeatureEnum.LOCATION);
        tvUserState.setText("普通用户");
        tvUserState.setTextColor(Color.parseColor(vip ? "#FF9900" : "#808080"));
        ivVipLogo.setVisibility(vip ? View.VISIBLE : View.GONE);
    }

    /**
     * Delivered on the main thread, so refreshUserInfo can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginSucceedEvent(LoginSucceed loginSucceed) {
        refreshUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void payResultEvent(PayResultEvent resultEvent) {
        // Null events are ignored. Only a successful payment re-evaluates VIP state, because
        // refreshVipState rereads CacheUtils rather than the event.
        if (resultEvent == null) {
            return;
        }
        if (resultEvent.isSucces()) {
            refreshVipState();
        }
    }
}
