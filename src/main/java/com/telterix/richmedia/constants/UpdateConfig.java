/*
 * Holds three static configuration strings that are not final and are read by other code.
 */
package com.telterix.richmedia.constants;

public class UpdateConfig {

	public static String packageName = "com.richmedia";
	public static String downUpdateUrl = "down_update_url";
	public static String sourceFileName = "souce.json";
}
