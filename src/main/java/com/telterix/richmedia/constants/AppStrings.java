/*
 * Holds constants read from resources and the device id when the interface is first initialized,
 * so BaseApplication.getInstance() must already return the application by then.
 */
package com.telterix.richmedia.constants;

import com.bookshelf.ui.R;
import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.util.DeviceInfo;

public interface AppStrings {
	String productId = BaseApplication.getInstance().getResources().getString(
			R.string.product_id);
	String deviceId = DeviceInfo.getDeviceId(BaseApplication.getInstance());
	String statusText = BaseApplication.getInstance().getResources().getString(R.string.status);
}
