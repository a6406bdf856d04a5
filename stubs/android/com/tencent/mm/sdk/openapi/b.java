// Stand-in for the WeChat SDK's app handle (com.tencent.mm.sdk.openapi.b), an outside app's library:
// just the members WeChatShare uses. It reports WeChat as missing unless the package com.tencent.mm is
// installed on the device, and sends nothing anywhere: it keeps the requests it is handed (for tests).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class b {
	final Context context;

	b(Context context) {
		this.context = context;
	}

	/** Registers the app id with WeChat. */
	public boolean a(String appId) {
		// Always true here and nothing is registered, even without WeChat installed, while the SDK
		// registers the id with the installed WeChat app.
		return true;
	}

	/** The API level of the installed WeChat, 0 when it is not installed. */
	public int a() {
		return installed() ? 1 : 0;
	}

	/** Whether WeChat can be started. */
	public boolean b() {
		return installed();
	}

	/** The requests handed to an installed WeChat. */
	public static final List<d> handed = new ArrayList<d>();

	/** Hands a request to WeChat. */
	public boolean a(d req) {
		if (installed()) {
			handed.add(req);
		}
		return installed();
	}

	private boolean installed() {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
