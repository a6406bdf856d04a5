package com.telterix.richmedia.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppKeys;
import com.telterix.richmedia.constants.CacheKeys;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.model.SizedLabel;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.ResourceLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches splash messages by their what code. Most cases act only while
 * ImageLoader.activePages still holds the "SplashActivity" key, so replies that arrive after that
 * key is gone are dropped.
 */
@SuppressLint("HandlerLeak") class SplashHandler extends Handler {

	SplashHandler(SplashActivity activity) {
		splashActivity = activity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Posted by the timer task or the confirm button. Cached data is loaded first, then a push
		// launch goes to NewMagazineActivity, an "otherAccess" string starts a direct issue load,
		// and anything else opens MainActivity.
		case 1:
			splashActivity.loadCachedData();

			Intent intent = splashActivity.getIntent();
			String fromfor = intent.getStringExtra("ACTIVITY");
			String params = intent.getStringExtra("otherAccess");

			if (fromfor != null && fromfor.equals("push")) {
				Intent intentTemp = new Intent(splashActivity,
						NewMagazineActivity.class);

				// The push extras are copied one by one, so a missing extra is passed on as null.
				intentTemp.putExtra("bookSourceID", splashActivity.getIntent()
						.getStringExtra("bookSourceID"));
				intentTemp.putExtra("title", splashActivity.getIntent()
						.getStringExtra("title"));
				intentTemp.putExtra("content", splashActivity.getIntent()
						.getStringExtra("content"));
				intentTemp.putExtra("time", splashActivity.getIntent()
						.getStringExtra("time"));
				intentTemp
						.putExtra("publication_id", splashActivity.getIntent()
								.getStringExtra("publication_id"));
				intentTemp.putExtra("type", splashActivity.getIntent()
						.getStringExtra("type"));
				intentTemp.putExtra("sourceURL", splashActivity.getIntent()
						.getStringExtra("sourceURL"));

				splashActivity.startActivity(intentTemp);
				splashActivity.finish();

			} else if (!TextUtils.isEmpty(params)) {
				// Parameters come as key=value pairs joined by '&'
				Map<String, String> mapTemp = new HashMap<String, String>();

				String[] paramsArray;
				paramsArray = params.split("\\&");

				// At least three '&'-separated pieces are needed before any parsing, e.g.
				// "pbID=1&bkID=2&num=3"; fewer counts as bad parameters.
				if (paramsArray.length > 2) {
					for (int i = 0; i < paramsArray.length; i++) {
						// A piece with no '=' or an empty value (such as "num=") yields one
						// element and is skipped. Only the text between the first and second '='
						// is kept as the value. For a duplicate key the later piece wins.
						String[] param = paramsArray[i].trim().split("\\=");
						if (param.length > 1)
							mapTemp.put(param[0].trim(), param[1].trim());
					}

					String pubId = mapTemp.get("pbID");
					String bookId = mapTemp.get("bkID");
					String pageNum = mapTemp.get("num");

					// All three keys must be present and non-empty; otherwise the error toast is
					// shown and the splash closes.
					if (!TextUtils.isEmpty(pubId) && !TextUtils.isEmpty(bookId)
							&& !TextUtils.isEmpty(pageNum)) {
						splashActivity.startLoad(pageNum.trim(), pubId.trim(),
								bookId.trim());
					} else {
						Toast.makeText(splashActivity, "参数有误",
								Toast.LENGTH_LONG).show();
						splashActivity.finish();
					}
				} else {
					Toast.makeText(splashActivity, "参数有误",
							Toast.LENGTH_LONG).show();
					splashActivity.finish();
				}
			} else {
				Intent intentTemp = new Intent(splashActivity,
						MainActivity.class);

				splashActivity.startActivity(intentTemp);
				splashActivity.finish();

				// Applies the slide animation to the transition started just above.
				splashActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;

		// Sent instead of 1 on a mobile network while the no-remind flag is 0; the dialog's
		// buttons decide whether to continue.
		case 2:
			splashActivity.showDataWarningDialog(splashActivity);
			break;

		// The splash always finishes here. PayMagazineActivity starts only if the key is still
		// pending, a content list exists, currentContent is set and its resource loads as
		// non-null.
		case 0:
			if (ImageLoader.activePages.containsKey("SplashActivity")
					&& splashActivity.contentList != null
					&& !splashActivity.contentList.isEmpty()) {
				Intent intentTemp = new Intent(splashActivity,
						PayMagazineActivity.class);

				if (splashActivity.currentContent != null) {
					String jsonStr = ResourceLoader.loadResource(
							splashActivity.currentContent, splashActivity);
					if (jsonStr != null) {
						intentTemp.putExtra("jsonStr", jsonStr);
						intentTemp.putExtra("magazineDetailModel",
								splashActivity.currentContent);
						intentTemp.putExtra("magazineTitle",
								splashActivity.magazineInfo);

						intentTemp.putExtra("OTHERACCESS", "otherAccess");
						// intentCurrentPage and Price carry pageNumber and extraData as set by
						// case 100, 101 or 105; extraData is "free" or "nofree".
						intentTemp.putExtra("intentCurrentPage",
								splashActivity.pageNumber);
						intentTemp.putExtra("Price",
								splashActivity.extraData);
						splashActivity.startActivity(intentTemp);
					}
				}
			}
			splashActivity.finish();
			break;

		// User information reload
		case 1004:
			if (ImageLoader.activePages.containsKey("SplashActivity")) {
				Log.i(AppKeys.developerMsgKey,
						"user information need reload(SplashActivity.HandleMessage)");
				splashActivity.loader.ensureConfigLoaded();
			}
			break;

		// Publication information reload
		case 1003:
			if (ImageLoader.activePages.containsKey("SplashActivity")) {
				splashActivity.loadLocalPublication();
			}
			break;

		// Issue information reload
		case 1002:
			if (ImageLoader.activePages.containsKey("SplashActivity")) {
				Log.i(AppKeys.developerMsgKey,
						"NewMagezine information need reload(SplashActivity.HandleMessage)");
				splashActivity.loader.loadItemList(splashActivity.magazineId);
			}
			break;

		// Magazine detail list loaded
		case 1001:
			// Takes the detail list from the application cache; a missing or empty list leaves all
			// state unchanged. The content is looked up only when contentFromNet is set, and
			// an unknown id shows a toast and closes the splash.
			if (ImageLoader.activePages.containsKey("SplashActivity")) {
				ArrayList publications = (ArrayList) BaseApplication
						.getInstance().getCache()
						.get(CacheKeys.magazineDetailCache);

				if (publications != null && !publications.isEmpty()) {
					splashActivity.contentList = publications;

					if (ImageLoader.contentFromNet) {
						splashActivity.currentContent = splashActivity
								.findContentById();

						if (splashActivity.currentContent != null) {
							if (ImageLoader.activePages
									.containsKey("SplashActivity")) {
								Log.i(AppKeys.developerMsgKey,
										"Load magazine content by net(SplashActivity.HandleMessage)");
								splashActivity.loader.loadMagazineDetail(splashActivity.handler,
										splashActivity.currentContent);
							}

						} else {
							Toast.makeText(
									splashActivity,
									"阅时尚没有找到ID为"
											+ splashActivity.contentId + "的杂志",
									Toast.LENGTH_LONG)
									.show();
							Log.i(AppKeys.developerMsgKey,
									"The magazine is not find(SplashActivity.HandleMessage)");
							splashActivity.finish();
						}
					}
				}
			}
			break;

		// Publication list loaded
		case 1007:
			// Also requires publicationFromNet. The literal text "null" from getItemValue
			// counts the same as an empty title.
			if (ImageLoader.publicationFromNet
					&& ImageLoader.activePages.containsKey("SplashActivity")) {
				// Get magazine information by net
				String magazineInfo = splashActivity.loader
						.getItemValue(splashActivity.magazineId);

				// Empty message check
				if (!TextUtils.isEmpty(magazineInfo)
						&& !magazineInfo.equals("null")) {
					splashActivity.magazineInfo = magazineInfo;

					Log.i(AppKeys.developerMsgKey,
							"Load magazine data by net(SplashActivity.HandleMessage)");
					splashActivity.loadLocalContent();
				} else {
					Toast.makeText(
							splashActivity,
							"阅时尚没有找到ID为" + splashActivity.magazineId + "的刊物",
							Toast.LENGTH_LONG).show();
					Log.i(AppKeys.developerMsgKey,
							"The publication is not find(SplashActivity.HandleMessage)");
					splashActivity.finish();
				}
			}
			break;

		// Publications information reload
		case 1008:
			if (ImageLoader.activePages.containsKey("SplashActivity")) {
				Log.i(AppKeys.developerMsgKey,
						"publications information need reload(SplashActivity.HandleMessage)");
				splashActivity.loader.loadCategories();
			}
			break;

		// Network error
		case 20000:
			if (ImageLoader.activePages.containsKey("SplashActivity")) {
				Toast.makeText(splashActivity, "网络出现问题,请查看一下你的网络是否连接",
						Toast.LENGTH_SHORT).show();
			}
			break;

		// Network error or bad parameters
		case 20001:
			if (ImageLoader.activePages.containsKey("SplashActivity")) {
				Toast.makeText(splashActivity,
						"网络出现问题请查看一下你的网络是否连接或者参数有误", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		// Price could not be requested
		case 105:
			// extraData is set before the pending check, so it changes even when the splash is no
			// longer waiting. Cases 101 and 105 call checkPage with false, where case 100 uses
			// true.
			splashActivity.extraData = "nofree";
			if (ImageLoader.activePages.containsKey("SplashActivity")) {
				splashActivity.pageNumber = splashActivity
						.checkPage(false);
				Log.i(AppKeys.developerMsgKey,
						"The magazine is not requested price(SplashActivity.HandleMessage)");
				Toast.makeText(splashActivity, "网络问题请求不到价格参数，有可能跳转不到指定页面",
						Toast.LENGTH_LONG).show();

				splashActivity.hideProgress();

				// For showing magazine
				splashActivity.loader.openMagazine(splashActivity.currentContent,
						splashActivity.magazineInfo, splashActivity.pageNumber,
						splashActivity.extraData);
			}
			break;

		// Non-free or not purchased magazine
		case 101:
			splashActivity.extraData = "nofree";
			if (ImageLoader.activePages.containsKey("SplashActivity")) {
				splashActivity.pageNumber = splashActivity
						.checkPage(false);
				Toast.makeText(splashActivity, "非免费杂志或未购买的杂志，有可能跳转不到指定页面",
						Toast.LENGTH_LONG).show();
				Log.i(AppKeys.developerMsgKey,
						"The magazine is NOfree and currentPage is"
								+ splashActivity.pageNumber
								+ "(SplashActivity.HandleMessage)");

				splashActivity.hideProgress();

				// For showing magazine
				splashActivity.loader.openMagazine(splashActivity.currentContent,
						splashActivity.magazineInfo, splashActivity.pageNumber,
						splashActivity.extraData);
			}
			break;

		// Free magazine
		case 100:
			splashActivity.extraData = "free";
			if (ImageLoader.activePages.containsKey("SplashActivity")) {
				splashActivity.pageNumber = splashActivity
						.checkPage(true);
				Log.i(AppKeys.developerMsgKey,
						"The magazine is free and currentPage is"
								+ splashActivity.pageNumber
								+ "(SplashActivity.HandleMessage)");

				splashActivity.hideProgress();

				// For showing magazine
				splashActivity.loader.openMagazine(splashActivity.currentContent,
						splashActivity.magazineInfo, splashActivity.pageNumber,
						splashActivity.extraData);
			}
			break;

		// Free state of the magazine received
		case 3:
			// A null obj does nothing, so no show message follows. Order states 2 and 3 lead to
			// case 100, and any other value leads to 101.
			SizedLabel singleMagazine = (SizedLabel) msg.obj;
			if (singleMagazine != null) {
				int magazineFree = singleMagazine.getSize();
				// Only 2 and 3 count as free
				if (magazineFree != 2 && magazineFree != 3) {
					Log.i(AppKeys.developerMsgKey,
							"The magazine is sp nofree and currentPage is"
									+ splashActivity.pageNumber
									+ "(SplashActivity.HandleMessage)");
					splashActivity.handler
							.sendEmptyMessage(101);
				} else {
					// Only the free path stores the record; it must have arrived through case 104
					// before this message to be saved.
					if (splashActivity.contentHolder != null) {
						MagazineDao magazineDao;
						magazineDao = MagazineDao.getInstance(splashActivity);
						magazineDao.insert(splashActivity.contentHolder);
					}

					Log.i(AppKeys.developerMsgKey,
							"The magazine is sp free and currentPage is"
									+ splashActivity.pageNumber
									+ "(SplashActivity.HandleMessage)");
					splashActivity.handler
							.sendEmptyMessage(100);
				}
			}
			break;

		// Magazine record received
		case 104: {
			// Keeps the latest non-null record; a null obj leaves the earlier one in place.
			PublicationDetail record = (PublicationDetail) msg.obj;
			if (record != null) {
				splashActivity.contentHolder = record;
			}
			break;
		}

		default:
			break;

		}

		// Runs after every case, including default.
		super.handleMessage(msg);
	}

	final SplashActivity splashActivity;
}
