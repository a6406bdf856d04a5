package com.telterix.richmedia.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * The app under Robolectric: the host's WifiManager has no DHCP answer until one is set, where a
 * device always has one (util.DeviceInfo.getLocalIp reads it for the statistics records).
 */
public class TestBaseApplication extends BaseApplication {

	@Override
	public void onCreate() {
		shadowOf((WifiManager) getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		super.onCreate();
	}
}
