/*
 * Presents promotion packages for a magazine in a gallery and hands the chosen one to a new
 * PayMoneyDialog. onCreate reads the display metrics, builds the views and starts
 * LoadPackagesTask, whose result replaces the shared packages list. GalleryItemSelectedListener
 * then writes the selected package's fields into the package-visible selected fields. The confirm
 * click copies those fields onto the magazine before opening the payment dialog.
 */
package com.telterix.richmedia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.adapter.PackagesGalleryAdapter;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.view.PackagesGallery;

import java.util.ArrayList;

public class PacketsDialog extends Dialog implements View.OnClickListener{
	Activity activity;
	PublicationDetail magazine;
	private View contentView;
	private Handler handler;
	private Button cancelButton;
	private DisplayMetrics metrics;
	PackagesGallery gallery;
	/**
	 * Replaced by the fetched list in LoadPackagesTask. Each element is a list whose first
	 * PageConfig describes the package.
	 */
	ArrayList packages;
	PackagesGalleryAdapter adapter;
	int selectedIndex;
	private LinearLayout dotContainer;
	ImageView dotView;
	private RelativeLayout confirmLayout;
	TextView priceText;
	/**
	 * Set by GalleryItemSelectedListener. They stay null until something is selected, so
	 * confirming earlier only shows the load-failure toast.
	 */
	String selectedId;
	String selectedTitle;
	String selectedChannel;
	String selectedSuffix;

	public PacketsDialog(Activity activity, int theme, Handler handler) {
		super(activity, theme);
		this.activity = activity;
		this.handler = handler;
	}
	
	public void setMagazine(PublicationDetail magazine2) {
		magazine = magazine2;
	}

	/**
	 * Needs the metrics read in onCreate. The gallery is sized to two thirds of the screen height,
	 * for example 1280 px on a 1920 px display.
	 */
	private void initViews() {
		gallery = (PackagesGallery) contentView.findViewById(R.id.gallery);
		cancelButton = (Button)contentView.findViewById(R.id.btn_cancel);
		confirmLayout = (RelativeLayout) contentView.findViewById(R.id.rl_tc);
		dotContainer = (LinearLayout)contentView.findViewById(R.id.home_rel);
		priceText = (TextView)contentView.findViewById(R.id.tv_price);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.height = metrics.heightPixels * 2 / 3;
		
		gallery.setLayoutParams(lp);
		
		cancelButton.setOnClickListener(this);
		confirmLayout.setOnClickListener(this);
		
		setupGallery();
	}
	
	/**
	 * The empty list and adapter exist before the task finishes, so reads of packages in the
	 * meantime see a list rather than null.
	 */
	private void loadPackages() {
		packages = new ArrayList();
		adapter = new PackagesGalleryAdapter(activity, packages);
		LoadPackagesTask loadTask = new LoadPackagesTask(PacketsDialog.this);
		loadTask.execute();
	}
	
	private void setupGallery() {
		gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(PacketsDialog.this));
	}
	
	/**
	 * Rebuilds one dot per package. The dot whose id equals position gets dot_hui and the rest get
	 * dot_hei; with a single package its lone dot is hidden. dotView is left pointing at the last
	 * dot.
	 */
	public void updateDots(int position) {
		dotContainer.removeAllViews();
        for (int i = 0; i < packages.size(); i++) {
        	dotView = new ImageView(activity);
        	if (packages.size() > 1) {
        		dotView.setVisibility(View.VISIBLE);
        	} else {
        		dotView.setVisibility(View.INVISIBLE);
        	}
        	dotView.setBackgroundResource(R.drawable.dot_hei);
        	dotView.setId(i);
        	if (dotView.getId() == position) {
        		dotView.setBackgroundResource(R.drawable.dot_hui);
        	}
        	dotContainer.addView(dotView);
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.rl_tc:
			// Id, title and channel must all be non-empty; the suffix is optional. The values are
			// written onto the same PublicationDetail that was passed to setMagazine, so they stay
			// on it after this dialog closes. PayMoneyDialog shows the suffix as the name and
			// sends the title and channel in its payment-type query.
			if (selectedId != null && !selectedId.isEmpty() && selectedTitle != null && !selectedTitle.isEmpty() && selectedChannel != null && !selectedChannel.isEmpty()) {
				PayMoneyDialog payMoneyDialog = new PayMoneyDialog(activity, R.style.dialog, handler);
				magazine.setNote(selectedId);
				if (selectedSuffix != null) {
					magazine.setIconUrl(selectedSuffix);
				}
				if (selectedTitle != null) {
					magazine.setLink(selectedTitle);
				}
				if (selectedChannel != null) {
					magazine.setSourceName(selectedChannel);
				}
				payMoneyDialog.setMagazine(magazine);
				// The literal "null" makes priceForType fall through to the note, which is the
				// package price set above.
				payMoneyDialog.setPayType("null");
				payMoneyDialog.show();
			} else {
				Toast.makeText(activity, "信息加载失败", Toast.LENGTH_SHORT).show();
			}
			dismiss();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_packets, null);
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setContentView(contentView);
		initViews();
		loadPackages();
	}

	

	

}
