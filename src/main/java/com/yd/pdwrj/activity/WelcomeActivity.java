/*
 * Startup screen that gates the app on protocol consent, loads config, tries auto-login and then
 * opens MainActivity. onCreate registers for EventBus and calls checkProtocol; once consent is
 * given, now or earlier, startApp shows app info, may initialise SDKs and requests config. The
 * ConfigEvent handler stores the SMS flag and calls checkAutoLogin, which logs in with cached
 * credentials or schedules the jump directly. The AutoLoginEvent handler also schedules the jump,
 * which jumpHandler runs no sooner than 1.5 s after checkAutoLogin began.
 */
package com.yd.pdwrj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.dialog.ProtocolDialog;
import com.yd.pdwrj.base.MyApplication;
import com.yd.pdwrj.bean.eventbus.AutoLoginEvent;
import com.yd.pdwrj.bean.eventbus.ConfigEvent;
import com.yd.pdwrj.net.interfaceManager.WelecomeInterface;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.util.AppConfig;
import com.yd.pdwrj.util.PermissionUtils;
import com.yd.pdwrj.util.SharePreferenceUtils;
import com.yd.pdwrj.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Objects;

/**
*******************************************************************************
* App启动 --- 欢迎页面
*******************************************************************************
*/
public class WelcomeActivity extends AppCompatActivity {

    /**
     * Set when checkAutoLogin starts; scheduleJump measures elapsed time from it, and it stays 0
     * until then.
     */
    private long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        EventBus.getDefault().register(this);
        checkProtocol();
    }

    private void checkAutoLogin() {
        startTime = System.currentTimeMillis();
        String userName = CacheUtils.getUserPassword().getUserName();
        String password = CacheUtils.getUserPassword().getPassword();

        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            // No jump is scheduled here; navigation waits for loginEventBus to receive an
            // AutoLoginEvent.
            WelecomeInterface.Login(userName, password);
        } else {
            scheduleJump();
        }
    }

    private void scheduleJump() {
        long passedTime = System.currentTimeMillis() - startTime;
        // Example: if login took 400 ms, the delay is 1100 ms; if it took 2000 ms, the delay is
        // -500 and is clamped to 0 below.
        long delayTime = 1500 - passedTime;
        // Removing any pending message 0 first keeps at most one jump queued if scheduleJump runs
        // more than once.
        jumpHandler.removeMessages(0);
        jumpHandler.sendEmptyMessageDelayed(0, delayTime < 0 ? 0 : delayTime);
    }

    private Handler jumpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // finish after startActivity removes the welcome screen, so going back from
                // MainActivity does not return here.
                WelecomeInterface.newDeviceUser();
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    private void startApp(){
        showAppInfo();
        //根据定位权限状态决定是否初始化SDK
        if(PermissionUtils.hasLocationPermission()
                || (boolean) SharePreferenceUtils.get("IS_GET_LOCATION_PERMISSION", false)){
            // SDKs are initialised here only when location permission is held or the stored flag
            // is true; otherwise this step is skipped.
            MyApplication.initSdks(getApplicationContext());
        }
        //拉取配置
        WelecomeInterface.getConfig();
    }


    /**
     * requireNonNull throws NullPointerException if package info is unavailable.
     */
    private void showAppInfo() {
        ((TextView) findViewById(R.id.tvName)).setText(AppConfig.getAppName());
        ((TextView) findViewById(R.id.tvVersionName)).setText("版本：V" + AppConfig.getVersionName());
        ((ImageView) findViewById(R.id.ivIcon)).setImageResource(Objects.requireNonNull(AppConfig.getPackageInfo()).applicationInfo.icon);
    }

    private void checkProtocol() {
        // The flag is saved only on agreement, so after a refusal the dialog appears again on the
        // next launch.
        boolean isReadProtocol = (boolean) SharePreferenceUtils.get("is_read_protocol", false);
        if (!isReadProtocol) {
            ProtocolDialog dialog = new ProtocolDialog(this);
            dialog.setOnProtocolListener(new ProtocolDialog.OnProtocolListener() {
                @Override
                public void onAgree() {
                    SharePreferenceUtils.put("is_read_protocol", true);
                    startApp();
                }

                @Override
                public void onRefuse() {
                    // Refusing closes the screen without requesting config or logging in.
                    finish();
                }
            });
            dialog.show();
        } else {
            startApp();
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void configEventBus(ConfigEvent configEvent) {
        // Types 0 and 1 are failures; any other type is treated as success, and its map may carry
        // the SMS flag.
        if (configEvent.getType() == 0) {
            //请求失败
            Toast.makeText(this, "网络未打开，请打开网络重试",Toast.LENGTH_SHORT).show();
        }else if (configEvent.getType() == 1) {
            //请求错误
            Toast.makeText(this, "请求配置失败，请重新打开App",Toast.LENGTH_SHORT).show();
        }else {
            if (configEvent.getMap() != null && configEvent.getMap().containsKey("need_sms_verification_code")){
                // parseBoolean gives true only for "true" in any letter case; any other string, or
                // null, stores false.
                SharePreferenceUtils.put("need_sms_verification_code",
                        Boolean.parseBoolean(configEvent.getMap().get("need_sms_verification_code")));
            }else {
                SharePreferenceUtils.put("need_sms_verification_code", false);
            }
        }
        // Runs after failures too, so startup goes on to login and MainActivity even without
        // config.
        checkAutoLogin();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus (AutoLoginEvent loginEvent) {
        // A failed login only shows a toast; navigation goes ahead either way.
        if(!loginEvent.isSuccess()){
            ToastUtils.show("登录失败，请重试");
        }
        scheduleJump();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The empty body keeps the back button from leaving the startup screen.
     */
    @Override
    public void onBackPressed() {

    }
}
