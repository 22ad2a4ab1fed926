/*
 * Validates the typed number, calls FriendInterface.requestFriend, then waits for the
 * ApiRequestFriendResponse posted on EventBus and handled on the main thread. Registration happens
 * in show and unregistration in the dismiss listener, so the subscriber lives only while the
 * dialog is up. The waiting flag pairs one response with one send.
 */
package com.yd.pdwrj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.net.interfaceManager.FriendInterface;
import com.yd.pdwrj.net.net.ApiRequestFriendResponse;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.common.dto.RequestFriendDto;
import com.yd.pdwrj.util.AccountUtils;
import com.yd.pdwrj.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Sends a friend request to the phone number entered. Listens on EventBus only while shown; the
 * server's answer closes the dialog on success.
 */
public class FriendRequestDialog extends Dialog {
    private final EditText phoneInput;
    /** Set once a request is sent, so responses posted for other reasons are ignored. */
    private boolean waiting;

    public FriendRequestDialog(Context context) {
        this(context, null);
    }

    public FriendRequestDialog(Context context, String phone) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_friend_request);
        phoneInput = findViewById(R.id.dialogPhone);
        if (phone != null) {
            phoneInput.setText(phone);
            // Puts the cursor after the prefilled number, for example at position 11 for an
            // 11-digit phone.
            phoneInput.setSelection(phoneInput.getText().length());
        }
        findViewById(R.id.dialogConfirm).setOnClickListener(v -> send());
        findViewById(R.id.dialogCancel).setOnClickListener(v -> dismiss());
        // Every dismiss path (the buttons, the back key or a successful response) ends the
        // subscription made in show.
        setOnDismissListener(d -> EventBus.getDefault().unregister(this));
    }

    private void send() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getContext(), "请输入手机号码");
            return;
        }
        if (!AccountUtils.isPhoneNumber(phone)) {
            ToastUtils.show(getContext(), "请输入正确的手机号码");
            return;
        }
        // Rejects the logged-in account's own user name, compared after trimming.
        if (phone.equals(CacheUtils.getLoginData().getUserName())) {
            ToastUtils.show(getContext(), "不能添加自己为好友");
            return;
        }
        // Set before the call, so the response is accepted whenever it arrives.
        waiting = true;
        FriendInterface.requestFriend(new RequestFriendDto().setOtherUserName(phone));
    }

    @Override
    public void show() {
        // Guards against a second register when show is called again while still registered, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriendEvent(ApiRequestFriendResponse response) {
        if (!waiting) {
            return;
        }
        // Cleared first, so a later response for the same send is ignored and a failure lets the
        // user edit the number and send again.
        waiting = false;
        if (response.success()) {
            ToastUtils.show(getContext(), "好友请求已发送");
            dismiss();
        } else {
            // On failure the dialog stays open and shows the server's message.
            ToastUtils.show(getContext(), response.getMessage());
        }
    }
}
