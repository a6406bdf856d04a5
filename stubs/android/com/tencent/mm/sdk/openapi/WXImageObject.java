// Stand-in for the WeChat SDK's WXImageObject, an outside app's library: just the constructor
// WeChatShare uses. It keeps nothing, as the stand-in sends nothing.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject {
	public WXImageObject(Bitmap bitmap) {
	}
}
