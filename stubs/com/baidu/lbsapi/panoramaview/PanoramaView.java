// Stand-in for the Baidu Panorama SDK's PanoramaView: no street imagery is fetched or drawn. A
// point counts as having a panorama when it lies in mainland China's rough bounding box
// (latitude 18..54, longitude 73..135). setPanorama reports, later on the main looper,
// onLoadPanoramaBegin and then onLoadPanoramaEnd (with a small JSON description of the point) or
// onLoadPanoramaError.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class PanoramaView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PanoramaViewListener listener;

    public enum ImageDefinition {
        ImageDefinitionMiddle
    }

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    // Longitude first, then latitude.
    public void setPanorama(final double lon, final double lat) {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PanoramaViewListener l = listener;
                if (l == null) {
                    return;
                }
                l.onLoadPanoramaBegin();
                if (lat >= 18 && lat <= 54 && lon >= 73 && lon <= 135) {
                    l.onLoadPanoramaEnd(String.format(Locale.US, "{\"lon\":%f,\"lat\":%f}", lon, lat));
                } else {
                    l.onLoadPanoramaError("no panorama at this point");
                }
            }
        });
    }

    // Lifecycle calls the SDK needs for its renderer; there is none here.
    public void onPause() {
    }

    public void onResume() {
    }

    // Drops a pending report, so a closed screen is not called back.
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
