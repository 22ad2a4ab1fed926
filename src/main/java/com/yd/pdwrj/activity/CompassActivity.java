/*
 * Drives a compass screen with a heading from OrientationHelper, air pressure from the pressure
 * sensor, and position, address and altitude from GpsLocator. initContent creates the sensor
 * manager and orientation helper, binds the views and fills in the position once. onResume
 * registers the pressure listener and starts orientation updates, and onPause undoes both. Each
 * heading is moved onto the UI thread and drawn by updateDirection, which rotates the compass view
 * and, unless it is locked, writes an eight-point direction label. Pressure and heading updates
 * that would not change the display are skipped.
 */
package com.yd.pdwrj.activity;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.util.GpsLocator;
import com.yd.pdwrj.util.OrientationHelper;
import com.yd.pdwrj.wiget.CompassWhiteView;

import java.math.BigDecimal;

/**
 * 指南针
 */

public class CompassActivity extends BaseActivity {

    private CompassWhiteView compassView;
    private TextView directionText, latitudeText, longitudeText, altitudeText, airPressureText, locationText, lockText;
    /**
     * Last heading drawn. While it is 0 the change check is skipped, so the first reading is
     * always drawn.
     */
    private float lastDegree;
    private boolean locked = false;//是否锁定指南针显示
    /**
     * Last pressure shown, in hPa. 0 means no reading yet.
     */
    private float lastPressure;

    // Listener for sensor event
    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only pressure readings are handled; other sensor types fall through the switch.
            switch (event.sensor.getType()) {
                case Sensor.TYPE_PRESSURE:
                    float pressure = event.values[0];
                    // Skips readings that differ from the last one by less than 0.005 hPa. For
                    // example, 1013.251 after 1013.254 differs by -0.003, which rounds to 0.00.
                    if (lastPressure != 0 && Math.abs(CompassActivity.round(Double.valueOf(lastPressure - pressure), 2)) == 0)
                        return;
                    lastPressure = pressure;
                    airPressureText.setText("气压 " + CompassActivity.round(Double.valueOf(pressure), 2) + "hPa");

                    break;
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Converts decimal degrees to degree, minute and second text. For example, 39.9042 gives
     * 39°54′15″, because 0.9042×60 = 54.252 and 0.252×60 ≈ 15. The sign is dropped, since the
     * hemisphere prefix is added separately, and the rounding carries into minutes and degrees.
     */
    public static String formatDms(double pos) {
        String numText = "";
        try {
            // Working in whole seconds lets rounding carry upward. For example, 29.99999 becomes
            // 108000 seconds and prints as 30°0′0″, not 29°59′60″.
            long seconds = Math.round(Math.abs(pos) * 3600);

            numText += seconds / 3600 + "°";

            numText += seconds / 60 % 60 + "′";

            numText += seconds % 60 + "″";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return numText;
    }

    private void showLocation() {
        // The position is read once, at setup, and is not refreshed on resume.
        GpsLocator locator = new GpsLocator(activity);
        LatLng locationPoint = new LatLng(locator.getLatitude(), locator.getLongitude());
        locationText.setText(locator.getAddress());
        String latText = formatDms(locationPoint.latitude);
        String lonText = formatDms(locationPoint.longitude);
        // The hemisphere prefix comes from the sign, while formatDms prints only the magnitude. An
        // exact 0 gets no prefix.
        latitudeText.setText(latitudeHemisphere(locationPoint.latitude) + latText);
        longitudeText.setText(longitudeHemisphere(locationPoint.longitude) + lonText);
        altitudeText.setText("海拔 " + Math.round(locator.getAltitude()) + "米");

    }


    private SensorManager sensorManager;
    private OrientationHelper orientationHelper;

    private void initSensors() {

        // registerSensor and startOrientation do nothing while these fields are still null.
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        orientationHelper = new OrientationHelper(activity);
        orientationHelper.setListener(createOrientationListener());

    }


    private void setUpViews() {
        lockText = findViewById(R.id.tvLock);
        // Both the lock label and the return icon are handled in onClick.
        lockText.setOnClickListener(this);
        locationText = findViewById(R.id.tvLocation);

        compassView = findViewById(R.id.mCompassView);
        compassView.setLockIsShow(false);
        directionText = findViewById(R.id.tvDirection);
        airPressureText = findViewById(R.id.tvAirPressure);

        latitudeText = findViewById(R.id.tvLatitude);

        longitudeText = findViewById(R.id.tvLongitude);

        altitudeText = findViewById(R.id.tvAltitude);

        findViewById(R.id.ivReturn).setOnClickListener(this);


    }

    private void updateDegree(float degree) {
        updateDirection(degree);

    }

    private void onOrientationChanged(final float degree) {
        // Posted with runOnUiThread because the update changes views, whichever thread
        // OrientationHelper calls from.
        CompassActivity.this.runOnUiThread(() -> {
            updateDegree(degree);
        });
    }

    @Override
    protected void initContent() {
        initSensors();
        setUpViews();
        showLocation();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_compass;
    }

    @Override
    public void onPause() {
        // The pressure listener and orientation updates run only while the screen is in the
        // foreground.
        unregisterSensor();
        stopOrientation();
        super.onPause();
    }

    @Override
    public void onResume() {
        registerSensor();
        startOrientation();
        super.onResume();
    }

    private void updateDirection(float degree) {
        // Skips headings less than about half a degree from the last one. For example, 90.3 after
        // 90.0 gives -0.3, which Math.round turns into 0.
        if (lastDegree != 0 && Math.abs(Math.round(lastDegree - degree)) == 0)
            return;
        lastDegree = degree;
        compassView.setDegree(degree);
        final String direction;
        // Eight 45° sectors centred on the compass points. For example, 100 falls in (67.5, 112.5]
        // and reads 东; north covers 337.5 and above and 22.5 and below.
        if (22.5 < degree && degree <= 67.5) {
            direction = "东北";

        } else if (67.5 < degree && degree <= 112.5) {
            direction = "东";

        } else if (112.5 < degree && degree <= 157.5) {
            direction = "东南";

        } else if (157.5 < degree && degree <= 202.5) {
            direction = "南";

        } else if (202.5 < degree && degree <= 247.5) {
            direction = "西南";

        } else if (247.5 < degree && degree <= 292.5) {
            direction = "西";

        } else if (292.5 < degree && degree < 337.5) {
            direction = "西北";

        } else if ((337.5 <= degree) || (22.5 >= degree)) {
            direction = "北";

        } else {
            // Every number falls in one of the sectors above, so only NaN reaches this branch.
            direction = "";
        }
        // While the view is locked, the compass still receives the new degree above, but the text
        // label keeps its last value.
        if (compassView.isLocked()) {
            return;
        }
        directionText.setText(direction + Math.round(degree) + "°");

    }

    private void startOrientation() {
        if (orientationHelper != null) {
            orientationHelper.start();
        }
    }

    private void stopOrientation() {
        if (orientationHelper != null) {
            orientationHelper.stop();
        }
    }

    private void registerSensor() {
        if (sensorManager != null) {
            Sensor airPressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            sensorManager.registerListener(sensorListener, airPressureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    private OrientationHelper.OrientationListener createOrientationListener() {
        return new OrientationHelper.OrientationListener() {
            @Override
            public void onDegree(float degree) {
                onOrientationChanged(degree);
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvLock:
                locked = !locked;
                // Red marks the locked state.
                lockText.setTextColor(Color.parseColor(locked ? "#FF0000" : "#2AABCB"));
                compassView.setLock(locked);
                break;
            case R.id.ivReturn:
                finish();
                break;

        }
    }

    /**
     * Rounds half up to scale decimals, using a BigDecimal built from v's decimal string. So 2.675
     * gives 2.68 rather than the 2.67 its exact binary value would give. A negative scale returns
     * v as is.
     */
    public static double round(Double v, int scale) {
        if (scale < 0)
            return v;
        if (v == null)
            v = new Double(0);
        BigDecimal b1 = new BigDecimal(Double.toString(v));
        BigDecimal b2 = new BigDecimal("1");
        // Dividing by 1 applies only the scale and the rounding mode.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    private String latitudeHemisphere(double num) {
        String text = "";
        if (num > 0) {
            text = "北纬 ";
        } else if (num < 0) {
            text = "南纬 ";
        }
        return text;
    }

    private String longitudeHemisphere(double num) {
        String text = "";
        if (num > 0) {
            text = "东经 ";
        } else if (num < 0) {
            text = "西经 ";
        }
        return text;
    }

}
