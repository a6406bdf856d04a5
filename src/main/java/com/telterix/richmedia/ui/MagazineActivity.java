/*
 * Shows one publication: a header with the latest issue's title, note, date and cover, plus a grid
 * of the older issues. Issue details come from the local store at start, with the first entry
 * treated as the latest and the rest feeding the grid; onStart also launches a background refresh.
 * Tapping the cover, the read button or a grid cell either starts a FileDownloadTask for an issue
 * whose files are not ready, or opens PayMagazineActivity with the issue's loaded resource JSON.
 * On destroy, the current list replaces the stored details.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.adapter.MagazineListAdapter;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.database.MagazineDetailDao;
import com.telterix.richmedia.task.BitmapWorkerTask;
import com.telterix.richmedia.task.FileDownloadTask;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.FileUtil;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.NetworkUtils;
import com.telterix.richmedia.util.PathUtil;
import com.telterix.richmedia.util.ResourceLoader;
import com.telterix.richmedia.view.MessageToast;

import java.util.ArrayList;
import java.util.Iterator;

public class MagazineActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button backButton;
	private Button readButton;
	private ImageView coverImage;


    String publicationId;

	private TextView dateView;
	GridView gridView;
	private TextView titleView;
	String magazineTitle;
	private FileDownloadTask downloadTask;
	MagazineListAdapter gridAdapter;


	private BaseApplication baseApplication;
	private String sourceDir;
	private TextView noteView;
	private ArrayList magazines;
	boolean noCachedData = false;
	private ScrollView scrollView;

	/**
	 * This handler is passed to every FileDownloadTask started here.
	 */
	Handler handler = new MagazineHandler(this);
	private AppPreferences sessionManager;
	BookInfo magazine;
	private MagazineLoadTask refreshTask;
	/**
	 * Full issue list with the latest issue at index 0. magazines holds the same issues from index
	 * 1 on, so grid position p maps to index p+1 here.
	 */
	ArrayList magazineList;
	ArrayList cachedMagazines;
	private BookInfo latestMagazine;

	/*
	 * 查找初始化控件
	 */
	private void initViews() {
		gridView = (GridView) findViewById(R.id.gv_magazine);
		backButton = (Button) findViewById(R.id.btn_back);
		readButton = (Button) findViewById(R.id.btn_read);
		coverImage = (ImageView) findViewById(R.id.iv_cover);
		dateView = (TextView) findViewById(R.id.tv_magazine_date);
		titleView = (TextView) findViewById(R.id.tv_title);

		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		noteView = (TextView) findViewById(R.id.tv_magazine_note);

		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridView.setCacheColorHint(Color.TRANSPARENT);


		backButton.setOnClickListener(this);
		readButton.setOnClickListener(this);
		coverImage.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Used only when magazineList is empty, so it indexes the grid list directly. With no issues
	 * at all it shows the poor-network toast instead.
	 */
	private void openMagazine(int number) {
		
		
		
		if (!(magazines == null || magazines.isEmpty())) {
			BaseApplication.setSessionId("2");
			magazine = (BookInfo) magazines.get(number);
			// An issue whose files are not ready is first downloaded into
			// sourceDir/<nameEn>/download/. Otherwise its resource JSON is loaded and, only if
			// non-null, passed with the issue and title to PayMagazineActivity.
			if (!FileUtil.isResourceReady(magazine.getNameEn(), magazine.getPrice(), MagazineActivity.this)) {
				downloadTask = new FileDownloadTask(this, magazine.getPrice(), sourceDir + magazine.getNameEn() + "/download/", handler);
				downloadTask.execute();
			} else {
				Intent intent = new Intent(MagazineActivity.this, PayMagazineActivity.class);
				String jsonStr = ResourceLoader.loadResource(magazine, MagazineActivity.this);
				if (jsonStr != null) {
					intent.putExtra("jsonStr", jsonStr);
					intent.putExtra("magazineDetailModel", magazine);
					intent.putExtra("magazineTitle", magazineTitle);
					startActivity(intent);
				}
			}
		}else{
			MessageToast.makeText(this, "网络状态不给力", Toast.LENGTH_LONG).show();
		}
		

		
	}

    /**
     * Fills the header from the issue. getIsbn feeds the note view and getAuthor feeds the date
     * view, each falling back to the not_date string when empty, and getPageCount supplies the
     * cover URL.
     */
    void showMagazine(BookInfo magazine) {
        if (null != magazineTitle && !magazineTitle.equals("")) {
            titleView.setText(magazineTitle);
        }

        if (magazine.getIsbn() != null && !magazine.getIsbn().equals("")) {
            noteView.setText(magazine.getIsbn());
        } else {
            noteView.setText(getResources().getString(R.string.not_date));
        }
        if (magazine.getAuthor() != null && !magazine.getAuthor().equals("")) {
            dateView.setText(magazine.getAuthor());
        } else {
            dateView.setText(getResources().getString(R.string.not_date));
        }
        
        if (magazine.getPageCount() != null  && BaseApplication.getResolution() != null) {
        	String coverUrl = magazine.getPageCount();
    		// A width parameter is appended only for the three listed resolutions; for example,
    		// 720x1280 gives ?width=270. Any other resolution loads the URL unchanged.
    		if(BaseApplication.getResolution().equals("480x800")){
    			coverUrl += "?width=180";
    		}else if(BaseApplication.getResolution().equals("720x1280")){
    			coverUrl += "?width=270";
    		}else if(BaseApplication.getResolution().equals("1080x1920")){
    			coverUrl += "?width=405";
    		}
        	
			// The cover load is tagged with the page key, so onPause can cancel it.
			ImageLoader.displayImageWithPlaceholder(coverUrl, MagazineActivity.this, coverImage, null, "MagazineActivity" + publicationId, -1, null);
		}

	}
	
	private void setupData() {
		sessionManager = new AppPreferences(this);
        sourceDir = PathUtil.getAppDir(this, "/source/");
        
        Intent intent = getIntent();
        publicationId =  intent.getStringExtra("publication_id");
        magazineTitle = intent.getStringExtra("title");

        magazines = new ArrayList();
        magazineList = new ArrayList();

        loadMagazines();
        
        // Registers the page key as active before the adapter starts loading images under the same
        // key; for example, publication 42 gives MagazineActivity42.
        ImageLoader.isCacheEnabled = true;
		ImageLoader.activePages.put("MagazineActivity" + publicationId, true);
		gridAdapter = new MagazineListAdapter(this, magazines, "MagazineActivity" + publicationId);
		gridView.setAdapter(gridAdapter);
	}
	
	
	/**
	 * Reads the stored details for the publication. When any exist, index 0 becomes the latest
	 * issue shown in the header and the grid receives the rest, so the grid is one entry shorter
	 * than the list. With nothing stored, it only sets noCachedData.
	 */
	private void loadMagazines() {
		cachedMagazines = MagazineDetailDao.getInstance(this).getMagazineDetails(publicationId);

		if (!(cachedMagazines == null || cachedMagazines.isEmpty())) {
			magazineList = cachedMagazines;

			latestMagazine = (BookInfo) cachedMagazines.get(0);
			showMagazine(latestMagazine);

			for (int i = 1; i < cachedMagazines.size(); i++)
				magazines.add((BookInfo) cachedMagazines.get(i));

			return;
		} else {
			noCachedData = true;
		}

	}

	
	/**
	 * Opens the issue at index 0 of magazineList, or falls back to openLatest when that list is
	 * empty. Any exception is printed and otherwise ignored.
	 */
	private void onReadClicked() {
		if (isNetworkAvailable()) {
			try {
                if (magazineList == null || magazineList.isEmpty()) {
                    openLatest();
                } else {
                    BaseApplication.setSessionId("2");

                    magazine = (BookInfo) magazineList.get(0);
                    if (!FileUtil.isResourceReady(magazine.getNameEn(), magazine.getPrice(), MagazineActivity.this)) {
                        downloadTask = new FileDownloadTask(this, magazine.getPrice(), sourceDir + magazine.getNameEn() + "/download/", handler);
                        downloadTask.execute();
                    } else {
                        Intent intent = new Intent(MagazineActivity.this, PayMagazineActivity.class);
                        String jsonStr = ResourceLoader.loadResource(magazine, MagazineActivity.this);
                        if (jsonStr != null) {
                            intent.putExtra("jsonStr", jsonStr);
                            intent.putExtra("magazineDetailModel", magazine);
                            intent.putExtra("magazineTitle", magazineTitle);
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


		} else {
			NetworkUtils.showWifiWarning(this);
		}

	}

	private void cancelRefresh() {
		if (refreshTask != null) {
			// Only a running task is cancelled; a pending or finished one is left alone.
			if (refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
				refreshTask.cancel(true);
			}
		}
	}

	private void openLatest() {
		// Without a latest issue or its English name there is nothing to open, so the poor-network
		// toast is shown.
		if (this.latestMagazine == null || this.latestMagazine.getNameEn() == null) {
			MessageToast.makeText(this, "网络状态不给力", Toast.LENGTH_LONG).show();
			
			return;
		}

		BaseApplication.setSessionId("2");
		magazine = this.latestMagazine;

		if (!FileUtil.isResourceReady(magazine.getNameEn(), magazine.getPrice(), MagazineActivity.this)) {
			downloadTask = new FileDownloadTask(this, magazine.getPrice(), sourceDir + magazine.getNameEn() + "/download/", handler);
			downloadTask.execute();
		} else {
			Intent intent = new Intent(MagazineActivity.this, PayMagazineActivity.class);
			String jsonStr = ResourceLoader.loadResource(magazine, MagazineActivity.this);
			if (jsonStr != null) {
				intent.putExtra("jsonStr", jsonStr);
				intent.putExtra("magazineDetailModel", magazine);
				intent.putExtra("magazineTitle", magazineTitle);
				startActivity(intent);
			}
		}

		return;
	}

	/**
	 * True when the preference reported by isWifiOpen is off, or when Wi-Fi is connected. When it
	 * is false, callers show the Wi-Fi warning and open nothing.
	 */
	private boolean isNetworkAvailable() {
		// if wifi disabled,with no warning;
		return !sessionManager.isWifiOpen() || NetworkUtils.isWifiConnected(this);
	}

	final void refreshMagazines() {
		// Runs MagazineLoadRunnable on a plain thread. It is called from onStart, so each return
		// to the screen starts another load.
		Thread thread = new Thread(new MagazineLoadRunnable(this));
		thread.start();
	}


    /**
     * OnClickListener
     */
    @Override
    public void onClick(View v) {
		switch (v.getId()) {

            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.iv_cover:
                onReadClicked();
                break;
            case R.id.btn_read:
                onReadClicked();
                break;
		}
	}
	
	
	
	/**
	 * LifeCycle
	 */
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_activity);

		initViews();
        setupData();

		// Assigned after setupData, which does not read it; its first reader, onResume, runs after
		// onCreate.
		baseApplication = (BaseApplication)getApplication();
	}
	 
	 @Override
	protected void onDestroy() {
		try {
			// Stored details are replaced only when there is a list and a publication id. New rows
			// are saved only if the delete reports success, and null entries are skipped.
			if (!(magazineList == null || magazineList.isEmpty())) {
				if (publicationId != null) {
					if (MagazineDetailDao.getInstance(this).deleteMagazineDetails(publicationId)) {
						for (Iterator iterator = magazineList.iterator(); iterator.hasNext();) {
							BookInfo magazine = (BookInfo) iterator.next();
							if (null != magazine) {
								MagazineDetailDao.getInstance(this).saveMagazineDetail(magazine, publicationId);
							}
						}
					}					
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		cancelRefresh();
		super.onDestroy();
	}
	 
	 
	 /**
	  * on grid item clicked
	  */
	 @Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

			if(isNetworkAvailable()){
				 if (magazineList == null || magazineList.isEmpty()) {
					 openMagazine(position);
			        }else{
			        	BaseApplication.setSessionId("2");
			        	
			        	// The grid omits the latest issue at index 0, so the first grid cell opens
			        	// the second list entry.
			        	magazine = (BookInfo) magazineList.get(position + 1);
				        if (!FileUtil.isResourceReady(magazine.getNameEn(),magazine.getPrice(),MagazineActivity.this)) {
				            downloadTask = new FileDownloadTask(this, magazine.getPrice(), sourceDir + magazine.getNameEn() + "/download/", handler);
				            downloadTask.execute();
				        } else {
				            Intent intent = new Intent(MagazineActivity.this, PayMagazineActivity.class);
				            String jsonStr = ResourceLoader.loadResource(magazine, MagazineActivity.this);
				            if (jsonStr != null) {
				                intent.putExtra("jsonStr", jsonStr);
				                intent.putExtra("magazineDetailModel", magazine);
				                intent.putExtra("magazineTitle", magazineTitle);
				                startActivity(intent);
				            }
				        }
			        }
			}else{
				NetworkUtils.showWifiWarning(this);
			}
		

	}
	 

	@Override
	protected void onPause() {
		super.onPause();
		// Adds the visible time to the running total. It then drops the page key from the active
		// pages and cancels pending bitmap loads tagged with that key.
		long currentEndTime = System.currentTimeMillis() - baseApplication.getStartTime();
		baseApplication.setEndTime(currentEndTime + baseApplication.getEndTime());
		
		if(ImageLoader.activePages.containsKey("MagazineActivity" + publicationId))
			ImageLoader.activePages.remove("MagazineActivity" + publicationId);
		
		BitmapWorkerTask.cancelLoadsFor("MagazineActivity" + publicationId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		baseApplication.setStartTime(System.currentTimeMillis());
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Re-registers the page key released in onPause before starting a fresh refresh.
		ImageLoader.isCacheEnabled = true;
		ImageLoader.activePages.put("MagazineActivity" + publicationId, true);
		refreshMagazines();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
