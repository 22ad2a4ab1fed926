/*
 * Shows a Baidu street-level panorama for a LatLng passed in the arguments, falling back to the
 * device's GPS reading when the point is missing or has a zero coordinate. onCreate initializes
 * the panorama SDK manager before any view exists; onCreateView then finds the PanoramaView,
 * registers this fragment as its listener and starts loading. The load-end and error callbacks
 * toggle the view's visibility on the UI thread, and pause, resume and destroy are forwarded to
 * the view.
 */
package com.yd.pdwrj.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseFragment;
import com.yd.pdwrj.util.GpsLocator;
import com.yd.pdwrj.util.NetworkUtils;
import com.yd.pdwrj.util.ToastUtils;

import java.util.Objects;

public class PanoramaFragment extends BaseFragment implements PanoramaViewListener {
    private PanoramaView panoramaView;
    private LatLng position;

    /**
     * Uses the application context; the init status callback is empty, so the initialization
     * result is not acted on.
     */
    private void initPanoramaSdk() {
        Context applicationContext = Objects.requireNonNull(getContext()).getApplicationContext();
        BMapManager mapManager = new BMapManager(applicationContext);
        mapManager.init(status -> {
        });
    }

    private void showPanoramaView() {
        panoramaView.setVisibility(View.VISIBLE);
    }

    private void showLoadError() {
        panoramaView.setVisibility(View.INVISIBLE);
        Toast.makeText(context, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts the point from the COMMON coordinate type with CoordinateConverter before loading,
     * and setPanorama takes the longitude first. Without a network the view is set to GONE and a
     * toast is shown, so no load starts.
     */
    private void loadPanorama() {
        if (position == null || position.latitude == 0 || position.longitude == 0) {
            GpsLocator mGpsLocator = new GpsLocator(context);
            position = new LatLng(mGpsLocator.getLatitude(), mGpsLocator.getLongitude());
        }
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(position);
        LatLng latLng = converter.convert();
        double lat = latLng.latitude;
        double lng = latLng.longitude;
        if (NetworkUtils.isNetworkAvailable(context)) {
            panoramaView.setPanorama(lng, lat);
            panoramaView.setVisibility(View.VISIBLE);
        } else {
            panoramaView.setVisibility(View.GONE);
            ToastUtils.show(context, "网络未连接");
        }
    }

    public static PanoramaFragment newInstance(LatLng latLng) {
        PanoramaFragment fragment = new PanoramaFragment();
        Bundle args = new Bundle();
        args.putParcelable("latLng", latLng);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after the layout is inflated; a missing argument leaves position null, which
     * loadPanorama replaces with the GPS reading.
     */
    public void initPanoramaView(View view) {
        if (getArguments() != null) {
            position = getArguments().getParcelable("latLng");
        }
        panoramaView = view.findViewById(R.id.panorama);
        panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        panoramaView.setPanoramaViewListener(this);
        loadPanorama();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        initPanoramaSdk();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_panorama, container, false);
        initPanoramaView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the panorama view before the base class tears down; the null check covers a
        // fragment whose view was never created.
        if (panoramaView != null) {
            panoramaView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDescriptionLoadEnd(String arg0) {

    }

    @Override
    public void onCustomMarkerClick(String arg0) {

    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onLoadPanoramaEnd(String arg0) {
        // runOnUiThread makes the visibility change run on the UI thread, whichever thread
        // delivers the callback.
        getActivity().runOnUiThread(() -> showPanoramaView());
    }

    @Override
    public void onLoadPanoramaError(String arg0) {
        // On error the view becomes INVISIBLE rather than GONE, and a toast says this spot has no
        // street view.
        getActivity().runOnUiThread(() -> showLoadError());
    }

    @Override
    public void onMessage(String arg0, int arg1) {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (panoramaView != null) {
            panoramaView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (panoramaView != null) {
            panoramaView.onResume();
        }
    }
}
