/*
 * Robolectric tests for the VIP purchase flow against a local test server: loading and selecting
 * products, the agreement dialog, the choice between the Alipay and WeChat buttons from server
 * config, and order polling after payment. `home` starts the app and logs in a new user, and `pay`
 * opens the pay screen through the add-friend button. `pay` then waits until products are listed
 * or the load-failure dialog shows. `payAndWait` ticks the agreement and makes PayTask report
 * success. It then sets the server's order status and waits for the dialog that status should
 * produce. `tearDown` closes every activity, then stops the server.
 */
package com.yd.pdwrj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lxbdzx.bdzx.R;
import com.lxbdzx.bdzx.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.yd.pdwrj.activity.MainActivity;
import com.yd.pdwrj.activity.PayActivity;
import com.yd.pdwrj.activity.SettingActivity;
import com.yd.pdwrj.adapter.ProductAdapter;
import com.yd.pdwrj.net.interfaceManager.RegisterInterface;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.constants.FeatureEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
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

    /** Home screen of a newly registered, logged-in user. */
    static MainActivity home() {
        // The app's console output goes to a stream that discards it.
        MainActivity main = StartApp.run(new PrintStream(OutputStream.nullOutputStream()));
        RegisterInterface.registerLogin("13800138000", "secret1");
        AppRun.waitFor(CacheUtils::isLogin);
        return main;
    }

    /** The unpaid user's add-friend button leads to the pay screen. */
    private static PayActivity pay(MainActivity main) {
        main.findViewById(R.id.llAddFriend).performClick();
        PayActivity pay = AppRun.next(main, PayActivity.class);
        // The wait ends on either outcome, so a test whose server is down still gets the screen
        // back.
        AppRun.waitFor(() -> adapter(pay).getItemCount() > 0 || shows(AppRun.dialog(), "商品数据初始化失败，请重试！"));
        return pay;
    }

    private static ProductAdapter adapter(PayActivity pay) {
        return (ProductAdapter) ((RecyclerView) pay.findViewById(R.id.recycler)).getAdapter();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void tap(Dialog dialog, String text) {
        AppRun.tap(dialog.getWindow().getDecorView(), text);
    }

    private static boolean shows(Dialog dialog, String text) {
        // Text in a dismissed dialog does not count; the dialog must be showing.
        return dialog.isShowing() && AppRun.find(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Agreement ticked, Alipay answers paid, the order polls until the server says status (PENDING: it keeps polling). */
    private void payAndWait(PayActivity pay, String status, String message) {
        PayTask.setNextResultForTest("9000");
        tap(pay, R.id.checkbox);
        tap(pay, R.id.btnAlipay);
        // The order must exist on the server before its status can be changed.
        AppRun.waitFor(() -> server.lastOrderNo() != null);
        AppRun.waitFor(() -> shows(AppRun.dialog(), "正在同步支付数据,请稍后..."));
        if (status.equals("PAID")) {
            server.markOrderPaid(server.lastOrderNo());
        } else if (!status.equals("PENDING")) {
            server.markOrderStatus(server.lastOrderNo(), status);
        }
        AppRun.waitFor(() -> shows(AppRun.dialog(), message));
    }

    @Test
    public void productsLoadWithPlainPricesTheFirstSelectedAndTheConfiguredChannel() {
        PayActivity pay = pay(home());
        assertEquals(3, adapter(pay).getItemCount());
        // Without a tap, the first product, id 1, starts selected.
        assertEquals(1, adapter(pay).getSelectedProduct().getId());
        assertTrue(adapter(pay).getSelectedProduct().isChecked());
        RecyclerView recycler = pay.findViewById(R.id.recycler);
        AppRun.waitFor(() -> recycler.getChildCount() == 3);
        StringBuilder prices = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            prices.append(((TextView) recycler.getChildAt(i).findViewById(R.id.tvMoney)).getText()).append(' ');
        }
        // Prices are shown as whole numbers, with no decimals.
        assertEquals("30 100 168 ", prices.toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btnAlipay).getVisibility());
        // With no WeChat app id configured, only the Alipay button shows.
        assertEquals(View.GONE, pay.findViewById(R.id.btnWxPay).getVisibility());
    }

    @Test
    public void tappingAProductSelectsIt() {
        PayActivity pay = pay(home());
        RecyclerView recycler = pay.findViewById(R.id.recycler);
        recycler.getChildAt(1).performClick();
        // A second tap before the list has redrawn is dropped.
        recycler.getChildAt(2).performClick();
        assertEquals(2, adapter(pay).getSelectedProduct().getId());
        assertTrue(adapter(pay).getSelectedProduct().isChecked());
        // The redraw moves the badge to the tapped product.
        AppRun.waitFor(() -> recycler.getChildAt(0).findViewById(R.id.hot).getVisibility() == View.GONE
                && recycler.getChildAt(1).findViewById(R.id.hot).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noProductsOffersRetryAndPayAsksForOne() {
        MainActivity main = home();
        // With the server stopped, loading products fails and the retry dialog appears.
        server.stop();
        PayActivity pay = pay(main);
        tap(AppRun.dialog(), "取消");
        tap(pay, R.id.checkbox);
        tap(pay, R.id.btnAlipay);
        // With no product to pay for, the pay button only shows this toast.
        assertEquals("请选择商品", AppRun.toast());
    }

    @Test
    public void weChatWithoutTheAppReportsFailure() {
        server.setConfig("wxappId", "wx0123456789abcdef");
        // Disabling Alipay while a WeChat app id is set swaps the two buttons.
        server.setConfig("disableAlipay", "true");
        PayActivity pay = pay(home());
        assertEquals(View.GONE, pay.findViewById(R.id.btnAlipay).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btnWxPay).getVisibility());
        tap(pay, R.id.checkbox);
        tap(pay, R.id.btnWxPay);
        AppRun.waitFor(() -> "未安装微信".equals(AppRun.toast()));
    }

    @Test
    public void weChatPayGetsSignedParameters() throws ReflectiveOperationException {
        server.setConfig("wxappId", "wx0123456789abcdef");
        PayActivity pay = pay(home());
        // The phone's WeChat: installed, and it takes a request that passes the SDK's own check.
        Field api = PayActivity.class.getDeclaredField("wxApi");
        api.setAccessible(true);
        // The private `wxApi` field is replaced with a proxy: sendReq returns the request's own
        // checkArgs result, and every other call answers Boolean.TRUE.
        api.set(pay, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? ((BaseReq) args[0]).checkArgs() : Boolean.TRUE));
        tap(pay, R.id.checkbox);
        tap(pay, R.id.btnWxPay);
        // The syncing dialog shows only after the WeChat request has been sent.
        AppRun.waitFor(() -> shows(AppRun.dialog(), "正在同步支付数据,请稍后..."));
    }

    @Test
    public void agreementDialogConfirmTicksAndPays() {
        PayActivity pay = pay(home());
        CheckBox agree = pay.findViewById(R.id.checkbox);
        tap(pay, R.id.btnAlipay);
        // Pressing pay without the tick opens the agreement dialog; cancelling leaves the box
        // unticked and creates no order.
        tap(AppRun.dialog(), "取消");
        assertFalse(agree.isChecked());
        assertNull(server.lastOrderNo());
        tap(pay, R.id.btnAlipay);
        tap(AppRun.dialog(), "同意");
        assertTrue(agree.isChecked());
        // The billing stand-in answers not paid.
        AppRun.waitFor(() -> "支付已取消".equals(AppRun.toast()));
        // An unpaid order does not unlock the location feature.
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
    }

    @Test
    public void paidOrderMakesTheUserVip() {
        MainActivity main = home();
        tap(main, R.id.setting);
        SettingActivity setting = AppRun.next(main, SettingActivity.class);
        // Settings is opened before paying, so its VIP logo must change while the screen is
        // already shown.
        View vipLogo = setting.findViewById(R.id.ivVipLogo);
        assertEquals(View.GONE, vipLogo.getVisibility());
        PayActivity pay = pay(main);
        payAndWait(pay, "PAID", "开通VIP成功");
        assertTrue(CacheUtils.canUse(FeatureEnum.LOCATION));
        assertEquals(View.VISIBLE, vipLogo.getVisibility());
        tap(AppRun.dialog(), "确定");
        // Confirming the success dialog returns RESULT_OK and closes the pay screen.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void refundedAndClosedOrdersShowTheirStatus() {
        MainActivity main = home();
        // Each call opens a new pay screen and places a new order.
        payAndWait(pay(main), "REFUNDED", "已退款");
        payAndWait(pay(main), "CLOSED", "交易已关闭");
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
        // A pay screen left while its order is pending stops asking.
        payAndWait(pay(main), "PENDING", "正在同步支付数据,请稍后...");
        AppRun.closeAll();
        // The test waits until no thread has pollOrderStatus on its stack, which shows that
        // closing the screen ended the polling.
        AppRun.waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getMethodName().equals("pollOrderStatus")));
    }

    @Test
    public void weChatResultClosesItsEntryScreen() {
        Bundle result = new Bundle();
        // An empty PayResp is written into the extras, the form in which the entry screen receives
        // a payment result.
        new PayResp().toBundle(result);
        Intent intent = new Intent().putExtras(result);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        assertTrue(entry.isFinishing());
    }
}
