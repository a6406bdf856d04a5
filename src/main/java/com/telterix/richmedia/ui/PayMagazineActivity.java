/*
 * Shows a magazine in a ReaderView and keeps paging inside a preview range until a purchase is
 * confirmed. It also offers catalogue, sharing, buying and screenshot actions from popups.
 * onCreate builds the view tree and then the init and check methods, each of which reads fields
 * set by the one before. Page limits reach the reader through setPageRange(begin, end, current): a
 * purchased copy uses 0 to -1, others use beginNum to endNum. Payment and catalogue results come
 * back through onActivityResult, and one shared handler is given to the click tracker and to both
 * purchase dialogs.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalratec.security.DialogUtils;
import com.bookshelf.ui.R;
import com.dranotor.readerview.ReaderView;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.task.DexDownloadTask;
import com.telterix.richmedia.dialog.BuyMagazineDialog;
import com.telterix.richmedia.dialog.PayMoneyDialog;
import com.telterix.richmedia.model.ArticleModel;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.wechat.WeChatShare;
import com.telterix.richmedia.account.UserBehaviorReporter;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.ClickTracker;
import com.telterix.richmedia.util.FileUtil;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.PathUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMagazineActivity extends Activity implements View.OnClickListener {
	/**
	 * Counters sent with the share report; a nonzero clickCount also wins over currentPage when
	 * pageIndex is set at the end of onCreate.
	 */
	int clickCount = 0;
	int viewCount = 0;
	String magazineTitle ;
	String magazineNo ;
	String magazineType ;

	private RelativeLayout rootLayout;
	ReaderView readerView;

	/**
	 * Maps an article id to its ArticleModel and is read by trackArticleClick and
	 * trackArticleView; because it is a raw map, entries are cast when read.
	 */
	HashMap cacheMap = new HashMap();

	/**
	 * Starting page as text, overwritten at the end of onCreate from clickCount, currentPage or
	 * beginNum.
	 */
	String pageIndex = "0";
	String bookSourceId;
	String downloadUrl;
	String coverUrl;
	/**
	 * beginNum and endNum are numeric strings that are parsed with Integer.parseInt wherever the
	 * preview range is applied.
	 */
	String beginNum;
	String endNum;
	String bookName;
	private String otherAccess;
	private String jsonStr;
	String currentPage;
	private String price;
	private String articleCount;
	private String downloadPath;

	AppPreferences helper;
	private BaseApplication app;

	private View screenshotView;
	Button screenshotButton;
	RelativeLayout screenshotLayout;

	Toast toast;

	BuyMagazineTask downloadTask;

	private String sourceDir;
	private String readerJarPath;
	PopupWindow contentsPopup;
	private PopupWindow sharePopup;
	Button buyButton;
	BuyMagazineDialog payDialog;
	private PayMoneyDialog buyDialog;
	PublicationDetail bookInfo;
	private BookInfo detailModel;

	private Bitmap shareBitmap;
	/**
	 * Given to ClickTracker and to both purchase dialogs so their messages come back to this
	 * activity.
	 */
	Handler handler = new PayMagazineHandler(this);

	/**
	 * Broadcasts a media-scanner request for the file so a newly written image appears in gallery
	 * apps without a full rescan.
	 */
	private static void scanMediaFile(Context context, File photoFile) {
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(photoFile);
		scanIntent.setData(contentUri);
		context.sendBroadcast(scanIntent);
	}

	/**
	 * Sends a click beacon only for an article already in cacheMap that has a click URL; an empty
	 * URL or the literal text "null" counts as absent.
	 */
	final void trackArticleClick(String articleId) {
		if (cacheMap.containsKey(articleId)) {
			String urlString = ((ArticleModel) cacheMap.get(articleId)).getClickUrl();
			if (!TextUtils.isEmpty(urlString) && !urlString.equals("null")) {
				ClickTracker.trackClick(articleId, urlString);
			}
		}
	}

	// 读取翻页位置
	private void restoreReadPosition() {
		// Applies a saved page only when one was passed in (not empty and not "-1") together with
		// a price. A "free" price opens from beginNum with end -1, and any other price keeps the
		// beginNum..endNum preview. This runs after checkPurchase, so it replaces the range set
		// there.
		if (!TextUtils.isEmpty(currentPage) && !currentPage.equals("-1")
				&& !TextUtils.isEmpty(price)) {
			if (price.equals("free")) {
				readerView.setPageRange(Integer.parseInt(beginNum.trim()), -1,
						Integer.parseInt(currentPage));
				readerView.postInvalidate();
			} else {
				readerView.setPageRange(Integer.parseInt(beginNum.trim()),
						Integer.parseInt(endNum.trim()),
						Integer.parseInt(currentPage));
				readerView.postInvalidate();
			}
		}
	}

	/**
	 * Unlike trackArticleClick, this does not check cacheMap first, so callers must pass an id
	 * that is already cached.
	 */
	final void trackArticleView(String articleId) {
		String urlString = ((ArticleModel) cacheMap.get(articleId)).getViewUrl();
		if (!TextUtils.isEmpty(urlString) && !urlString.equals("null")) {
			ClickTracker.trackView(articleId, urlString);
		}
	}

	/**
	 * Reads the launch parameters, derives paths, clamps the saved page and wires up the dialogs,
	 * screenshot button and reader. sourceDir, readerView and screenshotView must be set before
	 * this runs.
	 */
	private void initData() {
		helper = new AppPreferences(this);
		bookInfo = new PublicationDetail();
		Intent intent = getIntent();
		detailModel = (BookInfo)intent.getSerializableExtra("magazineDetailModel");
		magazineTitle = (String) intent.getSerializableExtra("magazineTitle");
		jsonStr = (String) intent.getSerializableExtra("jsonStr");
		// Fields are copied from the BookInfo getters exactly as paired here, for example
		// bookSourceId from getNameEn and downloadUrl from getPrice.
		if(detailModel != null){
			bookSourceId = detailModel.getNameEn();
			bookName = detailModel.getAuthor();
			magazineNo = detailModel.getPubDate();
			magazineType = detailModel.getNameCn();
			downloadUrl = detailModel.getPrice();
			coverUrl = detailModel.getPageCount();
			beginNum = detailModel.getCategory();
			endNum = detailModel.getPublisher();
		}else{			
			bookSourceId = intent.getStringExtra("BOOKSOURCEID");
			downloadUrl = intent.getStringExtra("DOWNLOADURL");
			bookName = intent.getStringExtra("NAME");
			coverUrl = intent.getStringExtra("COVERURL");
			beginNum = intent.getStringExtra("BEGINNUM");
			endNum = intent.getStringExtra("ENDNUM");
		}
		otherAccess = intent.getStringExtra("OTHERACCESS");
		// currentPage and price are read only when the exact marker "otherAccess" is passed;
		// otherwise both stay null and restoreReadPosition does nothing.
		if (!TextUtils.isEmpty(otherAccess)
				&& otherAccess.equals("otherAccess")) {
			currentPage = intent.getStringExtra("intentCurrentPage");
			price = intent.getStringExtra("Price");
			Log.i(AppKeys.developerMsgKey, "IntentCurrentPage=" + currentPage
					+ "(PagyMagazineActivity.initwidget)");
		}
		// Marks this book's page as live in ImageLoader.activePages; onStart repeats this and
		// onDestroy removes the key.
		ImageLoader.activePages.put(
				"PayMagazineActivity" + bookSourceId, true);
		// The download location is sourceDir/<bookSourceId>/download/<md5 of downloadUrl>, and
		// this path is what the catalogue screen receives as its "json" extra.
		downloadPath = sourceDir + bookSourceId + "/download/"
				+ ImageLoader.md5(downloadUrl);
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				// articleCount stays null when jsonStr is missing, cannot be parsed or lacks the
				// field, and a null count disables both the page clamp and the screen lookup
				// below.
				String count = new JSONObject(jsonStr).optString("articleCount");
				if (!TextUtils.isEmpty(count))
					articleCount = count.trim();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// 页码超出文章数时取最后一页
		if (!TextUtils.isEmpty(currentPage) && !TextUtils.isEmpty(articleCount)) {
			try {
				// Example: currentPage "12" with articleCount "10" becomes "9", the last
				// zero-based article. A non-numeric value only shows a toast and leaves
				// currentPage unchanged.
				int tempPage = Integer.parseInt(currentPage);
				int artiCount = Integer.parseInt(articleCount);
				if (tempPage > artiCount - 1) {
					currentPage = String.valueOf(artiCount - 1);
				}
			} catch (Exception e) {
				Toast.makeText(this, "参数有误", Toast.LENGTH_SHORT).show();
			}
		}

		JSONArray articles;
		if (!TextUtils.isEmpty(articleCount)
				&& !TextUtils.isEmpty(currentPage)
				&& !currentPage.equals("-1")
				) {
			try {
				// Looks up the screens array of the current article; a missing index or key is
				// printed and otherwise ignored.
				articles = new JSONObject(jsonStr).getJSONArray("articles");
				articles.getJSONObject(Integer.parseInt(currentPage))
						.getJSONArray("screens");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The registration key is built from bookSourceId, so this call must come after
		// bookSourceId is assigned above.
		registerMagazine();
		payDialog = new BuyMagazineDialog(this, R.style.dialog, handler);
		buyDialog = new PayMoneyDialog(this, R.style.dialog, handler);
		// screenshotView is inflated in onCreate before this method runs, and its save button
		// starts out hidden.
		screenshotButton = (Button) screenshotView
				.findViewById(R.id.btn_screenshot);
		screenshotButton.setOnClickListener(this);
		screenshotButton.setVisibility(View.GONE);
		screenshotLayout = (RelativeLayout) screenshotView
				.findViewById(R.id.screenshot_rl);

		// initReader consumes jsonStr, so every step above that parses jsonStr must stay before
		// this call.
		initReader();
		setReaderListeners();
	}

	final void registerMagazine() {
		ClickTracker.register(this, handler, "PayMagazineActivity"
				+ bookSourceId, bookSourceId);
	}

	private JSONObject magazineJson;

	private void setReaderListeners() {
		// Page changes, article spring-back and hot-rect taps each go to a separate listener that
		// holds this activity.
		readerView.setListener(new PageChangeListener(this));
		// 图文回弹监听
		readerView
				.setArticleBackSpringListenerListener(new PreviewPageListener(this));
		
		readerView
				.setTouchHotRectListener(new LinkClickListener(this));
	}

	/**
	 * Passes the parsed magazine JSON and the screen size to the reader, sets the first range and
	 * loads it. If parsing fails, the exception is discarded and setContent receives null.
	 */
	private void initReader() {
		try {
			magazineJson = new JSONObject(jsonStr);
			// Drops the raw string once it is parsed, so only the JSONObject is kept.
			jsonStr = null;
		} catch (Exception e) {
			e.getMessage();
		}
		readerView.setContent(PathUtil.getScreenWidth(this),
				PathUtil.getScreenHeight(this), magazineJson);
		// With both bounds known, the reader opens on beginNum inside beginNum..endNum; otherwise
		// it opens page 0 with end -1. Example: "3" and "7" give setPageRange(3, 7, 3).
		if (beginNum != null && endNum != null) {
			readerView.setPageRange(Integer.parseInt(beginNum),
					Integer.parseInt(endNum), Integer.parseInt(beginNum));
			readerView.postInvalidate();
		} else {
			readerView.setPageRange(0, -1, 0);
			readerView.postInvalidate();
		}
		readerView.load();
		// 设置默认的背景图片
		try {
			// If any asset fails to open, the IOException skips setDefaultBitmaps and the close
			// calls that follow it.
			InputStream defaultStream = this.getAssets().open("default1.png");
			InputStream bgNewStream = this.getAssets().open("bg_new.png");
			InputStream bgLogoStream = this.getAssets().open("bglogo.png");
			Bitmap defaultBitmap = BitmapFactory.decodeStream(defaultStream);
			Bitmap bgNew = BitmapFactory.decodeStream(bgNewStream);
			Bitmap bgLogo = BitmapFactory.decodeStream(bgLogoStream);
			readerView.setDefaultBitmaps(defaultBitmap, bgNew, bgLogo);
			defaultStream.close();
			bgNewStream.close();
			bgLogoStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Images are cached per book under sourceDir/<bookSourceId>/image/.
		readerView.setImageDownloadFolder(sourceDir + bookSourceId + "/image/");
	}

	// 判断是否购杂志
	private void checkPurchase() {
		// A stored record with a thumbnail counts as bought: the button gets the purchased label
		// and the reader opens its full range at beginNum. onClick and onActivityResult later
		// compare against that label. Otherwise BuyMagazineTask starts, and onDestroy cancels it
		// if it is still running.
		if (bookSourceId != null) {
			PublicationDetail model = MagazineDao.getInstance(this)
					.findByBookSourceId(bookSourceId);
			if (model != null && model.getThumbnail() != null) {
				buyButton.setText("已购买");
				if (beginNum != null && endNum != null) {
					readerView.setPageRange(0, -1, Integer.parseInt(beginNum));
					readerView.postInvalidate();
				} else {
					readerView.setPageRange(0, -1, 0);
					readerView.postInvalidate();
				}
			} else {
				downloadTask = new BuyMagazineTask(this);
				downloadTask.execute();
			}
		}
	}

	/**
	 * Builds the top action-bar popup. It is not focusable, so the reader keeps key and touch
	 * input. buyButton must exist before checkPurchase sets its label.
	 */
	private void initBuyPopup() {
		View contentsView = getLayoutInflater().inflate(
				R.layout.buy_popwindow, null);
		Button backButton = (Button) contentsView.findViewById(R.id.btn_fanhui);
		Button catalogButton = (Button) contentsView
				.findViewById(R.id.btn_contents);
		Button shareButton = (Button) contentsView.findViewById(R.id.btn_share);
		buyButton = (Button) contentsView.findViewById(R.id.btn_buy_magazine);
		buyButton.getPaint().setFakeBoldText(true);
		buyButton.setText(getResources().getString(R.string.not_date));
		backButton.setOnClickListener(this);
		catalogButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		contentsPopup = new PopupWindow(contentsView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		contentsPopup.setAnimationStyle(R.style.AnimationFade);
		contentsPopup.setFocusable(false);
		contentsPopup.setOutsideTouchable(true);
		contentsPopup.update();
	}

	/**
	 * Builds the full-screen share sheet, whose panel takes half the display height, e.g. 640 px
	 * on a 1280 px tall screen; being focusable, it takes key input while shown.
	 */
	private void initSharePopup() {
		View shareView = getLayoutInflater().inflate(R.layout.popwindow_switch,
				null);
		Button friendButton = (Button) shareView.findViewById(R.id.btn_friend);
		Button timelineButton = (Button) shareView.findViewById(R.id.btn_lion);
		Button cancelButton = (Button) shareView.findViewById(R.id.btn_cancel);
		RelativeLayout rl = (RelativeLayout) shareView.findViewById(R.id.rl_pop);
		int height = getWindowManager().getDefaultDisplay().getHeight();
		
		rl.getLayoutParams().height = height / 2;	
		friendButton.setOnClickListener(this);
		timelineButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		sharePopup = new PopupWindow(shareView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		sharePopup.setAnimationStyle(R.style.ShareAnimationFade);
		sharePopup.setFocusable(true);
		sharePopup.setOutsideTouchable(true);
		sharePopup.update();
		// The empty background drawable is what lets outside touches dismiss this popup on older
		// platform versions.
		sharePopup.setBackgroundDrawable(new BitmapDrawable());

	}

	private void dismissContentsPopup() {
		contentsPopup.dismiss();
	}

	private void dismissSharePopup() {
		sharePopup.dismiss();
	}

	private void cancelDownloadTask() {
		// Only a task still in RUNNING is cancelled; a pending or finished task is left alone.
		if (downloadTask != null
				&& downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			downloadTask.cancel(true);
		}
	}

	final void dismissWithAnimation() {
		// Closes the action bar at once and fades out the screenshot layout; HideAnimationListener
		// is attached to handle the end of the fade.
		dismissContentsPopup();
		Animation screenshotFade = AnimationUtils.loadAnimation(this,
				R.anim.screenshot_out);
		screenshotLayout.startAnimation(screenshotFade);
		screenshotFade.setAnimationListener(new HideAnimationListener(
				this));
	}

	/**
	 * Saves the current page as <millis>.jpg in the public Downloads folder. If that fails it
	 * inserts the image through MediaStore instead, and a toast reports the outcome.
	 */
	public void saveScreenshot() {
		Bitmap screenshot = readerView.getScreenshot();
		long systemtime = System.currentTimeMillis();
		if (saveBitmapToDownloads((new StringBuilder(String
				.valueOf(systemtime))).append(".jpg").toString(), screenshot)) {
			Toast.makeText(this, "已将图片保存到手机图库中", Toast.LENGTH_SHORT).show();
		} else {
			String saveResult = MediaStore.Images.Media.insertImage(
					getContentResolver(), screenshot,
					String.valueOf(systemtime), "");
			if (saveResult == null) {
				Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "已将图片保存到手机相册中", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Returns true only if external storage is mounted, the file opens and JPEG compression at
	 * quality 100 succeeds; an open failure yields false silently. The stream is flushed and
	 * closed in finally whatever happened.
	 */
	public boolean saveBitmapToDownloads(String name, Bitmap image) {
		boolean saveOK = false;
		String state = Environment.getExternalStorageState();
		FileOutputStream fout = null;
		if ("mounted".equals(state)) {
			File docFile = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
					name);
			try {
				fout = new FileOutputStream(docFile);
				saveOK = image.compress(CompressFormat.JPEG, 100, fout);
				if (saveOK) {
					scanMediaFile(this, docFile);
				}
			} catch (FileNotFoundException fe) {
				// do nothing
			} finally {
				if (fout != null) {
					try {
						fout.flush();
						fout.close();
					} catch (IOException e) {
					}
				}

			}
		}
		return saveOK;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result that carries data is checked both for a "pay_result" extra from payment and
		// for the catalogue pick with request code 0.
		if (data != null) {
			Bundle bundle = data.getExtras();
			String pay_result = bundle.getString("pay_result");
			if (null != pay_result) {
				// Matching is case-insensitive. Success starts PaymentTask for bookInfo and the
				// current user, fail and cancel show a notice, and any other value does nothing.
				if (pay_result.equalsIgnoreCase("success")) {
					PaymentTask task = new PaymentTask(this, this,
							bookInfo, BaseApplication.getUserName());
					task.execute();
				} else if (pay_result.equalsIgnoreCase("fail")) {
					DialogUtils.showDialog(this, "提示", "支付失败", R.drawable.infoicon);
				} else if (pay_result.equalsIgnoreCase("cancel")) {
					DialogUtils.showDialog(this, "提示",
							"用户取消了支付", R.drawable.infoicon);
				}
			}

			// The chosen item becomes the current page. A purchased copy keeps the open range 0 to
			// -1; otherwise the preview bounds are applied again.
			if (requestCode == 0 && resultCode == RESULT_OK) {
				int item = data.getIntExtra("item", 0);
				if (readerView != null) {
					if (buyButton.getText().equals("已购买")) {
						readerView.setPageRange(0, -1, item);
					} else {
						readerView.setPageRange(Integer.parseInt(beginNum),
								Integer.parseInt(endNum), item);
					}
					readerView.postInvalidate();
				}

			}
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.btn_fanhui:
			dismissWithAnimation();
			finish();
			break;

		case R.id.btn_contents:
			dismissWithAnimation();
			intent = new Intent(this, Catalogue.class);
			intent.putExtra("json", downloadPath);
			intent.putExtra("text", buyButton.getText().toString());
			try {
				if (buyButton.getText().equals("已购买")) {
					// For a purchased copy the catalogue is told the range is 0 to 100; otherwise
					// the preview bounds are parsed. A bad number skips starting the catalogue,
					// though the transition below still runs.
					intent.putExtra("endNum", 100);
					intent.putExtra("beginNum", 0);
				} else {
					intent.putExtra("beginNum", Integer.parseInt(beginNum));
					intent.putExtra("endNum", Integer.parseInt(endNum));
				}
				startActivityForResult(intent, 0);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			overridePendingTransition(R.anim.share_slide_up_in,
					R.anim.share_slide_down_out);
			break;

		case R.id.btn_share:
			dismissWithAnimation();
			// The screenshot is taken before the share sheet opens, so the friend and timeline
			// buttons share the page as it looked at this moment.
			shareBitmap = readerView.getScreenshot();
			UserBehaviorReporter.reportActionWithType(this,
					"mpp_8002", bookSourceId, "", viewCount
							+ "", clickCount + "");
			// Acts as a toggle: a press while the sheet is open only closes it.
			if (sharePopup.isShowing()) {
				dismissSharePopup();
				return;
			}
			sharePopup
					.showAtLocation(readerView, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.btn_buy_magazine:
			dismissWithAnimation();

			try {
				// Buying is offered only when bookInfo's index is not 1, and with no publish date
				// (null, empty or "null") a category is also required. Both paths configure
				// buyDialog with the magazine and pay type "1", then show payDialog. The action
				// code reported depends on whether the session id is "1". Any exception is only
				// printed.
				if (bookInfo.getIndex() != 1) {
					if (bookInfo.getPublishDate() == null
							|| bookInfo.getPublishDate().isEmpty()
							|| bookInfo.getPublishDate().equals("null")) {
						if(bookInfo == null || bookInfo.getCategory() == null){
							return;
						}
						if (!buyDialog.isShowing()) {

							buyDialog.setMagazine(bookInfo);
							buyDialog.setPayType("1");
							payDialog.show();
							if (BaseApplication.getSessionId()
									.equals("1")) {
								UserBehaviorReporter.reportAction(this,
										"mpp_2060",
										"1", bookSourceId, "");
							} else {
								UserBehaviorReporter.reportAction(
										this,
										"mpp_2061",
										"1", bookSourceId, "");
							}
						}
						return;
					}
					if (!buyDialog.isShowing()) {

						buyDialog.setMagazine(bookInfo);
						buyDialog.setPayType("1");
						payDialog.show();
						if (BaseApplication.getSessionId()
								.equals("1")) {
							UserBehaviorReporter.reportAction(this,
									"mpp_2060", "1",
									bookSourceId, "");
						} else {
							UserBehaviorReporter.reportAction(this,
									"mpp_2061",
									"1", bookSourceId, "");
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case R.id.btn_cancel:
			dismissSharePopup();
			break;

		case R.id.btn_friend:
			dismissSharePopup();
			if (shareBitmap != null) {
				// The last argument is false for the friend button and true for the timeline
				// button; nothing is shared if no screenshot was taken.
				WeChatShare.shareImage(this, "中国好凉水", shareBitmap, false);
			}
			break;

		case R.id.btn_lion:
			dismissSharePopup();
			if (shareBitmap != null) {
				WeChatShare.shareImage(this, "中国好凉水", shareBitmap, true);
			}
			break;

		case R.id.btn_screenshot:
			saveScreenshot();
			dismissWithAnimation();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		sourceDir = PathUtil.getAppDir(this, "/source/");
		readerJarPath = PathUtil.getAppDir(this, "/reader.jar");
		// The reader and the screenshot overlay are stacked in one full-screen RelativeLayout, and
		// both must exist before initData looks up views inside screenshotView.
		rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParams);
		// When reader.jar exists, the ReaderView class is loaded through DexDownloadTask's class
		// loader and built by reflection with this Context. Any failure falls back to the bundled
		// ReaderView.
		if(FileUtil.fileExists(readerJarPath)){
			try {
				DexClassLoader dcl = DexDownloadTask.getDexClassLoader();
				Class clazz = dcl.loadClass("com.dranotor.readerview.ReaderView");
				Constructor c = clazz.getDeclaredConstructor(Context.class);
				readerView = (ReaderView)c.newInstance(PayMagazineActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
				readerView = new ReaderView(this);
			}
		}else{
			readerView = new ReaderView(this);
		}
		readerView.setLayoutParams(layoutParams);
		rootLayout.addView(readerView);
		screenshotView = LayoutInflater.from(this).inflate(
				R.layout.screenshot_view, null);
		rootLayout.addView(screenshotView);
		// Order matters: initBuyPopup creates buyButton, initData sets the book fields and paths,
		// and checkPurchase reads both. restoreReadPosition then replaces the range that
		// checkPurchase set.
		initBuyPopup();
		initData();
		initSharePopup();
		checkPurchase();
		restoreReadPosition();
		setContentView(rootLayout);

		// Example: currentPage "5" gives "5", while "-1" or an empty currentPage with beginNum "2"
		// gives "2".
		if (clickCount != 0) {
			pageIndex = clickCount + "";
		} else {
			if (TextUtils.isEmpty(currentPage)) {
				pageIndex = beginNum;
			} else if (currentPage.equals("-1")) {
				pageIndex = beginNum;
			} else {
				pageIndex = currentPage;
			}
		}
	}

	@Override
	protected void onDestroy() {
		
		// Stops any running purchase check before releasing the reader, then removes this page's
		// activePages entry.
		cancelDownloadTask();
		readerView.release();
		if (ImageLoader.activePages
				.containsKey("PayMagazineActivity" + bookSourceId)) {
			ImageLoader.activePages
					.remove("PayMagazineActivity" + bookSourceId);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the action bar if it is open. Otherwise it sends the keyguard re-enable
		// broadcast when otherAccess was set, then finishes. Every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (contentsPopup.isShowing()) {
				dismissWithAnimation();
			} else {
				if (!TextUtils.isEmpty(otherAccess)) {
					Intent intent = new Intent(
							"com.gionee.action.REENABLE_KEYGUARD");
					intent.putExtra("cls_name", "com.gionee.navi.fanfan");
					sendBroadcast(intent);
				}
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Adds this visit to the app-wide total: the time since onResume plus the stored end time.
		// Example: start 1000, now 4000 and stored 500 give 3500.
		long time = System.currentTimeMillis() - app.getStartTime();
		time += app.getEndTime();
		app.setEndTime(time);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records the start time that onPause subtracts from.
		app.setStartTime(System.currentTimeMillis());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Marks the page active again on every start, because onDestroy removes the key.
		ImageLoader.activePages
		.put("PayMagazineActivity" + bookSourceId, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes whichever popup is showing, then normal
		// handling continues.
		if (contentsPopup != null && contentsPopup.isShowing()) {
			contentsPopup.dismiss();
		}
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
		return super.onTouchEvent(event);
	}
}
