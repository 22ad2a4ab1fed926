/*
 * Robolectric tests that drive the app's map features against a local test server, which is
 * started fresh for each test: the home map camera, the GPS and permission dialogs, location
 * uploads, the own-location and history screens, the compass sensors, and the phone-number lookup
 * with street view. Locations reach the app through the shadowed LocationManager in `device`, each
 * built by `fix`. `home` seeds the last known location, starts the app and keeps the MainActivity
 * in `main`. `login` signs in the user `ME`, and `uploads` reads that user's stored locations back
 * from the server. Helpers such as `route` and `cam` turn map state into short strings that the
 * assertions compare.
 */
package com.yd.pdwrj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.activity.AddressActivity;
import com.yd.pdwrj.activity.CompassActivity;
import com.yd.pdwrj.activity.HistoryActivity;
import com.yd.pdwrj.activity.LocationActivity;
import com.yd.pdwrj.activity.MainActivity;
import com.yd.pdwrj.activity.PanoramaActivity;
import com.yd.pdwrj.fragment.AddressFragment;
import com.yd.pdwrj.net.interfaceManager.RegisterInterface;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.util.GpsLocator;
import com.yd.pdwrj.util.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Map;

import server.AppServer;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home map, location screen, history, compass, street view and number lookup. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * The same number logs in and keys the server lookup in `uploads`, so both must use this one
     * constant.
     */
    private static final String ME = "13800138000";
    private AppServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every simulated location goes through this service's shadow, both as the last known location
     * before start-up and as live updates in `move`.
     */
    private final LocationManager device = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * The compass tests push readings through this service's shadow, using the sensors that
     * `setUp` registers.
     */
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private MainActivity main;
    /**
     * Set only by the compass tests, and read by `text` and `heading`.
     */
    private CompassActivity compass;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // The phone has the three sensors the compass reads.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PRESSURE}) {
            // `send` looks sensors up with getDefaultSensor, so a type that is not added here has
            // no sensor to build its events for.
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A GPS fix, 25 m accurate; the device's address for it rides in its extras. */
    private static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Altitude 43.6 rounds to the compass screen's "海拔 44米", and accuracy 25 appears as "25.0"
        // in the home map's location data and in the share dialog.
        fix.setAltitude(43.6);
        fix.setAccuracy(25);
        Bundle extras = new Bundle();
        // The address ends in the latitude, so an upload can be matched to the location it came
        // from: latitude 23.102 gives "中山路23.102".
        extras.putString("address", "中山路" + lat);
        // Province and city together read "北京市北京市", the string that `homeMapFollowsTheFix`
        // registers as a free city.
        extras.putString("province", "北京市");
        extras.putString("city", "北京市");
        fix.setExtras(extras);
        return fix;
    }

    /** The app started with the device at this fix, up to the home map. */
    private BaiduMap home(double lat, double lon) {
        // This is set before the app starts, so the first camera position comes from this
        // location.
        shadowOf(device).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lon));
        // The app's console output is written into an unused in-memory buffer and discarded.
        main = StartApp.run(new PrintStream(new ByteArrayOutputStream()));
        return map(main);
    }

    private static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    /** Camera latitude and zoom. */
    private static String cam(BaiduMap map) {
        // For example, latitude 23.1 at zoom 18 gives "23.1 18.0".
        return map.getMapStatus().target.latitude + " " + map.getMapStatus().zoom;
    }

    private void move(double lat) {
        // Longitude stays at 113.3 and only the latitude moves; idling the main looper delivers
        // the queued location callbacks before the caller asserts.
        shadowOf(device).simulateLocation(fix(lat, 113.3));
        ShadowLooper.idleMainLooper();
    }

    private void login() {
        RegisterInterface.registerLogin(ME, "123456");
        AppRun.waitFor(CacheUtils::isLogin);
    }

    private static void tap(Activity activity, String text) {
        AppRun.tap(activity.getWindow().getDecorView(), text);
    }

    private static void tapDialog(String message, String button) {
        View dialog = AppRun.dialog().getWindow().getDecorView();
        // The dialog must show the message before the button is tapped; if it does not, the
        // assertion prints the dialog's view tree.
        assertNotNull(AppRun.dump(dialog), AppRun.find(dialog, message));
        AppRun.tap(dialog, button);
    }

    private String uploads() {
        StringBuilder out = new StringBuilder();
        for (Object location : server.locationsOf(ME)) {
            // The key is read as "latituide", exactly as the server stores it; each value is
            // followed by a space, so two uploads read "30.002 30.0025 ".
            out.append(((Map<?, ?>) location).get("latituide")).append(' ');
        }
        return out.toString();
    }

    @Test
    public void homeMapFollowsTheFix() {
        BaiduMap map = home(23.1, 113.3);
        // The first camera sits on the start location at zoom 18, and the own-location data
        // carries the 25 m accuracy.
        assertEquals("23.1 18.0 25.0", cam(map) + " " + map.getLocationData().accuracy);
        tap(main, "+");
        // Each "+" raises the zoom by one, and the two "-" taps below bring it down to 17.
        assertEquals("23.1 19.0", cam(map));
        tap(main, "-");
        tap(main, "-");
        // Later fixes move the own-location data only; 重新定位 brings the camera back to it.
        move(23.101);
        assertEquals("23.1 17.0 23.101", cam(map) + " " + map.getLocationData().latitude);
        tap(main, "重新定位");
        // Relocating recentres on the newest location and sets the zoom back to 18.
        assertEquals("23.101 18.0", cam(map));
        tap(main, "分享位置");
        tapDialog(" GPS定位，误差范围25.0米", "关闭");
        // Logged in, a fix is uploaded with its address and the city is checked.
        server.setFreeCities("北京市北京市");
        login();
        move(23.102);
        // The test waits for two things: an upload, and the free-city result that the app saves
        // under "save_is_city_free".
        AppRun.waitFor(() -> !uploads().isEmpty() && (boolean) SharePreferenceUtils.get("save_is_city_free", false));
        assertEquals("中山路23.102", ((Map<?, ?>) server.locationsOf(ME).get(0)).get("address"));
    }

    @Test
    public void gpsOffAndMissingPermissionShowTheirDialogs() {
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home(23.1, 113.3);
        tapDialog("您的GPS未打开，不能进行定位，请打开GPS", "我知道了");
        // Dismissing the GPS dialog opens the system location-source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // The user takes the location permission away.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        tap(main, "重新定位");
        tapDialog("该应用需定位权限才能使用主要功能，用于获取定位信息，请您先授权", "授权");
        // Tapping 授权 opens a second dialog, titled 定位权限使用说明.
        assertNotNull(AppRun.find(AppRun.dialog().getWindow().getDecorView(), "定位权限使用说明"));
        // The system prompt is answered with deny.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Both requested permissions are answered as denied, one result for each entry in the
        // request.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        tapDialog("授权失败，请在设置中手动开启定位权限，否则功能无法使用", "设置");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void uploadNeedsLoginAMinuteAndThirtyMetres() {
        home(30.0, 113.3);
        // Before login, this location is not uploaded.
        move(30.001);
        login();
        move(30.002);
        // The first location after login is uploaded at once.
        AppRun.waitFor(() -> !uploads().isEmpty());
        // This location comes within a minute of the last upload, so it is not sent.
        move(30.003);
        // Moving the stored "save_time" back 61 s puts the last upload more than a minute in the
        // past.
        SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 61000);
        // 0.0001° of latitude from the uploaded 30.002 is about 11 m, under thirty metres, so this
        // location is skipped.
        move(30.0021);
        // 0.0005° from 30.002 is about 56 m, far enough to upload; the distance counts from the
        // last upload, not from 30.003.
        move(30.0025);
        AppRun.waitFor(() -> uploads().split(" ").length == 2);
        assertEquals("30.002 30.0025 ", uploads());
    }

    private LocationActivity mine() {
        // Opens the user's own location screen and returns the LocationActivity it starts.
        main.findViewById(R.id.llMeLocation).performClick();
        return AppRun.next(main, LocationActivity.class);
    }

    @Test
    public void locationScreenShowsTheLastUpload() {
        home(24.1, 113.3);
        login();
        mine();
        // Before any upload there is no location to show, and the screen reports it with this
        // toast.
        AppRun.waitFor(() -> "该好友暂未使用定位".equals(AppRun.toast()));
        move(24.101);
        AppRun.waitFor(() -> !uploads().isEmpty());
        LocationActivity screen = mine();
        AppRun.waitFor(() -> AppRun.find(screen.getWindow().getDecorView(), "当前位置：中山路24.101") != null);
        tap(screen, "+");
        // One marker sits on the uploaded location, and "+" takes the zoom from 18 to 19.
        assertEquals("|24.101 19.0", route(map(screen)));
        tap(screen, "历史轨迹");
        AppRun.next(screen, HistoryActivity.class);
        tap(screen, "返回");
        assertTrue(screen.isFinishing());
    }

    private void at(int day, double lat, double lon) {
        Calendar time = Calendar.getInstance();
        // The day is an offset from now: 0 is today, and -1 and -2 are the two days before.
        time.add(Calendar.DAY_OF_MONTH, day);
        server.addLocation(ME, lat, lon, "", time.getTime());
    }

    /** Latitudes of the line and of each marker ("|"), then the zoom. */
    private static String route(BaiduMap map) {
        StringBuilder out = new StringBuilder();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Polyline) {
                ((Polyline) overlay).getPoints().forEach(p -> out.append(p.latitude).append(' '));
            } else {
                // Any overlay that is not a Polyline is read as a Marker, so the maps checked here
                // hold only these two kinds.
                out.append('|').append(((Marker) overlay).getPosition().latitude).append(' ');
            }
        }
        // Line points come first, then each marker after a "|", then the zoom; two points give
        // "23.1 23.12 |23.1 |23.12 13.0".
        return out.append(map.getMapStatus().zoom).toString();
    }

    @Test
    public void historyDrawsEachDayAndTheLastThreeJoined() throws InterruptedException {
        home(25.1, 113.3);
        login();
        LocationActivity screen = mine();
        // Closed while the three days load: its spinner goes, and nothing more is fetched or shown.
        AppRun.answersHeld(server, () -> {
            tap(screen, "历史轨迹");
            HistoryActivity closing = AppRun.next(screen, HistoryActivity.class);
            closing.finish();
            AppRun.closed(closing);
        });
        // Closing the screen dismissed its loading dialog.
        assertFalse(AppRun.dialog().isShowing());
        int toasts = ShadowToast.shownToastCount();
        long later = System.currentTimeMillis() + 1000;
        AppRun.waitFor(() -> System.currentTimeMillis() > later);
        // A second later no new toast has appeared, so the late answers were not shown.
        assertEquals(toasts, ShadowToast.shownToastCount());
        tap(screen, "历史轨迹");
        HistoryActivity history = AppRun.next(screen, HistoryActivity.class);
        // No points exist yet; the ones added below are fetched again when each day tab is tapped.
        AppRun.waitFor(() -> "没有找到近七天历史轨迹记录".equals(AppRun.toast()));
        at(0, 23.10, 113.30);
        at(0, 23.12, 113.32);
        at(-1, 23.13, 113.26);
        at(-2, 39.90, 116.40);
        at(-2, 23.10, 113.30);
        BaiduMap map = map(history);
        // The zoom follows the start-to-end distance: about 3 km gives 13.
        tap(history, "今天");
        AppRun.waitFor(() -> route(map).equals("23.1 23.12 |23.1 |23.12 13.0"));
        // Back where it started: 0 m whatever lies between, so the closest zoom, 20.
        tap(history, "近七天");
        AppRun.waitFor(() -> route(map).equals("23.1 23.12 23.13 39.9 23.1 |23.1 |23.1 20.0"));
        // One point makes no line, only the markers.
        tap(history, "昨天");
        // Yesterday has one point, so the start and end markers coincide at the closest zoom.
        AppRun.waitFor(() -> route(map).equals("|23.13 |23.13 20.0"));
        // Beijing to Guangzhou, about 1900 km: zoom 4, centred halfway.
        history.findViewById(R.id.tvDay4).performClick();
        AppRun.waitFor(() -> route(map).equals("39.9 23.1 |39.9 |23.1 4.0"));
        // The camera centre is the midpoint of the two latitudes: (39.9 + 23.1) / 2 = 31.5.
        assertEquals(31.5, map.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void simulatedFriendShowsItsPlaceAndRoutes() {
        home(23.1, 113.3);
        main.findViewById(R.id.llSimulation).performClick();
        // The simulated entry opens the same LocationActivity, filled with a sample friend's
        // place.
        LocationActivity screen = AppRun.next(main, LocationActivity.class);
        assertNotNull(AppRun.find(screen.getWindow().getDecorView(), "当前位置：广东省广州市中山五路219号爱丁堡酒店"));
        assertEquals("|23.142111 18.0", route(map(screen)));
        tap(screen, "历史轨迹");
        HistoryActivity history = AppRun.next(screen, HistoryActivity.class);
        // The first overlay of the sample history is a line of 15 points.
        assertEquals(15, ((Polyline) map(history).getOverlays().get(0)).getPoints().size());
        tap(history, "昨天");
        assertTrue(route(map(history)).startsWith("23.149263 23.149293 "));
    }

    private void send(int type, float... values) {
        // Each event is built for the default sensor of that type, which `setUp` registered.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build());
    }

    /** The phone lies flat, its top this many degrees clockwise from magnetic north. */
    private String heading(double degrees) {
        double r = Math.toRadians(degrees);
        // Gravity along z alone means the phone lies flat.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        // The horizontal field is (-30·sin, 30·cos): at 90° that is x = -30, y ≈ 0; z is a fixed
        // downward component.
        send(Sensor.TYPE_MAGNETIC_FIELD, (float) (-30 * Math.sin(r)), (float) (30 * Math.cos(r)), -40f);
        return text(R.id.tvDirection);
    }

    private String text(int id) {
        return ((TextView) compass.findViewById(id)).getText().toString();
    }

    @Test
    public void compassShowsHeadingPressureAndPlace() {
        home(39.9042, 116.4074);
        main.findViewById(R.id.compass).performClick();
        compass = AppRun.next(main, CompassActivity.class);
        // 39.9042° gives 54.252′, so 54′ and 15.12″, shown as 15″; 116.4074° gives 24.444′, so 24′
        // and 26.64″, shown as 27″.
        assertEquals("北纬 39°54′15″ 东经 116°24′27″ 海拔 44米 中山路39.9042", text(R.id.tvLatitude) + " "
                + text(R.id.tvLongitude) + " " + text(R.id.tvAltitude) + " " + text(R.id.tvLocation));
        assertEquals("东90°", heading(90));
        // Two decimals; a change under 0.005 hPa is not shown.
        send(Sensor.TYPE_PRESSURE, 1013.256f);
        send(Sensor.TYPE_PRESSURE, 1013.258f);
        assertEquals("气压 1013.26hPa", text(R.id.tvAirPressure));
        send(Sensor.TYPE_PRESSURE, 1013.3f);
        // 1013.3 appears as "1013.3", without a trailing zero.
        assertEquals("气压 1013.3hPa", text(R.id.tvAirPressure));
        // Locked, the text stays while the phone turns.
        compass.findViewById(R.id.tvLock).performClick();
        assertEquals("东90°", heading(180));
        compass.findViewById(R.id.tvLock).performClick();
        // Once unlocked, the next reading updates the text again.
        assertEquals("南181°", heading(181));
    }

    @Test
    public void compassSectors() {
        compass = Robolectric.setupActivity(CompassActivity.class);
        // The sectors are 45° wide, with boundaries at the half-points: 22 is still 北 and 23 is
        // 东北, 337 is 西北 and 338 is 北 again.
        for (String c : "22 北,23 东北,68 东,113 东南,158 南,203 西南,248 西,293 西北,337 西北,338 北".split(",")) {
            String[] parts = c.split(" ");
            assertEquals(parts[1] + parts[0] + "°", heading(Integer.parseInt(parts[0])));
        }
        // The hemisphere prefix carries the sign; seconds that round up carry into the minutes.
        assertEquals("33°52′8″ 40°0′0″", CompassActivity.formatDms(-33.8688) + " " + CompassActivity.formatDms(39.99999));
    }

    private AddressActivity lookup(String number) {
        // A null number turns the details flag on and sends no number in the extras.
        Intent intent = new Intent(app, AddressActivity.class).putExtra("show_details", number == null).putExtra("extra_bean", number);
        return Robolectric.buildActivity(AddressActivity.class, intent).setup().get();
    }

    private static String texts(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // The texts are joined with single spaces, in the order of the ids.
            out.append(out.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        }
        return out.toString();
    }

    private static void query(AddressActivity screen, String number) {
        ((TextView) screen.findViewById(R.id.etPhone)).setText(number);
        screen.findViewById(R.id.tvQuery).performClick();
    }

    @Test
    public void numberShowsItsHomeAreaAndStreetView() {
        AddressActivity screen = lookup("13800138000");
        View root = screen.getWindow().getDecorView();
        AppRun.waitFor(() -> texts(root, R.id.tvAddressText).equals("北京 北京"));
        assertEquals("13800138000 010 中国移动", texts(root, R.id.tvPhone, R.id.tvAreaText, R.id.tvSIMTypeText));
        // The marker is placed on the number's home area, at zoom 18.
        assertEquals("|39.904211 18.0", route(map(screen)));
        // Its street view, from the 街景 control.
        AppRun.tap(root, "街景");
        PanoramaActivity view = AppRun.next(screen, PanoramaActivity.class);
        AppRun.waitFor(() -> true);
        assertEquals(View.VISIBLE, view.findViewById(R.id.panorama).getVisibility());
        // Street view loaded without an error toast.
        assertEquals(null, AppRun.toast());
        // The next number's marker replaces this one.
        query(screen, "18620010000");
        AppRun.waitFor(() -> texts(root, R.id.tvAddressText).equals("广东 广州"));
        // Only the new marker remains, at the second number's area.
        assertEquals("|23.12911 18.0", route(map(screen)));
        // The fragment form takes the number from its arguments.
        Bundle args = new Bundle();
        args.putString("extra_bean", "18620010000");
        // The fragment reads its number and details flag from the argument keys set here.
        args.putBoolean("is_show_detail", true);
        AddressFragment fragment = new AddressFragment();
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppRun.waitFor(() -> texts(fragment.getView(), R.id.tvAddressText, R.id.tvAreaText, R.id.tvSIMTypeText).equals("广东 广州 020 中国联通"));
    }

    @Test
    public void queryBoxRejectsBadNumbersMissesUnknownOnesAndNeedsTheNetwork() {
        AddressActivity screen = lookup(null);
        // Ten digits are rejected at once, before any request is made.
        query(screen, "1380013800");
        assertEquals("请输入正确的手机号码", AppRun.toast());
        query(screen, "13912345678");
        // A well-formed number that the server does not know gets the not-found toast.
        AppRun.waitFor(() -> "无法找到该号码归属地！".equals(AppRun.toast()));
        // With the network set to null, the query is refused and the screen closes.
        AppRun.network(null);
        query(screen, "13800138000");
        assertEquals("请连接网络", AppRun.toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void streetViewAtTheCurrentFixFailsOutsideChinaAndOffline() {
        // The device is in London; no point is given, so the current fix is used.
        new GpsLocator(app).setLatitude(0);
        new GpsLocator(app).setLongitude(0);
        shadowOf(device).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(51.5074, -0.1278));
        PanoramaActivity view = Robolectric.setupActivity(PanoramaActivity.class);
        AppRun.waitFor(() -> "加载错误，该位置没有街景图".equals(AppRun.toast()));
        // Outside China the panorama view is kept INVISIBLE; offline it is set to GONE.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.panorama).getVisibility());
        AppRun.network(null);
        view = Robolectric.setupActivity(PanoramaActivity.class);
        assertEquals("网络未连接", AppRun.toast());
        assertEquals(View.GONE, view.findViewById(R.id.panorama).getVisibility());
    }
}
