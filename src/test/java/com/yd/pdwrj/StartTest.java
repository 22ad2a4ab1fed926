/*
 * Launch tests. One sets the server to require SMS codes, runs the full start flow and checks the
 * stored preferences, the home fragment and the printed dump. The other refuses the protocol and
 * checks that the app closes without recording agreement.
 */
package com.yd.pdwrj;

import com.yd.pdwrj.activity.MainActivity;
import com.yd.pdwrj.activity.WelcomeActivity;
import com.yd.pdwrj.fragment.HomeFragment;
import com.yd.pdwrj.util.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppServer server;

    @Before
    public void setUp() throws IOException {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstLaunchAgreesToProtocolAndReachesHome() {
        // Set before launch, so the config sent during start carries it.
        server.setNeedSmsCode(true);
        // The dump is kept in memory so the printed screens can be checked.
        ByteArrayOutputStream screens = new ByteArrayOutputStream();
        MainActivity main = StartApp.run(new PrintStream(screens));

        assertTrue((boolean) SharePreferenceUtils.get("is_read_protocol", false));
        // The config the server sent is stored for the register screen.
        assertTrue((boolean) SharePreferenceUtils.get("need_sms_verification_code", false));
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        // The dump shows each view as #id, class name and quoted text.
        assertTrue(screens.toString().contains("#tvVersionName AppCompatTextView \"版本：V1.0\""));
    }

    @Test
    public void refusingTheProtocolClosesTheApp() {
        // Built without a launcher intent; the protocol dialog shows anyway.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppRun.tap(AppRun.dialog().getWindow().getDecorView(), "不同意");
        assertTrue(welcome.isFinishing());
        // After a refusal the flag is not stored as true, so the lookup returns its default false.
        assertEquals(false, SharePreferenceUtils.get("is_read_protocol", false));
    }
}
