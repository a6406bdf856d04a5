/*
 * Shows and edits the user's profile. Account, password, region, sex and phone are filled from
 * AppPreferences, and each row opens another screen through startActivityForResult.
 * onActivityResult writes the returned values back into the views. Request code 0 is the city
 * picker, 1 the password screens, 2 the account-change screen and 3 the login screen, which
 * returns the whole profile. Sex is chosen in a bottom PopupWindow that keeps its choice in
 * sexCode. Saving checks the phone before SaveMessageTask runs behind a loading dialog. onCreate
 * must create userInfo before initViews, because initViews reads it.
 */
package com.telterix.richmedia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.util.AppPreferences;
import com.telterix.richmedia.util.PathUtil;

public class UserMessageActivity extends Activity implements OnClickListener {

	private Button backButton;
	private Button saveButton;
	private TextView accountText;
	private TextView passwordText;
	EditText phoneEdit;
	private TextView tipsText;
	TextView sexText;
	private PopupWindow sexPopup;
	private Button femaleButton;
	private Button maleButton;
	private Button sureButton;
	private ImageView maleImage;
	private ImageView femaleImage;
	private RelativeLayout accountLayout;
	private RelativeLayout passwordLayout;
	private RelativeLayout regionLayout;
	private RelativeLayout sexLayout;
	TextView regionText;
	AppPreferences userInfo;
	String resultMessage;
	private Button changeUserButton;
	private SaveMessageTask saveTask;
	Dialog loadingDialog;
	private BaseApplication app;
	/**
	 * "1" is shown as 男 and "2" as 女. It follows the stored or logged-in sex and the popup's choice.
	 */
	String sexCode="1";
	private void initViews() {
		sexText = (TextView) findViewById(R.id.tv_user_sex);
		saveButton = (Button) findViewById(R.id.btn_save);
		backButton = (Button) findViewById(R.id.btn_back);
		tipsText = (TextView) findViewById(R.id.tv_tips);
		phoneEdit = (EditText) findViewById(R.id.et_user_phone);
		regionText = (TextView) findViewById(R.id.tv_user_region);
		accountText = (TextView) findViewById(R.id.tv_user_account);
		passwordText = (TextView) findViewById(R.id.tv_user_password);
		changeUserButton = (Button) findViewById(R.id.btn_change_user);
		accountLayout = (RelativeLayout) findViewById(R.id.rl_account);
		passwordLayout = (RelativeLayout) findViewById(R.id.rl_password);
		regionLayout = (RelativeLayout) findViewById(R.id.rl_user_region);
		sexLayout = (RelativeLayout) findViewById(R.id.rl_user_sex);
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		regionLayout.setOnClickListener(this);
		changeUserButton.setOnClickListener(this);

		// Each stored value is shown only when it is non-null and non-empty; otherwise the
		// layout's default text stays.
		if (userInfo.getUserEmail() != null && !userInfo.getUserEmail().isEmpty()) {
			accountText.setText(userInfo.getUserEmail());
			tipsText.setText("欢迎您回来    " + userInfo.getUserEmail());
		}
		
		if (userInfo.getUserPassword() != null && !userInfo.getUserPassword().isEmpty()) {
				passwordText.setText(userInfo.getUserPassword());
		}
		
		if (userInfo.getUserRegion() != null && !userInfo.getUserRegion().isEmpty()) {
			regionText.setText(userInfo.getUserRegion());
		}
		
		if (userInfo.getUserSex() != null && !userInfo.getUserSex().isEmpty()) {
			sexText.setText(userInfo.getUserSex());
			// Only the stored text "女" switches sexCode to "2". Any other stored text keeps the
			// default "1" while still being displayed as stored.
			if (userInfo.getUserSex().equals("女"))
				sexCode = "2";
		}
		if (userInfo.getUserPhone() != null && !userInfo.getUserPhone().isEmpty()) {
			phoneEdit.setText(userInfo.getUserPhone());
		}
		// The popup is built once here and reused for every show and dismiss.
		initSexPopup();
	}

	private void initUserInfo() {
		userInfo = new AppPreferences(this);
	}

	private void initSexPopup() {
		View view = getLayoutInflater().inflate(R.layout.popwindow_sex, null);
		maleButton = (Button) view.findViewById(R.id.btn_gay);
		femaleButton = (Button) view.findViewById(R.id.btn_girl);
		sureButton = (Button) view.findViewById(R.id.btn_sure);
		maleImage = (ImageView) view.findViewById(R.id.iv_gay);
		femaleImage = (ImageView) view.findViewById(R.id.iv_girl);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_pop_sex);
        
        WindowManager w=getWindowManager();
        int screenHeight=w.getDefaultDisplay().getHeight();
        // The popup body is made half the screen height; for example, a 1920-pixel-tall display
        // gives 960.
        rl.getLayoutParams().height=screenHeight/2;

		maleButton.setOnClickListener(this);
		femaleButton.setOnClickListener(this);
		sureButton.setOnClickListener(this);

		// The popup fills the width, and its height comes from its content.
		sexPopup = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		sexPopup.setAnimationStyle(R.style.AnimationFade);
		sexPopup.setFocusable(true);
		sexPopup.setOutsideTouchable(true);
		sexPopup.update();
		// On older platforms, a non-null background together with setOutsideTouchable is what lets
		// an outside touch close the popup. Focusable lets the back key close it too.
		sexPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	private void dismissSexPopup() {
		sexPopup.dismiss();
	}

	private void cancelSaveTask() {
		// Only a RUNNING save is cancelled, with interruption of its worker thread.
		if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
			saveTask.cancel(true);
		}
	}

	private void hideKeyboard() {
		((InputMethodManager) UserMessageActivity.this
				.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
	}

	public void showLoadingDialog(Context context, int layoutId) {
		SearchKeyListener kl = new SearchKeyListener(this);
		loadingDialog = new AlertDialog.Builder(context).create();

		loadingDialog.setOnKeyListener(kl);
		loadingDialog.show();
		// Content is set after show() because AlertDialog installs its own layout when shown; the
		// key listener is SearchKeyListener built with this activity.
		loadingDialog.setContentView(layoutId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The codes match those passed to startActivityForResult in onClick. Any result other than
		// RESULT_OK leaves the views unchanged, and only the views are updated here, not
		// AppPreferences.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				String region = data.getStringExtra("city");
				regionText.setText(region);
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				String password = data.getStringExtra("password");
				passwordText.setText(password);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				String account = data.getStringExtra("account");
				accountText.setText(account);
				tipsText.setText("欢迎您回来    " + account);
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				String account = data.getStringExtra("account");
				accountText.setText(account);
				tipsText.setText("欢迎您回来    " + account);
				String password = data.getStringExtra("password");
				passwordText.setText(password);
				String phone = data.getStringExtra("phone");
				phoneEdit.setText(phone);
				String sex = data.getStringExtra("sex");
				// Any value other than "1" is taken as "2", so sexCode and the label set below
				// always agree.
				sexCode = "1".equals(sex) ? "1" : "2";
				if(sex.equals("1"))
					sexText.setText("男");
				else 
					sexText.setText("女");	
				String region = data.getStringExtra("region");
				regionText.setText(region);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			hideKeyboard();
			finish();
			break;
		case R.id.btn_save:
			hideKeyboard();

			String phone = phoneEdit.getEditableText().toString().trim();
			// Only the phone is validated before saving. An invalid number shows the phone error
			// and starts no task.
			if (PathUtil.isValidPhone(phone)) {
				showLoadingDialog(this, R.layout.loading_process_dialog_anim);
				saveTask = new SaveMessageTask(this);
				saveTask.execute();
			} else
				Toast.makeText(this,
						getResources().getString(R.string.error_phone),
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.rl_account:
			hideKeyboard();
			// without a password set, send the user to set one first
			if (userInfo.getUserPassword() != null
					&& userInfo.getUserPassword().equals("")) {
				// Only a stored empty string counts as unset; a null password takes the else
				// branch to UserCorrectActivity. The toast is shown after the password screen has
				// been started.
				Intent i = new Intent(UserMessageActivity.this,
						UserSetPassActivity.class);
				startActivityForResult(i, 1);
				Toast.makeText(UserMessageActivity.this, "您还没有设置密码，请先设置密码", Toast.LENGTH_SHORT).show();
			} else {
				Intent i = new Intent(UserMessageActivity.this,
						UserCorrectActivity.class);
				startActivityForResult(i, 2);
			}
			break;
		case R.id.rl_password:
			hideKeyboard();
			// Reuses request code 1, so a password from this screen and one from
			// UserSetPassActivity are handled the same way on return.
			Intent i = new Intent(UserMessageActivity.this,
					UserCorrectPassActivity.class);
			startActivityForResult(i, 1);
			break;
		case R.id.btn_change_user:
			hideKeyboard();
			Intent k = new Intent(UserMessageActivity.this,
					UserLoginActivity.class);
			// Code 3 expects account, password, phone, sex and region extras from the login
			// screen.
			startActivityForResult(k, 3);
			break;
		case R.id.rl_user_region:
			hideKeyboard();
			Intent intent = new Intent(UserMessageActivity.this,
					SelectCityActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.rl_user_sex:
			hideKeyboard();
			// The same row toggles the popup, which is anchored at the bottom of the root view
			// R.id.layout.
			if (sexPopup.isShowing()) {
				dismissSexPopup();
			} else {
				sexPopup.showAtLocation((View) findViewById(R.id.layout),
						Gravity.BOTTOM, 0, 0);

			}
			break;
		case R.id.btn_sure:
				// Confirm re-applies the label from sexCode, which the male and female buttons
				// have already set, then closes the popup.
				if(sexCode.equals("1"))
					sexText.setText("男");
				else 
					sexText.setText("女");		
				dismissSexPopup();
			break;
		case R.id.btn_gay:
			// A choice updates the tick images, the label and sexCode at once. The popup stays
			// open until confirm, an outside touch or another tap on the row.
			femaleImage.setVisibility(View.GONE);
			maleImage.setVisibility(View.VISIBLE);
			sexText.setText("男");
			sexCode="1";
			break;
		case R.id.btn_girl:
			femaleImage.setVisibility(View.VISIBLE);
			maleImage.setVisibility(View.GONE);
			sexText.setText("女");
			sexCode="2";
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(BaseApplication)getApplication();
		setContentView(R.layout.user_message_activity);
		initUserInfo();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Cancels an unfinished save before the activity is destroyed.
		cancelSaveTask();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Adds the milliseconds since onResume to the application's endTime total.
		long l=System.currentTimeMillis() -app.getStartTime();
		app.setEndTime(app.getEndTime()+l);
	}
	@Override
	protected void onResume() {
		super.onResume();
		app.setStartTime(System.currentTimeMillis());
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity without being consumed by a view close an open popup;
		// the null check guards calls made before the popup exists.
		if(sexPopup != null && sexPopup.isShowing()) {
			sexPopup.dismiss();
		}
		return super.onTouchEvent(event);
	}

}
