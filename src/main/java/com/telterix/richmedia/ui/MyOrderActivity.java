/*
 * Shows the user's subscription list in a ListView, taking it from the application cache when the
 * cache holds one. Without it, the list is hidden and a loading dialog is shown.
 * LoadSubscriptionsTask is started after the adapter is set, whichever path was taken, and
 * onDestroy cancels it if it is still running. onPause and onResume track the application's
 * foreground time the same way the main screen does.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.adapter.OrderAdapter;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.model.ItemInfo;
import com.telterix.richmedia.util.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class MyOrderActivity extends Activity{

    private BaseApplication app;
    private Button backButton;
    private ArrayList<ItemInfo> orders = new ArrayList<ItemInfo>();
    /* 我的收藏订阅图标listView */
    ListView orderList;
    OrderAdapter orderAdapter;
    AppPreferences prefs;
    HashMap appCache;
    private LoadSubscriptionsTask loadTask;
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder_activity);
        app = (BaseApplication) getApplication();
        initViews();
    }

    /**
     * loadOrders must run before the adapter is built, because it may reassign orders to the
     * cached list object.
     */
    private void initViews() {

        prefs = new AppPreferences(this);
        appCache = app.getCache();
        backButton = (Button)findViewById(R.id.btn_back);
        orderList = (ListView)findViewById(R.id.lv_myorder);
        orderList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        orderList.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        loadOrders();
        orderAdapter = new OrderAdapter(this, orders);
        orderList.setAdapter(orderAdapter);
        backButton.setOnClickListener(new FinishClickListener(this));
        loadTask = new LoadSubscriptionsTask(this);
        loadTask.execute();

    }

    /*
     * 从缓存装载板块为"我的订阅"的指定项的列表数据;
     */
    @SuppressWarnings("unchecked")
    private void loadOrders() {

        HashMap<String, Object> cacheDataMap = BaseApplication.getInstance().getCache();
        // The cache is consulted only while orders is still empty; a null cache also leads to the
        // loading path.
        if (cacheDataMap != null && orders.isEmpty()) {
            if (cacheDataMap.get(CacheKeys.myOrderCache) != null) {
                orders = (ArrayList<ItemInfo>) cacheDataMap
                        .get(CacheKeys.myOrderCache);
            }else{
                orderList.setVisibility(View.INVISIBLE);
                showLoadingDialog(MyOrderActivity.this, R.layout.loading_process_dialog_anim);
            }
        }else {
            orderList.setVisibility(View.INVISIBLE);
            showLoadingDialog(MyOrderActivity.this, R.layout.loading_process_dialog_anim);
        }
    }

    private void cancelLoadTask(){
        // Only a RUNNING task is cancelled, with interruption; a pending or finished task is left
        // alone.
        if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING){
            loadTask.cancel(true);
        }
    }

    public void showLoadingDialog(Context context, int layoutId) {
        HomeSearchKeyListener searchKeyListener = new HomeSearchKeyListener(MyOrderActivity.this);
        // setContentView is called after show() so that the given layout replaces the dialog's
        // built-in content; HomeSearchKeyListener receives key events while the dialog is up.
        loadingDialog = new AlertDialog.Builder(context).create();
        loadingDialog.setOnKeyListener(searchKeyListener);
        loadingDialog.show();
        loadingDialog.setContentView(layoutId);
    }

    @Override
    protected void onDestroy() {

        cancelLoadTask();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adds the time since the last onResume to the application's accumulated endTime.
        long current = System.currentTimeMillis();
        long start = app.getStartTime();
        long duration = (current - start) + app.getEndTime();
        app.setEndTime(duration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.setStartTime(System.currentTimeMillis());
    }


}
