/*
 * Shows a contact's last known location on a Baidu map beside the contact's phone and name, or a
 * fixed default place, depending on the type argument. onCreateView reads the arguments, binds the
 * views and creates the handler, sets up the map, then starts locating; refreshMapMarker needs
 * both the handler and the map, so this order matters. A last-location request raises a progress
 * dialog through LocationHandler, and a LocationHistory event from EventBus places the marker and
 * dismisses the dialog. Clicks open the history screen, recenter, zoom or finish the activity, and
 * the fragment forwards its lifecycle calls to the map view.
 */
package com.yd.pdwrj.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.activity.HistoryActivity;
import com.yd.pdwrj.base.BaseFragment;
import com.yd.pdwrj.net.interfaceManager.LocationInterface;
import com.yd.pdwrj.net.net.ApiFriendDeleteResponse;
import com.yd.pdwrj.net.net.common.dto.LastLocationDto;
import com.yd.pdwrj.net.net.common.vo.LocationHistory;
import com.yd.pdwrj.util.AppConfig;
import com.yd.pdwrj.util.GpsLocator;
import com.yd.pdwrj.util.NetworkUtils;
import com.yd.pdwrj.util.TimeUtils;
import com.yd.pdwrj.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.Objects;

public class LocationFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback {

    private TextView nameView;
    private MapView mapView = null;
    private TextView phoneView;
    private BaiduMap baiduMap;
    private TextView addressView;
    /**
     * Point the map centers on and marks; null or a zero coordinate makes refreshMapMarker replace
     * it with the device's GPS reading.
     */
    private LatLng position;
    /**
     * Source of the address label; while it is null, refreshMapMarker only moves the camera and
     * adds no marker.
     */
    private LocationHistory locationHistory;
    /**
     * Created in initViews and nulled in onDestroy; refreshMapMarker returns early outside that
     * span.
     */
    private LocationHandler handler;
    private String phone;
    private String name;
    private int locationType;

    /**
     * Fixed coordinates and address used when locationType is not 0; the map is refreshed at once
     * because no network reply is awaited.
     */
    private void useDefaultLocation() {
        position = new LatLng(23.142111, 113.210572);
        locationHistory = new LocationHistory();
        locationHistory.setAddress("广东省广州市中山五路219号爱丁堡酒店");
        refreshMapMarker();

    }

    /**
     * locationType is stored under "extra_type" and read back as locationType. 0 means fetch the last
     * location, and any other value uses the fixed default.
     */
    public static LocationFragment newInstance(String phone, String name, int locationType) {
        LocationFragment fragment = new LocationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_bean", phone);
        bundle.putString("extra_name", name);
        bundle.putInt("extra_type", locationType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Re-animates the camera to the current position at zoom 18 without touching markers or
     * falling back to GPS; does nothing until both the map and a position exist.
     */
    private void centerOnPosition() {
        if (position != null && baiduMap != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(position).zoom(18F);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Without a network it only shows a toast and returns before the progress dialog is raised, so
     * nothing needs dismissing. Otherwise message 1 shows progress, and lastLocation sends message
     * 2 when a LocationHistory event arrives.
     */
    private void requestLastLocation() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        handler.sendEmptyMessage(1);
        LocationInterface.lastLocation(new LastLocationDto().setOtherUserName(phone));
    }

    /**
     * Missing arguments leave phone and name null and locationType 0, so startLocating then
     * requests the last location.
     */
    private void readArguments() {
        if (getArguments() != null) {
            locationType = getArguments().getInt("extra_type");
            phone = getArguments().getString("extra_bean");
            name = getArguments().getString("extra_name");
        }
    }

    /**
     * Accepts a history only when latitude and longitude are both strictly positive; zero,
     * negative or null input keeps the previous position and shows a toast instead. For example,
     * latitude 23.1 with longitude -5.0 is rejected.
     */
    private void showHistoryLocation(LocationHistory history) {
        if (history != null && history.getLatituide() > 0 && history.getLogituide() > 0) {
            locationHistory = history;
            position = new LatLng(locationHistory.getLatituide(), locationHistory.getLogituide());
            refreshMapMarker();
        } else {
            ToastUtils.show(getContext(), "该好友暂未使用定位");
        }
    }

    /**
     * Registers this fragment as the map-loaded callback, so hideMapControls runs through
     * onMapLoaded.
     */
    private void initMap(View view) {
        ((TextView) view.findViewById(R.id.tvMapNo)).setText(AppConfig.getString("MAP_NO"));
        mapView = view.findViewById(R.id.bmapView);//基础地图对象
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);//不显示我的位置
        baiduMap.setIndoorEnable(false);//关闭室内图
        baiduMap.setOnMapLoadedCallback(this);
    }

    //隐藏地图自带的缩放控件
    private void hideMapControls() {
        // Checks only the map view's second child and hides it if it is an image or a zoom
        // control; showZoomControls(false) then turns off the built-in zoom buttons, leaving the
        // layout's add and minus views for zooming.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    private void showContactInfo() {
        phoneView.setText(phone);//设置电话号码
        nameView.setText(TextUtils.isEmpty(name) ? "未命名" : name);//好友名称
    }

    private void startLocating() {
        if (locationType == 0) {//获取定位
            reloadLocation();
        } else {
            useDefaultLocation();
        }
    }

    /**
     * Expects a non-null region string. It refreshes the map at the current position, strips three
     * fixed substrings from the region and shows the rest in a long toast.
     */
    private void showPhoneRegion(String region) {
        refreshMapMarker();
        region = region.replace("联通", "").replace("移动", "").replace("电信", "");
        Toast.makeText(getActivity(), "定位到该号码归属地：" + region, Toast.LENGTH_LONG).show();
    }

    private void refreshMapMarker() {
        if (handler == null) {
            return;
        }
        GpsLocator mGpsLocator = new GpsLocator(getActivity());
        // A zero latitude or longitude counts as unset, so the GPS reading is used instead.
        if (position == null || position.latitude == 0 || position.longitude == 0) {
            position = new LatLng(mGpsLocator.getLatitude(), mGpsLocator.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(position).zoom(18F);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        if (locationHistory == null) {
            return;
        }
        Timestamp t = locationHistory.getLocationTime();
        String time = null;
        if (t != null && t.getTime() != 0) {
            time = TimeUtils.format(t.getTime(), "yyyy-MM-dd HH:mm");
        }
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.mipmap.location_icon);
        MarkerOptions option = new MarkerOptions().position(position)
                .icon(mCurrentMarker);//显示标志旗准备
        // Adds a new overlay on each call; earlier markers stay until reloadLocation clears the
        // map.
        baiduMap.addOverlay(option);//显示标志旗
        addressView.setText("当前位置：" + locationHistory.getAddress());

    }

    /**
     * Priority 1 delivers this before default-priority subscribers. On success the hosting
     * activity finishes; on failure the message is toasted and delivery is cancelled, so
     * lower-priority subscribers do not receive the event.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MainThread)
    public void deleteFriend(ApiFriendDeleteResponse t) {
        if (t.success()) {
            Objects.requireNonNull(getActivity()).finish();
        } else {
            ToastUtils.show(context, t.getMessage());
            EventBus.getDefault().cancelEventDelivery(t);
        }
    }

    /**
     * Handles the reply to requestLastLocation: it places the marker if the coordinates are valid,
     * then dismisses the progress dialog raised by message 1.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void lastLocation(LocationHistory t) {
        showHistoryLocation(t);
        handler.sendEmptyMessage(2);
    }

    /**
     * tvHistory passes the same phone, name and type on to the history screen; minus and add
     * change the zoom at once, while againLocation animates back to the position.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHistory:
                HistoryActivity.start(getActivity(), phone, name, locationType);
                return;
            case R.id.againLocation:
                centerOnPosition();
                return;
            case R.id.minus:
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
                return;
            case R.id.add:
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
                return;
            case R.id.ivReturn:
                Objects.requireNonNull(getActivity()).finish();
                return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Registering with EventBus before startLocating keeps the reply event from being missed.
        // readArguments must precede showContactInfo and startLocating, and initViews and initMap
        // must both run before startLocating, because refreshMapMarker uses the handler and the
        // map.
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        EventBus.getDefault().register(this);
        readArguments();
        initViews(view);
        initMap(view);
        showContactInfo();//显示
        startLocating();//获取定位
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus, destroys the map view, drops pending handler messages and
        // nulls the handler, so later refreshMapMarker calls return early.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown or hidden by a transaction keeps its resumed state, so the map view is
        // also paused and resumed here, not only in onPause and onResume.
        if (hidden) {
            mapView.onPause();
            return;
        } else {
            mapView.onResume();
            return;
        }
    }

    @Override
    public void onMapLoaded() {
        hideMapControls();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    public void initViews(View view) {
        handler = new LocationHandler(this);
        addressView = view.findViewById(R.id.tvLocation);
        nameView = view.findViewById(R.id.tvName);
        phoneView = view.findViewById(R.id.tvPhone);
        view.findViewById(R.id.ivReturn).setOnClickListener(this);//返回
        view.findViewById(R.id.tvHistory).setOnClickListener(this);
        view.findViewById(R.id.againLocation).setOnClickListener(this);
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.minus).setOnClickListener(this);
    }

    /**
     * Clears every overlay first, so the marker from an earlier result does not stay beside the
     * new one.
     */
    public void reloadLocation() {
        if (baiduMap != null) {
            baiduMap.clear();
        }
        requestLastLocation();
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed fragment alive;
     * messages that arrive after the fragment is collected are dropped.
     */
    private static class LocationHandler extends Handler {
        WeakReference<LocationFragment> fragmentRef;

        private LocationHandler(LocationFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocationFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // 1 shows the progress dialog, 2 hides it, 3 passes msg.obj as a region string to
            // showPhoneRegion, and 4 reports that no region was found.
            switch (msg.what) {
                case 1:
                    fragment.showProgress(true);
                    return;
                case 2:
                    fragment.dismissProgress();//隐藏加载dialog
                    return;
                case 3:
                    fragment.showPhoneRegion((String) msg.obj);
                    return;
                case 4:
                    ToastUtils.show(fragment.getActivity(), "无法找到该号码归属地！");
                    return;
            }
        }
    }
}
