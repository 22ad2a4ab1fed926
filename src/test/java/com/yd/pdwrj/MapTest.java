package com.yd.pdwrj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.activity.HistoryActivity;
import com.yd.pdwrj.activity.LocationActivity;
import com.yd.pdwrj.activity.MainActivity;
import com.yd.pdwrj.net.interfaceManager.RegisterInterface;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.util.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import server.AppServer;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home map, location screen and history (issue 5, jobs 1 to 3). */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private static final String ME = "13800138000";
    private AppServer server;
    private LocationManager device;
    private MainActivity main;

    @Before
    public void setUp() throws IOException {
        server = AppRun.startServer();
        device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A GPS fix, 25 m accurate; the device's address for it rides in its extras. */
    static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(43.6);
        fix.setAccuracy(25);
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putString("address", "北京市东城区" + lat);
        extras.putString("province", "北京市");
        extras.putString("city", "北京市");
        fix.setExtras(extras);
        return fix;
    }

    /** The app started with the device at this fix, up to the home map. */
    static MainActivity home(LocationManager device, double lat, double lon) {
        shadowOf(device).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(lat, lon));
        return StartApp.run(new PrintStream(new ByteArrayOutputStream()));
    }

    static BaiduMap map(Activity activity) {
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
    }

    private BaiduMap home(double lat, double lon) {
        main = home(device, lat, lon);
        return map(main);
    }

    private void move(double lat, double lon) {
        shadowOf(device).simulateLocation(fix(lat, lon));
        ShadowLooper.idleMainLooper();
    }

    private void login() {
        RegisterInterface.registerLogin(ME, "123456");
        AppRun.waitFor(CacheUtils::isLogin);
    }

    private void tap(Activity activity, String text) {
        AppRun.tap(activity.getWindow().getDecorView(), text);
    }

    private void tapDialog(String message, String button) {
        View dialog = AppRun.dialog().getWindow().getDecorView();
        assertNotNull(AppRun.dump(dialog), AppRun.find(dialog, message));
        AppRun.tap(dialog, button);
    }

    private List<Object> uploads() {
        return server.locationsOf(ME);
    }

    private static double lat(Object location) {
        return (double) ((Map<?, ?>) location).get("latituide");
    }

    @Test
    public void homeMapFollowsTheFix() {
        BaiduMap map = home(39.9, 116.4);
        assertEquals(new LatLng(39.9, 116.4).toString(), map.getMapStatus().target.toString());
        assertEquals(18f, map.getMapStatus().zoom, 0);
        assertEquals(25f, map.getLocationData().accuracy, 0);
        tap(main, "+");
        assertEquals(19f, map.getMapStatus().zoom, 0);
        tap(main, "-");
        tap(main, "-");
        assertEquals(17f, map.getMapStatus().zoom, 0);
        // Later fixes move the own-location data only; 重新定位 brings the camera back to it.
        move(39.901, 116.4);
        assertEquals(39.901, map.getLocationData().latitude, 0);
        assertEquals(39.9, map.getMapStatus().target.latitude, 0);
        tap(main, "重新定位");
        assertEquals(39.901, map.getMapStatus().target.latitude, 0);
        assertEquals(18f, map.getMapStatus().zoom, 0);
        tap(main, "分享位置");
        tapDialog(" GPS定位，误差范围25.0米", "关闭");
        // Logged in, a fix is uploaded with its address and the city is checked once.
        server.setFreeCities("北京市北京市");
        login();
        move(39.902, 116.4);
        AppRun.waitFor(() -> uploads().size() == 1 && (boolean) SharePreferenceUtils.get("save_is_city_free", false));
        assertEquals("北京市东城区39.902", ((Map<?, ?>) uploads().get(0)).get("address"));
        server.setFreeCities();
        SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 61000);
        move(39.904, 116.4);
        AppRun.waitFor(() -> uploads().size() == 2);
        assertEquals(true, SharePreferenceUtils.get("save_is_city_free", false));
    }

    @Test
    public void gpsOffAndMissingPermissionShowTheirDialogs() {
        shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home(39.9, 116.4);
        tapDialog("您的GPS未打开，不能进行定位，请打开GPS", "我知道了");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // The user has taken the location permission away in the system settings.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        tap(main, "重新定位");
        tapDialog("该应用需定位权限才能使用主要功能，用于获取定位信息，请您先授权", "授权");
        assertNotNull(AppRun.find(AppRun.dialog().getWindow().getDecorView(), "定位权限使用说明"));
        // The system prompt is answered with deny.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        tapDialog("授权失败，请在设置中手动开启定位权限，否则功能无法使用", "设置");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void uploadNeedsLoginAMinuteAndThirtyMetres() {
        home(30.0, 120.0);
        move(30.001, 120.0);
        login();
        move(30.002, 120.0);
        AppRun.waitFor(() -> uploads().size() == 1);
        move(30.003, 120.0);
        SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 61000);
        move(30.0021, 120.0);
        move(30.0025, 120.0);
        AppRun.waitFor(() -> uploads().size() == 2);
        assertEquals(30.002, lat(uploads().get(0)), 0);
        assertEquals(30.0025, lat(uploads().get(1)), 0);
    }

    @Test
    public void locationScreenShowsTheLastUpload() {
        home(23.1, 113.3);
        login();
        main.findViewById(R.id.llMeLocation).performClick();
        AppRun.next(main, LocationActivity.class);
        AppRun.waitFor(() -> "该好友暂未使用定位".equals(AppRun.toast()));
        move(23.101, 113.3);
        AppRun.waitFor(() -> uploads().size() == 1);
        main.findViewById(R.id.llMeLocation).performClick();
        LocationActivity screen = AppRun.next(main, LocationActivity.class);
        AppRun.waitFor(() -> AppRun.find(screen.getWindow().getDecorView(), "当前位置：北京市东城区23.101") != null);
        BaiduMap map = map(screen);
        assertEquals(23.101, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 0);
        tap(screen, "+");
        assertEquals(19f, map.getMapStatus().zoom, 0);
        tap(screen, "历史轨迹");
        AppRun.next(screen, HistoryActivity.class);
        tap(screen, "返回");
        assertTrue(screen.isFinishing());
    }

    private void at(int day, double lat, double lon) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, day);
        server.addLocation(ME, lat, lon, "", time.getTime());
    }

    /** The route drawn: line points, then start and end markers. */
    private static String route(BaiduMap map) {
        List<Overlay> overlays = map.getOverlays();
        return ((Polyline) overlays.get(0)).getPoints() + " " + ((Marker) overlays.get(1)).getPosition()
                + " " + ((Marker) overlays.get(2)).getPosition() + " " + map.getMapStatus().zoom;
    }

    private static String points(double... latLngs) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < latLngs.length; i += 2) {
            out.append(i > 0 ? ", " : "").append(new LatLng(latLngs[i], latLngs[i + 1]));
        }
        return out.append("]").toString();
    }

    @Test
    public void historyDrawsEachDayAndTheLastThreeJoined() {
        home(23.1, 113.3);
        login();
        main.findViewById(R.id.llMeLocation).performClick();
        LocationActivity screen = AppRun.next(main, LocationActivity.class);
        tap(screen, "历史轨迹");
        HistoryActivity history = AppRun.next(screen, HistoryActivity.class);
        AppRun.waitFor(() -> "没有找到近七天历史轨迹记录".equals(AppRun.toast()));
        at(0, 23.10, 113.30);
        at(0, 23.12, 113.32);
        at(-1, 23.13, 113.26);
        at(-2, 23.15, 113.28);
        BaiduMap map = map(history);
        tap(history, "今天");
        // About 3 km from start to end: zoom 13.
        AppRun.waitFor(() -> map.getOverlays().size() == 3);
        assertEquals(points(23.10, 113.30, 23.12, 113.32) + " " + new LatLng(23.10, 113.30) + " "
                + new LatLng(23.12, 113.32) + " 13.0", route(map));
        tap(history, "近七天");
        AppRun.waitFor(() -> ((Polyline) map.getOverlays().get(0)).getPoints().size() == 4);
        assertTrue(route(map).startsWith(points(23.10, 113.30, 23.12, 113.32, 23.13, 113.26, 23.15, 113.28)));
        // A single point makes no line, only the start and end markers.
        tap(history, "昨天");
        AppRun.waitFor(() -> map.getOverlays().size() == 2);
    }

    @Test
    public void simulatedFriendShowsItsPlaceAndRoutes() {
        home(23.1, 113.3);
        main.findViewById(R.id.llSimulation).performClick();
        LocationActivity screen = AppRun.next(main, LocationActivity.class);
        assertNotNull(AppRun.find(screen.getWindow().getDecorView(), "当前位置：广东省广州市中山五路219号爱丁堡酒店"));
        assertEquals(23.142111, ((Marker) map(screen).getOverlays().get(0)).getPosition().latitude, 0);
        tap(screen, "历史轨迹");
        HistoryActivity history = AppRun.next(screen, HistoryActivity.class);
        BaiduMap map = map(history);
        assertEquals(15, ((Polyline) map.getOverlays().get(0)).getPoints().size());
        tap(history, "昨天");
        assertTrue(route(map).startsWith("[" + new LatLng(23.149263, 113.194983)));
    }

    @Test
    public void historyZoomFollowsStartToEndDistance() {
        login();
        at(0, 23.10, 113.30);
        at(-2, 39.90, 116.40);
        at(-2, 23.10, 113.30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class).putExtra("phoneNumber", ME);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        BaiduMap map = map(history);
        // Seven days start and end in Guangzhou: 0 m whatever lies between, so the closest zoom, 20.
        AppRun.waitFor(() -> map.getOverlays().size() == 3);
        assertEquals(20f, map.getMapStatus().zoom, 0);
        // Beijing to Guangzhou, about 1900 km: zoom 4, centred halfway.
        history.findViewById(R.id.tvDay4).performClick();
        AppRun.waitFor(() -> ((Polyline) map.getOverlays().get(0)).getPoints().size() == 2);
        assertEquals(4f, map.getMapStatus().zoom, 0);
        assertEquals(31.5, map.getMapStatus().target.latitude, 1e-9);
    }
}
