/*
 * Reports whether the active network is Wi-Fi or something else, and shows a warning dialog about
 * mobile data use. Both checks return false when there is no ConnectivityManager or no active
 * network.
 */
package com.telterix.richmedia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.bookshelf.ui.R;

public class NetworkUtils {
  private static String logTag = "NetType";

  /**
   * True only when the active network's type name equals "wifi", ignoring case; any exception
   * thrown inside the try yields false.
   */
  public static boolean isWifiConnected(Context context) {
    boolean wifiConnect = false;
    try {
      ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectMgr != null) {
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        Log.d(logTag, "-isWifiConnect--type name: " + info.getTypeName());
        if (info != null) {
          if ("wifi".equalsIgnoreCase(info.getTypeName())) {
            wifiConnect = true;
          }
        }
      }
    } catch (Exception e) {
    }

    return wifiConnect;
  }

  /**
   * Any active network whose type name is not "wifi" counts as mobile. No active network gives
   * false, so the two checks can both be false.
   */
  public static boolean isMobileNetwork(Context context) {
      boolean mobile = false;
    try {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr != null) {
            NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
            if (null != networkInfo) {
                String name = networkInfo.getTypeName();
                if (!"wifi".equalsIgnoreCase(name)) {
                    mobile = true;
                }
            }
        }
    } catch (Exception e) {
    }

    return mobile;
  }

  /**
   * The dialog tells the user there is no Wi-Fi, that downloads will use mobile data, and how to
   * allow reading magazines on 2G/3G in settings; its only button dismisses it.
   */
  public static void showWifiWarning(Context context){
      AlertDialog dialog = new AlertDialog.Builder(context)
              .setTitle("温馨提示")
              .setMessage("当前无Wi-Fi网络，您下载将产生流量费用。如需设置允许在2G/3G网络环境下阅读杂志请在设置栏关闭仅用Wi-Fi按钮。")
              .setIcon(context.getResources().getDrawable(R.drawable.logo))
              .setPositiveButton("知道了", new DismissClickListener())
              .show();
  }
}
