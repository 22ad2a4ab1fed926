/*
 * Runs the home screen: a Baidu map centred on the device's own position, a horizontal friend
 * list, and buttons for settings, SOS, compass, zoom and friend location. onCreateView builds the
 * map and views, registers with EventBus and starts the location client if permission is already
 * held. The client then reports a fix every 2000 ms, which updates the shared position fields, the
 * map marker, the info text and a throttled server upload. Friend actions pass through LoginGuard,
 * the checkLocationPermissionThen gate and the checkFriendTipThen dialog before calling the
 * network interfaces. Their results come back as EventBus events handled on the main thread.
 */
package com.yd.pdwrj.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.activity.CompassActivity;
import com.yd.pdwrj.activity.FriendActivity;
import com.yd.pdwrj.activity.LocationActivity;
import com.yd.pdwrj.activity.PayActivity;
import com.yd.pdwrj.activity.SettingActivity;
import com.yd.pdwrj.activity.SosActivity;
import com.yd.pdwrj.adapter.FriendHomeAdapter;
import com.yd.pdwrj.base.BaseFragment;
import com.yd.pdwrj.bean.eventbus.IsCityFreeEvent;
import com.yd.pdwrj.bean.eventbus.LoginExit;
import com.yd.pdwrj.bean.eventbus.LoginSucceed;
import com.yd.pdwrj.bean.eventbus.ProcessRequestFriendEvent;
import com.yd.pdwrj.bean.eventbus.RequestFriendEvent;
import com.yd.pdwrj.dialog.FriendRequestDialog;
import com.yd.pdwrj.dialog.LocationInfoDialog;
import com.yd.pdwrj.dialog.MessageDialog;
import com.yd.pdwrj.dialog.TopMessageDialog;
import com.yd.pdwrj.net.interfaceManager.FriendInterface;
import com.yd.pdwrj.net.interfaceManager.LocationInterface;
import com.yd.pdwrj.net.net.ApiQueryIsFriendResponse;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.net.net.DataResponse;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.PagedList;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.AddLocationDto;
import com.yd.pdwrj.net.net.common.dto.FriendListDto;
import com.yd.pdwrj.net.net.common.dto.IsUserLocationSharedDto;
import com.yd.pdwrj.net.net.common.dto.RequestFriendDto;
import com.yd.pdwrj.net.net.common.vo.UserVO;
import com.yd.pdwrj.util.AccountUtils;
import com.yd.pdwrj.util.AppConfig;
import com.yd.pdwrj.util.DistanceUtils;
import com.yd.pdwrj.util.GpsLocator;
import com.yd.pdwrj.util.GpsUtils;
import com.yd.pdwrj.util.LoginGuard;
import com.yd.pdwrj.util.PermissionUtils;
import com.yd.pdwrj.util.SharePreferenceUtils;
import com.yd.pdwrj.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Registers itself in initMap as the map-loaded callback, and as the click listener for every
 * button wired in initViews, so all button handling goes through the one switch in onClick.
 */
public class HomeFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, View.OnClickListener {
    // 声明LocationClient类
    private LocationClient mLocationClient = null;
    // 是否第一次定位,需要移动地图
    private boolean isFirstLoc = true;
    /**
     * Built fresh in each startLocation call and handed to the new LocationClient.
     */
    private LocationClientOption option;
    private MapView mapView = null;
    private BaiduMap baiduMap;
    private EditText et_phone;
    /**
     * The latest raw fix from the SDK. Altitude, radius, address and network type are always read
     * from it, even when its coordinates were replaced by the gpsLocator fallback.
     */
    private BDLocation bdLocation;
    /**
     * Null until the first fix reaches the listener, so moveCurrent and updateMapMarker do nothing
     * before then.
     */
    private LatLng currentLatLng;
    /**
     * Holds the last stored position. It seeds last_lat/last_lon in initMap, supplies fallback
     * coordinates when a fix is unusable, and is overwritten after every accepted fix.
     */
    private GpsLocator gpsLocator;
    /**
     * Built from the network type and error radius of each accepted fix and shown by
     * showLocationInfo.
     */
    private String locationInfoText;
    /**
     * Position of the last upload (or of gpsLocator at start-up). updateLocationToServer measures
     * movement from here and only advances it after an upload.
     */
    private double last_lat;
    private double last_lon;
    /**
     * Set by moveFriendLocation and read again later, when the isNotFriend result arrives, by
     * requestFriend (code 102) and showDialog.
     */
    private String phone;
    /**
     * Visible instead of recyclerView when the user is logged out or the friend list comes back
     * empty.
     */
    private View simulation;
    private RecyclerView recyclerView;
    /**
     * False for every new instance and set only in the listener when a fix has usable coordinates.
     * In manual-permission mode it alone decides whether gated actions run.
     */
    private boolean hasLocationFix;
    /**
     * Its three callbacks route new-friend taps to addFriend, friend taps to checkLocationShared
     * and the self entry to openMyLocation.
     */
    private FriendHomeAdapter adapter;

    /**
     * 移动到当前位置
     */
    private void moveCurrent() {
        // Uses the same zoom level 18 as the first-fix move in the location listener.
        if (currentLatLng != null) {
            if (baiduMap != null) {
                MapStatus.Builder ms = new MapStatus.Builder();
                ms.target(currentLatLng).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms.build()));
            }
        }
    }

    private void moveFriendLocation() {
        // Kept in the field rather than a local because the isNotFriend answer arrives later as an
        // event and still needs the number.
        phone = et_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(context, "请输入手机号码");
            return;
        }
        if (!AccountUtils.isPhoneNumber(phone)) {
            ToastUtils.show(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
            return;
        }
        // Reached only through noticeFriend behind LoginGuard.checkLogin, so login data is present
        // when the number is compared with the user's own name.
        if (phone.equals(CacheUtils.getLoginData().getUserName())) {
            ToastUtils.show(context, "请勿定位本用户号码");
            return;
        }
        // Three early returns guard this call: empty input, a failed AccountUtils.isPhoneNumber
        // check, or the user's own number each stop with a toast.
        isCommentFriend(phone);
    }

    /**
     * The list arrives asynchronously as a PagedList<UserVO> event in friendEventBus, which also
     * dismisses the loading dialog shown here; page 0 is always requested.
     */
    private void indexFriendList() {
        // 显示进度弹窗
        showLoading();
        // 调用查询朋友列表的接口
        FriendInterface.friendList(new FriendListDto().setPageIndex(0));
    }


    /**
     * Maps the SDK network type to the prefix of locationInfoText. For example "ll" gives "
     * GPS定位，", while null or any unlisted value gives a single space.
     */
    private String getPositionType(String locationType) {
        // "wf" 为wifi定位，"ll" 为GPS定位
        if (locationType != null) {
            if (locationType.equals("wf")) {
                return " wifi定位，";
            } else if (locationType.equals("ll")) {
                return " GPS定位，";
            }
        }
        return " ";
    }

    /**
     * Opens this app's system details page. Request code 2001 brings control back to
     * onActivityResult, which retries startLocation.
     */
    private void goToSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        try {
            // If no activity can take the intent, the exception is only printed and the user stays
            // on this screen.
            startActivityForResult(intent, 2001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only starts location when permission is already held. It never asks for permission here;
     * asking happens later, when a gated action calls checkLocationPermissionThen. Below M,
     * permissions are granted at install, so location always starts.
     */
    private void initPermissions() {
        hideMapZoomControls();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.hasPermissions(context, locationPermissions)) {
                startLocation();
            }
        } else {
            startLocation();
        }
    }

    /**
     * 检查定位权限
     */
    private boolean isAccessLocation() {
        // Both coarse and fine location must be granted; either one alone counts as no access.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Runs the chain permission gate, then friend tip, then moveFriendLocation. A refusal at any
     * step ends the chain silently.
     */
    private void noticeFriend() {

        checkLocationPermissionThen(new LocationAction() {
            @Override
            public void execute() {
                checkFriendTipThen(new ProceedCallback() {
                    @Override
                    public void onProceed() {
                        moveFriendLocation();
                    }
                });
            }
        });
    }


    /**
     * Same chain as noticeFriend, but it ends in showAddFriendDialog, which checks VIP status
     * again before opening the request dialog.
     */
    private void addFriend() {
        checkLocationPermissionThen(new LocationAction() {
            @Override
            public void execute() {
                checkFriendTipThen(new ProceedCallback() {
                    @Override
                    public void onProceed() {
                        showAddFriendDialog();
                    }
                });

            }
        });
    }

    /**
     * Needs only the permission gate; the friend tip dialog is not shown on this path.
     */
    private void openFriend() {
        checkLocationPermissionThen(new LocationAction() {
            @Override
            public void execute() {
                startActivity(new Intent(context, FriendActivity.class));
            }
        });
    }

    private void openCompass() {
        startActivity(new Intent(context, CompassActivity.class));
    }

    /**
     * Reached by non-VIP users from isCommentFriend and showAddFriendDialog.
     */
    private void showPayAd() {
        startActivity(new Intent(context, PayActivity.class));
    }

    /**
     * Only sends the request; no reply is handled in this class.
     */
    private void requestLocation(final String phone) {
        MessageDialog.Builder messageDialog = new MessageDialog.Builder(context, "温馨提示", "查看好友位置需征求对方同意才能查看，是否发送请求信息", "发送");
        messageDialog.setNegativeText("取消");
        messageDialog.build();
        messageDialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                LocationInterface.requestGetLocation(phone, 0);
            }
        });
        messageDialog.show(false);
    }

    /**
     * The isNotFriend answer arrives as an ApiQueryIsFriendResponse event in requestFriend;
     * non-VIP users are sent to the pay screen instead.
     */
    private void isCommentFriend(String phone) {
        if (AccountUtils.isVip()) {
            // 调用判断是否是好友的接口
            FriendInterface.isNotFriend(new RequestFriendDto().setOtherUserName(phone));
        } else {
            showPayAd();
        }
    }

    /**
     * Action that checkLocationPermissionThen runs only after location access is confirmed.
     */
    public interface LocationAction {
        void execute();
    }

    /**
     * Continuation that checkFriendTipThen calls either immediately or after the tip dialog is
     * confirmed.
     */
    interface ProceedCallback {
        void onProceed();
    }

    interface ResultCallback {
        void onConfirmed();
    }

    public void initMap(View view) {
        //设置地图的id号
        TextView tv_map_no = view.findViewById(R.id.tvMapNo);
        // Shows the configured "MAP_NO" value in the map header.
        tv_map_no.setText(AppConfig.getString("MAP_NO"));
        mapView = view.findViewById(R.id.bmapView);
        // 获取地图
        baiduMap = mapView.getMap();
        //打开地图定位
        baiduMap.setMyLocationEnabled(true);
        // 关闭室内图
        baiduMap.setIndoorEnable(false);
        // 地图加载完成回调
        baiduMap.setOnMapLoadedCallback(this);
        // The gpsLocator position is taken as the last upload point, so the first upload after
        // start-up needs movement away from the stored location.
        gpsLocator = new GpsLocator(context);
        last_lat = gpsLocator.getLatitude();
        last_lon = gpsLocator.getLongitude();
    }

    @Override
    public void onMapLoaded() {
        // 在加载地图成功后设置
    }

    protected void initViews(View view) {
        et_phone = view.findViewById(R.id.etPhone);
        simulation = view.findViewById(R.id.simulation);

        recyclerView = view.findViewById(R.id.recyclerView);
        //设置应用图标
        ImageView iv_icon = view.findViewById(R.id.ivIcon);
        iv_icon.setImageResource(AppConfig.getPackageInfo().applicationInfo.icon);
        //设置app的名字
        TextView tv_app_name = view.findViewById(R.id.tvAppName);
        tv_app_name.setText(AppConfig.getAppName());

        // These adapter callbacks run without LoginGuard or the permission gate, unlike the
        // equivalent buttons handled in onClick.
        adapter = new FriendHomeAdapter(context, new FriendHomeAdapter.OnHomeActionListener() {
            @Override
            public void onNewFriendClick() {
                addFriend();
            }

            @Override
            public void onFriendClick(String userPhone) {
                checkLocationShared(userPhone);
            }

            @Override
            public void onSelfClick() {
                openMyLocation();
            }
        });
        recyclerView.setAdapter(adapter);
        // Horizontal and not reversed, so friends scroll left to right.
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);

        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.friend).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.againLocation).setOnClickListener(this);
        // 放大地图
        view.findViewById(R.id.add).setOnClickListener(this);
        // 地图缩小
        view.findViewById(R.id.minus).setOnClickListener(this);
        //点击SOS呼救
        view.findViewById(R.id.sos).setOnClickListener(this);
        //指南针
        view.findViewById(R.id.compass).setOnClickListener(this);
        //体验模式
        view.findViewById(R.id.llSimulation).setOnClickListener(this);
        //添加好友
        view.findViewById(R.id.llAddFriend).setOnClickListener(this);
        //我的位置
        view.findViewById(R.id.llMeLocation).setOnClickListener(this);
        //定位朋友
        view.findViewById(R.id.tvLocation).setOnClickListener(this);
    }

    /**
     * Runs the blocking isUserLocationShared call on a new thread and posts the result back
     * through runOnUiThread. A null response shows a retry toast. A failed response shows its
     * message. A true result leads to requestLocation, and a false result shows that the friend
     * has turned off location data.
     */
    private void checkLocationShared(final String phone) {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataResponse<Boolean> booleanDataResponse = HttpUtils.getInstance().getService(CommonApiService.class).isUserLocationShared(new IsUserLocationSharedDto(phone));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if (booleanDataResponse == null) {
                            ToastUtils.show("请求失败，请重试");
                        } else {
                            if (booleanDataResponse.success()) {
                                if (booleanDataResponse.getData()) {
                                    requestLocation(phone);
                                } else {
                                    new MessageDialog.Builder(context, "无法查询数据", "对方已关闭位置数据，无法查看好友的位置", "知道了").show(false);
                                }
                            } else {
                                ToastUtils.show(booleanDataResponse.getMessage());
                            }
                        }
                    }
                });
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void exitLoginEvent(LoginExit res) {
        // The event alone does not switch views; the login state is checked again, and the
        // simulation entry replaces the friend list only when the user is really logged out.
        if (!CacheUtils.isLogin()) {
            simulation.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so it is shared by every instance. It explains the permission while the system
     * dialog is up and is dismissed in onRequestPermissionsResult.
     */
    public static TopMessageDialog permissionNoteDialog;


    /**
     * Requested with code 100 in showPermissionAd and checked against that code in
     * onRequestPermissionsResult.
     */
    private static final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> message) {
        // Dismisses the loading dialog from indexFriendList even when the message or its content
        // is null; in that case the views are left as they were.
        dismissProgress();
        if (message != null && message.getContent() != null) {
            adapter.setFriends(message.getContent());
            // An empty list shows the simulation entry and hides the list; a non-empty list does
            // the reverse.
            simulation.setVisibility(message.getContent().size() == 0 ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(message.getContent().size() == 0 ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * Any processed friend request triggers a full reload of page 0.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void processRequestFriendEvent(ProcessRequestFriendEvent res) {
        // 处理完成添加朋友后重新获取朋友列表
        indexFriendList();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent res) {
        indexFriendList();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void isCityFreeEvent(IsCityFreeEvent res) {
        if (res != null) {
            // A failed response is stored as false under "save_is_city_free"; only a successful
            // one stores its data.
            DataResponse<Boolean> booleanDataResponse = res.getCityFree();
            SharePreferenceUtils.put("save_is_city_free", booleanDataResponse.success() ? booleanDataResponse.getData() : Boolean.FALSE);
            // The callback does nothing, so the only visible effect is the tip dialog, which
            // appears when the user is VIP or the "dw_show_addfriend_tip" flag is set.
            checkFriendTipThen(new ProceedCallback() {
                @Override
                public void onProceed() {
                    // 不需要执行任何操作
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiQueryIsFriendResponse event) {
        // A successful isNotFriend answer leads to the prompt to add this number with a friend
        // request.
        if (event.success()) {
            showDialog();
        } else {
            // Code 101 records "firstFree" plus the user name in preferences and explains that the
            // friend must install the app. Code 102 checks sharing for the stored phone. Any other
            // code shows the server message.
            if (event.getCode() == 101) {
                SharePreferenceUtils.put("firstFree" + CacheUtils.getLoginData().getUserName(), true);
                new MessageDialog.Builder(context, "温馨提示", "添加好友关注后才能定位哟，请先让好友下载并安装本APP软件", "知道了").show(false);
            } else if (event.getCode() == 102) {
                // 查询对方是否共享位置后发送查看请求
                checkLocationShared(phone);
            } else {
                Toast.makeText(context, event.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2002 comes back from the GPS settings screen opened by showGps. If GPS is still off the
        // prompt repeats; if it is on, an existing client restarts.
        if (requestCode == 2002) {
            if (GpsUtils.isGpsOpen(context)) {
                if (mLocationClient != null) {
                    mLocationClient.start();
                }
            } else {
                showGps();
            }
        } else if (requestCode == 2001) {
            // In manual-permission mode the runtime check is not trusted, so location restarts
            // unconditionally; otherwise it restarts only when both permissions are now granted.
            if (PermissionUtils.needsManualPermission()) {
                startLocation();
            } else {
                if (isAccessLocation()) {
                    startLocation();
                }
            }
        }
    }

    public void showPermissionAd() {
        MessageDialog.Builder messageDialog = new MessageDialog.Builder(context, "温馨提示", "该应用需定位权限才能使用主要功能，用于获取定位信息，请您先授权", "授权");
        messageDialog.setNegativeText("取消");
        messageDialog.build();
        messageDialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Any note dialog still showing is closed first, so only one sits on screen when
                // the system permission prompt appears.
                if (permissionNoteDialog != null && permissionNoteDialog.isShowing()) {
                    permissionNoteDialog.dismiss();
                    permissionNoteDialog = null;
                }
                permissionNoteDialog = new TopMessageDialog(context, "定位权限使用说明",
                        "定位权限，用于获取位置信息");
                permissionNoteDialog.show();
                requestPermissions(locationPermissions, 100);
            }
        });
        messageDialog.show(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // Zoom in and out apply at once, without permission or login checks.
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
                break;
            case R.id.againLocation:
                //移动到当前位置
                checkLocationPermissionThen(new LocationAction() {
                    @Override
                    public void execute() {
                        moveCurrent();
                    }
                });
                break;
            case R.id.minus:
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
                break;
            case R.id.setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.share:
                //显示经纬度等信息
                checkLocationPermissionThen(new LocationAction() {
                    @Override
                    public void execute() {
                        showLocationInfo();
                    }
                });
                break;
            case R.id.friend:
                // Friend, add-friend, my-location and locate-friend first pass LoginGuard. Most
                // then also meet the permission gate inside the called method; openMyLocation does
                // not.
                LoginGuard.checkLogin(context, () -> openFriend());
                break;
            case R.id.sos:
                //点击SOS呼救
                startActivity(new Intent(context, SosActivity.class));
                break;
            case R.id.compass:
                //指南针
                checkLocationPermissionThen(new LocationAction() {
                    @Override
                    public void execute() {
                        openCompass();
                    }
                });
                break;
            case R.id.llSimulation://体验定位
                // Opens the demo entry with fixed values and a last argument of 1, where
                // openMyLocation passes 0.
                LocationActivity.start(context, "159****1100", "模拟体验", 1);
                break;
            case R.id.llAddFriend://添加好友
                LoginGuard.checkLogin(context, () -> addFriend());
                break;
            case R.id.llMeLocation://我的位置
                LoginGuard.checkLogin(context, () -> openMyLocation());
                break;
            case R.id.tvLocation://定位好友的位置
                LoginGuard.checkLogin(context, () -> noticeFriend());
                break;
            default:
                break;
        }
    }

    /**
     * 显示位置信息对话框
     */
    private void showLocationInfo() {
        // locationInfoText stays null until the first accepted fix.
        if (locationInfoText == null) {
            ToastUtils.show(context, "未获取到位置信息");
            return;
        }
        // The dialog text always reflects the most recent accepted fix, because locationInfoText
        // is rebuilt on each one.
        LocationInfoDialog dialog = new LocationInfoDialog(context, locationInfoText);
        dialog.show();
    }

    /**
     * There are two permission paths. In manual-permission mode, access is judged by hasLocationFix (a
     * usable fix arrived in this instance), not by a runtime check. Otherwise the runtime
     * permissions are checked and, if missing, requested through showPermissionAd.
     */
    public void checkLocationPermissionThen(LocationAction action) {
        if (PermissionUtils.needsManualPermission()) {
            // Because the flag starts false in each new instance, gated actions go to the settings
            // dialog until this instance has received a usable fix.
            if (hasLocationFix) {
                action.execute();
            } else {
                // Confirming goes to the app details page; returning from it restarts location
                // through request code 2001 in onActivityResult.
                MessageDialog.Builder dialog = new MessageDialog.Builder(context, "权限手动设置", "请在权限设置中授予\"定位权限\"，否则该功能无法使用", "去设置");
                dialog.setNegativeText("取消");
                dialog.setListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        goToSetting();
                    }
                });
                dialog.show(false);
            }
        } else {
            if (isAccessLocation()) {
                action.execute();
            } else {
                showPermissionAd();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters. initMap must run before initPermissions because hideMapZoomControls
        // uses mapView. Registration must come before loginSucceedEvent, so the friend list event
        // it triggers reaches friendEventBus.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initMap(view);
        initViews(view);
        EventBus.getDefault().register(this);
        initPermissions();
        // Below M this returns at once; otherwise it prompts only when GPS is off.
        showGps();
        // 开启个性化地图
        mapView.setMapCustomEnable(true);
        // Called directly with null because the handler ignores its argument and only checks the
        // login state.
        loginSucceedEvent(null);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginSucceedEvent(LoginSucceed res) {
        // The login state is checked again, so a LoginSucceed event does nothing while the user is
        // logged out.
        if (CacheUtils.isLogin()) {
            // 登录后获取好友列表
            indexFriendList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering results to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the map is paused or resumed here; the location client keeps running while the
        // fragment is hidden.
        if (hidden) {
            mapView.onPause();
        } else {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        // 在onPause时执行mapView.onPause()，实现地图生命周期管理
        mapView.onPause();
        // The client is null until startLocation has run. Stopping it here halts fixes and uploads
        // until onResume starts it again.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Closes the note dialog opened in showPermissionAd before the result is handled.
        permissionNoteDialog.dismiss();
        permissionNoteDialog = null;
        if (requestCode == 100) {
            // If any permission was refused, a dialog offers the app settings page; show(true) is
            // passed here, whereas the other dialogs use false.
            if (PermissionUtils.allGranted(grantResults)) {
                startLocation();
            } else {
                MessageDialog.Builder messageDialog = new MessageDialog.Builder(context, "权限提示", "授权失败，请在设置中手动开启定位权限，否则功能无法使用", "设置");
                messageDialog.setNegativeText("取消");
                messageDialog.setListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        goToSetting();
                    }
                });
                messageDialog.show(true);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        // 在onResume时执行mapView.onResume()，实现地图生命周期管理
        mapView.onResume();
        if (mLocationClient != null) {
            mLocationClient.start();
        }
        // Repeated on every resume so the map's zoom controls stay hidden.
        hideMapZoomControls();
        super.onResume();
    }

    private void hideMapZoomControls() {
        // Whatever view sits at child index 1 is hidden if it is an ImageView or ZoomControls.
        // INVISIBLE keeps its layout space, and the built-in controls are turned off as well.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    private void openMyLocation() {
        // Passes the logged-in user's own name with mode 0.
        LocationActivity.start(context, CacheUtils.getLoginData().getUserName(), "我自己", 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map keep its own state across recreation.
        mapView.onSaveInstanceState(outState);
    }

    private void showGps() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (!GpsUtils.isGpsOpen(context)) {
            // 转到手机设置界面，用户设置GPS
            MessageDialog.Builder messageDialog = new MessageDialog.Builder(context, "提示", "您的GPS未打开，不能进行定位，请打开GPS", "我知道了");
            messageDialog.build();
            // Confirming opens the system location-source settings with request code 2002;
            // cancelling does nothing and leaves GPS off.
            messageDialog.setListener(new MessageDialog.ChoiceListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 2002);
                }

                @Override
                public void onCancel() {

                }
            });
            messageDialog.show(false);
        }
    }

    /**
     * Every call creates a new client and listener and starts it. The options ask for high
     * accuracy, "bd09ll" coordinates, GPS on, a fix every 2000 ms, and altitude, address and
     * direction data.
     */
    public void startLocation() {
        // 声明LocationClient类
        mLocationClient = new LocationClient(context.getApplicationContext());
        // 配置定位
        option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式为高精度
        option.setCoorType("bd09ll"); // 设置返回的定位结果坐标系
        option.setOpenGps(true); // 开启GPS
        option.setScanSpan(2000); // 定位请求间隔2000毫秒
        option.setIsNeedAltitude(true); // 需要海拔高度信息
        option.setIsNeedAddress(true); // 需要地址信息
        option.setLocationNotify(true); // 设置是否当GPS有效时按照1S1次频率输出GPS结果
        option.setNeedDeviceDirect(true); // 需要设备方向
        mLocationClient.setLocOption(option);
        // 注册位置监听器
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) { // 接收百度地图定位信息
                // The null check on mapView drops fixes once the view is not available.
                if (location == null || mapView == null) {
                    return;
                }
                bdLocation = location;
                currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                //当前位置的纬度
                double latitude = currentLatLng.latitude;
                //当前位置的经度
                double longitude = currentLatLng.longitude;
                // A fix counts as usable only when neither coordinate is 0.0 or Double.MIN_VALUE.
                // Only this branch sets hasLocationFix, and checkLocationPermissionThen relies on it in
                // manual-permission mode, so without a real fix those actions keep showing the
                // settings dialog.
                if (latitude != 0.0 && longitude != 0.0 && latitude != Double.MIN_VALUE && longitude != Double.MIN_VALUE) {
                    hasLocationFix = true;
                    SharePreferenceUtils.put("IS_GET_LOCATION_PERMISSION", true);
                } else {
                    // Fallback for an unusable fix: the gpsLocator position replaces it without
                    // setting hasLocationFix. If that position also has a zero coordinate, the fix
                    // is dropped with no marker, text or upload.
                    latitude = gpsLocator.getLatitude();
                    longitude = gpsLocator.getLongitude();
                    if (latitude == 0 || longitude == 0) {
                        return;
                    }
                    currentLatLng = new LatLng(latitude, longitude);
                }
                // 首次定位时移动地图到当前位置
                if (isFirstLoc) {
                    isFirstLoc = false;
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(currentLatLng).zoom(18f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
                // Writing back keeps the fallback and the next instance's start-up seed at the
                // latest kept position.
                gpsLocator.setLatitude(currentLatLng.latitude);
                gpsLocator.setLongitude(currentLatLng.longitude);
                gpsLocator.setAltitude(bdLocation.getAltitude());
                // A null or empty address leaves the previously stored one in place.
                if (bdLocation.getAddrStr() != null && !bdLocation.getAddrStr().equals("")) {
                    gpsLocator.setAddress(bdLocation.getAddrStr());
                }
                String locationTypeText = getPositionType(bdLocation.getNetworkLocationType()); // 获取定位类型
                String errorRadius = "误差范围" + bdLocation.getRadius() + "米";
                // Example: type "ll" and radius 25.0 give " GPS定位，误差范围25.0米".
                locationInfoText = locationTypeText + errorRadius;
                final String userName = CacheUtils.getUserPassword().getUserName();
                // 更新地图上的当前位置
                updateMapMarker();
                // Used as a once-per-instance flag. The city query is sent the first time the user
                // is logged in and both province and city are non-null; its answer returns as
                // IsCityFreeEvent.
                if (isCityFree && CacheUtils.isLogin()) {

                    String city = bdLocation.getProvince() + bdLocation.getCity();
                    if (bdLocation.getProvince() != null && bdLocation.getCity() != null) {
                        LocationInterface.isCityFree(city);
                        isCityFree = false;
                    }
                }
                // Called on every kept fix; updateLocationToServer decides whether anything is
                // actually sent.
                updateLocationToServer(currentLatLng.latitude, currentLatLng.longitude, "", userName, bdLocation.getAddrStr());
            }
        });
        mLocationClient.start();
    }

    /**
     * Starts true and is cleared after the first city query, which blocks further queries.
     */
    private boolean isCityFree = true;

    /**
     * 本地更新地图标记
     */
    private void updateMapMarker() {
        if (baiduMap != null) {
            if (bdLocation != null && currentLatLng != null) {
                // Clears all overlays on each fix before setting the built-in location dot with
                // the fix's radius as accuracy.
                baiduMap.clear();
                MyLocationData locationData = new MyLocationData.Builder().accuracy(bdLocation.getRadius()).latitude(currentLatLng.latitude).longitude(currentLatLng.longitude).build();
                baiduMap.setMyLocationData(locationData);
            }
        }
    }

    /**
     * 上传位置到服务器
     */
    private void updateLocationToServer(double locationLatitude, double locationLongitude, String netName, String userName, String locationDescription) {
        // "save_time" lives in shared preferences, so the one-minute window also spans restarts,
        // while the distance baseline restarts from gpsLocator.
        long saveTime = (long) SharePreferenceUtils.get("save_time", 0L);
        double distance = DistanceUtils.getDistance(last_lon, last_lat, locationLongitude, locationLatitude);
        //距上次保存超过一分钟 并且距离大于30米
        if (saveTime < System.currentTimeMillis() - 1 * 60 * 1000L && distance > 30 && CacheUtils.isLogin()) {
            // netName is always passed as an empty string from the listener.
            LocationInterface.addLocation(new AddLocationDto().setAddress(locationDescription).setLatituide(locationLatitude).setLogituide(locationLongitude).setNetName(netName));
            // 记录本次上传的位置
            last_lat = locationLatitude;
            last_lon = locationLongitude;
            SharePreferenceUtils.put("save_time", System.currentTimeMillis());
        }
    }

    private void showAddFriendDialog() {
        if (AccountUtils.isVip()) {
            // Opened without a number, so the user enters one; this differs from showDialog, which
            // prefills the stored phone.
            FriendRequestDialog dialog = new FriendRequestDialog(context);
            dialog.show();
        } else {
            showPayAd();
        }
    }

    private void showDialog() {
        MessageDialog.Builder dialog = new MessageDialog.Builder(context, "温馨提示", "还未关注该好友，请先添加关注", "添加");
        dialog.setNegativeText("取消");
        dialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Prefills the number the user typed in moveFriendLocation.
                new FriendRequestDialog(context, phone).show();
            }
        });
        dialog.show(false);
    }

    private void checkFriendTipThen(final ProceedCallback callback) {
        // Runs the callback at once only when the flag is false and the user is not VIP. If either
        // the flag is set or the user is VIP, the tip is shown, and the callback runs only on
        // confirm.
        boolean hasShownFreeTip = CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false);
        if (!hasShownFreeTip && !AccountUtils.isVip()) {
            callback.onProceed();
            return;
        }

        MessageDialog.Builder dialog = new MessageDialog.Builder(context, "温馨提示", "获取好友位置时，需先申请添加对方为好友，对方同意后您将获取对方的地理位置、轨迹等信息，用户守护和共享位置\n需用户双方均安装该APP或付费才可提供定位服务", "确定");
        dialog.setNegativeText("取消");
        dialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                // Cancelling the dialog skips the callback, so the calling action is dropped.
                callback.onProceed();
            }
        });
        dialog.show(false);
    }
}
