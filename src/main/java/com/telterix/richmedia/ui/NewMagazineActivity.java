/*
 * Lists the issues of one publication, named by the "publication_id" and "title" intent extras.
 * Issues already stored for it in MagazineDetailDao are shown at once. onStart then launches
 * LoadMagazinesRunnable in the background, gated by the static ImageLoader.canLoadMagazines flag.
 * While the screen is visible, its key is marked active in ImageLoader.activePages; onPause
 * removes the key and cancels its bitmap loads, and onStart puts it back. onDestroy rewrites the
 * stored issues for the publication from the current magazines list.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.adapter.MagazineAdapter;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.database.MagazineDetailDao;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.task.BitmapWorkerTask;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.PathUtil;
import com.telterix.richmedia.view.MyListView;

import java.util.ArrayList;

public class NewMagazineActivity extends Activity implements View.OnClickListener {

    private Button backButton;
    private TextView titleView;
    MyListView magazineList;
    private String sourcePath;
    ArrayList magazines = new ArrayList();
    Handler loadHandler = new NewMagazineHandler(this);
    String publicationId;
    static int loadAttempts = 1;
    MagazineAdapter magazineAdapter;
    private BaseApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine_activity_new);
        initViews();
        loadIntentData();
        // app is assigned after the views and data are set up; it is first read in onResume.
        app = (BaseApplication)getApplication();

    }

    private void initViews() {

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        magazineList = (MyListView) findViewById(R.id.lv_magazine_detial);
        titleView = (TextView) findViewById(R.id.tv_title);

    }

    String magazineTitle;

    private void loadIntentData() {
        sourcePath = PathUtil.getAppDir(this,
                "/source/");
        Intent i = getIntent();
        publicationId = i.getStringExtra("publication_id");
        magazineTitle = i.getStringExtra("title");
        if (!TextUtils.isEmpty(magazineTitle)) {
            titleView.setText(magazineTitle);
        }
        ImageLoader.isCacheEnabled = true;
        // The key "MagazineActivity" + publicationId is shared by activePages, the adapter and
        // BitmapWorkerTask.cancelLoadsFor, so all must build the same string. A missing extra gives
        // "MagazineActivitynull".
        ImageLoader.activePages.put(
                "MagazineActivity" + publicationId, true);
        magazineAdapter = new MagazineAdapter(
                NewMagazineActivity.this, "MagazineActivity" + publicationId,
                sourcePath, loadHandler, magazineTitle);
        // Cached items are loaded into the adapter before the adapter is attached to the list.
        loadCachedMagazines();
        magazineList.setAdapter(magazineAdapter);
        magazineList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        magazineList.setOnRefreshListener(new MagazineRefreshListener(this));

    }

    private void loadCachedMagazines() {
        // magazines is replaced by the DAO result, which may be null. The adapter only receives a
        // non-empty list and otherwise keeps the items it has.
        magazines = MagazineDetailDao.getInstance(this).getMagazineDetails(
                publicationId);
        if (magazines != null && !magazines.isEmpty()) {
            magazineAdapter.setItems(magazines);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
        }

    }

    final void refreshMagazines() {
        // ImageLoader.canLoadMagazines allows only one loader at a time. onStart sets it true just before
        // calling this, so the refresh on start always launches.
        if (ImageLoader.canLoadMagazines) {
            Thread loadThread = new Thread(
                    new LoadMagazinesRunnable(
                            this));
            loadThread.start();
        } else {
            Log.i(AppKeys.developerMsgKey, "LoadThread is Busy(NewRecommendFragment.updateGridViewData)");
        }
    }

    @Override
    protected void onDestroy() {
        // Resetting canLoadMagazines lets the next screen start a load even if a load from this
        // one was still marked busy.
        ImageLoader.clickedMagazine = null;
        ImageLoader.canLoadMagazines = true;
        try {
            // Rows are rewritten only when there is a non-empty list and a publication id. New
            // rows are saved only if deleting the old ones returned true, and null entries are
            // skipped. Any exception, such as an element failing the BookInfo cast, is printed,
            // and super.onDestroy still runs.
            if (magazines != null && !magazines.isEmpty() && publicationId != null){
                if(MagazineDetailDao.getInstance(NewMagazineActivity.this).deleteMagazineDetails(publicationId)){
                    for (Object object : magazines) {
                        BookInfo info = (BookInfo)object;
                        if (info != null) {
                            MagazineDetailDao.getInstance(NewMagazineActivity.this).saveMagazineDetail((info),(publicationId));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the key and cancelling this page's BitmapWorkerTasks stops image work while the
        // activity is hidden.
        if(ImageLoader.activePages
                .containsKey("MagazineActivity" + publicationId)){
            ImageLoader.activePages
                    .remove("MagazineActivity" + publicationId);
        }
        BitmapWorkerTask.cancelLoadsFor("MagazineActivity" + publicationId);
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The cache flag and the active-page key are set again here because onPause removed the
        // key, so a restart after a stop resumes image loading and refreshes the list.
        ImageLoader.isCacheEnabled = true;
        ImageLoader.activePages.put(
                "MagazineActivity" + publicationId, true);
        ImageLoader.canLoadMagazines = true;
        refreshMagazines();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
