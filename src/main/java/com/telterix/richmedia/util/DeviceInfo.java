package com.telterix.richmedia.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * For hardware infomation.
 */
public class DeviceInfo {
  
  /**
   * The end-user-visible name for the end product.
   */
  public static String getModel() {
    return Build.MODEL;
  }
  
  public static String longToIp(long ip) {
    StringBuffer sb = new StringBuffer("");
    sb.append(String.valueOf((ip & 0x000000FF)));
    sb.append(".");
    sb.append(String.valueOf((ip & 0x0000FF00) >>> 8));
    sb.append(".");
    sb.append(String.valueOf((ip & 0x00FF0000) >>> 16));
    sb.append(".");
    sb.append(String.valueOf(((ip >>> 24) & 0xFF)));
    return sb.toString();
  }
  
  public static String getLocalIp(Context context) {
    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    DhcpInfo dhcp = wm.getDhcpInfo();
    return longToIp(dhcp.ipAddress);
  }
  
  /**
   * The IMEI, or the Android id where the phone's id cannot be read; "" with neither.
   */
  public static String getDeviceId(Context context) {
    String id = null;
    try {
      id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    } catch (SecurityException e) {
    }
    if (id == null || id.length() == 0) {
      id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    return id == null ? "" : id;
  }

  /**
   * The consumer-visible brand with which the product/hardware will be
   * associated, if any.
   */
  public static String getBrand() {
    return Build.BRAND;
  }
}
