/*
 * Shows one user's location track on a Baidu map for a chosen day range and lets the viewer zoom
 * or leave. Day buttons call selectDay with an index: 1 for the seven-day view, 0 for today, -1
 * for yesterday and -2 for two days ago. When the type argument is 0 the track comes from the
 * server; otherwise it comes from fixed sample routes built when the view is created. A single-day
 * server query goes through HistoryInterface and its result comes back as an EventBus event, while
 * the seven-day view chains three Rx queries that fill recordedPoints one day at a time. Every
 * path ends in drawRoute, which clears the map, draws the line with start and end markers and
 * frames the camera, while map lifecycle calls are forwarded to the MapView.
 */
package com.yd.pdwrj.fragment;

import android.os.Bundle;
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

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseFragment;
import com.yd.pdwrj.net.interfaceManager.HistoryInterface;
import com.yd.pdwrj.net.net.ApiFriendDeleteResponse;
import com.yd.pdwrj.net.net.DataResponse;
import com.yd.pdwrj.net.net.HttpUtils;
import com.yd.pdwrj.net.net.PagedList;
import com.yd.pdwrj.net.net.common.CommonApiService;
import com.yd.pdwrj.net.net.common.dto.QueryLocationHistoryDto;
import com.yd.pdwrj.net.net.common.vo.LocationHistory;
import com.yd.pdwrj.util.NetworkUtils;
import com.yd.pdwrj.util.AppConfig;
import com.yd.pdwrj.util.ToastUtils;
import com.yd.pdwrj.util.TimeUtils;

import de.greenrobot.event.ThreadMode;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Receives map load and status callbacks from the map and handles every button click itself.
 */
public class HistoryFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMapStatusChangeListener, View.OnClickListener {
    private TextView day3Button;
    private TextView day2Button;
    private TextView day4Button;
    private String phoneNumber, userName;
    private TextView day1Button;
    private BaiduMap baiduMap;
    private MapView mapView = null;
    /**
     * Label of the last tapped day button, used in the toast drawRoute shows when a day has no
     * points; it starts on the seven-day label to match the first selection.
     */
    private String selectedDay = "近七天";
    /**
     * Current day index (1, 0, -1 or -2); it starts at 2, which no button uses, so the first
     * selectDay(1) from onCreateView is not skipped by the same-index check.
     */
    private int dayIndex = 2;
    /**
     * Read from the type argument with default 0; 0 selects server data and any other value
     * selects the sample routes.
     */
    private int queryType;
    /**
     * All three sample routes joined in order, drawn for the seven-day view when queryType is not
     * 0.
     */
    private List<LatLng> allPoints = new ArrayList<>();
    /**
     * Sample routes indexed by day distance: 0 today, 1 yesterday, 2 two days ago.
     */
    private List<List<LatLng>> dayRoutes = new ArrayList<>();
    /**
     * Seven-day points from the server, kept between selections so a later seven-day tap redraws
     * them without querying again.
     */
    private List<LatLng> recordedPoints = new ArrayList<>();
    /**
     * Set in fetchRecentHistory before the first query; queryHistory relies on it being set.
     */
    private CommonApiService apiService;
    /** The history query in flight, disposed when the fragment is destroyed. */
    private Disposable historyQuery;

    /**
     * The argument keys written here are the ones initViews reads back; phoneNumber is also sent
     * as the other user's name in every history query.
     */
    public static HistoryFragment newInstance(String phoneNumber, String userName, int type) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("name", userName);
        bundle.putInt("type", type);
        HistoryFragment fragment = new HistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // Sample routes must exist and the buttons be bound before selectDay(1) runs, because it
        // highlights the buttons and may draw from dayRoutes or allPoints.
        initSampleRoutes();
        initViews(view);
        selectDay(1);
        return view;
    }

    public void initViews(View view) {
        // Pairs with the unregister in onDestroy; the history result and delete-friend responses
        // arrive through this registration.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("phoneNumber");
            userName = getArguments().getString("name");
            queryType = getArguments().getInt("type", 0);
        }
        mapView = view.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);
        TextView tvName = view.findViewById(R.id.tvName);
        TextView tvPhone = view.findViewById(R.id.tvPhone);
        TextView tvTime = view.findViewById(R.id.tvTime);
        day1Button = view.findViewById(R.id.tvDay1);
        day2Button = view.findViewById(R.id.tvDay2);
        day3Button = view.findViewById(R.id.tvDay3);
        day4Button = view.findViewById(R.id.tvDay4);
        day1Button.setOnClickListener(this);
        day2Button.setOnClickListener(this);
        day3Button.setOnClickListener(this);
        day4Button.setOnClickListener(this);
        view.findViewById(R.id.ivReturn).setOnClickListener(this);
        view.findViewById(R.id.tvLocation).setOnClickListener(this);
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.minus).setOnClickListener(this);
        // A missing or empty name shows a fixed placeholder.
        tvName.setText(TextUtils.isEmpty(userName) ? "未命名" : userName);
        tvPhone.setText(phoneNumber);
        day1Button.setText("近七天");
        day2Button.setText("今天");
        day3Button.setText("昨天");
        // The fourth button is labelled from TimeUtils for day -2, the same index it passes to
        // selectDay.
        day4Button.setText(TimeUtils.getDayLabel(-2));
        ((TextView) view.findViewById(R.id.tvMapNo)).setText(AppConfig.getString("MAP_NO"));
    }

    @Override
    public void onMapLoaded() {
        hideZoomControls();
    }

    /**
     * Hides the MapView's second child when it is an image or zoom control and turns off the
     * built-in zoom buttons; zooming goes through the add and minus views in onClick.
     */
    private void hideZoomControls() {
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    /**
     * Receives the result of the single-day query sent in loadDay; the loading dialog is dismissed
     * even when the list is null, and then the current drawing stays.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> locationHistories) {
        dismissProgress();
        if (null != locationHistories) {
            drawHistory(locationHistories);
        }
    }

    /**
     * A successful delete closes the hosting activity; a failure shows the server message and
     * calls cancelEventDelivery on the response.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.MainThread)
    public void deleteFriend(ApiFriendDeleteResponse response) {
        if (response.success()) {
            Objects.requireNonNull(getActivity()).finish();
        } else {
            ToastUtils.show(context, response.getMessage());
            EventBus.getDefault().cancelEventDelivery(response);
        }
    }

    /**
     * Converts each record to a LatLng in list order and draws it; a null list draws nothing and
     * leaves the map as it is.
     */
    private void drawHistory(List<LocationHistory> locationHistories) {
        if (null != locationHistories) {
            List<LatLng> latLngs = new ArrayList<>();
            for (LocationHistory location : locationHistories) {
                latLngs.add(new LatLng(location.getLatituide(), location.getLogituide()));
            }
            drawRoute(latLngs);
        }
    }

    /**
     * Returns at once when the index is already selected, so tapping the active button neither
     * queries nor redraws; otherwise it highlights the button and picks the data source from
     * queryType.
     */
    private void selectDay(int type) {
        if (dayIndex == type) {
            return;
        }
        dayIndex = type;
        highlightDayButton(type);
        if (queryType == 0) {
            // For index 1 the date string is computed but loadDay ignores it.
            loadDay(TimeUtils.getQueryDay(dayIndex));
        } else {
            drawSelectedDay();
        }
    }

    private void loadDay(String date) {
        // The seven-day view branches off before the network check, so only single-day queries are
        // stopped when offline.
        if (dayIndex == 1) {
            drawRecordedOrFetch();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog shown here is dismissed in historyEvent.
        showLoading();
        QueryLocationHistoryDto query = new QueryLocationHistoryDto().setDay(date).setOtherUserName(phoneNumber);
        HistoryInterface.history(query);
    }

    private void drawRecordedOrFetch() {
        if (recordedPoints != null && recordedPoints.size() != 0) {
            drawRoute(recordedPoints);
        } else {
            fetchRecentHistory();
        }
    }

    private void drawSelectedDay() {
        if (dayIndex == 1) {
            drawRoute(allPoints);
            return;
        }
        // Math.abs maps indexes 0, -1 and -2 to dayRoutes positions 0, 1 and 2; index 1 never
        // reaches this line.
        drawRoute(dayRoutes.get(Math.abs(dayIndex)));
    }

    /**
     * Builds three fixed five-point routes, adds each to dayRoutes in order and appends it to
     * allPoints, so allPoints ends with 15 points.
     */
    private void initSampleRoutes() {
        List<LatLng> todayRoute = new ArrayList<>();
        todayRoute.add(new LatLng(23.141312, 113.197912));
        todayRoute.add(new LatLng(23.133054, 113.197644));
        todayRoute.add(new LatLng(23.132778, 113.188245));
        todayRoute.add(new LatLng(23.138352, 113.18875));
        todayRoute.add(new LatLng(23.142348, 113.187527));
        dayRoutes.add(todayRoute);
        allPoints.addAll(todayRoute);
        List<LatLng> yesterdayRoute = new ArrayList<>();
        yesterdayRoute.add(new LatLng(23.149263, 113.194983));
        yesterdayRoute.add(new LatLng(23.149293, 113.203105));
        yesterdayRoute.add(new LatLng(23.1538212, 113.203845));
        yesterdayRoute.add(new LatLng(23.157481, 113.207246));
        yesterdayRoute.add(new LatLng(23.154156, 113.210239));
        dayRoutes.add(yesterdayRoute);
        allPoints.addAll(yesterdayRoute);
        List<LatLng> olderRoute = new ArrayList<>();
        olderRoute.add(new LatLng(23.156543, 113.228264));
        olderRoute.add(new LatLng(23.158615, 113.235259));
        olderRoute.add(new LatLng(23.165293, 113.234787));
        olderRoute.add(new LatLng(23.180837, 113.238639));
        olderRoute.add(new LatLng(23.179457, 113.245183));
        dayRoutes.add(olderRoute);
        allPoints.addAll(olderRoute);
    }

    /**
     * Resets all four buttons to black text on the plain background, then marks the one matching
     * the index; an index outside 1, 0, -1 and -2 leaves none marked.
     */
    private void highlightDayButton(int type) {
        day1Button.setTextColor(getResources().getColor(R.color.black));
        day2Button.setTextColor(getResources().getColor(R.color.black));
        day3Button.setTextColor(getResources().getColor(R.color.black));
        day4Button.setTextColor(getResources().getColor(R.color.black));
        day1Button.setBackgroundResource(R.drawable.oval_background22);
        day2Button.setBackgroundResource(R.drawable.oval_background22);
        day3Button.setBackgroundResource(R.drawable.oval_background22);
        day4Button.setBackgroundResource(R.drawable.oval_background22);
        if (type == 1) {
            day1Button.setTextColor(getResources().getColor(R.color.white));
            day1Button.setBackgroundResource(R.drawable.oval_theme_selector22);
        } else if (type == 0) {
            day2Button.setTextColor(getResources().getColor(R.color.white));
            day2Button.setBackgroundResource(R.drawable.oval_theme_selector22);
        } else if (type == -1) {
            day3Button.setTextColor(getResources().getColor(R.color.white));
            day3Button.setBackgroundResource(R.drawable.oval_theme_selector22);
        } else if (type == -2) {
            day4Button.setTextColor(getResources().getColor(R.color.white));
            day4Button.setBackgroundResource(R.drawable.oval_theme_selector22);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.minus:
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
                break;
            case R.id.add:
                baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
                break;
            // Both the return arrow and the location text close the hosting activity.
            case R.id.ivReturn:
            case R.id.tvLocation:
                Objects.requireNonNull(getActivity()).finish();
                break;
            case R.id.tvDay1:
                // The label is stored before selectDay so a no-data toast names the tapped day.
                selectedDay = day1Button.getText().toString();
                selectDay(1);
                break;
            case R.id.tvDay2:
                selectedDay = day2Button.getText().toString();
                selectDay(0);
                break;
            case R.id.tvDay3:
                selectedDay = day3Button.getText().toString();
                selectDay(-1);
                break;
            case R.id.tvDay4:
                selectedDay = day4Button.getText().toString();
                selectDay(-2);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only the handle last stored by queryHistory is disposed; in the seven-day chain that is
        // the query still running, since each one starts only after the previous one delivers.
        if (historyQuery != null) historyQuery.dispose();
        mapView.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding or showing through a fragment transaction doesn't trigger onPause or onResume, so
        // the map is paused and resumed here as well.
        super.onHiddenChanged(hidden);
        if (hidden)
            mapView.onPause();
        else
            mapView.onResume();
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

    /**
     * The status-change callbacks are required by the listener interface and do nothing.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus status) {

    }

    @Override
    public void onMapStatusChange(MapStatus status) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Clears every overlay first, so an empty list leaves a blank map with a toast naming
     * selectedDay; otherwise it draws the line at z-index 3 and draggable markers at z-index 8 on
     * the first and last points.
     */
    private void drawRoute(List<LatLng> pointList) {
        baiduMap.clear();
        if (pointList == null || pointList.size() == 0) {
            Toast.makeText(context, "没有找到" + selectedDay + "历史轨迹记录", Toast.LENGTH_LONG).show();
            return;
        }
        // Any exception from building or adding the line is printed and drawing continues, so the
        // markers and camera move still happen.
        try {
            PolylineOptions routeOverlay = new PolylineOptions()
                    .width(13)
                    .color(getResources().getColor(R.color.colorThemeDark))
                    .points(pointList);
            Polyline poly = (Polyline) baiduMap.addOverlay(routeOverlay);
            poly.setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LatLng start = pointList.get(0);
        BitmapDescriptor startPoint =
                BitmapDescriptorFactory.fromResource(R.mipmap.start_icon);
        MarkerOptions startMarker = new MarkerOptions().position(start)
                .icon(startPoint).zIndex(8).draggable(true);
        LatLng end = pointList.get(pointList.size() - 1);
        BitmapDescriptor endPoint =
                BitmapDescriptorFactory.fromResource(R.mipmap.end_icon);
        MarkerOptions endMarker = new MarkerOptions().position(end)
                .icon(endPoint).zIndex(8).draggable(true);
        baiduMap.addOverlay(startMarker);
        baiduMap.addOverlay(endMarker);
        // Centre and zoom use only the first and last points, so a route that ends near where it
        // began is framed tightly around those two points.
        double centerLat = (start.latitude + end.latitude) / 2;
        double centerLng = (start.longitude + end.longitude) / 2;
        LatLng centerPoint = new LatLng(centerLat, centerLng);
        // Seventeen descending distances; the loop bound of 17 keeps the index inside the array.
        int[] rangeMeters = new int[]{2000000, 1000000, 500000, 200000, 100000, 50000,
                25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        int currentRange = (int) DistanceUtil.getDistance(start, end);
        // Zoom level is the index of the first range shorter than the start-end distance
        int zoomLevel = 0;
        // Example: a 3000 m distance passes every entry down to 5000 at index 9 and stops at 2000,
        // giving zoomLevel 10 and map zoom 13; a zero distance passes every entry including the
        // final 0, so the bound stops it at 17 and the zoom is 20.
        while (zoomLevel < 17 && rangeMeters[zoomLevel] >= currentRange) {
            zoomLevel++;
        }
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newLatLngZoom(centerPoint, zoomLevel + 3.0f);
        baiduMap.animateMapStatus(mapStatusUpdate);
    }

    private List<LatLng> toLatLngs(List<LocationHistory> locationHistories) {
        if (locationHistories == null) {
            // Callers pass the result to addAll, so a day without a list adds no points.
            return new ArrayList<>();
        }
        List<LatLng> latLngs = new ArrayList<>();
        for (LocationHistory location : locationHistories) {
            latLngs.add(new LatLng(location.getLatituide(), location.getLogituide()));
        }
        return latLngs;
    }

    /**
     * Runs the request on the IO scheduler and delivers on the main thread. Success hands the page
     * content to the callback; a failed response or an error dismisses the loading dialog, shows
     * the message and skips the callback, which ends any chain built on it.
     */
    private void queryHistory(QueryLocationHistoryDto queryDto, HistoryCallback callback) {
        apiService.historyRx(queryDto)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataResponse<PagedList<LocationHistory>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each new query replaces the stored handle.
                        historyQuery = d;
                    }

                    @Override
                    public void onNext(DataResponse<PagedList<LocationHistory>> response) {
                        if (response.success()) {
                            // A null content list reaches the callback as it is, and toLatLngs
                            // turns it into no points.
                            callback.onHistoryLoaded(response.getData().getContent());
                        } else {
                            dismissProgress();
                            ToastUtils.show(context, response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable err) {
                        dismissProgress();
                        ToastUtils.show(context, err.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Empties the cache, then queries today, yesterday and two days ago one after another, each
     * step appending its points before starting the next. Today's points come first, so the start
     * marker falls on today's first point and the end marker on the last point of two days ago.
     */
    private void fetchRecentHistory() {
        showLoading();
        // If a later step fails, points from earlier steps stay here, and the next seven-day
        // selection draws them without querying again.
        recordedPoints.clear();
        recordedPoints = new ArrayList<>();
        apiService = HttpUtils.getInstance().getService(CommonApiService.class);
        QueryLocationHistoryDto todayQuery = new QueryLocationHistoryDto().setDay(TimeUtils.getQueryDay(0)).setOtherUserName(phoneNumber);
        QueryLocationHistoryDto yesterdayQuery = new QueryLocationHistoryDto().setDay(TimeUtils.getQueryDay(-1)).setOtherUserName(phoneNumber);
        QueryLocationHistoryDto twoDaysAgoQuery = new QueryLocationHistoryDto().setDay(TimeUtils.getQueryDay(-2)).setOtherUserName(phoneNumber);
        queryHistory(todayQuery, history -> appendAndFetch(yesterdayQuery, twoDaysAgoQuery, history));
    }

    /**
     * Second step: appends today's points and queries yesterday.
     */
    private void appendAndFetch(final QueryLocationHistoryDto yesterdayQuery, final QueryLocationHistoryDto twoDaysAgoQuery,
                                List<LocationHistory> history) {
        recordedPoints.addAll(toLatLngs(history));
        queryHistory(yesterdayQuery, list -> fetchOlderHistory(twoDaysAgoQuery, list));
    }

    /**
     * Third step: appends yesterday's points and queries two days ago, which finishes in
     * finishLoading.
     */
    private void fetchOlderHistory(final QueryLocationHistoryDto query, List<LocationHistory> history) {
        recordedPoints.addAll(toLatLngs(history));
        queryHistory(query, this::finishLoading);
    }

    /**
     * Appends the last day's points, closes the loading dialog and draws the whole list; an empty
     * total shows the no-data toast.
     */
    private void finishLoading(List<LocationHistory> list) {
        recordedPoints.addAll(toLatLngs(list));
        dismissProgress();
        drawRoute(recordedPoints);
    }

    /**
     * Continuation through which queryHistory passes a successful page's content to the next step.
     */
    interface HistoryCallback {
        void onHistoryLoaded(List<LocationHistory> historyList);
    }
}
