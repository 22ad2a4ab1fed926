package com.yd.pdwrj;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.widget.TextView;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.activity.CompassActivity;
import com.yd.pdwrj.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Compass (issue 5, job 4). */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {
    private SensorManager sensors;
    private CompassActivity compass;

    /** The phone has the three sensors the compass reads. */
    @Before
    public void setUp() {
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PRESSURE}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
    }

    private void send(int type, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
    }

    /** The phone lies flat, its top turned this many degrees clockwise from magnetic north. */
    private void heading(double degrees) {
        double r = Math.toRadians(degrees);
        send(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f);
        send(Sensor.TYPE_MAGNETIC_FIELD, (float) (-30 * Math.sin(r)), (float) (30 * Math.cos(r)), -40f);
    }

    private String text(int id) {
        return ((TextView) compass.findViewById(id)).getText().toString();
    }

    @Test
    public void compassShowsHeadingPressureAndPlace() throws Exception {
        AppServer server = AppRun.startServer();
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        MainActivity main = MapTest.home(device, 39.9042, 116.4074);
        main.findViewById(R.id.compass).performClick();
        compass = AppRun.next(main, CompassActivity.class);
        server.stop();
        assertEquals("北纬 39°54′15″", text(R.id.tvLatitude));
        assertEquals("东经 116°24′27″", text(R.id.tvLongitude));
        assertEquals("海拔 44米", text(R.id.tvAltitude));
        assertEquals("北京市东城区39.9042", text(R.id.tvLocation));
        heading(90);
        assertEquals("东90°", text(R.id.tvDirection));
        send(Sensor.TYPE_PRESSURE, 1013.254f);
        assertEquals("气压 1013.25hPa", text(R.id.tvAirPressure));
        // Locked, the text stays while the phone turns.
        compass.findViewById(R.id.tvLock).performClick();
        heading(180);
        assertEquals("东90°", text(R.id.tvDirection));
        compass.findViewById(R.id.tvLock).performClick();
        heading(181);
        assertEquals("南181°", text(R.id.tvDirection));
    }

    @Test
    public void headingsFallIntoEightSectors() {
        compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        String[] expected = {"10 北", "22 北", "23 东北", "67 东北", "68 东", "112 东", "113 东南", "157 东南", "158 南",
                "202 南", "203 西南", "247 西南", "248 西", "292 西", "293 西北", "337 西北", "338 北", "359 北"};
        for (String line : expected) {
            String[] parts = line.split(" ");
            heading(Integer.parseInt(parts[0]));
            assertEquals(parts[1] + parts[0] + "°", text(R.id.tvDirection));
        }
    }

    @Test
    public void coordinatesAndPressureRound() {
        // Degrees, minutes, then seconds rounded to the nearest whole one.
        assertEquals("39°54′15″", CompassActivity.formatDms(39.9042));
        assertEquals("0°30′0″", CompassActivity.formatDms(0.5));
        assertEquals("121°28′25″", CompassActivity.formatDms(121.473701));
        // Two decimals, half up on the decimal text.
        assertEquals(2.35, CompassActivity.round(2.345, 2), 0);
        assertEquals(1013.26, CompassActivity.round(1013.255, 2), 0);
        assertEquals(1.0, CompassActivity.round(1.004, 2), 0);
        compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        send(Sensor.TYPE_PRESSURE, 1013.256f);
        assertEquals("气压 1013.26hPa", text(R.id.tvAirPressure));
        // A change under 0.005 hPa is not shown.
        send(Sensor.TYPE_PRESSURE, 1013.258f);
        assertEquals("气压 1013.26hPa", text(R.id.tvAirPressure));
        send(Sensor.TYPE_PRESSURE, 1013.3f);
        assertEquals("气压 1013.3hPa", text(R.id.tvAirPressure));
    }
}
