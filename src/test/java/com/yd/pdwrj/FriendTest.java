package com.yd.pdwrj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.activity.FriendActivity;
import com.yd.pdwrj.activity.LocationActivity;
import com.yd.pdwrj.activity.PayActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yd.pdwrj.activity.MainActivity;
import com.yd.pdwrj.net.interfaceManager.LoginInterface;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.CreateOrderDto;
import com.yd.pdwrj.net.net.constants.PayTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.jpush.android.api.JPushInterface;
import server.AppServer;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendTest {
    static final String A = "13800000001", B = "13800000002", C = "13800000003", PW = "abc123";
    AppServer server;

    @Before
    public void setUp() throws Exception {
        AppRun.resetBuses();
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pendingRequestsAtLoginGetOneDialogPerUser() throws IOException {
        user(A);
        String b = user(B), c = user(C);
        call(b, "requestFriend", other(A));
        call(b, "requestFriend", other(A));
        call(c, "requestFriend", other(A));
        start(server, false);
        AppRun.tap(view(dialog(B + " 正在请求关注你")), "同意");
        AppRun.tap(view(dialog(C + " 正在请求关注你")), "拒绝");
        AppRun.waitFor(() -> server.takePushes(C).toString().contains("DENIED"));
        assertTrue(call(b, "friendList", "{}").toString().contains(A));
        assertEquals("[]", call(c, "friendList", "{}").getAsJsonObject("data").get("content").toString());
        assertNull(shown("请求添加关注"));
    }

    @Test
    public void friendListLocatesAndDeletesFriends() throws IOException {
        String a = user(A), b = user(B), c = user(C);
        friends(A, a, B, b);
        friends(A, a, C, c);
        call(c, "setShareMyLocation", "{\"shared\":false}");
        MainActivity main = start(server, false);
        main.findViewById(R.id.friend).performClick();
        FriendActivity screen = AppRun.next(main, FriendActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        AppRun.waitFor(() -> list.getChildCount() == 3);
        assertEquals("我自己", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText());
        list.getChildAt(2).findViewById(R.id.location).performClick();
        dialog("对方已关闭位置数据，无法查看好友的位置");
        list.getChildAt(1).findViewById(R.id.location).performClick();
        AppRun.tap(view(dialog("查看好友位置需征求对方同意才能查看，是否发送请求信息")), "发送");
        AppRun.waitFor(() -> server.takePushes(B).toString().contains("locationRequest"));
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        AppRun.tap(view(dialog("是否删除该朋友？\n删除后将无法监测他的数据！")), "是");
        AppRun.waitFor(() -> "删除好友成功".equals(AppRun.toast()) && list.getChildCount() == 2);
        assertEquals(C, ((TextView) list.getChildAt(1).findViewById(R.id.tvPhone)).getText());
        screen.findViewById(R.id.location).performClick();
        assertEquals(A, started(screen, LocationActivity.class).getStringExtra("extra_bean"));
        screen.findViewById(R.id.addContainer).performClick();
        started(screen, PayActivity.class);
    }

    @Test
    public void failedDeleteShowsServerMessageAndNoFriendsOffersSimulation() throws IOException {
        String a = user(A), b = user(B);
        friends(A, a, B, b);
        MainActivity main = start(server, false);
        main.findViewById(R.id.friend).performClick();
        FriendActivity screen = AppRun.next(main, FriendActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        AppRun.waitFor(() -> list.getChildCount() == 2);
        call(b, "deleteFriend", other(A));
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        AppRun.tap(view(dialog("是否删除该朋友？\n删除后将无法监测他的数据！")), "是");
        AppRun.waitFor(() -> "对方不是您的好友".equals(AppRun.toast()));
        drag(screen.findViewById(R.id.swipeToLoadLayout), 300);
        AppRun.waitFor(() -> screen.findViewById(R.id.simulation).isShown());
        screen.findViewById(R.id.locationSimulation).performClick();
        assertEquals("159****1100", started(screen, LocationActivity.class).getStringExtra("extra_bean"));
    }

    @Test
    public void friendListLoadsMoreWhilePagesRemainAndRefreshes() throws IOException {
        String a = user(A);
        for (int i = 10; i < 31; i++) {
            friends(A, a, "139000000" + i, user("139000000" + i));
        }
        MainActivity main = start(server, false);
        main.findViewById(R.id.friend).performClick();
        FriendActivity screen = AppRun.next(main, FriendActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        View pull = screen.findViewById(R.id.swipeToLoadLayout);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        AppRun.waitFor(() -> !list.canScrollVertically(1));
        drag(pull, -300);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 22);
        list.scrollToPosition(0);
        AppRun.waitFor(() -> !list.canScrollVertically(-1));
        drag(pull, 300);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 21);
    }

    // --- shared with PushTest ---

    /** Registers a user on the server from that user's own phone; returns its token. */
    static String user(String phone) throws IOException {
        JsonObject login = call(null, "registerLogin", "{\"userName\":\"" + phone + "\",\"password\":\"" + PW + "\"}");
        return login.getAsJsonObject("data").get("token").getAsString();
    }

    /** Makes two users friends: b asks, a agrees. */
    static void friends(String a, String aToken, String b, String bToken) throws IOException {
        call(bToken, "requestFriend", other(a));
        JsonArray pending = call(aToken, "requestGetAddFriendList", "{}").getAsJsonObject("data").getAsJsonArray("content");
        call(aToken, "processRequestTwoWay", "{\"agree\":true,\"id\":" + pending.get(0).getAsJsonObject().get("id") + "}");
    }

    static String other(String phone) {
        return "{\"otherUserName\":\"" + phone + "\"}";
    }

    /** One call to the server from another user's phone. */
    static JsonObject call(String token, String endpoint, String body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("app.server.url") + "api/" + endpoint).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("token", token == null ? "" : token);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A logs in (and buys VIP when asked), then starts the app as a user would. */
    static MainActivity start(AppServer server, boolean vip) {
        LoginInterface.Login(A, PW);
        AppRun.waitFor(CacheUtils::isLogin);
        if (vip) {
            CreateOrderDto order = new CreateOrderDto(1, PayTypeEnum.ALIPAY_APP, A);
            server.markOrderPaid(HttpUtils.getInstance().getService(CommonApiService.class).createOrder(order).getData().getOrderNo());
        }
        // A user who granted location before: no init prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        return StartApp.run(new PrintStream(new ByteArrayOutputStream()));
    }

    /** Delivers the server's pushes for this user as the push service would. */
    static void push(AppServer server, String userName) {
        for (String json : server.takePushes(userName)) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                    .putExtra(JPushInterface.EXTRA_MESSAGE, json));
        }
    }

    static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A finger drag from the middle of the view, dy pixels down (negative: up). */
    static void drag(View view, int dy) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The latest showing dialog with this text, or null. */
    static Dialog shown(String text) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppRun.find(view(d), text) != null) {
                found = d;
            }
        }
        return found;
    }

    /** Waits for a showing dialog with this text. */
    static Dialog dialog(String text) {
        AppRun.waitFor(() -> shown(text) != null);
        return shown(text);
    }

    static View view(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }
}
