/*
 * Looks up where a phone number is registered and shows that region on a Baidu map. initContent
 * binds the views and map, then queries at once if the launching intent carried a number;
 * otherwise the query button starts a lookup for a typed number that passes validation.
 * queryNumber reads province, city, area and carrier type through NumberAddressDao, and
 * queryLocation geocodes the city on a worker thread. The worker stores the point in location and
 * locationHistory, then posts message 6 to AddressHandler, whose updateView moves the map, drops a
 * marker and fills the text fields. The handler is nulled in onDestroy, and the worker and
 * updateView check it first.
 */
package com.yd.pdwrj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.bean.NumberAddressBean;
import com.yd.pdwrj.bean.PhoneAddressBean;
import com.yd.pdwrj.net.net.common.dto.NumberAddressDao;
import com.yd.pdwrj.net.net.common.vo.LocationHistory;
import com.yd.pdwrj.util.AccountUtils;
import com.yd.pdwrj.util.AppConfig;
import com.yd.pdwrj.util.GpsLocator;
import com.yd.pdwrj.util.HttpClientUtils;
import com.yd.pdwrj.util.NetworkUtils;
import com.yd.pdwrj.util.ToastUtils;

import java.lang.ref.WeakReference;

public class AddressActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener, PanoramaViewListener, View.OnClickListener {


    private TextView phoneText, addressText, areaText, simTypeText;
    private EditText phoneInput;
    private TextView queryButton;
    /**
     * Map target, written by the geocoding thread. updateView replaces it with the device position
     * if it is null or has a zero coordinate.
     */
    private LatLng location;
    private MapView mapView = null;
    private BaiduMap baiduMap;
    /**
     * Holds the last successful geocode. While it is null, updateView only moves the camera and
     * shows no marker or text.
     */
    private LocationHistory locationHistory;
    private View relativeLayout;
    /**
     * Read from the show_details extra. It decides whether relativeLayout is visible and whether
     * the title is set.
     */
    private boolean showDetails;
    private String phoneNumber;
    /**
     * Created in initContent and set to null in onDestroy, so the null checks in the query code
     * and updateView stop work once the screen is gone.
     */
    private AddressHandler handler;
    private View addressDataView;
    private View notDataHint;
    /**
     * Result of the number lookup. updateView reads province, city, area and type from it, not
     * from the geocode.
     */
    private NumberAddressBean numberAddress;


    /**
     * Runs UI work posted by the geocoding thread. It holds the activity only weakly, so a queued
     * message does not keep the activity alive, and it drops messages once the activity is
     * collected.
     */
    private static class AddressHandler extends Handler {
        WeakReference<AddressActivity> activityRef;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddressActivity addressActivity = activityRef.get();
            if (addressActivity == null) {
                return;
            }
            // Message codes: 3 shows the loading indicator, 4 hides it, 6 displays the geocoded
            // result, 7 offers to fall back to the number's home region, 8 reports that no region
            // was found.
            switch (msg.what) {
                case 8:
                    ToastUtils.show(addressActivity, "无法找到该号码归属地！");
                    break;
                case 3:
                    addressActivity.showLoading();
                    break;
                case 4:
                    addressActivity.dismissProgress();
                    break;
                case 6:
                    addressActivity.onLocationLoaded();
                    break;
                case 7:
                    addressActivity.showUnknownDialog();
                    break;
            }
        }

        private AddressHandler(AddressActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * 根据传入的 位置信息 进行地址转经纬度处理
     */
    private void queryLocation(final String address, final String phoneNumber) {
        // Without a network the screen closes. No loading message is sent in that case.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (handler == null) {
            return;
        }
        // Shows loading before the request starts. The worker posts 4 to hide it, either after
        // parsing or in the catch.
        handler.sendEmptyMessage(3);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (handler == null) {
                        return;
                    }
                    // A GET request built from two AppConfig values. The address and a fixed,
                    // pre-encoded city parameter narrow the search, and output=json lets Gson map
                    // the reply onto PhoneAddressBean.
                    String url = AppConfig.getString("GEOCODER_URL") + "?address=" + address + "&output=json&key="
                            + AppConfig.getString("BAIDUKEY") + "&city=%E5%8C%97%E4%BA%AC%E5%B8%82";
                    String response = HttpClientUtils.get(url);
                    PhoneAddressBean phoneAddressBean = new Gson().fromJson(response, PhoneAddressBean.class);
                    handler.sendEmptyMessage(4);
                    // Only a non-null result whose status equals OK in any letter case is used.
                    // Any other reply just hides loading, with no message 8.
                    if (phoneAddressBean != null && phoneAddressBean.getResult() != null && "OK".equalsIgnoreCase(phoneAddressBean.getStatus())) {
                        phoneAddressBean.getResult().setPhoneNumber(phoneNumber);

                        PhoneAddressBean.ResultBean.LocationBean resultLocation = phoneAddressBean.getResult().getLocation();
                        // The geocoded latitude and longitude are saved with the number as user
                        // name, and location is built from the same values for updateView.
                        locationHistory = new LocationHistory().setLatituide(resultLocation.getLat()).setLogituide(resultLocation.getLng())
                                .setUserName(phoneNumber).setAddress(address);
                        location = new LatLng(locationHistory.getLatituide(), locationHistory.getLogituide());
                        // Message 6 makes the handler call onLocationLoaded, so the map and view
                        // changes happen on the handler's thread, not on this worker.
                        handler.sendMessage(handler.obtainMessage(6, address));
                    }
                } catch (Exception e) {
                    // Any failure, such as a network error or malformed JSON, lands here. Loading
                    // is hidden first, then the not-found toast is shown.
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                        handler.sendEmptyMessage(8);
                    }
                }
            }
        }).start();
    }

    private void queryNumber() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        handler.sendEmptyMessage(3);
        // numberAddress must be set before the geocode returns, because updateView reads its
        // fields for the text.
        numberAddress = NumberAddressDao.getLocation(phoneNumber, activity.getPackageName());
        queryLocation(numberAddress.getCity(), phoneNumber);
    }

    private void hideMapControls() {
        // Only the MapView's second child is hidden, and only if it is an ImageView or
        // ZoomControls. Zoom controls are also turned off through the map API.
        View childAt = mapView.getChildAt(1);
        if (childAt != null && (childAt instanceof ImageView || childAt instanceof ZoomControls)) {
            childAt.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }


    private void onLocationLoaded() {
        updateView();
    }


    private void updateView() {
        // A null handler means onDestroy has run, so the map and views are left alone.
        if (handler == null) {
            return;
        }
        GpsLocator locator = new GpsLocator(this);
        // A missing point, or one with a zero coordinate, falls back to the device position. For
        // example, (0.0, 116.4) is replaced because its latitude is 0.
        if (location == null || location.latitude == 0 || location.longitude == 0)
            this.location = new LatLng(locator.getLatitude(), locator.getLongitude());
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(location).zoom(18f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));//有动画效果
        // Without locationHistory the marker and text would have no data, so only the camera
        // moves.
        if (locationHistory == null)
            return;
        String name = locationHistory.getUserName();
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon);
        MarkerOptions options = new MarkerOptions().position(location)
                .icon(descriptor);
        // The previous number's marker is cleared, so only this one shows.
        baiduMap.clear();
        baiduMap.addOverlay(options);
        // The data panel replaces the empty hint when the first result arrives, and stays visible
        // for later ones.
        if (addressDataView.getVisibility() == View.GONE) {
            addressDataView.setVisibility(View.VISIBLE);
            notDataHint.setVisibility(View.GONE);
        }
        phoneText.setText(name);
        addressText.setText(numberAddress.getProvince() + " " + numberAddress.getCity());
        areaText.setText(numberAddress.getArea());
        simTypeText.setText("中国" + numberAddress.getType());
        hideKeyboard();
    }

    @Override
    public void initContent() {
        // The handler is created before anything else because queryNumber, called at the end of
        // this method, posts to it.
        handler = new AddressHandler(this);
        showBackView();
        relativeLayout = findViewById(R.id.relativeLayout);

        phoneText = findViewById(R.id.tvPhone);
        addressText = findViewById(R.id.tvAddressText);
        areaText = findViewById(R.id.tvAreaText);
        simTypeText = findViewById(R.id.tvSIMTypeText);
        phoneInput = findViewById(R.id.etPhone);
        queryButton = findViewById(R.id.tvQuery);
        addressDataView = findViewById(R.id.addressData);
        notDataHint = findViewById(R.id.notDataHint);

        queryButton.setOnClickListener(this);
        // Both extras come from the launching intent. With show_details false, relativeLayout is
        // hidden and the title is left blank.
        if (getIntent() != null) {
            showDetails = getIntent().getBooleanExtra("show_details", false);
            phoneNumber = getIntent().getStringExtra("extra_bean");
        }
        relativeLayout.setVisibility(showDetails ? View.VISIBLE : View.GONE);
        setTitle(showDetails ? "手机号码归属地查询" : "");

        //获取地图控件引用
        mapView = findViewById(R.id.bmapView);

        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);//禁用我的位置
        baiduMap.setIndoorEnable(false);
        // The load callback lets onMapLoaded hide the built-in controls once the map is ready.
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);
        // A number passed in the intent is looked up at once; otherwise the screen waits for the
        // query button.
        if (!TextUtils.isEmpty(phoneNumber)) {
            queryNumber();
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tvQuery:
                String phoneNumber = phoneInput.getText().toString();

                // The field is updated and queried only when AccountUtils accepts the input;
                // otherwise the previous number stays.
                if (AccountUtils.isValidPhone(activity, phoneNumber)) {
                    this.phoneNumber = phoneNumber;
                    showBackView();
                    queryNumber();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (handler != null) {
            // Queued messages are removed so none of them reaches the activity after it is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * PanoramaViewListener callbacks that do nothing here.
     */
    @Override
    public void onCustomMarkerClick(String s) {

    }

    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onMessage(String s, int i) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onLoadPanoramaEnd(String id) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onLoadPanoramaError(String s) {
        // Uses runOnUiThread so the toast is shown from the main thread, whichever thread calls
        // this listener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AddressActivity.this,
                        "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMapLoaded() {
        hideMapControls();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
    }

    @Override
    protected void onPause() {
        // Map lifecycle calls are forwarded so the map pauses and resumes with the activity.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void panoramaClick(View view) {
        // Opens the panorama screen at the current map target.
        PanoramaActivity.start(this, location);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }

    private void showUnknownDialog() {


        // Non-cancelable, so the user must pick a button. Locating looks the region up again and
        // geocodes its city the same way queryNumber does; cancelling closes the whole screen.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                NumberAddressBean numberAddressBean = NumberAddressDao.getLocation(phoneNumber, activity.getPackageName());

                                queryLocation(numberAddressBean.getCity(), phoneNumber);
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                finish();

            }
        }).setCancelable(false).create().show();
    }
}
