/*
 * Builds every subclass screen in a fixed order inside onCreate. Subclasses must supply
 * initContentView, and the three init hooks do nothing unless overridden.
 */
package com.jalnoren.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalnoren.utils.LogUtil;

import org.json.JSONException;

/**
 * 页面基类: 设置 initContentView() 的视图, 再依次调用 initData, initView, initListener
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before any hook runs, so initView and initListener can find
        // views by id.
        setContentView(initContentView());
        try {
            initData();
        } catch (JSONException e) {
            // A JSONException is only logged, and initView and initListener still run, so they
            // must cope with data that was partly loaded or never loaded.
            LogUtil.e("BaseActivity", "initData: " + e.getMessage());
        }
        initView();
        initListener();
    }

    public abstract View initContentView();

    public void initData() throws JSONException {
    }

    public void initView() {
    }

    public void initListener() {
    }
}
