/*
 * Holds three static string keys that are shared by other code and are not final.
 */
package com.telterix.richmedia.constants;

public class AppKeys {
	public static String screenShotDir = "screen_shot";
	public static String androidPrefix = "Android_";
	public static String developerMsgKey = "DeveloperMsg";
}
