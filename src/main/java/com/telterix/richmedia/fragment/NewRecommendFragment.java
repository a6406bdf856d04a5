/*
 * Shows the home page: a header carousel of recommend items above a pull-to-refresh list of
 * publication groups, both filled from the HomeModel held in the application cache. onViewCreated
 * draws cached data at once. onStart calls loadRemoteData, which runs NewRecommendLoadRunnable on
 * a new thread; that runnable stores fresh data in the cache and posts to NewRecommendHandler,
 * whose message 2 calls applyCachedItems and whose message 3 retries. Static flags on ImageLoader
 * (canLoadNewRecommend, activePages, launchChecksDue) are shared with the runnable and handler and
 * decide whether a fetch may start and whether its result is applied. A tap on the carousel,
 * detected in onTouch, opens a web page or the reader, downloading the resource first when it is
 * missing.
 */
package com.telterix.richmedia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.account.UserBehaviorReporter;
import com.telterix.richmedia.adapter.HeadGalleryAdapter;
import com.telterix.richmedia.adapter.PackagesAdapter;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.task.BitmapWorkerTask;
import com.telterix.richmedia.task.DexDownloadTask;
import com.telterix.richmedia.task.DexUpdateHandler;
import com.telterix.richmedia.task.FileDownloadTask;
import com.telterix.richmedia.task.UpdateCheckTask;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.model.BrandsModel;
import com.telterix.richmedia.model.HomeListModel;
import com.telterix.richmedia.model.HomeModel;
import com.telterix.richmedia.model.RecommendModel;
import com.telterix.richmedia.model.UpdateNum;
import com.telterix.richmedia.ui.ActionZoneActivity;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.util.ClickTracker;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.DeviceInfo;
import com.telterix.richmedia.util.FileUtil;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.NetworkUtils;
import com.telterix.richmedia.util.PathUtil;
import com.telterix.richmedia.util.ResourceLoader;
import com.telterix.richmedia.view.CustomIndicator;
import com.telterix.richmedia.view.MessageToast;
import com.telterix.richmedia.view.MyGallery;
import com.telterix.richmedia.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

//廊口页面  head: 图片轮播；  body：listview: 出版集团列表
public class NewRecommendFragment extends Fragment implements OnTouchListener {
	/**
	 * Application context set in onCreate, which runs before onCreateView, so the adapters built
	 * there get a non-null context.
	 */
	Context context;
	/**动画轮播组件*/
	private MyGallery gallery;
	/**
	 * Carousel header inflated in onCreateView and added above the list rows; it holds the
	 * gallery, its title and, once created, the indicator.
	 */
	private View headView;
	/**轮播图片适配器*/
	private HeadGalleryAdapter carouselAdapter;
	MyListView listView;			//导览页listview
	/**出版集团适配器*/
	private PackagesAdapter sectionAdapter;
	CustomIndicator indicator;
	/**
	 * RecommendModel entries; applyCachedItems replaces this list with the cached one, and the
	 * handler and selection listener read it directly.
	 */
	ArrayList items = new ArrayList();  //发现页面ListView 轮播图片数据集
	/**出版集团列表*/	private ArrayList sections = new ArrayList();
	/**
	 * Set from items.size() in updateCarousel; onTouch ignores taps while it is 0, which also
	 * keeps its modulo from dividing by zero.
	 */
	private int itemCount;								//轮播页数


	private View rootView;
	/**
	 * indicatorState 0 means no indicator view exists yet; setupCarouselIndicator raises it to 1
	 * when it adds one, and onDestroyView puts it back to 0.
	 */
	private float downX, upX, downY, upY;		private int indicatorState;
	/**为了判断相对于同一个List中的修改*/
	int fetchedCount;    // 判断刷新用
	private int cachedCount;
	/**
	 * currentItem holds the last tapped carousel item; the handler's message 0 opens whatever
	 * currentItem holds when that message is handled.
	 */
	private FileDownloadTask downloadTask;			RecommendModel currentItem;
	private TextView carouselTitle;							private RelativeLayout carouselLayout;

	/**
	 * The refresh listener sets this to 1; message 3 raises it on each failure and puts it back to
	 * 1 once it passes 2.
	 */
	int reloadRetries = 1;
	/**
	 * Created with the fragment, so it is bound to the looper of the thread that constructs the
	 * fragment; the load runnable posts to it from its worker thread.
	 */
	Handler handler = new NewRecommendHandler(this);

	/**
	 * Set in onCreate; downloads are written under sourceDir + bookSourceId + "/download/".
	 */
	private String sourceDir;
	private AppPreferences preferences;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // Registers both page keys so the load runnable and handler treat this page as visible;
        // onPause removes both.
        ImageLoader.isCacheEnabled = true;
        if(!ImageLoader.activePages.containsKey("NewRecommendFragment"))
            ImageLoader.activePages.put("NewRecommendFragment", true);
        if(!ImageLoader.activePages.containsKey("NewRecommendFragmentHead"))
            ImageLoader.activePages.put("NewRecommendFragmentHead", true);

        rootView = inflater.inflate(R.layout.newrecommend_fragment, container, false);

		listView = (MyListView) rootView.findViewById(R.id.newrecommend_lv);
		headView = inflater.inflate(R.layout.recommend_head, null);

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Gallery height is 32% of the screen height, truncated: a 1920-pixel display gives 614.
        // It is applied only when positive.
        int height=(int) (metric.heightPixels*0.32);

		carouselLayout = (RelativeLayout) headView
				.findViewById(R.id.carousel_rl);
		carouselTitle = (TextView) headView.findViewById(R.id.carousel_tv);
		gallery = (MyGallery) headView.findViewById(R.id.carousel_mygallery);
		carouselAdapter = new HeadGalleryAdapter(context);
		gallery.setAdapter(carouselAdapter);
		
		sectionAdapter = new PackagesAdapter(context);
		
		if(height>0) {
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, height);
			gallery.setLayoutParams(layoutParams);
		}
		
		// The header is added before setAdapter at the end of this method, an order that older
		// platform versions require for ListView headers.
		listView.addHeaderView(headView);

		/**禁止滚动后下面的黑边*/
		String brand = DeviceInfo.getBrand();
		// Overscroll is turned off unless the lowercased device brand contains the listed value;
		// with no brand string it is turned off as well.
		if(!TextUtils.isEmpty(brand)) {
			if(!brand.toLowerCase().contains("meizu")){
				listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}else{
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		listView.setAdapter(sectionAdapter);

		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		preferences = new AppPreferences(getActivity());
		gallery.setOnTouchListener(this);
		gallery.setOnItemSelectedListener(new NewRecommendItemSelectedListener(this));
		listView.setOnRefreshListener(new NewRecommendRefreshListener(this));
		// 读取上次更新的Json数据
		HashMap cache = BaseApplication.getInstance().getCache();
		if (cache != null && cache.get(CacheKeys.newRecommendCache) != null) {
			HomeModel cacheRec = (HomeModel)cache.get(CacheKeys.newRecommendCache);
			cachedCount = cacheRec.getRecommendList().size();
			applyCachedItems();
		}
	}

    // 验证是否要执行获取网络端资源数量的调用
	final void loadRemoteData() {
        // canLoadNewRecommend gates the fetch. It is cleared before the thread starts, so a second call
        // before the runnable finishes starts no new thread.
        if(ImageLoader.canLoadNewRecommend){
            ImageLoader.canLoadNewRecommend = false;
            new Thread(new NewRecommendLoadRunnable(this)).start();
        }
	}

    private void startVersionCheck() {
        // UpdateCheckTask runs for every channel id except that one literal value.
        if(!BaseApplication.getChannelId().equals("1260"))
            new UpdateCheckTask(getActivity()).execute();
    }

	/**
	 * True only when the web flag is exactly "1" and the web URL is neither empty nor the literal
	 * text "null"; a flag of "1" without a URL falls back to the reader path.
	 */
	private boolean isDirectRead() {
        String webFlag=currentItem.getWebFlag();
        if(!TextUtils.isEmpty(webFlag)&&webFlag.equals("1")) {
            String webUrl = currentItem.getWebUrl();
            if(!TextUtils.isEmpty(webUrl)&& !webUrl.equals("null"))
            return true;
        }
		return false;
	}
	
	/**
	 * Allowed when the wifi-only preference is off, or when wifi is connected.
	 */
	private boolean isNetworkAllowed(){
		return (!preferences.isWifiOpen()
				|| NetworkUtils.isWifiConnected(getActivity()));		
	}
	
	/**
	 * Keeps a per-publication baseline in BaseApplication.updateNums. An empty count does nothing.
	 * A missing entry, or one whose oldNum is empty or the literal "null", is replaced with newNum
	 * "0" and oldNum count. With a numeric stored value the entry is replaced only when the count
	 * dropped: stored 10 and new 7 stores oldNum 7, while new 12 leaves the entry unchanged with
	 * baseline 10. A non-numeric count or stored value makes parseInt throw NumberFormatException.
	 */
	private void saveLatestValue(String bookSourceId, String count){
		// 需要保存更新提示数量的项
		UpdateNum recSource = new UpdateNum();
		if(!TextUtils.isEmpty(count)){
			if(BaseApplication.updateNums.containsKey(bookSourceId)){
				UpdateNum itemSource = (UpdateNum) BaseApplication.updateNums
						.get(bookSourceId);
				String storedCount = itemSource.getOldNum();
				if (!TextUtils.isEmpty(storedCount) && !storedCount.equals("null")) {					
					int newCount = Integer.parseInt(count);
					int preCount = Integer.parseInt(storedCount);
					int reduceCount = newCount - preCount;
					if(reduceCount < 0){
						recSource.setNewNum(String.valueOf(0));
						recSource.setOldNum(count);
						recSource.setPublicationId(bookSourceId);
						BaseApplication.updateNums.put(bookSourceId, recSource);
					}
				}else{
					recSource.setNewNum(String.valueOf(0));
					recSource.setOldNum(count);
					recSource.setPublicationId(bookSourceId);
					BaseApplication.updateNums.put(bookSourceId, recSource);					
				}
			}else{
				recSource.setNewNum(String.valueOf(0));
				recSource.setOldNum(count);
				recSource.setPublicationId(bookSourceId);
				BaseApplication.updateNums.put(bookSourceId, recSource);
			}
		}
	}


	/**
	 * Handles a carousel tap at index into items. Web items open ActionZoneActivity with the
	 * trimmed URL. Other items open PayMagazineActivity when FileUtil reports the resource ready;
	 * otherwise a FileDownloadTask is started and given the handler, whose message 0 opens the
	 * reader for currentItem. Any exception inside the try block is printed and swallowed.
	 */
	private void onItemClick(int index) {
		if (isNetworkAllowed()) {
			if (items != null && !items.isEmpty()){

				try {
					currentItem = (RecommendModel) items.get(index);
					if(isDirectRead()){
						Intent intent = new Intent(getActivity(),
								ActionZoneActivity.class);
						intent.putExtra("URL", currentItem.getWebUrl().trim());
						intent.putExtra("NAME", currentItem.getName());
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.push_right_out,
								R.anim.push_right_in);						
					}else{
                        BaseApplication.setSessionId("1");

                        if (!FileUtil.isResourceReady(currentItem.getBookSourceId(),currentItem.getSourceUrl(), getActivity())){

                            downloadTask = new FileDownloadTask(getActivity(), currentItem.getSourceUrl(),
                                    sourceDir + currentItem.getBookSourceId() + "/download/", handler);
                            downloadTask.execute();
						}else{
							// 资源目录找到，则直接读取
							Intent intent = new Intent(getActivity(),
									PayMagazineActivity.class);
							intent.putExtra("BOOKSOURCEID",
									currentItem.getBookSourceId());
							intent.putExtra("NAME", currentItem.getName());
							intent.putExtra("DOWNLOADURL",
									currentItem.getSourceUrl());
							intent.putExtra("COVERURL",
									currentItem.getCoverUrl());
							intent.putExtra("BEGINNUM",
									currentItem.getBeginNum());
							intent.putExtra("ENDNUM", currentItem.getEndNum());
							BookInfo bookInfo = new BookInfo();
							// ResourceLoader.loadResource receives the source URL in the price
							// field and the book source id in the nameEn field; the reader opens
							// only when it returns non-null JSON.
							bookInfo.setPrice(currentItem.getSourceUrl());
							bookInfo.setNameEn(currentItem.getBookSourceId());
							String jsonStr = ResourceLoader.loadResource(
									bookInfo, getActivity());
							if (null != jsonStr) {
								intent.putExtra("jsonStr", jsonStr);
								intent.putExtra("magazineTitle",
										currentItem.getPublicationName());
								getActivity().startActivity(intent);
							}
						}
					}
					// Click tracking fires only for a non-empty URL that is not the literal text
					// "null"; otherwise only a log line is written.
					String clickUrl = currentItem.getClickUrl();
					if(!TextUtils.isEmpty(clickUrl)&&!clickUrl.equals("null")){
                        ClickTracker.track(clickUrl);
					}else{
						Log.i(AppKeys.developerMsgKey, "m_click_url is NULL(NewRecommendFragment.ItemClick)");
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sits after the try block, so the action is reported whether or not opening
				// succeeded.
				UserBehaviorReporter.reportAction(getActivity(), "mpp_4002", "0",currentItem.getBookSourceId(), "");
			}else{
				// A null or empty item list means no data has arrived yet, so the user is asked to
				// pull to refresh.
				MessageToast.makeText(getActivity(), "数据加载不成功，请使用下拉刷新", Toast.LENGTH_LONG).show();		
			}
		} else {
			NetworkUtils.showWifiWarning(getActivity());
		}
	}

	/**
	 * 图片轮播和listview获取当前展示
	 */
	final void applyCachedItems() {

		/**更新轮播图片数据*/
		HomeModel recommendCache = (HomeModel)BaseApplication.getInstance().getCache().get(CacheKeys.newRecommendCache);
		// Assumes the cache holds a HomeModel under newRecommendCache: onViewCreated checks for
		// one first, and the load runnable stores one before sending message 2.
		items = recommendCache.getRecommendList();
		/**更新列表数据，有改变该页列表信息需修改*/
		sections = recommendCache.getPublicationTypeList();

        /**侧边listview控件赋值*/
        if(sections != null && sections.size() > 0){
            // Update baselines are recorded before the adapter shows the sections, and the adapter
            // is set again so the list redraws with the new data.
            registerSectionItems();
            sectionAdapter.setItems(sections);
            listView.setAdapter(sectionAdapter);
        }


        /**侧边轮播图控件赋值*/
        if(items != null && items.size() > 0){
        	updateCarousel();
        }
        // Runs in every case, so a pull-to-refresh animation ends even when both lists are empty.
        listView.onRefreshComplete();
	}
	
	/**
	 * 出版集团上一次listview内出版物信息，用于更新显示
	 */
	private void registerSectionItems(){
		// Walks every publication of every section, skipping sections whose publication list is
		// null, and records each count through saveLatestValue.
		Iterator it = sections.iterator();
        while (it.hasNext()) {
            HomeListModel homeModel = (HomeListModel) it.next();
            if (null != homeModel.getPublications()){
	            Iterator listItem = homeModel.getPublications().iterator();
				while(listItem.hasNext()){
					BrandsModel recModel = (BrandsModel) listItem.next();
					saveLatestValue(recModel.getPublicationId(), recModel.getBrandsNum());
				}
            }
         }
	}
	
	// 更新轮播图
	private void updateCarousel(){
		 itemCount = items.size();
		// A new indicator is built when none exists; an existing one is resized when the fetched
		// count differs from the count read from the cache at view creation.
		if ((indicatorState == 0) || (fetchedCount != cachedCount))
			setupCarouselIndicator();
		
		refreshGallery(); 			
	}

	private void setupCarouselIndicator() {
		// The first call builds the dot indicator for itemCount pages, aligns it to the title's
		// baseline, centres it horizontally and adds it to the carousel layout; later calls only
		// change its page count.
		if (indicatorState == 0) {
			indicatorState++;
			Drawable normal = getResources().getDrawable(R.drawable.hometj_off);
			Drawable highlight = getResources().getDrawable(R.drawable.hometj_on);
			indicator = new CustomIndicator(context,
					4, 25,
					4, itemCount, normal, highlight);
			RelativeLayout.LayoutParams myParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			myParams.addRule(RelativeLayout.ALIGN_BASELINE, carouselTitle.getId());
																					
			myParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			indicator.setLayoutParams(myParams);
			carouselLayout.addView(indicator);
		} else {
			indicator.resetCount(itemCount);
		}
	}

	private void refreshGallery() {
		carouselAdapter.setItems(items);
		carouselAdapter.notifyDataSetChanged();
		
		/**轮播图默认显示第6个*/
		this.gallery.setSelection(5);
		// Launch-time checks therefore start only once carousel data has been shown.
		this.loadOnFirstLaunch();
	}
		
	private void loadOnFirstLaunch() {
		// launchChecksDue is cleared after first use, so the update checks run at most once until the
		// flag is set true again.
		if(ImageLoader.launchChecksDue){
			startVersionCheck();
			new DexDownloadTask(getActivity(), new DexUpdateHandler()).execute();
			ImageLoader.launchChecksDue = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		sourceDir = PathUtil.getAppDir(getActivity(), "/source/");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
        super.onStart();
        // Re-adds the page keys that onPause() removes, so fetched data and retries apply to this page
        // again.
        ImageLoader.isCacheEnabled = true;
        if(!ImageLoader.activePages.containsKey("NewRecommendFragment"))
            ImageLoader.activePages.put("NewRecommendFragment", true);
        if(!ImageLoader.activePages.containsKey("NewRecommendFragmentHead"))
            ImageLoader.activePages.put("NewRecommendFragmentHead", true);
        gallery.startAutoScroll();
		loadRemoteData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
        // With the keys removed, the load runnable stops sending results and message 3 stops
        // retrying; bitmap loads tagged for this page are cancelled as well.
        if(ImageLoader.activePages.containsKey("NewRecommendFragment"))
            ImageLoader.activePages.remove("NewRecommendFragment");
        if(ImageLoader.activePages.containsKey("NewRecommendFragmentHead"))
            ImageLoader.activePages.remove("NewRecommendFragmentHead");
        BitmapWorkerTask.cancelLoadsFor("NewRecommendFragment");
	}
	
	@Override
	public void onStop() {
		// Ends any running refresh animation and stops auto-scroll; onStart starts the scroll
		// again.
		listView.onRefreshComplete();

		/**停止轮播图自动播放*/
		gallery.stopAutoScroll();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// the pager drops this view when it goes two pages away; the next one needs its own indicator
		this.indicatorState = 0;
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onTouch(View v, MotionEvent m) {
		// Only gallery touches are handled. The parent is told not to intercept, so a horizontal
		// swipe moves the carousel rather than the enclosing view.
		if (v instanceof Gallery) {
			rootView.getParent().requestDisallowInterceptTouchEvent(true);
			switch (m.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = m.getX();
				downY = m.getY();
				break;
			case MotionEvent.ACTION_UP:
				upX = m.getX();
				upY = m.getY();
				float dLR = Math.abs(downX - upX);
				float dUD = Math.abs(downY - upY);
				// A release within 20 pixels horizontally of the press counts as a tap. The
				// selected item id modulo itemCount picks the item: id 5 with 3 items opens index
				// 2.
				if (dLR >= 0 && dLR < 20) {
					if (!ImageLoader.isDoubleClick() && itemCount!=0) {
						onItemClick((int)gallery.getSelectedItemId()%itemCount);
                    }  
				}
			}
		}
		// Returns false so the gallery still receives every event and keeps scrolling.
		return false;
	}
}
