/*
 * Shows a purchase dialog for one magazine, with two subscription tiles, a buy button and a
 * control that opens promotion packages. onCreate inflates the layout, bindViews finds the views
 * and builds the PayMoneyDialog and PacketsDialog that clicks hand off to, and populateViews fills
 * in prices, badges and the cover from the PublicationDetail. A tile or buy-button click dismisses
 * this dialog first. Then, unless the magazine's index is 1, it sets a pay type of "6", "12" or
 * "1" on the shared PayMoneyDialog, shows it and reports the action through UserBehaviorReporter.
 * The magazine must be set before the first show, because the views are filled only once, in
 * onCreate.
 */
package com.telterix.richmedia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.account.UserBehaviorReporter;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.view.MyTextView;

public class BuyMagazineDialog extends Dialog implements View.OnClickListener{
	private Activity activity;
	private PublicationDetail magazine;
	private View contentView;
	private Handler handler;
	private TextView magazineName;
	private ImageView cover;
	private TextView halfYearText;
	private FrameLayout singleContainer;
	private TextView fullYearText;
	private FrameLayout yearContainer;
	private Button buyButton;
	private Button closeButton;
	private TextView singlePrice;
	private TextView yearPrice;
	/**
	 * Built once in bindViews with whatever magazine is set at that moment; each purchase click
	 * sets its magazine and pay type again before showing it.
	 */
	private PayMoneyDialog payDialog;
	/**
	 * Built once in bindViews; the packages control hands it the current magazine before each
	 * show.
	 */
	private PacketsDialog packetsDialog;
	private ProgressBar packagesProgress;
	private TextView singleOriginalPrice;
	private TextView yearOriginalPrice;
	private MyTextView singleBadge;
	private MyTextView yearBadge;
	
	public PublicationDetail getMagazine() {
		return magazine;
	}

	/**
	 * Only updates the field. The views show the new magazine only if this is called before
	 * onCreate, which fills them once.
	 */
	public void setMagazine(PublicationDetail magazine) {
		this.magazine = magazine;
	}

	/**
	 * The handler is only passed on to the PayMoneyDialog and PacketsDialog that bindViews builds.
	 */
	public BuyMagazineDialog(Activity activity, int theme, Handler handler) {
		super(activity, theme);
		this.activity = activity;
		this.handler = handler;
	}
	
	/**
	 * Must run after setContentView, because it looks views up in contentView; populateViews uses
	 * every field assigned here.
	 */
	private void bindViews() {
		payDialog = new PayMoneyDialog(activity, R.style.dialog, magazine, handler);
		packetsDialog = new PacketsDialog(activity, R.style.dialog, handler);
		singleBadge = (MyTextView) contentView.findViewById(R.id.my_bn);
		yearBadge = (MyTextView) contentView.findViewById(R.id.my_bn_2);
		magazineName = (TextView)contentView.findViewById(R.id.tv_magazine_name);
		halfYearText = (TextView)contentView.findViewById(R.id.tv_bannian);
		fullYearText = (TextView)contentView.findViewById(R.id.tv_quannian);
		singlePrice = (TextView)contentView.findViewById(R.id.tv_pay_bn);
		singleOriginalPrice = (TextView)contentView.findViewById(R.id.tv_bn);
		yearPrice = (TextView)contentView.findViewById(R.id.tv_pay_qn);
		yearOriginalPrice = (TextView)contentView.findViewById(R.id.tv_qn);
		singleContainer = (FrameLayout)contentView.findViewById(R.id.fl_dybn);
		yearContainer = (FrameLayout)contentView.findViewById(R.id.fl_dyqn);
		cover = (ImageView)contentView.findViewById(R.id.iv_cover);
		buyButton = (Button)contentView.findViewById(R.id.btn_dydy);
		closeButton = (Button)contentView.findViewById(R.id.btn_close);
		packagesProgress = (ProgressBar)contentView.findViewById(R.id.pb_packages);
		
		// Every clickable view, the progress bar included, goes to onClick, which switches on the
		// view id.
		packagesProgress.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		singleContainer.setOnClickListener(this);
		yearContainer.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	
	private void populateViews() {
		TextPaint halfYearTextPaint = halfYearText.getPaint();
		TextPaint fullYearTextPaint = fullYearText.getPaint();
		
		TextPaint singleTitlePaint = singlePrice.getPaint();
		TextPaint sinModifyPaint = singleOriginalPrice.getPaint();
		
		TextPaint yearTitlePaint = yearPrice.getPaint();
		TextPaint yearModifyPaint = yearOriginalPrice.getPaint();
		
		TextPaint buyPaint = buyButton.getPaint();
		
		buyPaint.setFakeBoldText(true);
		yearModifyPaint.setFakeBoldText(true);
		yearTitlePaint.setFakeBoldText(true);
		sinModifyPaint.setFakeBoldText(true);
		singleTitlePaint.setFakeBoldText(true);
		fullYearTextPaint.setFakeBoldText(true);
		halfYearTextPaint.setFakeBoldText(true);
		
		singleOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		yearOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		// Each text is replaced only when its getter returns non-null, so otherwise the layout's
		// default text stays. getId feeds the name. getTitle and getAuthor feed the first tile's
		// price and struck-through price; getSummary and getCoverUrl feed the second tile's.
		if (magazine != null) {
			if (magazine.getId() != null) {
				magazineName.setText(magazine.getId());
			}
			if (magazine.getTitle() != null) {
				singlePrice.setText("￥" + magazine.getTitle());
			}
			if (magazine.getSummary() != null) {
				yearPrice.setText("￥" + magazine.getSummary());
			}
			if (magazine.getCoverUrl() != null) {
				yearOriginalPrice.setText("￥" + magazine.getCoverUrl());
			}
			if (magazine.getAuthor() != null) {
				singleOriginalPrice.setText("￥" + magazine.getAuthor());
			}
			// The buy button shows the getPublishDate amount unless that value is null or the
			// literal string "null". In that case getCategory is used instead and both badges are
			// hidden. PayMoneyDialog.priceForType picks the amount for type "1" by the same test.
			if (magazine.getPublishDate() != null && !magazine.getPublishDate().equals("null")) {
				SpannableStringBuilder style = new SpannableStringBuilder(activity.getResources().getString(R.string.buy_gmbk) + "￥" + magazine.getPublishDate());  
				// The span runs from offset 4 to the end, so only the first four characters keep
				// the button's own colour. For example, a resource of "ABCD" and an amount of
				// "9.9" give "ABCD￥9.9", with "￥9.9" in white. SPAN_EXCLUSIVE_INCLUSIVE would also
				// colour text appended at the end later.
				style.setSpan(new ForegroundColorSpan(Color.WHITE), 4, style.length(), 
				                 Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
				buyButton.setText(style);
			} else {
				singleBadge.setVisibility(View.INVISIBLE);
				yearBadge.setVisibility(View.INVISIBLE);
				if (magazine.getCategory() != null) {
					SpannableStringBuilder style = new SpannableStringBuilder(activity.getResources().getString(R.string.buy_gmbk) + "￥" + magazine.getCategory());  
					style.setSpan(new ForegroundColorSpan(Color.WHITE), 4, style.length(), 
					                 Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
					buyButton.setText(style);
				}
			}
		}
		
		// These params are edited in place without setLayoutParams; because this runs from
		// onCreate, before the first layout pass, the new size is picked up then. Only the 480x800
		// case changes them.
		ViewGroup.LayoutParams lp = packagesProgress.getLayoutParams();
		
		String coverUrl = magazine.getStatus();
		// Resolutions are matched as exact strings. Any other resolution leaves the getStatus URL
		// without a width query and the badges at their default offsets.
		if (BaseApplication.getResolution().equals("480x800")) {
        	coverUrl = coverUrl.trim() + "?width=" + 146;
        	singleBadge.setPx(8);
        	singleBadge.setPy(-22);
        	yearBadge.setPx(8);
        	yearBadge.setPy(-22);
        	lp.width = 180;
        	lp.height = 180;
        } else if (BaseApplication.getResolution().equals("720x1280")) {
        	coverUrl = coverUrl.trim() + "?width=" + 220;
        	singleBadge.setPx(12);
        	singleBadge.setPy(-30);
        	yearBadge.setPx(12);
        	yearBadge.setPy(-30);
        } else if (BaseApplication.getResolution().equals("1080x1920")) {
        	coverUrl = coverUrl.trim() + "?width=" + 330;
        	singleBadge.setPx(15);
        	singleBadge.setPy(-45);
        	yearBadge.setPx(15);
        	yearBadge.setPy(-45);
        }
		
		// The badges get their text here, but they stay invisible when the getPublishDate branch
		// above was not taken.
		if (magazine != null && magazine.getLanguage() != null) {
			singleBadge.setText(magazine.getLanguage());
		}
		
		if (magazine != null && magazine.getRegion() != null) {
			yearBadge.setText(magazine.getRegion());
		}
		
		ImageLoader.displayImage(coverUrl, activity, cover);
	}
	
	@Override
	public void onClick(View v) {
		// Every branch dismisses this dialog first, whether or not another dialog or a toast
		// follows.
		switch (v.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		case R.id.fl_dybn:
			dismiss();
			// An index of 1 counts as already bought, so a toast appears instead of the payment
			// dialog. Otherwise the report uses action "mpp_4004" when the session id is "1" and
			// "mpp_2062" otherwise, together with the pay type and the thumbnail.
			if (magazine != null) {
				if (magazine.getIndex() != 1) {
					payDialog.setMagazine(magazine);
					payDialog.setPayType("6");
					payDialog.show();
					if (BaseApplication.getSessionId().equals("1")) {
						UserBehaviorReporter.reportAction(activity, "mpp_4004", "6", magazine.getThumbnail(), "");
					} else {
						UserBehaviorReporter.reportAction(activity, "mpp_2062", "6", magazine.getThumbnail(), "");
					}
				} else {
					Toast.makeText(activity, "已经购买", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.fl_dyqn:
			dismiss();
			// Same flow with pay type "12", taken only when getSummary, the amount shown on this
			// tile, is non-null; otherwise the click just closes the dialog.
			if (magazine != null && magazine.getSummary() != null) {
				if (magazine.getIndex() != 1) {
					payDialog.setMagazine(magazine);
					payDialog.setPayType("12");
					payDialog.show();
					if (BaseApplication.getSessionId().equals("1")) {
						UserBehaviorReporter.reportAction(activity, "mpp_4004", "12", magazine.getThumbnail(), "");
					} else {
						UserBehaviorReporter.reportAction(activity, "mpp_2062", "12", magazine.getThumbnail(), "");
					}
				} else {
					Toast.makeText(activity, "已经购买", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_dydy:
			dismiss();
			// Pay type "1", taken only when getCategory is non-null; otherwise the click just
			// closes the dialog.
			if (magazine != null && magazine.getCategory() != null) {
				if (magazine.getIndex() != 1) {
					payDialog.setMagazine(magazine);
					payDialog.setPayType("1");
					payDialog.show();
					if (BaseApplication.getSessionId().equals("1")) {
						UserBehaviorReporter.reportAction(activity, "mpp_4004", "1", magazine.getThumbnail(), "");
					} else {
						UserBehaviorReporter.reportAction(activity, "mpp_2062", "1", magazine.getThumbnail(), "");
					}
				} else {
					Toast.makeText(activity, "已经购买", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// This branch skips the index check. PacketsDialog fetches packages in its onCreate, which
		// runs only on its first show.
		case R.id.pb_packages:
			dismiss();
			packetsDialog.setMagazine(magazine);
			packetsDialog.show();
			break;
		}
	}

	/**
	 * Order matters: the layout must be inflated and set before bindViews looks up ids, and
	 * bindViews must run before populateViews reads its fields. Inflating with a null parent
	 * ignores the root's layout_ attributes from the XML.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_buy_magazine, null);
		setContentView(contentView);
		bindViews();
		populateViews();
	}
	
	
	

}
