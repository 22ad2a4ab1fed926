/*
 * Tests the friend, location-request and push features by running the app as user A under
 * Robolectric while the other users act only through HTTP calls to a local AppServer. Each test
 * starts a fresh server, registers users and builds friendships over HTTP, then calls start to log
 * A in and launch MainActivity. The helpers find dialogs and rows by their exact text and tap
 * them. Pushes the server queues for a user are either delivered to the app as JPush broadcasts
 * (push, deliver) or polled and checked for some text (pushed). Screens reached in the app are
 * started explicitly through AppRun.next, so each step waits on the intent the previous screen
 * fired.
 */
package com.yd.pdwrj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.activity.FriendActivity;
import com.yd.pdwrj.activity.HistoryActivity;
import com.yd.pdwrj.activity.LocationActivity;
import com.yd.pdwrj.activity.MainActivity;
import com.yd.pdwrj.activity.PayActivity;
import com.yd.pdwrj.activity.SettingActivity;
import com.yd.pdwrj.adapter.FriendFooterAdapter;
import com.yd.pdwrj.net.interfaceManager.LoginInterface;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.CreateOrderDto;
import com.yd.pdwrj.net.net.common.vo.UserVO;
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
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import server.AppServer;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.yd.pdwrj.AppRun.PASSWORD;
import static com.yd.pdwrj.AppRun.call;
import static com.yd.pdwrj.AppRun.friends;
import static com.yd.pdwrj.AppRun.logout;
import static com.yd.pdwrj.AppRun.openLogin;
import static com.yd.pdwrj.AppRun.other;
import static com.yd.pdwrj.AppRun.reply;
import static com.yd.pdwrj.AppRun.settings;
import static com.yd.pdwrj.AppRun.submit;
import static com.yd.pdwrj.AppRun.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friends and pushes: the app acts as user A; the other users call the server over plain HTTP. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {
    static final String A = "13800000001", B = "13800000002", C = "13800000003", D = "13800000004", E = "13800000005";
    /**
     * A new server per test, on port 0 so the OS picks a free port; startServer points the app's
     * URL property and the GEOCODER_URL metadata at that port.
     */
    AppServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also clears the EventBus default instance, the JPush listeners and AppRun's
        // list of open screens, so it must run before any screen is opened.
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        // The next test's startServer clears the list of opened screens, so tearDown only stops
        // the server.
        server.stop();
    }

    @Test
    public void pendingRequestsOfEveryPageGetOneDialogPerUserAtEachLogin() throws IOException {
        user(A);
        // B sends its request twice (lines below) and C once; a single dialog for B shows that a
        // duplicate request gives one dialog per user.
        String b = user(B), c = user(C);
        call(b, "requestFriend", other(A));
        call(b, "requestFriend", other(A));
        call(c, "requestFriend", other(A));
        // i runs from 10 to 28, so 19 more users from 13900000010 to 13900000028; with B and C, 21
        // distinct users have requests pending.
        for (int i = 10; i < 29; i++) {
            call(user("139000000" + i), "requestFriend", other(A));
        }
        // A logs in after every request is made, so the pending requests are fetched at login and
        // shown as dialogs; each answer waits for the next one.
        MainActivity main = start(false);
        answer(B + " 正在请求关注你", "同意");
        answer(C + " 正在请求关注你", "拒绝");
        for (int i = 10; i < 29; i++) {
            answer("139000000" + i + " 正在请求关注你", "拒绝");
        }
        // A refusal must reach the requester: the server queues a push with DENIED for C and for
        // the last numbered user.
        pushed(C, "DENIED");
        pushed("13900000028", "DENIED");
        assertTrue(call(b, "friendList", "{}").toString().contains(A));
        assertFalse(call(c, "friendList", "{}").toString().contains(A));
        // Once every user has been answered, no request dialog may still be showing.
        assertNull(shown("请求添加关注"));
        // After switching accounts the new user's requests are fetched from the first page again.
        call(user(D), "requestFriend", other(B));
        // B is logged in next, and D's request to B must still show, so what the app fetched for A
        // must not carry over to the new account.
        SettingActivity settings = settings(main);
        logout(settings);
        submit(openLogin(settings), B, PASSWORD);
        answer(D + " 正在请求关注你", "同意");
    }

    @Test
    public void friendListLocatesDeletesAndOpensLocations() throws IOException {
        String a = user(A), b = user(B), c = user(C);
        friends(A, a, B, b);
        friends(A, a, C, c);
        // With C's sharing off, tapping C's location button shows a refusal dialog instead of a
        // send dialog.
        call(c, "setShareMyLocation", "{\"shared\":false}");
        FriendActivity screen = open(start(false), R.id.friend, FriendActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Three rows: the user's own row at position 0, then B at 1 and C at 2.
        AppRun.waitFor(() -> list.getChildCount() == 3);
        assertEquals("我自己", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText());
        list.getChildAt(2).findViewById(R.id.location).performClick();
        dialog("对方已关闭位置数据，无法查看好友的位置");
        list.getChildAt(1).findViewById(R.id.location).performClick();
        answer("发送", "发送");
        pushed(B, "locationRequest");
        // Deletes B, the row at position 1; after that, C moves up to row 1.
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        answer("是", "是");
        // Both conditions are needed: the toast comes from the server's answer, and the row is
        // removed when the list is reloaded.
        AppRun.waitFor(() -> "删除好友成功".equals(AppRun.toast()) && list.getChildCount() == 2);
        assertEquals(C, ((TextView) list.getChildAt(1).findViewById(R.id.tvPhone)).getText());
        // The screen's own location button opens LocationActivity for A, whose number arrives as
        // the extra_bean extra.
        screen.findViewById(R.id.location).performClick();
        assertEquals(A, located(screen));
        // A is not VIP here, so adding a friend starts PayActivity.
        screen.findViewById(R.id.addContainer).performClick();
        started(screen, PayActivity.class);
        // A delete the server refuses shows its message; with no friends left the sample is offered.
        call(c, "deleteFriend", other(A));
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        answer("是", "是");
        AppRun.waitFor(() -> "对方不是您的好友".equals(AppRun.toast()));
        // A 300-pixel downward drag refreshes the list; with no friends left, the sample entry
        // becomes visible.
        drag(screen.findViewById(R.id.swipeToLoadLayout), 300);
        AppRun.waitFor(() -> screen.findViewById(R.id.simulation).isShown());
        screen.findViewById(R.id.locationSimulation).performClick();
        assertEquals("159****1100", located(screen));
    }

    @Test
    public void friendListLoadsMoreWhilePagesRemainAndRefreshes() throws Exception {
        String a = user(A);
        for (int i = 10; i < 31; i++) {
            // 21 friends, 13900000010 to 13900000030, are each registered and made friends with A.
            friends(A, a, "139000000" + i, user("139000000" + i));
        }
        FriendActivity screen = open(start(false), R.id.friend, FriendActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        View pull = screen.findViewById(R.id.swipeToLoadLayout);
        // 21 items: the own row plus the first 20 friends, so the 21st friend, 13900000030, is
        // left for the next page.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        // The list must be at its bottom so that the upward drag loads more instead of scrolling.
        AppRun.waitFor(() -> !list.canScrollVertically(1));
        drag(pull, -300);
        // Loading more adds the one remaining friend: 22 items.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 22);
        // The new page's friend is on the new last row, below the 20th friend.
        list.scrollToPosition(21);
        // phone returns an empty string until a row is bound, so the wait also covers layout.
        // Position 20 is the 20th friend because position 0 is the own row.
        AppRun.waitFor(() -> phone(list, 20).equals("13900000029") && phone(list, 21).equals("13900000030"));
        list.scrollToPosition(0);
        AppRun.waitFor(() -> !list.canScrollVertically(-1));
        // A downward drag at the top refreshes the list back to the first page, so the count
        // returns to 21.
        drag(pull, 300);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Left while a friend's sharing is checked: the answer finds no screen.
        assertEquals(List.of(), AppRun.answersHeld(server, () -> {
            list.getChildAt(1).findViewById(R.id.location).performClick();
            AppRun.closeAll();
        }));
    }

    @Test
    public void pushAsksOnlyTheScreenOnTop() throws IOException {
        String a = user(A), b = user(B);
        friends(A, a, B, b);
        open(start(false), R.id.friend, FriendActivity.class);
        // B asks for A's location on the server; push then delivers the queued push to the app
        // while FriendActivity is on top of MainActivity.
        call(b, "requestGetLocation", other(A));
        push(A);
        String asks = "(" + B + ") 请求获取您的位置，是否允许";
        Context shownOn = dialog(asks).getContext();
        // A dialog's context can be a wrapper around the activity, so base contexts are unwrapped
        // until an Activity is reached.
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertTrue(shownOn instanceof FriendActivity);
        answer(asks, "允许");
        pushed(B, "\"agreement\":true");
        // No second copy stays showing, which would be the case if the screen underneath had asked
        // as well.
        assertNull(shown(asks));
    }

    @Test
    public void homeStripAndNumberSearchAskFriendForLocation() throws Exception {
        String a = user(A), b = user(B);
        friends(A, a, B, b);
        // VIP login, so each number search passes through a tip dialog first.
        MainActivity main = start(true);
        View home = home(main);
        RecyclerView strip = home.findViewById(R.id.recyclerView);
        // Three children: the own row, B's row and the row for adding a friend.
        AppRun.waitFor(() -> strip.getChildCount() == 3);
        row(strip, "我自己");
        assertEquals(A, located(main));
        // This is B's row: sending from it queues a locationRequest push for B.
        row(strip, "未命名");
        answer("发送", "发送");
        pushed(B, "locationRequest");
        // The same request, sent by typing B's number: first the tip dialog (inside search), then
        // the send dialog.
        search(home, B, true);
        answer("发送", "发送");
        pushed(B, "locationRequest");
        // The add row leads through a confirm dialog to the dialog for sending a friend request.
        row(strip, "新添");
        answer("确定", "确定");
        dialog("发送请求");
        // The app closes while a friend's sharing is checked: the answer finds no screen.
        assertEquals(List.of(), AppRun.answersHeld(server, () -> {
            row(strip, "未命名");
            AppRun.closeAll();
        }));
    }

    @Test
    public void footerListHandsOnFriendAndFooterTaps() {
        List<String> taps = new ArrayList<>();
        // One friend, B, plus a footer; the listener records every tap in order.
        FriendFooterAdapter adapter = new FriendFooterAdapter(RuntimeEnvironment.getApplication(),
                List.of(new Gson().fromJson("{\"userName\":\"" + B + "\"}", UserVO.class)),
                new FriendFooterAdapter.OnFooterActionListener() {
                    @Override
                    public void onFooterClick() {
                        taps.add("footer");
                    }

                    @Override
                    public void onFriendClick(String phone) {
                        taps.add(phone);
                    }
                });
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Each row is built with the view type of its position, so position 0 gets the friend
            // layout and position 1 the footer layout.
            RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(position));
            adapter.bindViewHolder(row, position);
            // Position 0 is tapped on itemRoot and every later position on footer_item; the
            // expected order below is B, then footer.
            row.itemView.findViewById(position == 0 ? R.id.itemRoot : R.id.footer_item).performClick();
        }
        assertEquals(List.of(B, "footer"), taps);
    }

    @Test
    public void isFriendAnswers() throws IOException {
        user(A);
        // B is registered but is not A's friend, and C is never registered, so the two searches
        // take different paths.
        user(B);
        View home = home(start(true));
        search(home, B, true);
        // For a registered non-friend the app offers to add them, and the send-request dialog that
        // follows is filled in with B's number.
        answer("还未关注该好友，请先添加关注", "添加");
        assertEquals(B, ((TextView) view(dialog("发送请求")).findViewById(R.id.dialogPhone)).getText().toString());
        search(home, C, true);
        // C has no account on the server, so the app shows a different dialog.
        dialog("添加好友关注后才能定位哟，请先让好友下载并安装本APP软件");
    }

    @Test
    public void numberSearchRulesThenPayForUnpaidUser() throws IOException {
        user(A);
        user(B);
        MainActivity main = start(false);
        View home = home(main);
        // Each case fails a different check: empty input, a number that is too short, and A's own
        // number.
        String[][] cases = {{"", "请输入手机号码"}, {"12345", "请输入正确的手机号码"}, {A, "请勿定位本用户号码"}};
        for (String[] c : cases) {
            search(home, c[0], false);
            assertEquals(c[1], AppRun.toast());
        }
        // A valid number from a non-VIP user passes the checks and starts PayActivity instead.
        search(home, B, false);
        started(main, PayActivity.class);
    }

    @Test
    public void friendRequestDialogSendsRequestTheOtherUserSees() throws IOException {
        user(A);
        String b = user(B);
        FriendActivity screen = open(start(true), R.id.friend, FriendActivity.class);
        screen.findViewById(R.id.addContainer).performClick();
        // The add button first asks for confirmation; the send-request dialog follows.
        answer("确认", "确认");
        Dialog request = dialog("发送请求");
        // The first three inputs are refused and keep the dialog open; only B is accepted, which
        // closes it (see below).
        String[][] cases = {{"", "请输入手机号码"}, {"12345", "请输入正确的手机号码"}, {A, "不能添加自己为好友"}, {B, "好友请求已发送"}};
        for (String[] c : cases) {
            ((EditText) request.findViewById(R.id.dialogPhone)).setText(c[0]);
            AppRun.tap(view(request), "发送请求");
            // The result shows as a toast after the server answers, so each case waits for its own
            // text.
            AppRun.waitFor(() -> c[1].equals(AppRun.toast()));
        }
        assertFalse(request.isShowing());
        assertTrue(call(b, "requestGetAddFriendList", "{}").toString().contains(A));
    }

    @Test
    public void sharingSwitchShowsServerFlagAndAsksBeforeTurningOff() throws Exception {
        String a = user(A), b = user(B);
        friends(A, a, B, b);
        // Sharing is turned off on the server before login, so the first status the screen reads
        // must show it off.
        call(a, "setShareMyLocation", "{\"shared\":false}");
        SettingActivity screen = open(start(false), R.id.setting, SettingActivity.class);
        TextView status = screen.findViewById(R.id.tvLocationStatus);
        AppRun.waitFor(() -> "（位置不被查看）".contentEquals(status.getText()));
        // Turning sharing on needs no confirmation; turning it off asks first.
        screen.findViewById(R.id.ivTrackSwitch).performClick();
        AppRun.waitFor(() -> "（默认开放状态）".contentEquals(status.getText()));
        screen.findViewById(R.id.ivTrackSwitch).performClick();
        answer("是", "是");
        AppRun.waitFor(() -> "（位置不被查看）".contentEquals(status.getText()));
        // The server refusing B's request proves that the switch was actually sent, not only
        // redrawn.
        assertEquals("对方已关闭位置共享", call(b, "requestGetLocation", other(A)).get("message").getAsString());
        // Left while the switch is sent: the answer finds no screen.
        assertEquals(List.of(), AppRun.answersHeld(server, () -> {
            screen.findViewById(R.id.ivTrackSwitch).performClick();
            AppRun.closeAll();
        }));
    }

    // Pushes arrive as the push service delivers them and show on whatever screen is open.
    @Test
    public void pushesShowOnAnyScreen() throws IOException {
        String a = user(A), b = user(B), c = user(C), d = user(D), e = user(E);
        friends(A, a, B, b);
        FriendActivity screen = open(start(false), R.id.friend, FriendActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Two rows: the own row and B.
        AppRun.waitFor(() -> list.getChildCount() == 2);
        // A asks D (who agrees) and E (who refuses), so the server queues both results for A; D's
        // acceptance adds a third row.
        call(a, "requestFriend", other(D));
        reply(d, true);
        call(a, "requestFriend", other(E));
        reply(e, false);
        push(A);
        // The text has two spaces before the number, and it must match exactly because find uses
        // contentEquals.
        answer("你的关注请求已被  " + D + " 同意", "知道了");
        answer("你的关注请求已被  " + E + " 拒绝", "知道了");
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 3);
        call(c, "requestFriend", other(A));
        push(A);
        answer(C + " 正在请求关注你", "同意");
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 4);
        call(b, "requestGetLocation", other(A));
        push(A);
        answer("(" + B + ") 请求获取您的位置，是否允许", "允许");
        pushed(B, "\"agreement\":true");
        // A asks B and B agrees; the push that follows offers to view B, which starts
        // LocationActivity from FriendActivity.
        replyToLocationRequest(a, b, true);
        push(A);
        answer("查看", "查看");
        LocationActivity location = AppRun.next(screen, LocationActivity.class);
        // HistoryActivity is opened on top of LocationActivity, so two location screens are open
        // when B stops sharing.
        HistoryActivity history = open(location, R.id.tvHistory, HistoryActivity.class);
        call(b, "setShareMyLocation", "{\"shared\":false}");
        push(A);
        // Two dialogs, whose texts differ only by the space after the number; both location
        // screens must then finish.
        answer(B + " 关闭了位置数据，您不能再查看该好友的位置信息。", "我知道了");
        answer(B + "关闭了位置数据，您不能再查看该好友的位置信息。", "我知道了");
        assertTrue(location.isFinishing() && history.isFinishing());
    }

    @Test
    public void pushRefusalsSosAndSafe() throws IOException {
        String a = user(A), b = user(B), c = user(C);
        friends(A, a, B, b);
        MainActivity main = start(false);
        call(c, "requestFriend", other(A)); // after login: only its push asks
        call(b, "requestGetLocation", other(A));
        // B refuses A's request, so A's queue holds C's friend request, B's location request and
        // B's refusal, all delivered by the push below.
        replyToLocationRequest(a, b, false);
        push(A);
        answer(C + " 正在请求关注你", "拒绝");
        pushed(C, "DENIED");
        answer("(" + B + ") 请求获取您的位置，是否允许", "拒绝");
        pushed(B, "\"agreement\":false");
        dialog("（" + B + "）拒绝了您的查看位置请求，您不能查看他的位置信息");
        // Safe and help messages are delivered as raw JSON without going through the server.
        deliver("{\"type\":\"safe\",\"userName\":\"" + B + "\"}");
        dialog(B + "已安全");
        deliver("{\"type\":\"help\",\"userName\":\"" + B + "\"}");
        // A help message offers to view B's location, which opens LocationActivity for B.
        answer("查看位置", "查看位置");
        assertEquals(B, located(main));
    }

    /** A asks B for its location and B answers. */
    void replyToLocationRequest(String a, String b, boolean agree) throws IOException {
        call(a, "requestGetLocation", other(B));
        // The greedy leading .* makes the capture the last requestCode found in the string of B's
        // pushes.
        String code = server.takePushes(B).toString().replaceAll(".*\"requestCode\":\"(\\w+)\".*", "$1");
        call(b, "replyGetLocation", "{\"otherUserName\":\"" + A + "\",\"requestCode\":\"" + code + "\",\"agree\":" + agree + "}");
    }

    void pushed(String user, String text) {
        // Polls, because a push may be queued only after a background request has finished.
        AppRun.waitFor(() -> server.takePushes(user).toString().contains(text));
    }

    /** A logs in (and buys VIP when asked), then starts the app as a user would. */
    MainActivity start(boolean vip) {
        // Login runs in the background; CacheUtils.isLogin turns true once it has stored the
        // session.
        LoginInterface.Login(A, PASSWORD);
        AppRun.waitFor(CacheUtils::isLogin);
        if (vip) {
            CreateOrderDto order = new CreateOrderDto(1, PayTypeEnum.ALIPAY_APP, A);
            // The order is created through the app's own API client as A, then marked paid
            // directly on the server.
            server.markOrderPaid(HttpUtils.getInstance().getService(CommonApiService.class).createOrder(order).getData().getOrderNo());
        }
        // A user who granted location before: no init prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // StartApp's printed output is thrown away.
        return StartApp.run(new PrintStream(new ByteArrayOutputStream()));
    }

    /** Delivers the server's pushes for this user as the push service would. */
    void push(String userName) {
        // Each queued JSON push is delivered as a JPush message-received broadcast.
        server.takePushes(userName).forEach(this::deliver);
    }

    void deliver(String json) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, json));
    }

    View home(MainActivity main) {
        // MainActivity's first fragment holds the home screen's views.
        return main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** Looks a number up on the home screen (a VIP passes the tip dialog first). */
    void search(View home, String phone, boolean vip) {
        ((EditText) home.findViewById(R.id.etPhone)).setText(phone);
        home.findViewById(R.id.tvLocation).performClick();
        // The tip dialog appears only for a VIP, so a non-VIP search goes straight to its toast or
        // screen.
        if (vip) {
            answer("确定", "确定");
        }
    }

    /**
     * Taps the parent of the view that shows the text, that is, the row that holds it.
     */
    void row(View list, String text) {
        ((View) AppRun.find(list, text).getParent()).performClick();
    }

    String located(Activity from) {
        // extra_bean carries the number being located.
        return started(from, LocationActivity.class).getStringExtra("extra_bean");
    }

    Intent started(Activity from, Class<?> type) {
        // Reading the next started intent consumes it, so the following call sees the one after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The phone number on the list's row at this position, or "" while it is not laid out. */
    String phone(RecyclerView list, int position) {
        // Null while the position is not laid out.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? "" : ((TextView) row.itemView.findViewById(R.id.tvPhone)).getText().toString();
    }

    /** A finger drag from the middle of the view, dy pixels down (negative: up). */
    void drag(View view, int dy) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Event times are zero. The finger moves halfway, then the whole way; a negative dy drags
        // up, which loads more at the bottom, and a positive dy pulls down, which refreshes at the
        // top.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The latest showing dialog with this text, or null. */
    Dialog shown(String text) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // isShowing skips dialogs that were shown and later dismissed; the loop keeps the last
            // match, so the newest dialog wins.
            if (d.isShowing() && AppRun.find(view(d), text) != null) {
                found = d;
            }
        }
        return found;
    }

    /** Taps a button of the dialog that shows this text. */
    void answer(String text, String button) {
        AppRun.tap(view(dialog(text)), button);
    }

    <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        return AppRun.next(from, type);
    }

    /** Waits for a showing dialog with this text. */
    Dialog dialog(String text) {
        // Waits for the dialog, then looks it up again, because waitFor returns nothing.
        AppRun.waitFor(() -> shown(text) != null);
        return shown(text);
    }

    View view(Dialog dialog) {
        // The decor view is the root for the text searches in find and tap.
        return dialog.getWindow().getDecorView();
    }
}
