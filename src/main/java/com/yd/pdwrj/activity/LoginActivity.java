/*
 * Logs a user in with a phone number and password. The fields are pre-filled from cached
 * credentials and the input is checked locally before a login request is sent. The answer comes
 * back as a LoginResponseBean on the default EventBus: success posts LoginSucceed and closes the
 * screen, and failure shows the server's message. The agreement checkbox carries two tappable
 * links that open ProtocolActivity, and it must be ticked before any request goes out.
 */
package com.yd.pdwrj.activity;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.bean.eventbus.LoginSucceed;
import com.yd.pdwrj.net.LoginResponseBean;
import com.yd.pdwrj.net.interfaceManager.LoginInterface;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.util.AccountUtils;
import com.yd.pdwrj.util.AppConfig;
import com.yd.pdwrj.util.NetworkUtils;
import com.yd.pdwrj.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LoginActivity extends BaseActivity {
    private EditText accountEdit, passwordEdit;
    private String username, password;
    private CheckBox agreementBox;
    
    /**
     * 初始化页面
     */
    private void setUpViews() {
        setBackVisible(false);
        setRightText("我要注册");
        
        accountEdit = findViewById(R.id.account_edt);
        passwordEdit = findViewById(R.id.pwd_edt);
        agreementBox = findViewById(R.id.cbAgreement);
        
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.rightText).setOnClickListener(this);
        
        ((ImageView) findViewById(R.id.ivIcon)).setImageResource(AppConfig.getPackageInfo().applicationInfo.icon);
        
        
        SpannableStringBuilder builder = new SpannableStringBuilder();
        //设置内容
        builder.append("已阅读并同意《用户协议》和《隐私政策》");
        //设置点击span
        ClickableSpan spanUserProtocol = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                ProtocolActivity.launch(activity, 0);
            }
        };
        //设置点击span
        ClickableSpan spanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                ProtocolActivity.launch(activity, 1);
            }
        };
        
        //将需要被替换的文本顶点上点击事件
        builder.setSpan(spanUserProtocol, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // In the 19-character text, the user-agreement link covers indices 6 to 11 ("《用户协议》", end
        // 12 exclusive), and this privacy link runs from 13 to the end at 19. Index 12, "和", stays
        // plain, and changing the wording means moving these offsets.
        builder.setSpan(spanPrivacy, 13, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置textView的内容
        agreementBox.setText(builder);
        
        //改变颜色
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTheme)), 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colors use the same ranges as the click spans, so only the two links are tinted.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTheme)), 13, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //点击生效
        agreementBox.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set again after the movement method and color spans are in place, so the
        // view shows the builder's current spans; LinkMovementMethod is what makes the
        // ClickableSpans react to taps.
        agreementBox.setText(builder);
    }
    
    /**
     * 登录
     */
    private void doLogin() {
        showLoading();
        // The result arrives later in loginEventBus, which dismisses the loading indicator shown
        // here.
        LoginInterface.Login(username, password);
    }
    
    /**
     * 判断是否可以登录
     */
    private void attemptLogin() {
        // The checks run in order, and the first failure shows a toast and stops. For example,
        // "12345" with a valid password fails the six-character username check before the
        // phone-number check is reached. doLogin runs only when every check passes.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请链接网络");
        } else {
            // The trimmed values are kept in the fields because doLogin sends these, not the raw
            // edit text.
            username = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                ToastUtils.show(this, getString(R.string.username_not_null));
            } else if (TextUtils.isEmpty(password)) {
                ToastUtils.show(this, getString(R.string.password_not_null));
            } else if (username.length() < 6) {
                ToastUtils.show(this, getString(R.string.username_length_not_short_six));
            } else if (password.length() < 6) {
                ToastUtils.show(this, getString(R.string.password_length_not_short_six));
            } else if (password.length() > 16) {
                ToastUtils.show(this, getString(R.string.confirm_password_length_not_long_32));
            } else if (!AccountUtils.isPhoneNumber(username)) {
                ToastUtils.show(this, getString(R.string.username_only_input_phone_number));
            } else if (AccountUtils.containsInvalidChars(password)) {
                ToastUtils.show(this, getString(R.string.password_only_input_char_and_number));
            } else if (!agreementBox.isChecked()){
                ToastUtils.show(this, "请勾选同意《用户协议》和《隐私政策》");
            } else {
                doLogin();
            }
        }
    }
    
    @Override
    protected void initContent() {
        // The activity registers before views are built, and onDestroy unregisters.
        EventBus.getDefault().register(this);
        setUpViews();
        // Must run after setUpViews, which looks up the edit fields it fills.
        fillSavedCredentials();
    }
    
    /*
     * 本地账号密码有值的情况下，不要每次都要输入。
     */
    private void fillSavedCredentials() {
        // Whatever was typed is replaced; the cached values are shown as stored, without trimming
        // or the checks in attemptLogin.
        username = CacheUtils.getUserPassword().getUserName();
        password = CacheUtils.getUserPassword().getPassword();
        accountEdit.setText(username);
        passwordEdit.setText(password);
    }
    
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(LoginResponseBean loginResponseBean) {
        // A result code of "0" in the head means success. A null head skips both branches, so no
        // toast appears, but the progress still closes.
        if (loginResponseBean.getHead() != null && "0".equals(loginResponseBean.getHead().getResultCode())) {
            //登录成功
            hideKeyboard();
            // Subscribers such as MainActivity.loginSucceedEvent learn of the login through this
            // event before this screen finishes.
            EventBus.getDefault().post(new LoginSucceed());
            finish();
        } else if (loginResponseBean.getHead() != null) {
            ToastUtils.show(this, loginResponseBean.getHead().getResultMsg());
            // Only this exact server message clears the password field; other errors keep both
            // fields.
            if ("用户名或密码错误".equals(loginResponseBean.getHead().getResultMsg())) {
                passwordEdit.setText(null);
            }
        }
        // This runs on every response, success or failure.
        dismissProgress();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvLogin:
                attemptLogin();
                break;
            case R.id.rightText: //注册
                // Registration opens without finishing this screen, so backing out of it returns
                // here.
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
