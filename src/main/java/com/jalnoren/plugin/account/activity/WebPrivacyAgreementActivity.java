/*
 * Shows the bundled privacy agreement HTML in a WebView and keeps the user on it. Back presses are
 * swallowed by both onBackPressed and onKeyUp, so tapping the have-read view, which calls
 * finish(), is the way to leave.
 */
package com.jalnoren.plugin.account.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnoren.base.BaseActivity;
import com.jalnoren.plugin.account.R;

/**
 * Web 隐私协议页面
 */
public class WebPrivacyAgreementActivity extends BaseActivity {
    private WebView webView;
    private TextView haveReadView;

    @Override
    public View initContentView() {
        return View.inflate(this, R.layout.activity_web_privacy_agreement, null);
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.webview);
        haveReadView = findViewById(R.id.tv_have_read);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        // Wide viewport together with overview mode scales the page to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(true);
        settings.setDomStorageEnabled(true);
        webView.loadUrl("file:///android_asset/web/privacy_agreement.html");
    }

    @Override
    public void initListener() {
        haveReadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //屏蔽返回按钮
    }

    /**
     * 拦截手机自带的回退键
     * */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming KEYCODE_BACK on key-up pairs with the empty onBackPressed. Every other key
        // returns false, so it is reported as unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return false;
    }
}
