package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.bookshelf.ui.R;

/**
 * Maps the captcha dialog's buttons to statuses: cancel gives 13, the cancelled-purchase message,
 * and OK stores the trimmed code and gives 3, which calls confirmOrder.
 */
public class VerifyCodeListener implements android.content.DialogInterface.OnClickListener {

	public Activity activity;

	public VerifyCodeListener(Activity paramActivity) {
		activity = paramActivity;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		switch (paramInt) {

		// push negative button
		case DialogInterface.BUTTON_NEGATIVE:
			SmsOrderManager.status = 13;
			paramDialogInterface.cancel();
			break;

		case DialogInterface.BUTTON_POSITIVE:
			// This only works because VerifyCodeDialog set the inflated layout as the dialog's
			// view.
			EditText popEditTextView = (EditText) ((AlertDialog) paramDialogInterface)
					.findViewById(R.id.editText1);
			SmsOrderManager.validateCode = popEditTextView.getEditableText()
					.toString().trim();
			// For example, " 12a4 " trims to "12a4" and passes, while "123" shows the toast. The
			// status still becomes 3 in both branches, so the code is submitted either way.
			if (SmsOrderManager.validateCode.equals("")
					|| SmsOrderManager.validateCode.length() != 4) {
				Toast toastVerifyCaptha = Toast.makeText(activity, "验证码输入有误，请重新输入", 0);
				toastVerifyCaptha.show();
				SmsOrderManager.status = 3;
				paramDialogInterface.cancel();
			} else {
				SmsOrderManager.status = 3;
				paramDialogInterface.cancel();
			}
			break;

		}

	}

}
