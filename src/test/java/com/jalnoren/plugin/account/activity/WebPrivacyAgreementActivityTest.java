/*
 * Robolectric tests for WebPrivacyAgreementActivity. Each test builds a resumed activity and its
 * WebView, then checks the page it loads, the WebView settings and how the activity can be closed.
 */
package com.jalnoren.plugin.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalnoren.plugin.account.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebPrivacyAgreementActivityTest {
    private WebPrivacyAgreementActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so its WebView is already
        // configured and has been given a URL.
        activity = Robolectric.buildActivity(WebPrivacyAgreementActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    @Test
    public void showsAgreementPageFromAssets() throws Exception {
        assertEquals("file:///android_asset/web/privacy_agreement.html", shadowOf(webView).getLastLoadedUrl());
        try (InputStream page = activity.getAssets().open("web/privacy_agreement.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<title>"));
        }
    }

    @Test
    public void setsWebViewSettings() {
        WebSettings settings = webView.getSettings();
        // JavaScript stays on while file access and network images are turned off.
        assertTrue(settings.getJavaScriptEnabled());
        assertFalse(settings.getAllowFileAccess());
        assertTrue(settings.getBlockNetworkImage());
    }

    @Test
    public void backIsSwallowedAndHaveReadCloses() {
        // Neither onBackPressed nor a back key-up finishes the activity. onKeyUp returning true
        // means the key was consumed, so only the have-read button closes the page.
        activity.onBackPressed();
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tv_have_read).performClick();
        assertTrue(activity.isFinishing());
    }
}
