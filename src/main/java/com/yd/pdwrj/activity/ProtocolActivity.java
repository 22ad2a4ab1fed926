/*
 * Shows one of three agreement pages in a WebView, chosen by the "type" int extra that launch puts
 * in the intent. Type 0 loads a bundled asset. Types 1 and 2 load remote pages with the app name,
 * company name and support QQ as query parameters. The same three values are exposed to page
 * scripts through JsInterface, registered under the name DuanZiObject.
 */
package com.yd.pdwrj.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lxbdzx.bdzx.R;
import com.yd.pdwrj.base.BaseActivity;
import com.yd.pdwrj.util.AppConfig;

public class ProtocolActivity extends BaseActivity {

    private int protocolType;

    /**
     * Adds no intent flags, so the given context must be able to start an activity directly.
     */
    public static void launch(Context context, int type) {
        Intent intent=new Intent(context, ProtocolActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_protocol;
    }

    public static class JsInterface {
        private String appName;
        private String companyName;
        private String keFuQQ;

        public JsInterface(Context context, String appName, String companyName, String keFuQQ) {
            this.appName = appName;
            this.companyName = companyName;
            this.keFuQQ = keFuQQ;
        }

        @JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @JavascriptInterface
        public String getCompanyName() {
            return companyName;
        }

        @JavascriptInterface
        public String getKeFuQQ() {
            return keFuQQ;
        }
    }

    @Override
    protected void initContent() {
        showBackView();
        // With no intent or no extra, the type stays 0 and the user agreement is shown. A type
        // outside 0 to 2 sets no title and loads nothing.
        if (getIntent() != null) {
            protocolType = getIntent().getIntExtra("type", 0);
        }
        if (protocolType == 0) {
            setTitle("用户协议");
        } else if (protocolType == 1) {
            setTitle("隐私协议");
        }else if (protocolType == 2) {
            setTitle("会员服务协议");
        }

        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Registered before any loadUrl call so the page can use it once it loads.
        webView.addJavascriptInterface(new JsInterface(this, AppConfig.getAppName(), AppConfig.getString("COMPANY_NAME"), AppConfig.getString("KEFU_QQ")), "DuanZiObject");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // JavaScript must be on for the page to call the injected interface.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (protocolType == 0) {
            webView.loadUrl("file:///android_asset/user_protocol.html");
        } else if (protocolType == 1) {
            // Query keys n, gs and qq carry the app name, company name and support QQ.
            webView.loadUrl("https://privacy.example/phonelocation.html?n=" + AppConfig.getAppName() + "&gs=" + AppConfig.getString("COMPANY_NAME") + "&qq=" + AppConfig.getString("KEFU_QQ"));
        }else if (protocolType == 2) {
            webView.loadUrl("https://privacy.example/vip_agreement.html?n=" + AppConfig.getAppName() + "&gs=" + AppConfig.getString("COMPANY_NAME") + "&qq=" + AppConfig.getString("KEFU_QQ"));
        }
    }
}
