/*
 * Starts an OrderManager2 order on a background thread, reading the pay type, session id, magazine
 * and activity from the PayMoneyDialog that created it.
 */
package com.telterix.richmedia.dialog;

import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.constants.AppStrings;
import com.telterix.richmedia.purchase.OrderManager2;

class UnionPayThread extends Thread{
	final PayMoneyDialog payDialog;

	UnionPayThread(PayMoneyDialog pay) {
		payDialog = pay;
	}
	
	@Override
	public void run() {
		OrderManager2.startOrder(payDialog.payType, payDialog.userInfo.getJessionId(), AppStrings.deviceId, AppStrings.productId, payDialog.magazine, BaseApplication.getChannelId(), payDialog.activity);		
		super.run();
	}
}
