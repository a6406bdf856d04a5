/*
 * Lets the user pay for a magazine subscription or package through a phone-carrier order,
 * OrderTask or UnionPayThread. Callers set the magazine and pay type before show. Each onStart
 * hides the three pay buttons and loadData starts PaymentTypeTask, which reveals the allowed
 * buttons and sets paymentChannel when the server answers. The click handlers read paymentChannel,
 * networkOperator and userInfo, all filled in by loadData or that task.
 */
package com.telterix.richmedia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppStrings;
import com.telterix.richmedia.task.OrderTask;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.purchase.OrderManager;
import com.telterix.richmedia.purchase.SmsOrderManager;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.DeviceInfo;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.PathUtil;

public class PayMoneyDialog extends Dialog implements View.OnClickListener{
	Activity activity;
	PublicationDetail magazine;
	private View contentView;

	private Handler handler;
	Button phoneButton;
	Button alipayButton;
	Button unionPayButton;
	private ImageView cover;
	private Button closeButton;
	private TextView magazineName;
	/**
	 * "1", "6" or "12" from BuyMagazineDialog, or "null" from PacketsDialog. It chooses the
	 * displayed name and the amount in priceForType, and it is passed to every order call.
	 */
	String payType;
	AppPreferences userInfo;
	/**
	 * Stays empty unless PaymentTypeTask allows carrier billing. While it is empty, the phone
	 * button falls back on networkOperator.
	 */
	String paymentChannel = "";
	private LinearLayout coverContainer;
	String networkOperator;

	public PayMoneyDialog(Activity activity, int theme, Handler handler) {
		super(activity, theme);
		this.activity = activity;
		this.handler = handler;
	}
	
	public PayMoneyDialog(Activity activity, int theme, PublicationDetail magazine2, Handler handler2) {
		super(activity, theme);
		this.activity = activity;
		this.handler = handler2;
		this.magazine = magazine2;
	}
	
	
	
	public String getPayType() {
		return payType;
	}

	public void setMagazine(PublicationDetail magazine) {
		this.magazine = magazine;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}
	
	private void bindViews() {
		magazineName = (TextView)contentView.findViewById(R.id.tv_magazine_name);
		cover = (ImageView)contentView.findViewById(R.id.iv_cover);
		closeButton = (Button)contentView.findViewById(R.id.btn_close);
		phoneButton = (Button)contentView.findViewById(R.id.btn_phone);
		alipayButton = (Button)contentView.findViewById(R.id.btn_alipay);
		unionPayButton = (Button)contentView.findViewById(R.id.btn_unionpay);
		coverContainer = (LinearLayout)contentView.findViewById(R.id.ll_cover);
		
		closeButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		alipayButton.setOnClickListener(this);
		unionPayButton.setOnClickListener(this);
	}
	
	private void loadData() {
		userInfo = new AppPreferences(activity);
		networkOperator = PathUtil.getNetworkOperator(activity);
		if (magazine != null) {
			// The name is the package suffix when the note and icon URL are both set, as
			// PacketsDialog leaves them. Otherwise it is the version plus a half-year or full-year
			// label for types "6" and "12", and getId for anything else.
			if (magazine.getNote() != null && magazine.getIconUrl() != null) {
				magazineName.setText(magazine.getIconUrl());
			} else if (payType.equals("6") || payType.equals("12")) {
				
				if (payType.equals("6")) {
					magazineName.setText(magazine.getVersion() + "(半年)");
				} else {
					magazineName.setText(magazine.getVersion() + "(全年)");
				}
				
			} else { 
				magazineName.setText(magazine.getId());
			}
			String coverUrl = magazine.getStatus();
	        if (BaseApplication.getResolution().equals("480x800")) {
	        	coverUrl = coverUrl.trim() + "?width=" + 146;
	        } else if (BaseApplication.getResolution().equals("720x1280")) {
	        	coverUrl = coverUrl.trim() + "?width=" + 220;
	        } else if (BaseApplication.getResolution().equals("1080x1920")) {
	        	coverUrl = coverUrl.trim() + "?width=" + 330;
	        }
			
			ImageLoader.displayImage(coverUrl, activity, cover);
			   // A link set by PacketsDialog takes precedence over the thumbnail as the task's
			   // productId argument; getSourceName goes as its extra info.
			   String linkUrl = "";
				if (magazine.getLink() == null) {
					linkUrl = magazine.getThumbnail();
				} else {
					linkUrl = magazine.getLink();
				}
				
			PaymentTypeTask paymentTask = new PaymentTypeTask(this, payType, linkUrl, magazine.getSourceName(), DeviceInfo.getDeviceId(activity));
			paymentTask.execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		case R.id.btn_phone:
			dismiss();
			// A channel chosen by PaymentTypeTask wins; without one, the carrier is picked by
			// matching the operator name. The SMS route needs the amount from priceForType. Any
			// other channel or operator only closes the dialog.
			if (paymentChannel != null && !paymentChannel.isEmpty()) {
				if (paymentChannel.equals("mobile")) {
					OrderManager.init(activity,magazine, payType,  handler);
				} else if (paymentChannel.equals("unicom")) {
					SmsOrderManager.startSmsOrder(payType, userInfo.getJessionId(), AppStrings.deviceId, AppStrings.productId, magazine, BaseApplication.getChannelId(), activity, BaseApplication.getSessionId(), priceForType(payType), handler);
				}
			} else {
				if (networkOperator.equals("中国移动")) {
					OrderManager.init(activity,magazine, payType,  handler);
				} else if (networkOperator.equals("中国联通")) {
					SmsOrderManager.startSmsOrder(payType, userInfo.getJessionId(), AppStrings.deviceId, AppStrings.productId, magazine, BaseApplication.getChannelId(), activity, BaseApplication.getSessionId(), priceForType(payType), handler);
				}
			}
			
			break;
		case R.id.btn_alipay:
			dismiss();
			// Requires a magazine and an available network; OrderTask then runs with the session
			// id from preferences.
			if (magazine != null && PathUtil.isNetworkAvailable((Context) activity)) {
				OrderTask orderTask = new OrderTask(activity, magazine, getPayType(), userInfo.getJessionId(), handler);
				orderTask.execute();
				dismiss();
			} else {
				Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_unionpay:
			dismiss();
			// The order starts on a separate thread, not on the UI thread.
			UnionPayThread unionPayThread = new UnionPayThread(this);
			unionPayThread.start(); 
			dismiss();
			break;
		}
	}
	
	/**
	 * Maps a pay type to an amount string. "1" uses getPublishDate unless it is null or "null",
	 * and otherwise getCategory, matching the buy-button text in BuyMagazineDialog. "6" uses
	 * getTitle, "12" uses getSummary, and any other value, "null" included, uses getNote. A null
	 * pay type gives null. For example, type "12" with a summary of "58" returns "58".
	 */
	private String priceForType(String payTyp) {
		String magPrice = null;
		if (payTyp != null) {
			if (payTyp.equals("1")) {
				if (magazine.getPublishDate() != null && !magazine.getPublishDate().equals("null")) {
					magPrice = magazine.getPublishDate();
				} else {
					magPrice = magazine.getCategory();
				}
			} else if (payTyp.equals("6")) {
				magPrice = magazine.getTitle();
			} else if (payTyp.equals("12")) {
				magPrice = magazine.getSummary();
			} else {
				magPrice = magazine.getNote();
			}
		}
		return magPrice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_money, null);
		setContentView(contentView);
		bindViews();
	}
	
	/**
	 * Runs on every show, so reopening the shared dialog hides stale buttons and queries again.
	 * Dialog.onCreate, and with it bindViews, runs only once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		phoneButton.setVisibility(View.GONE);
		alipayButton.setVisibility(View.GONE);
		unionPayButton.setVisibility(View.GONE);
		loadData();
	}


	
}
