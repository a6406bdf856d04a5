/*
 * Sends a bitmap through the WeChat SDK as an image message with a 28x50 scaled thumbnail. A toast
 * is shown instead when api.a() returns 0 or api.b() returns false. The isTimelineCb flag becomes
 * 1 or 0 in the request's c_3 field.
 */
package com.telterix.richmedia.wechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.d;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.platformtools.o;

public class WeChatShare {

	private static b api;

	/**
	 * Appends the current millisecond time to type, so the empty string passed by shareImage
	 * yields only the millisecond count.
	 */
	private static String generateTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}

	public static void shareImage(Activity activity, String appid,
			Bitmap bitmap, boolean isTimelineCb) {
		
		api = e.a(activity, "", false);
		api.a("");
		if (api.a() == 0) {
			Toast.makeText(activity, "没有安装微信无法分享", Toast.LENGTH_SHORT).show();
		} else {
			WXImageObject imgObj = new WXImageObject(bitmap);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			// The thumbnail is made before recycle because the source bitmap can't be drawn from
			// after that; thumbData comes from thumb.
			Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 28, 50, true);

			bitmap.recycle();
			msg.thumbData = o.a(thumb, true);
			d req = new d();
			req.a = generateTransaction("");
			req.b = msg;
			req.c_3 = isTimelineCb ? 1 : 0;
			if (api.b())
				api.a(req);
			else
				Toast.makeText(activity, "微信没有启动", Toast.LENGTH_SHORT).show();
		}
	}
}
