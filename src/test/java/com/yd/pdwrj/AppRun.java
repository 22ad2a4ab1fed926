package com.yd.pdwrj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.activity.LoginActivity;
import com.yd.pdwrj.activity.MainActivity;
import com.yd.pdwrj.activity.SettingActivity;
import com.yd.pdwrj.jpush.JPushManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user would: starts the server stand-in, waits for screens, reads and taps views. */
public class AppRun {
    static final String PASSWORD = "abc123";
    /** The screens that next and open started, until closed or closeAll destroys them. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    public static AppServer startServer() throws IOException {
        resetBuses();
        AppServer server = new AppServer(0).start();
        System.setProperty("app.server.url", "http://127.0.0.1:" + server.getPort() + "/");
        // The geocoder stand-in is served there too; GEOCODER_URL is the manifest's setting.
        String name = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name)
                .applicationInfo.metaData.putString("GEOCODER_URL", "http://127.0.0.1:" + server.getPort() + "/geocoder");
        return server;
    }

    /** Runs the main looper until the condition holds (background calls post back to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the next activity that the given one launched, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return open(type, intent);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** Waits for the screen to close; the system then destroys it. */
    public static void closed(Activity activity) {
        waitFor(activity::isFinishing);
        for (ActivityController<?> screen : opened) {
            if (screen.get() == activity) {
                opened.remove(screen.pause().stop().destroy());
                return;
            }
        }
    }

    /** Destroys the screens still open, the last first: they leave the buses and stop their polling. */
    public static void closeAll() {
        Collections.reverse(opened);
        opened.forEach(screen -> screen.pause().stop().destroy());
        opened.clear();
    }

    public static SettingActivity settings(MainActivity main) {
        main.findViewById(R.id.setting).performClick();
        return next(main, SettingActivity.class);
    }

    public static LoginActivity openLogin(SettingActivity settings) {
        tap(settings.getWindow().getDecorView(), "注册/登录");
        return next(settings, LoginActivity.class);
    }

    public static void submit(LoginActivity login, String user, String password) {
        type(login, R.id.account_edt, user);
        type(login, R.id.pwd_edt, password);
        agree(login, R.id.tvLogin);
        closed(login);
    }

    public static void logout(SettingActivity settings) {
        tap(settings.getWindow().getDecorView(), "退出登录");
        tap(dialog().getWindow().getDecorView(), "是");
        waitFor(() -> "注册/登录".contentEquals(((TextView) settings.findViewById(R.id.tvUserName)).getText()));
    }

    public static void agree(Activity screen, int button) {
        ((CheckBox) screen.findViewById(R.id.cbAgreement)).setChecked(true);
        screen.findViewById(button).performClick();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Switches the device's network (null = off); returns the one before. */
    public static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return before;
    }

    public static String creds(String phone) {
        return "{\"userName\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}";
    }

    /** Registers a user on the server from that user's own phone; returns its token. */
    public static String user(String phone) throws IOException {
        return call(null, "registerLogin", creds(phone)).getAsJsonObject("data").get("token").getAsString();
    }

    /** Makes two users friends: b asks, a agrees. */
    public static void friends(String a, String aToken, String b, String bToken) throws IOException {
        call(bToken, "requestFriend", other(a));
        reply(aToken, true);
    }

    public static String other(String phone) {
        return "{\"otherUserName\":\"" + phone + "\"}";
    }

    /** Answers the first request pending for this user. */
    public static void reply(String token, boolean agree) throws IOException {
        JsonArray pending = call(token, "requestGetAddFriendList", "{}").getAsJsonObject("data").getAsJsonArray("content");
        call(token, "processRequestTwoWay", "{\"agree\":" + agree + ",\"id\":" + pending.get(0).getAsJsonObject().get("id") + "}");
    }

    /** One call to the server from another user's phone. */
    public static JsonObject call(String token, String endpoint, String body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("app.server.url") + "api/" + endpoint).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("token", token == null ? "" : token);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Runs the action while the server keeps its answers back, then lets them go and waits for the
     * threads that the action started; returns what those threads threw.
     */
    public static List<Throwable> answersHeld(AppServer server, Runnable action) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            synchronized (server) {
                action.run();
            }
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join(10000);
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        return thrown;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the visible view that shows exactly this text. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in\n" + dump(root));
        }
        view.performClick();
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a screen shows: each visible view that has an id or a text, one a line. */
    public static String dump(View root) {
        StringBuilder out = new StringBuilder();
        dump(root, "", out);
        return out.toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = "#" + view.getResources().getResourceEntryName(view.getId()) + " ";
            } catch (Resources.NotFoundException e) {
                id = "";
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view instanceof CompoundButton) {
            text += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append(indent).append(id).append(view.getClass().getSimpleName()).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /**
     * Drops the EventBus, the push listeners and the list of screens that earlier tests left: they
     * outlive a test, as a new process would not.
     */
    public static void resetBuses() {
        opened.clear();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field listeners = JPushManager.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(JPushManager.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
