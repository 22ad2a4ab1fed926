/*
 * Shows a QR code for the app's download link and shares it. initQrCode reads the link from the
 * cached login config, falling back to the app name, shows a loading indicator and encodes a
 * 400x400 bitmap on a background thread. The handler receives message 0 on the main thread, hides
 * the progress and puts the bitmap in the image view. Tapping share sends the bitmap as an image
 * if one exists, otherwise the plain text.
 */
package com.yd.pdwrj.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.net.net.CacheUtils;
import com.yd.pdwrj.util.AppConfig;
import com.yd.pdwrj.util.GpsUtils;
import com.yd.pdwrj.util.QrCodeUtils;

/**
*******************************************************************************
* 分享界面
*******************************************************************************
*/

public class ShareActivity extends BaseActivity {
    private ImageView qrCodeView;
    /**
     * Written by the worker thread and read on the main thread; it stays null until encoding
     * finishes, or for good if encode returns null.
     */
    private Bitmap qrBitmap;
    private String shareUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initContent() {
        qrCodeView = findViewById(R.id.ivQrCode);
        findViewById(R.id.tvShare).setOnClickListener(view -> onShareClick(view));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("分享应用");
        initQrCode();
    }

    private void onShareClick(View view) {
        shareQrCode();
    }

    private void shareQrCode() {
        try {
            // If share is tapped before encoding finishes, qrBitmap is still null and the text is
            // shared instead.
            if (qrBitmap != null) {
                GpsUtils.shareImage(activity, "分享应用", qrBitmap);
            } else {
                GpsUtils.shareText(activity, "分享应用", shareUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initQrCode() {
        shareUrl = CacheUtils.getLoginData().getConfig("app_download_url","");
        // A null, empty or blank value such as "  " falls back to the app name, so the code then
        // encodes that name instead of a link.
        if (shareUrl == null || shareUrl.trim().equals("")) {
            shareUrl = AppConfig.getAppName();
        }
        showLoading();
        // Encoding runs off the main thread; its result returns through the handler, not through a
        // return value.
        new Thread(() -> generateQrBitmap()).start();
    }

    private void generateQrBitmap() {
        qrBitmap = QrCodeUtils.encode(shareUrl, 400, 400, "UTF-8", "H", "1", Color.BLACK, Color.WHITE);
        // 0 is the only message code handleMessage acts on.
        handler.sendEmptyMessage(0);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Progress is dismissed even when no bitmap was produced, leaving the image view
                // unchanged.
                dismissProgress();
                if (qrBitmap != null) {
                    qrCodeView.setImageBitmap(qrBitmap);
                }
            }
        }
    };

}
