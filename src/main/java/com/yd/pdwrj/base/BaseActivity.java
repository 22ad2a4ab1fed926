/*
 * Gives screens a shared base: onCreate inflates the subclass layout from getLayoutId, registers
 * the activity with MyApplication, binds the optional toolbar views, runs initContent and
 * subscribes to JPushManager, and onDestroy undoes the registrations. Push events arrive through
 * the PushListener callbacks, which show dialogs on this.activity and, depending on the event,
 * post EventBus events or send the user's choice through FriendInterface or LocationInterface.
 * setTitle, setBackVisible and showBackView do nothing when the layout lacks their view.
 * showProgress, dismissProgress and hideProgress share one ProgressDialog field.
 */
package com.yd.pdwrj.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.dialog.ChoiceDialog;
import com.yd.pdwrj.dialog.MessageDialog;
import com.yd.pdwrj.activity.LocationActivity;
import com.yd.pdwrj.bean.FriendRequestStatusEnum;
import com.yd.pdwrj.bean.HelpMeMsg;
import com.yd.pdwrj.bean.ISafeMsg;
import com.yd.pdwrj.bean.JPushBean;
import com.yd.pdwrj.bean.ReplyAskForFriendLocationMsg;
import com.yd.pdwrj.bean.RequestAskForFriendLocationMsg;
import com.yd.pdwrj.bean.eventbus.PushRequestSosListEvent;
import com.yd.pdwrj.bean.eventbus.RequestFriendEvent;
import com.yd.pdwrj.jpush.JPushManager;
import com.yd.pdwrj.net.interfaceManager.FriendInterface;
import com.yd.pdwrj.net.interfaceManager.LocationInterface;
import com.yd.pdwrj.net.net.ApiRequestFriendResponse;
import com.yd.pdwrj.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.yd.pdwrj.util.PermissionUtils;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, JPushManager.PushListener {
    /**
     * Assigned in onCreate before initContent runs; the push callbacks use it as the context for
     * their dialogs and for LocationActivity.start.
     */
    protected Activity activity;
    /**
     * Per activity, built on the first showProgress and reused until hideProgress clears it.
     */
    private ProgressDialog progressDialog;
    /**
     * Each toolbar view below is looked up once in initViews and stays null when the layout has no
     * view with its id.
     */
    private View backView;
    /** 标题文本控件 */
    private TextView titleView;
    private TextView rightTextView;
    private View rightIconView;
    private View rightTextContainer;

    /**
     * Must run after setContentView, since findViewById only finds views of the inflated layout;
     * only the back view gets a click listener here.
     */
    private void initViews() {
        this.rightIconView = this.findViewById(R.id.rightIcon);
        this.rightTextContainer = this.findViewById(R.id.rightText);
        this.backView = this.findViewById(R.id.ivReturn);
        this.titleView = this.findViewById(R.id.toolbar_title);
        this.rightTextView = this.findViewById(R.id.tvRight);
        if (this.backView != null) {
            this.backView.setOnClickListener(v -> {
                this.onBackClicked(v);
            });
        }

    }

    /**
     * The back arrow goes through onBackPressed, so any subclass override of the back key applies
     * to the arrow too.
     */
    private void onBackClicked(View view) {
        this.onBackPressed();
    }

    /**
     * Cancelling is turned off, so the dialog closes only through a button; both buttons send the
     * answer for request bean.getId(), and onDismiss then posts an ApiRequestFriendResponse with
     * code 0 on EventBus.
     */
    private void showFriendRequestDialog(final JPushBean bean) {
        ChoiceDialog dialog = new ChoiceDialog(this.activity, "请求添加关注", bean.getUserName() + " 正在请求关注你", "同意", "拒绝");
        dialog.setCancelEnabled(false);
        dialog.setAutoDismiss(true);
        dialog.setButtonListener(new ChoiceDialog.ButtonListener() {
            @Override
            public void onNegativeClick(ChoiceDialog choiceDialog) {
                // The two buttons differ only in the boolean given to the dto: false refuses here,
                // true accepts below.
                FriendInterface.processRequestTwoWay(new ProcessRequestFriendTwoWayDto(bean.getId(), false, ""));
            }

            @Override
            public void onPositiveClick(ChoiceDialog choiceDialog) {
                FriendInterface.processRequestTwoWay(new ProcessRequestFriendTwoWayDto(bean.getId(), true, ""));
            }

            @Override
            public void onDismiss(ChoiceDialog choiceDialog) {
                EventBus.getDefault().post((new ApiRequestFriendResponse()).setCode(0));
            }
        });
        dialog.show();
    }

    /**
     * A null push bean is ignored and no dialog is shown.
     */
    @Override
    public void onFriendRequest(JPushBean jPushBean) {
        if (jPushBean != null) {
            this.showFriendRequestDialog(jPushBean);
        }

    }

    @Override
    public void onHelpRequest(final HelpMeMsg helpMeMsg) {
        // Posted before the dialog appears, so subscribers get the SOS list event whatever the
        // user picks.
        EventBus.getDefault().post(new PushRequestSosListEvent());
        ChoiceDialog dialog = new ChoiceDialog(this.activity, "SOS求助", helpMeMsg.getUserName() + "正在向你求助，请及时联系提供帮助", "查看位置", "关闭");
        dialog.setCancelEnabled(false);
        dialog.setAutoDismiss(true);
        dialog.setButtonListener(new ChoiceDialog.ButtonListener() {
            @Override
            public void onNegativeClick(ChoiceDialog choiceDialog) {
		choiceDialog.dismiss();
            }

            @Override
            public void onPositiveClick(ChoiceDialog choiceDialog) {
                // Unlike onLocationReply, which passes the friend's remark, this passes an empty
                // remark with the sender's user name.
                LocationActivity.start(activity, helpMeMsg.getUserName(), "", 0);
            }

            @Override
            public void onDismiss(ChoiceDialog choiceDialog) {
            }
        });
        dialog.show();
    }

    @Override
    public void onLocationReply(final ReplyAskForFriendLocationMsg replyMsg) {
        // The agreement flag picks the dialog: an accepted request gets view and cancel buttons
        // and opens LocationActivity on confirm, a refused one gets a single acknowledge button
        // and no listener.
        if (replyMsg.getAgreement()) {
            MessageDialog.Builder builder = new MessageDialog.Builder(this.activity, "请求位置结果", "（" + replyMsg.getFriendUserName() + "）同意了您的查看位置请求，可立即查看他的位置", "查看");
            builder.setNegativeText("取消");
            builder.build();
            builder.setListener(new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    LocationActivity.start(activity, replyMsg.getFriendUserName(), replyMsg.getFriendRemark(), 0);
                }
            });
            builder.show(false);
        } else {
            MessageDialog.Builder builder = new MessageDialog.Builder(this.activity, "请求位置结果", "（" + replyMsg.getFriendUserName() + "）拒绝了您的查看位置请求，您不能查看他的位置信息", "我知道了");
            builder.build();
            builder.show(false);
        }

    }

    @Override
    public void onLocationRequest(final RequestAskForFriendLocationMsg msg) {
        // The reply carries the requester's name and the request code from the message, so it
        // answers this exact request; cancel sends false and confirm sends true.
        MessageDialog.Builder builder = new MessageDialog.Builder(this.activity, "请求获取位置提示", "(" + msg.getFriendUserName() + ") 请求获取您的位置，是否允许", "允许");
        builder.setNegativeText("拒绝");
        builder.build();
        builder.setListener(new MessageDialog.ChoiceListener() {
            @Override
            public void onCancel() {
                LocationInterface.replyGetLocation(msg.getFriendUserName(), msg.getRequestCode(), false);
            }

            @Override
            public void onConfirm() {
                LocationInterface.replyGetLocation(msg.getFriendUserName(), msg.getRequestCode(), true);
            }
        });
        builder.show(false);
    }

    @Override
    public void onFriendRequestResult(JPushBean bean) {
        if (bean != null) {
            // Only ACCEPT and DENIED show a dialog, and only ACCEPT also posts RequestFriendEvent;
            // any other status does nothing.
            if (bean.getRequestStatus() == FriendRequestStatusEnum.ACCEPT) {
                EventBus.getDefault().post(new RequestFriendEvent());
                ChoiceDialog dialog = new ChoiceDialog(this.activity, "关注结果反馈", "你的关注请求已被  " + bean.getOtherUserName() + " 同意", "知道了", null);
                dialog.setAutoDismiss(true);
                dialog.show();
            } else if (bean.getRequestStatus() == FriendRequestStatusEnum.DENIED) {
                ChoiceDialog dialog = new ChoiceDialog(this.activity, "关注结果反馈", "你的关注请求已被  " + bean.getOtherUserName() + " 拒绝", "知道了", null);
                dialog.setAutoDismiss(true);
                dialog.show();
            }
        }

    }

    @Override
    public void onSafeStatus(ISafeMsg safeMsg) {
        // Posts the same SOS list event as onHelpRequest, then shows a one-button notice.
        EventBus.getDefault().post(new PushRequestSosListEvent());
        ChoiceDialog dialog = new ChoiceDialog(this.activity, "SOS提醒", safeMsg.getUserName() + "已安全", "知道了", null);
        dialog.setAutoDismiss(true);
        dialog.show();
    }

    /**
     * Clears the dialog after dismissing it, so the next showProgress builds a new one.
     */
    protected void hideProgress() {
        this.dismissProgress();
        progressDialog = null;
    }

    public void hideKeyboard() {
        InputMethodManager imm;
        try {
            // Any exception is printed, never thrown.
            imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Needs an active input method, a focused view and that view's window token;
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            if (imm.isActive() && this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the dialog object for reuse by the next showProgress; hideProgress is the variant that
     * also drops it.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * GONE takes the view out of the layout instead of just hiding it.
     */
    public void setBackVisible(boolean visible) {
        if (this.backView != null) {
            this.backView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Order matters: the layout must exist before initViews looks up toolbar ids, activity
        // must be set before initContent and any push callback use it, and the push listener is
        // added only once the screen is built.
        this.setContentView(this.getLayoutId());
        MyApplication.addActivity(this);
        this.activity = this;
        this.initViews();
        this.initContent();
        JPushManager.getInstance().addListener(this);
    }

    /**
     * Drops this screen's progress dialog and undoes the registrations made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.hideProgress();
        MyApplication.removeActivity(this);
        JPushManager.getInstance().removeListener(this);
    }

    /**
     * Swaps the right slot from icon to text; only rightTextView is checked, so a layout with
     * tvRight must also contain rightIcon and rightText.
     */
    public void setRightText(String text) {
        if (this.rightTextView != null) {
            this.rightIconView.setVisibility(View.GONE);
            this.rightTextContainer.setVisibility(View.VISIBLE);
            this.rightTextView.setText(text);
        }

    }

    public void showBackView() {
        if (this.backView != null) {
            this.backView.setVisibility(View.VISIBLE);
        }

    }

    protected abstract int getLayoutId();

    protected abstract void initContent();

    protected void showLoading() {
        // Empty title, a loading message, and the dialog can be cancelled by the user.
        this.showProgress("", "加载中...", true);
    }

    /**
     * Title, message and cancelable are reapplied on every call, and show is skipped while the
     * dialog is visible, so repeated calls update its text instead of opening a second dialog.
     */
    protected void showProgress(String title, String progressMsg, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setTitle(title);
        progressDialog.setMessage(progressMsg);
        progressDialog.setCancelable(cancelable);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    @Override
    public void setTitle(CharSequence title) {
        if (this.titleView != null) {
            this.titleView.setText(title);
        }

    }

    @Override
    public void setTitle(int titleId) {
        if (this.titleView != null) {
            this.titleView.setText(titleId);
        }

    }

    /**
     * Hands the answer to PermissionUtils first; super then passes a fragment's own request on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
    }
}
