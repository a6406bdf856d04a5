/*
 * Makes BaseApplication run under Robolectric. When the class loads, it installs a security
 * manager that turns the app's System.exit calls into a SecurityException. onCreate then gives
 * WifiManager a DHCP answer and marks external storage mounted before BaseApplication's own
 * onCreate runs.
 */
package com.telterix.richmedia.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.security.Permission;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app under Robolectric. The host's WifiManager has no DHCP answer until one is set, where a
 * device always has one (util.DeviceInfo.getLocalIp reads it for the statistics records), and its
 * external storage is removed until it is set mounted, as a device's is. The
 * app's System.exit calls (exit from the main screen, the crash handler) would end the test JVM:
 * here they throw a SecurityException instead.
 */
public class TestBaseApplication extends BaseApplication {

	static {
		// The static block runs once, when the class loads, before any application instance
		// exists.
		System.setSecurityManager(new SecurityManager() {
			// An empty checkPermission allows every permission, so installing the manager changes
			// only checkExit.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Every frame on the current stack is scanned. An exit is refused if any frame's
				// class starts with com.telterix. but not with this class's name, and that prefix
				// also covers nested classes such as TestBaseApplication$1. An exit whose stack
				// has no app frames, such as one from the test runner, goes through.
				for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
					String name = frame.getClassName();
					if (name.startsWith("com.telterix.") && !name.startsWith(TestBaseApplication.class.getName())) {
						throw new SecurityException("System.exit(" + status + ")");
					}
				}
			}
		});
	}

	@Override
	public void onCreate() {
		// This is done before super.onCreate so that the app's startup already sees the DHCP
		// answer and mounted storage.
		shadowOf((WifiManager) getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
