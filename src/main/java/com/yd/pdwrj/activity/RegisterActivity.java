/*
 * Registers a new account from a phone number and password, optionally with an SMS code, depending
 * on a saved flag. attemptRegister validates the fields in a fixed order and then submitRegister
 * chooses the API call. Outcomes come back as EventBus events handled on the main thread: an
 * SMS-sent event starts a 90-second resend countdown, and register results either close the screen
 * or show the server's message.
 */
package com.yd.pdwrj.activity;

import android.os.CountDownTimer;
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
import android.widget.TextView;
import android.widget.Toast;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.bean.eventbus.RegisterLoginEvent;
import com.yd.pdwrj.bean.eventbus.SendSmsCodeEvent;
import com.yd.pdwrj.net.LoginResponseBean;
import com.yd.pdwrj.net.RegisterResponseBean;
import com.yd.pdwrj.net.ResponseHeadBean;
import com.yd.pdwrj.net.interfaceManager.RegisterInterface;
import com.yd.pdwrj.net.net.ApiResponse;
import com.yd.pdwrj.util.SharePreferenceUtils;
import com.yd.pdwrj.util.AccountUtils;
import com.yd.pdwrj.util.NetworkUtils;
import com.yd.pdwrj.util.AppConfig;
import com.yd.pdwrj.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class RegisterActivity extends BaseActivity{
	private EditText accountEdit;
	private EditText passwordEdit;
	private EditText confirmEdit;
	private EditText smsCodeEdit;
	private TextView getSmsCodeButton;
	private TextView registerButton;
	private SmsCountDownTimer smsTimer;
	private String username;
	private String password;
	private String confirmPassword;
	private String smsCode;
	private CheckBox agreeCheck;
	/**
	 * Read once when the instance is created; it decides whether the code field is shown, the
	 * button label, the validation and which register call is made.
	 */
	boolean needSmsCode = (Boolean) SharePreferenceUtils.get("need_sms_verification_code",false);

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	/**
	 * Links the agreement text to ProtocolActivity. In the appended text, indices 6 to 12 span the
	 * first bracketed title (type 0) and 13 to the end span the second (type 1).
	 */
	private void setUpViews(){
		setRightText("我要登录");
		ImageView ivIcon = findViewById(R.id.ivIcon);
		ivIcon.setImageResource(AppConfig.getPackageInfo().applicationInfo.icon);
		// A 90 s countdown with 1 s ticks; it is started only when a send-SMS success event
		// arrives.
		smsTimer = new SmsCountDownTimer(90 * 1000, 1000);

		View cvCode = findViewById(R.id.cvCode);
		smsCodeEdit = findViewById(R.id.etSmsCode);
		getSmsCodeButton = findViewById(R.id.tvGetSmsCode);
		accountEdit = findViewById(R.id.account_edt);
		passwordEdit = findViewById(R.id.pwd_edt);
		confirmEdit = findViewById(R.id.con_edt);
		agreeCheck = findViewById(R.id.cbAgreement);
		registerButton = findViewById(R.id.tvRegister);
		getSmsCodeButton.setOnClickListener(this);
		findViewById(R.id.rightText).setOnClickListener(this);
		registerButton.setOnClickListener(this);

		cvCode.setVisibility(needSmsCode ? View.VISIBLE : View.GONE);
		registerButton.setText(needSmsCode ? "立即注册" : "注册并登录");
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("已阅读并同意《用户协议》和《隐私政策》");
		ClickableSpan spanUserProtocol = new ClickableSpan() {
			@Override
			public void onClick(View v) {
				ProtocolActivity.launch(activity, 0);
			}
		};
		ClickableSpan spanPrivacy = new ClickableSpan() {

			@Override
			public void onClick(View v) {
				ProtocolActivity.launch(activity, 1);
			}
		};
		builder.setSpan(spanUserProtocol, 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(spanPrivacy, 13, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreeCheck.setText(builder);
		// Colour spans over the same two ranges. The text is set again afterwards, together with
		// LinkMovementMethod, which is needed for the ClickableSpans to react to taps.
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTheme)), 6, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorTheme)), 13, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreeCheck.setMovementMethod(LinkMovementMethod.getInstance());
		agreeCheck.setText(builder);
	}

	/**
	 * With the SMS flag on, the account is registered with the code; otherwise the account is
	 * registered and logged in in one call.
	 */
	private void submitRegister() {
		if (needSmsCode) {
			RegisterInterface.loadSmsCodeRegister(username, password, smsCode);
		} else {
			RegisterInterface.registerLogin(username, password);
		}
	}

	/**
	 * Each check shows a toast and returns at the first failure. Passwords must be 6 to 16
	 * characters. For example, "abc12" (length 5) stops at the short-password check before the
	 * phone-number or matching checks run. The agreement box is checked last.
	 */
	private void attemptRegister() {

		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.show(this, "请连接网络");
			return;
		}

		username = accountEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		confirmPassword = confirmEdit.getText().toString().trim();
		smsCode = smsCodeEdit.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			ToastUtils.show(this, getString(R.string.username_not_null));
			return;
		}
		// The SMS code is required only when the flag is on.
		if (needSmsCode && TextUtils.isEmpty(smsCode)) {
			ToastUtils.show(this, getString(R.string.sms_not_null));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtils.show(this, getString(R.string.password_not_null));
			return;
		} else if (TextUtils.isEmpty(confirmPassword)) {
			ToastUtils.show(this, getString(R.string.confirm_password_not_null));
			return;
		} else if (password.length() < 6) {
			ToastUtils.show(this, getString(R.string.password_length_not_short_six));
			return;
		} else if (password.length() > 16) {
			ToastUtils.show(this, getString(R.string.confirm_password_length_not_long_32));
			return;
		} else if (confirmPassword.length() < 6) {
			ToastUtils.show(this, getString(R.string.confirm_password_length_not_short_six));
			return;
		} else if (confirmPassword.length() > 16) {
			ToastUtils.show(this, getString(R.string.confirm_password_length_not_long_32));
			return;
		} else if (!AccountUtils.isPhoneNumber(username)) {
			ToastUtils.show(this, getString(R.string.username_only_input_phone_number));
			return;
		} else if (AccountUtils.containsInvalidChars(password)) {
			ToastUtils.show(this, getString(R.string.password_only_input_char_and_number));
			return;
		} else if (AccountUtils.containsInvalidChars(confirmPassword)) {
			ToastUtils.show(this, getString(R.string.confirm_password_only_input_char_and_number));
			return;
		} else if (!confirmPassword.equals(password)) {
			ToastUtils.show(this, getString(R.string.password_compare_fail));
			return;
		}
		if (!agreeCheck.isChecked()) {
			ToastUtils.show(this, "请勾选同意《用户协议》和《隐私政策》");
			return;
		}
		submitRegister();
	}

	@Override
	protected void initContent() {
		EventBus.getDefault().register(this);
		setUpViews();
	}

	/**
	 * The code button checks the phone format before any request. The actual countdown starts
	 * later, in sendSmsEventBus.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvGetSmsCode:
				String phone = accountEdit.getText().toString();
				if (!AccountUtils.isPhoneNumber(phone)) {
					ToastUtils.show(activity,"请输入正确的手机号码",Toast.LENGTH_SHORT);
					return;
				}
				RegisterInterface.sendSms(phone);
				break;
			case R.id.rightText:
				finish();
				break;
			case R.id.tvRegister:
				attemptRegister();
				break;
		}
	}

	/**
	 * Disables the code button during the countdown and re-enables it with resend text when
	 * finished.
	 */
	private class SmsCountDownTimer extends CountDownTimer {

		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getSmsCodeButton.setText("重新获取");
			getSmsCodeButton.setBackgroundResource(R.drawable.oval_cancel_selector);
			getSmsCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getSmsCodeButton.setClickable(false);
			getSmsCodeButton.setBackgroundResource(R.drawable.oval_gray22);
			// Integer division floors the remaining time, so 89500 ms shows "89s".
			getSmsCodeButton.setText((millisUntilFinished / 1000) + "s");
		}
	}

	/**
	 * Cancelling stops ticks that would otherwise touch the button after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if (smsTimer != null) {
			smsTimer.cancel();
			smsTimer = null;
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * A result code of "0" means success and closes the screen; any other code shows the server's
	 * message.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void registerEventBus(RegisterResponseBean bean) {
		if ("0".equals(bean.getHead().getResultCode())) {
			ToastUtils.show(this, "注册成功!");
			finish();
		} else {
			ToastUtils.show(this, bean.getHead().getResultMsg());
		}
	}

	/**
	 * On success, closes the screen and posts a LoginResponseBean with code "0" for any subscriber
	 * waiting on login.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void registerLoginEventBus(RegisterLoginEvent event) {
		if (event.isSuccess()) {
			finish();
			EventBus.getDefault().post(new LoginResponseBean().setHead(new ResponseHeadBean().setResultCode("0")));
		} else {
			ToastUtils.show(this, event.getMessage());
		}
	}

	/**
	 * A null event is ignored; only a successful response starts the countdown.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void sendSmsEventBus(SendSmsCodeEvent event) {
		if (event != null) {
			ApiResponse apiResponse = event.getApiResponse();
			if (apiResponse.success()) {
				ToastUtils.show(activity,"验证码已发送",Toast.LENGTH_SHORT);
				smsTimer.start();
			} else {
				ToastUtils.show(activity,apiResponse.getMessage(),Toast.LENGTH_SHORT);
			}
		}
	}

}
