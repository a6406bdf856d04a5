/*
 * Receives payment results for AlipayPayment. Only what 1 is acted on: the handler closes the
 * progress dialog and reads the status code. Success is reported to the owner's callbackHandler;
 * anything else shows a failure dialog.
 */
package com.telterix.richmedia.purchase;

import android.os.Handler;
import android.os.Message;

import com.bookshelf.ui.R;

class PayResultHandler extends Handler{

	final AlipayPayment owner;

	PayResultHandler(AlipayPayment alipayment)
	{
		super();
		owner = alipayment;
	}

	@Override
	public void handleMessage(Message message)
	{

		try
		{
			String s = (String)message.obj;
			switch(message.what)
			{
			case 1:
				owner.dismissProgress();
				try
				{
					int k = s.indexOf("resultStatus=");
					// Takes the text between "resultStatus={" and "};memo=". For
					// "resultStatus={9000};memo=..." k is 0, the start is 0+14=14 and the end is
					// 18, which gives "9000".
					String s1 = s.substring((new StringBuilder("resultStatus={")).toString().length() + k, s.indexOf("};memo="));
					int j = (new com.zalratec.security.PayResultVerifier(s)).verifySignature();
					// Success needs both a verified signature (2) and status "9000".
					if(j == 2 && s1.equals("9000"))
					{
						Message message1 = new Message();
						message1.what = 200;
						message1.obj = owner.product;
						owner.callbackHandler.sendMessage(message1);
					} else
					{
						// Success sends what 200 with the product; every other outcome reaches
						// this dialog.
						com.zalratec.security.DialogUtils.showDialog(owner.activity, "提示", "支付失败", R.drawable.infoicon);
					}
				}
				catch(Exception exception)
				{
					// A null obj or a missing "};memo=" throws inside this try, so it also ends in
					// the failure dialog.
					exception.printStackTrace();
					com.zalratec.security.DialogUtils.showDialog(owner.activity, "提示", "支付失败", R.drawable.infoicon);
				}
				break;
			}
			// Runs after the switch for every message, including ones with an unhandled what.
			super.handleMessage(message);
			return;
		}
		catch(Exception exception1)
		{
			exception1.printStackTrace();
		}
		return;
	}

}
