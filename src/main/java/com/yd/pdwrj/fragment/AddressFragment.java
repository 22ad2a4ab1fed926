/*
 * Looks up the region a phone number is registered to and centres a map on that region's city. A
 * query starts from the fragment arguments or the input field. It reads the number's province,
 * city, area and carrier type from NumberAddressDao, then geocodes the city over HTTP on a
 * background thread. The worker thread posts message codes to a Handler that holds the fragment
 * only weakly, so the camera, marker and text updates run on the main thread and stop once the
 * fragment is gone. The fragment's own pause, resume, hide, save and destroy callbacks drive the
 * map view's lifecycle.
 */
package com.yd.pdwrj.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseFragment;
import com.yd.pdwrj.bean.NumberAddressBean;
import com.yd.pdwrj.bean.PhoneAddressBean;
import com.yd.pdwrj.net.net.common.dto.NumberAddressDao;
import com.yd.pdwrj.net.net.common.vo.LocationHistory;
import com.yd.pdwrj.util.AccountUtils;
import com.yd.pdwrj.util.AppConfig;
import com.yd.pdwrj.util.GpsLocator;
import com.yd.pdwrj.util.HttpClientUtils;
import com.yd.pdwrj.util.NetworkUtils;
import com.yd.pdwrj.util.TimeUtils;
import com.yd.pdwrj.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

/**
 * Listens for map load and map status changes, and for panorama events, but only onMapLoaded and
 * onLoadPanoramaError do anything.
 */
public class AddressFragment extends BaseFragment implements
        BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener,
        PanoramaViewListener, View.OnClickListener {

    /**
     * Message codes for AddressHandler: the worker thread in locateByAddress posts them to hand UI
     * work back to the thread that created the handler.
     */
    private static final int SHOW_LOADING = 3;
    private static final int HIDE_LOADING = 4;
    private static final int REFRESH_LOCATION = 6;
    private static final int SHOW_DIALOG = 7;
    private static final int LOCATE_FAILED = 8;

    private TextureMapView mapView = null;
    private BaiduMap baiduMap;

    /**
     * 当前位置坐标
     */
    private LatLng position;

    /**
     * Set only by a successful geocode; while it is null, updateMap moves the camera and then
     * returns, so no marker or detail text is drawn before the first result.
     */
    private LocationHistory locationHistory;

    private TextView phoneText;
    private TextView addressText;
    private TextView areaText;
    private TextView simTypeText;
    private EditText phoneInput;
    private TextView queryButton;
    private TextView titleText;
    private View container;


    /**
     * Filled by queryLocation before the geocode starts; updateMap reads its province, city, area
     * and type for the detail texts.
     */
    private NumberAddressBean numberAddress;

    /**
     * Static and holding the fragment through a weak reference, so queued messages do not keep a
     * destroyed fragment alive; a message that arrives after the fragment is collected is dropped.
     */
    private static class AddressHandler extends Handler {
        WeakReference<AddressFragment> fragmentRef;

        private AddressHandler(AddressFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddressFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            switch (msg.what) {
                case REFRESH_LOCATION:
                    fragment.refreshLocation();
                    break;
                case SHOW_LOADING:
                    fragment.showLoading();
                    break;
                case HIDE_LOADING:
                    fragment.dismissProgress();
                    break;
                case SHOW_DIALOG:
                    fragment.showLocateDialog();
                    break;
                case LOCATE_FAILED:
                    ToastUtils.show(fragment.context, "无法找到该号码归属地！");
                    break;
            }
        }
    }

    /**
     * Null before initViews and again after onDestroy; updateMap, locateByAddress and the worker
     * thread check it, so work stops once the fragment is torn down.
     */
    private AddressHandler handler;

    /**
     * 地图定位
     */
    private void refreshLocation() {
        updateMap();
    }

    /**
     * Runs on the main thread for REFRESH_LOCATION. Animates the camera to the current position at
     * zoom 18. When a geocoded history exists, it then replaces every overlay with a single marker
     * and fills the detail texts.
     */
    private void updateMap() {
        if (handler == null) {
            return;
        }

        GpsLocator locator = new GpsLocator(context);

        // A missing position, or one with a zero latitude or longitude, counts as unset and falls
        // back to the device fix from GpsLocator; for example (0, 116.4) is replaced.
        if (position == null ||
                position.latitude == 0 || position.longitude == 0) {
            position = new LatLng(locator.getLatitude(), locator.getLongitude());
        }

        MapStatus status = new MapStatus.Builder().target(position).zoom(18f).build();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(status));

        if (locationHistory == null) return;
        String name = locationHistory.getUserName();
        Timestamp timestamp = locationHistory.getLocationTime();
        if (timestamp != null && timestamp.getTime() != 0) {
            TimeUtils.format(timestamp.getTime(), "MM-dd HH:mm");
        }
        // The map is cleared just before the marker is added, so only the latest located number is
        // shown.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon);
        //构建MarkerOption，用于在地图上添加Marker
        MarkerOptions option = new MarkerOptions()
                .position(position)
                .icon(icon);
        //在地图上添加Marker，并显示
        baiduMap.clear();
        baiduMap.addOverlay(option);

        // The name shown here is the queried number, which locateByAddress stores as the history's
        // user name.
        phoneText.setText(name);
        addressText.setText(numberAddress.getProvince() + " " +
                numberAddress.getCity());
        areaText.setText(numberAddress.getArea());
        // The carrier type is shown with a country-name prefix.
        simTypeText.setText("中国" + numberAddress.getType());
    }

    /**
     * Shown for SHOW_DIALOG. The dialog cannot be cancelled, so the user must pick one of its two
     * buttons. The positive button looks up the number's region and geocodes its city.
     */
    private void showLocateDialog() {
        new AlertDialog.Builder(context).setTitle("提示").setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The region lookup runs inside the click handler on the main thread, and
                        // only its city is passed on.
                        NumberAddressBean numberAddressBean = NumberAddressDao.getLocation(phoneNumber,
                                context.getPackageName());
                        locateByAddress(numberAddressBean.getCity(), phoneNumber);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * Geocodes a city name to coordinates on a new thread. It first checks connectivity and the
     * handler, then shows loading. On an OK response with a result, it stores the coordinates as
     * both locationHistory and position and posts REFRESH_LOCATION so updateMap draws them.
     */
    private void locateByAddress(final String address,
                                 final String number) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        if (handler == null)
            return;
        handler.sendEmptyMessage(SHOW_LOADING);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again on the worker because onDestroy may null the handler between
                    // start() and run().
                    if (handler == null) {
                        return;
                    }
                    // The URL joins the configured geocoder endpoint, the address as given, JSON
                    // output, the configured key and a fixed city parameter that is already
                    // percent-encoded.
                    String url = AppConfig.getString("GEOCODER_URL") + "?address=" + address +
                            "&output=json&key=" + AppConfig.getString("BAIDUKEY") + "&city=%E5%8C%97%E4%BA%AC%E5%B8%82";
                    String result = HttpClientUtils.get(url);
                    PhoneAddressBean phoneAddressBean = new Gson().fromJson(result,
                            PhoneAddressBean.class);
                    // Loading is hidden as soon as the response parses, whatever its status; a
                    // non-OK status or a missing result ends silently, with no toast.
                    handler.sendEmptyMessage(HIDE_LOADING);
                    if ((phoneAddressBean != null) && (phoneAddressBean.getResult() != null)
                            && ("OK".equalsIgnoreCase(phoneAddressBean.getStatus()))) {
                        phoneAddressBean.getResult().setPhoneNumber(number);
                        PhoneAddressBean.ResultBean.LocationBean location = phoneAddressBean.getResult().getLocation();
                        locationHistory = new LocationHistory().setLatituide(location.getLat())
                                .setLogituide(location.getLng()).setUserName(number).setAddress(address);
                        // Overwriting position with the geocoded point means updateMap uses it and
                        // skips the GPS fallback.
                        position = new LatLng(locationHistory.getLatituide(), locationHistory.getLogituide());
                        handler.sendMessage(handler.obtainMessage(REFRESH_LOCATION, address));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as a network or JSON failure, hides loading and tells
                    // the user the number's region could not be found.
                    if (handler != null) {
                        handler.sendEmptyMessage(HIDE_LOADING);
                        handler.sendEmptyMessage(LOCATE_FAILED);
                    }
                }
            }
        }).start();
    }

    /**
     * Main-thread start of a lookup. It keeps the number's region in numberAddress for updateMap,
     * then geocodes its city. SHOW_LOADING is posted here and again inside locateByAddress.
     */
    private void queryLocation() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        handler.sendEmptyMessage(SHOW_LOADING);
        numberAddress = NumberAddressDao.getLocation(phoneNumber,
                context.getPackageName());
        locateByAddress(numberAddress.getCity(), phoneNumber);
    }

    /**
     * With showDetail false the detail card is gone and the title is empty. This is the case when
     * the arguments lack is_show_detail, since Bundle.getBoolean then returns false.
     */
    private void updateTitleVisibility() {
        container.setVisibility(showDetail ? View.VISIBLE : View.GONE);
        titleText.setText(showDetail ? "手机号码归属位置" : "");
    }

    /**
     * 地图加载完成事件
     */
    @Override
    public void onMapLoaded() {
        hideMapZoomControls();
    }

    /**
     * Hides the map view's child at index 1 when it is an image or a zoom control, then turns off
     * the built-in zoom buttons.
     */
    private void hideMapZoomControls() {
        View child = mapView.getChildAt(1);
        if (child != null
                && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    /**
     * The callbacks from here through onMoveStart do nothing, except onLoadPanoramaError.
     */
    @Override
    public void onCustomMarkerClick(String arg0) {
        return;
    }

    @Override
    public void onDescriptionLoadEnd(String arg0) {
        return;
    }

    @Override
    public void onLoadPanoramaBegin() {
        return;
    }

    @Override
    public void onLoadPanoramaEnd(String arg0) {
        return;
    }

    @Override
    public void onLoadPanoramaError(String arg0) {
        // The toast is posted through runOnUiThread so it shows on the main thread, whichever
        // thread reports the error.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public void onMapStatusChange(MapStatus arg0) {
        return;
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus arg0) {
        return;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0) {
        return;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0, int arg1) {

    }

    @Override
    public void onMessage(String arg0, int arg1) {
        return;
    }

    @Override
    public void onMoveEnd() {
        return;
    }

    @Override
    public void onMoveStart() {
        return;
    }

    @Override
    /**
     * 销毁地图资源
     */
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Removing queued messages and nulling the handler drops pending UI work, and makes later
        // updateMap calls and the worker thread return early.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    /**
     * 隐藏时暂停地图，显示时恢复地图
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mapView.onPause();
        } else {
            // 刷新地图
            mapView.onResume();
        }
    }

    @Override
    // 在Fragment执行onPause时执行mapView.onPause()
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    // 在Fragment执行onResume时执行mapView.onResume()
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view writes its own state into the same bundle.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * The number to query, set from the arguments in initViews or by setQueryArgs; query does
     * nothing while it is null.
     */
    private String phoneNumber;
    private boolean showDetail;

    /**
     * Public entry point, usually called after setQueryArgs. It needs the views and the handler
     * created in onCreateView, because both updateTitleVisibility and queryLocation use them.
     */
    public void query() {
        if (phoneNumber != null) {
            updateTitleVisibility();
            queryLocation();
        }
    }

    /**
     * Only stores the values; call query afterward to apply them.
     */
    public void setQueryArgs(boolean showDetail, String phoneNumber) {
        this.showDetail = showDetail;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tvQuery:
                String phone = phoneInput.getText().toString();
                // A number that passes AccountUtils validation always opens the detail view before
                // the lookup.
                if (AccountUtils.isValidPhone(context, phone)) {
                    setQueryArgs(true, phone);
                    query();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address, container, false);
        // Views and the handler must exist before updateTitleVisibility and query run. query is
        // skipped when no extra_bean argument supplied a number.
        initViews(view);
        updateTitleVisibility();
        query();
        return view;
    }

    /**
     * Creates the handler, binds the views, reads the query from the arguments and attaches this
     * fragment as the map's load and status listener. The my-location layer and indoor maps are
     * turned off.
     */
    public void initViews(View view) {
        // Built here, while the view is inflated on the main thread, so its messages are handled
        // on that thread.
        handler = new AddressHandler(this);
        titleText = view.findViewById(R.id.toolbar_title);
        container = view.findViewById(R.id.cvContainer);
        phoneText = view.findViewById(R.id.tvPhone);
        addressText = view.findViewById(R.id.tvAddressText);
        areaText = view.findViewById(R.id.tvAreaText);
        simTypeText = view.findViewById(R.id.tvSIMTypeText);
        phoneInput = view.findViewById(R.id.etPhone);
        queryButton = view.findViewById(R.id.tvQuery);
        queryButton.setOnClickListener(this);

        // Whenever arguments exist, they replace values set earlier by setQueryArgs, with null or
        // false when a key is missing.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("extra_bean");
            showDetail = getArguments().getBoolean("is_show_detail");
        }

        //获取地图控件引用
        mapView = view.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        //地图加载回调
        baiduMap.setOnMapLoadedCallback(this);
        //地图状态变化监听
        baiduMap.setOnMapStatusChangeListener(this);
    }
}
