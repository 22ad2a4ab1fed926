/*
 * Drives the account screens under Robolectric against a local AppServer that is started before
 * each test. After each test the server is stopped and AppRun closes the open activities. Each
 * test builds server state through AppRun helpers, walks the UI from a launch or a directly opened
 * screen, and checks toasts, view states, stored preferences and the CacheUtils login state. The
 * helpers at the bottom fill form fields by position, wait for text to appear in a window and read
 * field values.
 */
package com.yd.pdwrj;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.activity.LoginActivity;
import com.yd.pdwrj.activity.MainActivity;
import com.yd.pdwrj.activity.ProtocolActivity;
import com.yd.pdwrj.activity.RegisterActivity;
import com.yd.pdwrj.activity.SettingActivity;
import com.yd.pdwrj.activity.WelcomeActivity;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.util.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;

import server.AppServer;

import static com.yd.pdwrj.AppRun.PASSWORD;
import static com.yd.pdwrj.AppRun.agree;
import static com.yd.pdwrj.AppRun.call;
import static com.yd.pdwrj.AppRun.closed;
import static com.yd.pdwrj.AppRun.creds;
import static com.yd.pdwrj.AppRun.friends;
import static com.yd.pdwrj.AppRun.logout;
import static com.yd.pdwrj.AppRun.network;
import static com.yd.pdwrj.AppRun.next;
import static com.yd.pdwrj.AppRun.open;
import static com.yd.pdwrj.AppRun.openLogin;
import static com.yd.pdwrj.AppRun.other;
import static com.yd.pdwrj.AppRun.settings;
import static com.yd.pdwrj.AppRun.submit;
import static com.yd.pdwrj.AppRun.type;
import static com.yd.pdwrj.AppRun.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account flows against the server replacement: start, login, register, settings, token expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * An 11-digit number that the phone-number rule accepts. The 10-digit string used further down
     * fails it.
     */
    private static final String PHONE = "13800138000";
    private AppServer server;

    @Before
    public void setUp() throws IOException {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        AppRun.closeAll();
    }

    @Test
    public void startLogsInWithSavedCredentials() throws IOException {
        // The user returned by the server helpers is the one the saved credentials belong to.
        user(PHONE);
        submit(openLogin(settings(start())), PHONE, PASSWORD);
        String token = CacheUtils.getToken();
        // The flag is set only after the first login, so only the relaunch can pick it up.
        server.setNeedSmsCode(true);
        relaunch();
        assertTrue((boolean) SharePreferenceUtils.get("need_sms_verification_code", false));
        assertTrue(CacheUtils.isLogin());
        // A different token shows that the relaunch logged in again by itself rather than keeping
        // the old session.
        assertNotEquals(token, CacheUtils.getToken());
    }

    @Test
    public void startReportsConfigAndLoginFailures() throws IOException {
        // Keeps the current network info while switching the network off, so it can be restored
        // afterwards.
        NetworkInfo on = network(null);
        MainActivity main = start();
        assertTrue(ShadowToast.showedToast("网络未打开，请打开网络重试"));
        network(on);
        user(PHONE);
        submit(openLogin(settings(main)), PHONE, PASSWORD);
        // With the server down, the relaunch fails both the config request and the automatic
        // login, and the two toasts check both failures.
        server.stop();
        relaunch();
        assertTrue(ShadowToast.showedToast("请求配置失败，请重新打开App"));
        assertTrue(ShadowToast.showedToast("登录失败，请重试"));
    }

    @Test
    public void loginClosesAndEveryScreenActsOnIt() throws IOException {
        String me = user(PHONE);
        friends(PHONE, me, "13900000001", user("13900000001"));
        // A third user sends PHONE a friend request before the login, so the dialog checked after
        // login has something to show.
        call(user("13900000002"), "requestFriend", other(PHONE));
        MainActivity main = start();
        SettingActivity settings = settings(main);
        submit(openLogin(settings), PHONE, PASSWORD);
        shows(settings, PHONE);
        AppRun.waitFor(() -> main.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        AppRun.waitFor(() -> AppRun.find(decor(AppRun.dialog()), "13900000002 正在请求关注你") != null);

        LoginActivity again = open(LoginActivity.class, null);
        assertEquals(PHONE, text(again, R.id.account_edt));
        assertEquals(PASSWORD, text(again, R.id.pwd_edt));
        TextView box = again.findViewById(R.id.cbAgreement);
        // Offsets 7 and 14 fall inside the two clickable spans of the agreement text. The expected
        // type is at / 7 - 1, so 7 gives 0 and 14 gives 1.
        for (int at : new int[]{7, 14}) {
            ((Spanned) box.getText()).getSpans(at, at, ClickableSpan.class)[0].onClick(box);
            assertEquals(at / 7 - 1, next(again, ProtocolActivity.class).getIntent().getIntExtra("type", -1));
        }
        again.findViewById(R.id.rightText).performClick();
        next(again, RegisterActivity.class);
    }

    @Test
    public void loginRulesInOrderAndWrongPassword() throws IOException {
        user(PHONE);
        LoginActivity login = open(LoginActivity.class, null);
        NetworkInfo on = network(null);
        // The network check comes before every field rule, even when all fields are empty.
        check(login, R.id.tvLogin, "请链接网络", "", "");
        network(on);
        // Each row gives the expected toast, then the name and the password. The order matters:
        // each row passes every earlier rule and fails only the named one. For example, "12345"
        // with "ab!" passes both emptiness checks and first fails the name-length rule.
        String[][] rules = {
                {"用户名不能为空", "", ""},
                {"密码不能为空", "12345!", ""},
                {"用户名长度不能少于6位", "12345", "ab!"},
                {"密码长度不能少于6位", "123456", "ab!"},
                {"密码长度不能超过16位", "123456", "abcdefghijklmnop!"},
                {"用户名只能输入手机号码", "123456", "abcde!"},
                {"密码只能输入字母和数字", PHONE, "abcde!"},
                {"请勾选同意《用户协议》和《隐私政策》", PHONE, "abc999"}};
        for (String[] rule : rules) {
            check(login, R.id.tvLogin, rule[0], rule[1], rule[2]);
        }
        // The form still holds the last row, PHONE and "abc999". After the box is ticked, the test
        // expects the server to reject that pair.
        agree(login, R.id.tvLogin);
        AppRun.waitFor(() -> "用户名或密码错误".equals(AppRun.toast()));
        // A rejected login clears only the password field, keeps the screen open and leaves the
        // user logged out.
        assertEquals("", text(login, R.id.pwd_edt));
        assertFalse(login.isFinishing() || CacheUtils.isLogin());
    }

    @Test
    public void registerWithSmsCodeThenLogin() {
        server.setNeedSmsCode(true);
        LoginActivity login = openLogin(settings(start()));
        RegisterActivity register = openRegister(login);
        assertEquals(View.VISIBLE, register.findViewById(R.id.cvCode).getVisibility());
        TextView button = register.findViewById(R.id.tvGetSmsCode);
        type(register, R.id.account_edt, PHONE);
        button.performClick();
        // Either label is accepted because the countdown may already have ticked once before the
        // check runs.
        AppRun.waitFor(() -> "90s".contentEquals(button.getText()) || "89s".contentEquals(button.getText()));
        assertEquals("验证码已发送", AppRun.toast());
        assertFalse(button.isClickable());
        // Advancing the main looper by the full 90 seconds runs the countdown to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("重新获取", button.getText().toString());
        // The fourth field, etSmsCode, gets the code the server recorded for PHONE.
        fill(register, PHONE, PASSWORD, PASSWORD, server.lastSmsCode(PHONE));
        agree(register, R.id.tvRegister);
        closed(register);
        assertEquals("注册成功!", AppRun.toast());
        submit(login, PHONE, PASSWORD);
        assertTrue(CacheUtils.isLogin());
    }

    @Test
    public void registerAndLoginClosesBothScreens() {
        SettingActivity settings = settings(start());
        LoginActivity login = openLogin(settings);
        RegisterActivity register = openRegister(login);
        // Without the SMS flag the code field is hidden and the button text changes.
        assertEquals(View.GONE, register.findViewById(R.id.cvCode).getVisibility());
        assertEquals("注册并登录", text(register, R.id.tvRegister));
        fill(register, PHONE, PASSWORD, PASSWORD);
        agree(register, R.id.tvRegister);
        closed(register);
        // Registering in this mode also logs in, so both screens close and settings shows the
        // number.
        closed(login);
        shows(settings, PHONE);
    }

    @Test
    public void registerRulesInOrderWithSmsCode() {
        // The flag is written straight into preferences, so the register screen opened below shows
        // the code field without going through a launch.
        SharePreferenceUtils.put("need_sms_verification_code", true);
        RegisterActivity register = open(RegisterActivity.class, null);
        NetworkInfo on = network(null);
        check(register, R.id.tvRegister, "请连接网络", "", "", "", "");
        network(on);
        // The fields are name, password, confirmation and code, in that order. The too-long
        // password message appears twice: once for the password and once for the confirmation.
        String[][] rules = {
                {"用户名不能为空", "", "", "", ""},
                {"验证码不能为空", "12345", "", "", ""},
                {"密码不能为空", "12345", "", "", "1"},
                {"确认密码不能为空", "12345", "ab!", "", "1"},
                {"密码长度不能少于6位", "12345", "ab!", "ab!", "1"},
                {"密码长度不能超过16位", "12345", "abcdefghijklmnop!", "ab!", "1"},
                {"确认密码长度不能少于6位", "12345", "abcde!", "ab!", "1"},
                {"密码长度不能超过16位", "12345", "abcde!", "abcdefghijklmnop!", "1"},
                {"用户名只能输入手机号码", "12345", "abcde!", "abcdX!", "1"},
                {"密码只能输入字母和数字", PHONE, "abcde!", "abcdX!", "1"},
                {"确认密码只能输入字母和数字", PHONE, "abcdef", "abcdX!", "1"},
                {"两次输入的密码不一致", PHONE, "abcdef", "abcdeX", "1"},
                {"请勾选同意《用户协议》和《隐私政策》", PHONE, "abcdef", "abcdef", "1"}};
        for (String[] rule : rules) {
            check(register, R.id.tvRegister, rule[0], rule[1], rule[2], rule[3], rule[4]);
        }
        // Ten digits fail the phone check.
        check(register, R.id.tvGetSmsCode, "请输入正确的手机号码", "1380013800", "", "", "");
        // The countdown waits for the server's answer: none comes from a stopped server.
        server.stop();
        type(register, R.id.account_edt, PHONE);
        register.findViewById(R.id.tvGetSmsCode).performClick();
        AppRun.waitFor(() -> "网络错误".equals(AppRun.toast()));
        // The button keeps its initial label, so no countdown was started.
        assertEquals("获取验证码", text(register, R.id.tvGetSmsCode));
    }

    @Test
    public void settingsShowVipStateAndLogOut() throws IOException {
        String me = user(PHONE);
        friends(PHONE, me, "13900000001", user("13900000001"));
        MainActivity main = start();
        SettingActivity settings = settings(main);
        submit(openLogin(settings), PHONE, PASSWORD);
        shows(settings, PHONE);
        // Before the order is paid, the state label is grey and the VIP logo is hidden.
        assertVip(settings, false);
        AppRun.waitFor(() -> main.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);

        logout(settings);
        // Logging out swaps the list on the main screen for the simulation view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.simulation).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());
        assertFalse(CacheUtils.isLogin());

        // The order is created and marked paid on the server while the app is logged out. The next
        // login has to pick up the VIP state.
        JsonObject order = call(me, "createOrder", "{\"productId\":1,\"payType\":\"ALIPAY_APP\"}").getAsJsonObject("data");
        server.markOrderPaid(order.get("orderNo").getAsString());
        submit(openLogin(settings), PHONE, PASSWORD);
        shows(settings, PHONE);
        assertVip(settings, true);
    }

    @Test
    public void settingsDeleteAccountAfterPassword() throws IOException {
        user(PHONE);
        SettingActivity settings = settings(start());
        submit(openLogin(settings), PHONE, PASSWORD);
        shows(settings, PHONE);
        AppRun.tap(decor(settings), "注销账号");
        AppRun.tap(decor(AppRun.dialog()), "注销");
        Dialog password = AppRun.dialog();
        // A wrong password leaves the dialog open.
        check(password, "wrong1", "密码错误");
        assertTrue(password.isShowing());
        check(password, PASSWORD, "注销成功，该账号已永久删除！");
        assertFalse(password.isShowing() || CacheUtils.isLogin());
        assertEquals("注册/登录", text(settings, R.id.tvUserName));
        // The server now answers this login with code 1, which the test takes to mean the account
        // is gone.
        assertEquals(1, call(null, "login", creds(PHONE)).get("code").getAsInt());
    }

    @Test
    public void expiredTokenIsReportedOnMain() throws IOException {
        user(PHONE);
        MainActivity main = start();
        submit(openLogin(settings(main)), PHONE, PASSWORD);
        // A restarted server knows no token; the settings screen then asks it for the sharing flag.
        server.stop();
        // The new server is asked for port 0 and its real port is read back with getPort. The app
        // is pointed at it through the app.server.url property.
        server = new AppServer(0).start();
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.getPort() + "/");
        settings(main);
        AppRun.waitFor(() -> ShadowToast.showedToast("登录失效，请退出重新登录！"));
    }

    private static MainActivity start() {
        return StartApp.run(new PrintStream(new ByteArrayOutputStream()));
    }

    /** Launches the app again (protocol already agreed) and follows it to MainActivity. */
    private MainActivity relaunch() {
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        AppRun.waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so the welcome screen's delayed steps
            // run until it finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return welcome.isFinishing();
        });
        MainActivity main = next(welcome, MainActivity.class);
        closed(welcome);
        return main;
    }

    private RegisterActivity openRegister(LoginActivity login) {
        login.findViewById(R.id.rightText).performClick();
        return next(login, RegisterActivity.class);
    }

    /**
     * The label text is the same in both states. Only its colour and the logo's visibility tell
     * the VIP state apart.
     */
    private static void assertVip(Activity settings, boolean vip) {
        TextView state = settings.findViewById(R.id.tvUserState);
        assertEquals("普通用户", state.getText().toString());
        assertEquals(Color.parseColor(vip ? "#FF9900" : "#808080"), state.getCurrentTextColor());
        assertEquals(vip ? View.VISIBLE : View.GONE, settings.findViewById(R.id.ivVipLogo).getVisibility());
    }

    /** Fills the form (name, password, confirmation, SMS code where present), taps and expects the toast. */
    private static void check(Activity screen, int button, String toast, String... fields) {
        fill(screen, fields);
        screen.findViewById(button).performClick();
        assertEquals(toast, AppRun.toast());
    }

    private static void check(Dialog dialog, String password, String toast) {
        ((TextView) dialog.findViewById(R.id.dialogPassword)).setText(password);
        dialog.findViewById(R.id.dialogConfirm).performClick();
        // Polls instead of asserting at once, because the toast may appear only after the request
        // finishes.
        AppRun.waitFor(() -> toast.equals(AppRun.toast()));
    }

    private static void fill(Activity screen, String... fields) {
        // Fields map by position onto these ids, so a shorter list leaves the later fields as they
        // were.
        int[] ids = {R.id.account_edt, R.id.pwd_edt, R.id.con_edt, R.id.etSmsCode};
        for (int i = 0; i < fields.length; i++) {
            type(screen, ids[i], fields[i]);
        }
    }

    private static void shows(Activity screen, String text) {
        // Searches the whole window, so the text can sit anywhere in the screen's views.
        AppRun.waitFor(() -> AppRun.find(decor(screen), text) != null);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View decor(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }
}
