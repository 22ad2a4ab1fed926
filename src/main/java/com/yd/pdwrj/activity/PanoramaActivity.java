/*
 * Shows a street-view panorama for one position: start passes a LatLng as a parcelable extra under
 * "latLng", and initContent hands it to PanoramaFragment inside the fragment container.
 */
package com.yd.pdwrj.activity;

import android.content.Context;
import android.content.Intent;

import com.baidu.mapapi.model.LatLng;
import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.fragment.PanoramaFragment;

/**
 * 街景页面
 */
public class PanoramaActivity extends BaseActivity {
    
    private LatLng panoramaPosition;
    
    public static void start(Context context, LatLng latLng) {
        Intent intent = new Intent(context, PanoramaActivity.class);
        intent.putExtra("latLng", latLng);
        context.startActivity(intent);
    }
    
    @Override
    public void initContent() {
        setTitle("街景");
        if (getIntent() != null) {
            // The position stays null if the extra is absent, and the fragment then receives null.
            panoramaPosition = getIntent().getParcelableExtra("latLng");
        }
        
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, PanoramaFragment.newInstance(panoramaPosition)).commitAllowingStateLoss();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_panorama;
    }
}
