/*
 * Drives the app's launch the way a user would and returns the home screen for other tests to
 * continue from. run sets up WelcomeActivity from a launcher intent, agrees in the protocol
 * dialog, waits for the welcome screen to finish, answers an init dialog when one with a yes
 * button appears, and waits until the home screen has a fragment. Each stage's view tree is
 * printed to the given stream through show; start sends it to System.out, and other tests pass a
 * discarding stream.
 */
package com.yd.pdwrj;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.yd.pdwrj.activity.MainActivity;
import com.yd.pdwrj.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;

import server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: the server stand-in (with the geocoder), then the
 * launcher intent, printing what each screen shows. Run by the README's start command
 * (mvn test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws IOException {
        AppServer server = AppRun.startServer();
        // finally stops the server even when a step of the flow throws.
        try {
            run(System.out);
        } finally {
            server.stop();
        }
    }

    /** Launches WelcomeActivity, agrees to the protocol and follows the app to its home screen. */
    public static MainActivity run(PrintStream out) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
        // setup() takes the activity through create, start and resume, so the protocol dialog is
        // already showing when AppRun.dialog is read.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        show(out, "WelcomeActivity", welcome);
        Dialog protocol = AppRun.dialog();
        show(out, "protocol dialog", protocol);
        AppRun.tap(protocol.getWindow().getDecorView(), "同意");
        show(out, "WelcomeActivity after agree", welcome);
        // Each poll moves the main looper 100 ms ahead so the welcome screen's delayed work runs,
        // and waitFor keeps polling until it finishes.
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return welcome.isFinishing();
        });
        MainActivity main = AppRun.next(welcome, MainActivity.class);
        show(out, "MainActivity", main);
        Dialog init = AppRun.dialog();
        // The init dialog is handled only when it is a new, showing dialog with a yes button;
        // otherwise this step is skipped.
        if (init != protocol && init != null && init.isShowing() && AppRun.find(init.getWindow().getDecorView(), "是") != null) {
            show(out, "init dialog", init);
            // The user answers the system's permission prompt with allow.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // The location permissions are granted before the tap, so the prompt the tap leads to
            // is answered as allowed.
            AppRun.tap(init.getWindow().getDecorView(), "是");
        }
        AppRun.waitFor(() -> main.getSupportFragmentManager().getFragments().size() > 0);
        show(out, "MainActivity with HomeFragment", main);
        return main;
    }

    /**
     * Activity and Dialog share no getWindow supertype, hence two overloads.
     */
    static void show(PrintStream out, String title, Activity activity) {
        out.println("== " + title + " ==");
        out.print(AppRun.dump(activity.getWindow().getDecorView()));
    }

    static void show(PrintStream out, String title, Dialog dialog) {
        out.println("== " + title + " ==");
        out.print(AppRun.dump(dialog.getWindow().getDecorView()));
    }
}
