/*
 * Posted for status 7. It shows a captcha dialog that cannot be cancelled. The message gives the
 * product, the source and the price, and the inflated layout shows SmsOrderManager.captchaImage.
 * VerifyCodeListener reads the typed code from the same dialog.
 */
package com.telterix.richmedia.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bookshelf.ui.R;

public class VerifyCodeDialog implements Runnable {
	public Activity activity;

	public VerifyCodeDialog(Activity paramActivity) {
		activity = paramActivity;
	}

	@Override
	public void run() {
		VerifyCodeListener verifyCodeListener = new VerifyCodeListener(activity);
		AlertDialog popCaptchaDialog = new AlertDialog.Builder(activity)
				.create();
		popCaptchaDialog.setTitle("请输入验证码");
		popCaptchaDialog.setIcon(android.R.drawable.ic_dialog_alert);
		// 设置购买的信息提示
		String message = "购买《"+SmsOrderManager.productName + "》"+SmsOrderManager.bookSourceName
				+ ",价格:"+ SmsOrderManager.extra + "元";
		popCaptchaDialog.setMessage(message);
		// 点击确定按钮
		popCaptchaDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				verifyCodeListener);
		// 点击取消
		popCaptchaDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				verifyCodeListener);
		popCaptchaDialog.setCancelable(false);
		// 设置模板layout数据
		View verifyCodeView = LayoutInflater.from(activity).inflate(
				R.layout.buyalertlayout2, null);
		// The layout must contain imageView1 for the image and editText1 for the input read by
		// VerifyCodeListener.
		ImageView captcha = (ImageView) verifyCodeView
				.findViewById(R.id.imageView1);
		captcha.setImageBitmap(SmsOrderManager.captchaImage);
		popCaptchaDialog.setView(verifyCodeView);
		popCaptchaDialog.show();
	}

}
