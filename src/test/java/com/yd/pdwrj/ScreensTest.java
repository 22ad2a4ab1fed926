/*
 * Robolectric tests that reach the settings, feedback, protocol, about, share, SOS and safe-SOS
 * screens by real clicks, plus one test of lenient JSON parsing. Each test gets an AppServer from
 * AppRun.startServer in setUp, and tearDown calls AppRun.closeAll before stopping it. Screens are
 * opened by clicking a view on a parent activity and taking the started activity from AppRun.next.
 * Timing is driven explicitly: the main looper is advanced by idleFor, or polled with
 * AppRun.waitFor until a condition holds.
 */
package com.yd.pdwrj;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.activity.AboutActivity;
import com.yd.pdwrj.activity.FeedbackActivity;
import com.yd.pdwrj.activity.MainActivity;
import com.yd.pdwrj.activity.ProtocolActivity;
import com.yd.pdwrj.activity.SafeSosActivity;
import com.yd.pdwrj.activity.SettingActivity;
import com.yd.pdwrj.activity.ShareActivity;
import com.yd.pdwrj.activity.SosActivity;
import com.yd.pdwrj.json.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * A new server per test, so config set with setConfig in one test applies only to that test.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        AppRun.closeAll();
        server.stop();
    }

    /**
     * Runs the whole start flow with the screen dumps sent to a null stream, then asks AppRun for
     * the SettingActivity reached from the home screen.
     */
    private static SettingActivity settings() {
        return AppRun.settings(StartApp.run(new PrintStream(OutputStream.nullOutputStream())));
    }

    /**
     * Only works when the click on id starts an activity of the given type, since AppRun.next
     * looks it up from that parent.
     */
    private static <T extends Activity> T from(Activity activity, int id, Class<T> type) {
        activity.findViewById(id).performClick();
        return AppRun.next(activity, type);
    }

    /**
     * Works for any TextView, EditText included; an id of another view type throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Used for validation failures, whose toast is read straight after the click with no looper
     * advance.
     */
    private static void submit(FeedbackActivity feedback, String phone, String content, String toast) {
        ((EditText) feedback.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) feedback.findViewById(R.id.etContent)).setText(content);
        feedback.findViewById(R.id.tvConfirm).performClick();
        assertEquals(toast, AppRun.toast());
    }

    /** The number the activity dialled since the last look, or null. */
    private static String dialled(Activity activity) {
        // getNextStartedActivity removes each intent as it reads it, so the loop drains the queue
        // and the next call sees only later starts.
        String number = null;
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Non-call intents are dropped too; with several calls the last one's number wins,
            // e.g. tel:110 gives "110".
            if (Intent.ACTION_CALL.equals(intent.getAction())) {
                number = intent.getData().getSchemeSpecificPart();
            }
        }
        return number;
    }

    private static void grantCalls() {
        // The grant lasts for the rest of the test, so every later permission check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    @Test
    public void validFeedbackThanksAndClears() {
        SettingActivity setting = settings();
        // A screen below has shown and dismissed its own progress.
        ShareActivity share = from(setting, R.id.shareApp, ShareActivity.class);
        // Waiting for the share screen's QR image first means a progress dialog has already come
        // and gone, so the check below shows which screen owns the current dialog.
        AppRun.waitFor(() -> ((ImageView) share.findViewById(R.id.ivQrCode)).getDrawable() != null);
        FeedbackActivity feedback = from(setting, R.id.feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.etPhone)).setText("13800138000");
        ((EditText) feedback.findViewById(R.id.etContent)).setText("好用");
        feedback.findViewById(R.id.tvConfirm).performClick();
        // A dialog's context wraps the activity; unwrapping it proves the loading dialog belongs
        // to feedback and not to the share screen.
        assertSame(feedback, ((ContextWrapper) AppRun.dialog().getContext()).getBaseContext());
        assertNotNull(AppRun.find(AppRun.dialog().getWindow().getDecorView(), "加载中..."));
        // Moves the main looper clock 700 ms ahead so the delayed work posted by the submit runs
        // before the toast and fields are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("感谢您的反馈", AppRun.toast());
        // Joining both texts and comparing with "" checks that both fields were cleared, in one
        // assertion.
        assertEquals("", text(feedback, R.id.etPhone) + text(feedback, R.id.etContent));
    }

    @Test
    public void feedbackRules() {
        FeedbackActivity feedback = from(settings(), R.id.feedback, FeedbackActivity.class);
        // The checks run in order: a phone of one space counts as missing, 10 digits is rejected
        // as wrong, and only an 11-digit phone reaches the content check, where a blank content is
        // refused.
        submit(feedback, " ", "好用", "请输入你的手机号码");
        submit(feedback, "1380013800", "好用", "请输入正确的手机号码");
        submit(feedback, "13800138000", " ", "请输入你的意见描述");
    }

    @Test
    public void protocolPagesLoadTheirDocument() {
        SettingActivity setting = settings();
        ProtocolActivity user = from(setting, R.id.protocolRelative, ProtocolActivity.class);
        assertEquals("用户协议", text(user, R.id.toolbar_title));
        WebView web = user.findViewById(R.id.webView);
        // The user agreement comes from the app's bundled assets, not the network.
        assertEquals("file:///android_asset/user_protocol.html", shadowOf(web).getLastLoadedUrl());
        // The page's JavaScript bridge is registered under "DuanZiObject"; its three getters give
        // the values the pages show.
        ProtocolActivity.JsInterface js = (ProtocolActivity.JsInterface) shadowOf(web).getJavascriptInterface("DuanZiObject");
        assertEquals("定位 示例公司 10000", js.getAppName() + " " + js.getCompanyName() + " " + js.getKeFuQQ());
        ProtocolActivity privacy = from(setting, R.id.privacyRelative, ProtocolActivity.class);
        assertEquals("隐私协议", text(privacy, R.id.toolbar_title));
        // The privacy page is remote and gets the same three values as the query parameters n, gs
        // and qq.
        assertEquals("https://privacy.example/phonelocation.html?n=定位&gs=示例公司&qq=10000",
                shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        // Type 2 is opened directly through launch, and AppRun.next finds it as started by
        // setting.
        ProtocolActivity.launch(setting, 2);
        ProtocolActivity vip = AppRun.next(setting, ProtocolActivity.class);
        assertEquals("会员服务协议", text(vip, R.id.toolbar_title));
        assertEquals("https://privacy.example/vip_agreement.html?n=定位&gs=示例公司&qq=10000",
                shadowOf((WebView) vip.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheApp() {
        AboutActivity about = from(settings(), R.id.about, AboutActivity.class);
        assertEquals("定位", text(about, R.id.tvName));
        assertEquals("版本：V1.0", text(about, R.id.tvVersionName));
        assertNotNull(((ImageView) about.findViewById(R.id.ivIcon)).getDrawable());
        // Return finishes the screen at once, so isFinishing is already true right after the
        // click.
        about.findViewById(R.id.ivReturn).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void shareShowsAndSharesTheQrCode() throws Exception {
        ShareActivity share = from(settings(), R.id.shareApp, ShareActivity.class);
        ImageView qr = share.findViewById(R.id.ivQrCode);
        // The code is drawn asynchronously; waitFor polls until the ImageView has a drawable.
        AppRun.waitFor(() -> qr.getDrawable() != null);
        // Logged out there is no configured download URL: the code holds the app name.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Copies every ARGB pixel, width times height of them, into one row-major array, the input
        // RGBLuminanceSource takes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing binarizes the luminance and decodes the QR symbol, so the test checks its real
        // content and not only that an image exists.
        assertEquals("定位", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
        share.findViewById(R.id.tvShare).performClick();
        // The started intent is a chooser; the real send intent is the one it carries in
        // EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareFallsBackToTextWithoutAnImage() {
        // Too long for a QR code, so there is no image.
        String url = "http://127.0.0.1/download?" + "x".repeat(3000);
        // Set before reaching home, so the config the app loads carries this URL.
        server.setConfig("app_download_url", url);
        MainActivity main = PayTest.home();
        ShareActivity share = from(AppRun.settings(main), R.id.shareApp, ShareActivity.class);
        share.findViewById(R.id.tvShare).performClick();
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no image, share sends plain text holding the URL unchanged.
        assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sosConfirmsThenDials110OnceThePermissionIsAllowed() {
        MainActivity main = StartApp.run(new PrintStream(OutputStream.nullOutputStream()));
        SosActivity sos = from(main, R.id.sos, SosActivity.class);
        // The same screen is used twice, first refusing and then allowing, and each pass goes
        // through the confirm dialog again.
        for (boolean allow : new boolean[]{false, true}) {
            sos.findViewById(R.id.tvCallPolice).performClick();
            assertNotNull(AppRun.find(AppRun.dialog().getWindow().getDecorView(), "是否确认拨打110？"));
            AppRun.tap(AppRun.dialog().getWindow().getDecorView(), "去拨打");
            // The system asks; the user refuses, then allows, and the system hands the answer back.
            ShadowActivity.PermissionsRequest request = shadowOf(sos).getLastRequestedPermission();
            assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
            if (allow) {
                // Granted before the answer is dispatched, so any permission check the activity
                // makes in its result handler passes too.
                grantCalls();
            }
            // These are the extras Activity.dispatchRequestPermissionsResult reads; as that method
            // is hidden it is called by reflection, and it makes the activity's
            // onRequestPermissionsResult run as if the system had answered.
            Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                            new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            ReflectionHelpers.callInstanceMethod(Activity.class, sos, "dispatchRequestPermissionsResult",
                    ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
            // A refusal starts no call and gives null; an allowance dials 110.
            assertEquals(allow ? "110" : null, dialled(sos));
        }
    }

    @Test
    public void safeSosDialsEachNumber() {
        SafeSosActivity safe = from(settings(), R.id.safeSetting, SafeSosActivity.class);
        // Granted before any tap, so every number below can dial straight away.
        grantCalls();
        // Each of the ten numbers is tapped by its visible text; dialled drains between taps, so
        // each assertion sees only that tap's call.
        for (String number : new String[]{"112", "119", "120", "114", "95518", "95511", "95500", "95585", "95590", "95510"}) {
            AppRun.tap(safe.getWindow().getDecorView(), number);
            assertEquals(number, dialled(safe));
        }
        // The police button asks for confirmation first, and tapping yes dials 110.
        safe.findViewById(R.id.tvCallPolice).performClick();
        AppRun.tap(AppRun.dialog().getWindow().getDecorView(), "是");
        assertEquals("110", dialled(safe));
    }

    /**
     * Field names match the JSON keys; the boxed fields can hold null, while pi is a primitive
     * int.
     */
    static class Values {
        Integer i;
        Long l;
        Double d;
        Boolean b;
        int pi;
    }

    @Test
    public void jsonNumbersAndBooleansAreLenient() {
        // Numbers and booleans sent as strings are parsed into their field types.
        Values v = JsonUtils.fromJson("{\"i\":\"42\",\"l\":\"7\",\"d\":\"4.5\",\"b\":\"true\",\"pi\":\"3\"}", Values.class);
        assertEquals("42 7 4.5 true 3", v.i + " " + v.l + " " + v.d + " " + v.b + " " + v.pi);
        // Strings that cannot be parsed give 0, 0.0 or false instead of an error, and the quoted
        // "4.2" given for a Long also becomes 0.
        v = JsonUtils.fromJson("{\"i\":\"x\",\"l\":\"4.2\",\"d\":\"y\",\"b\":\"no\",\"pi\":\"z\"}", Values.class);
        assertEquals("0 0 0.0 false 0", v.i + " " + v.l + " " + v.d + " " + v.b + " " + v.pi);
        // A JSON null leaves a boxed field null; pi is left out here.
        v = JsonUtils.fromJson("{\"i\":null,\"l\":null,\"d\":null,\"b\":null}", Values.class);
        assertEquals("null null null null", v.i + " " + v.l + " " + v.d + " " + v.b);
        try {
            // Unlike the quoted "4.2" above, a bare 4.2 for a Long throws instead of becoming 0.
            JsonUtils.fromJson("{\"l\":4.2}", Values.class);
            fail();
        } catch (JsonSyntaxException expected) {
            // a non-whole number is no Long
        }
    }
}
