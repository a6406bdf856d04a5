// Stand-in for the WeChat SDK's bitmap helper (com.tencent.mm.sdk.platformtools.o), an outside app's
// library: just the member WeChatShare uses.
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class o {
	/** The bitmap as PNG bytes; recycles it when asked. */
	public static byte[] a(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
