// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.e), an outside app's library:
// just the member WeChatShare uses.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class e {
	public static b a(Context context, String appId, boolean checkSignature) {
		// appId and checkSignature are ignored here, while the SDK's factory keeps them for the
		// handle it returns.
		return new b(context);
	}
}
