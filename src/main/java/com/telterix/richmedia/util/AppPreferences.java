/*
 * Wraps the private SharedPreferences file "trends.richmedia" with typed getters and setters for
 * session, account, push, display and picture settings. One Editor is created in the constructor
 * and reused. Each setter writes its key and commits at once, so the value is on disk when the
 * call returns. Getters fall back to a default when the key was never written.
 */
package com.telterix.richmedia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telterix.richmedia.application.BaseApplication;
import com.telterix.richmedia.model.ContentItem;

/**
 * A Wrapper of SharedPreferences
 */
public class AppPreferences {

  private SharedPreferences prefs;
  /**
   * Reused by every setter, and each put is committed before its setter returns, so no edits wait
   * in it between calls.
   */
  private SharedPreferences.Editor editor;

  public AppPreferences(final Context context) {
    this.prefs =
        context.getSharedPreferences("trends.richmedia",
            Context.MODE_PRIVATE);
    this.editor = prefs.edit();
  }

  /**
   * The key strings are spelled as stored, for example "jessiongid", and must stay unchanged or
   * values saved by earlier runs are no longer found.
   */
  public void setJessionId(final String jsessionId) {
    editor.putString("jessiongid", jsessionId);
    editor.commit();
  }

  public String getJessionId() {
    return prefs.getString("jessiongid", "");
  }

  public void setUserEmail(final String email) {
    editor.putString("user_email", email);
    editor.commit();
  }

  public String getUserEmail() {
    return prefs.getString("user_email", "");
  }

  public void setUserPassword(final String password) {
    editor.putString("user_password", password);
    editor.commit();
  }

  public String getUserPassword() {
    return prefs.getString("user_password", "");
  }

  public void setUserRegion(final String region) {
    editor.putString("user_region", region);
    editor.commit();
  }

  public String getUserRegion() {
    return prefs.getString("user_region", "");
  }

  public void setUserPhone(final String phone) {
    editor.putString("user_phone", phone);
    editor.commit();
  }

  public String getUserPhone() {
    return prefs.getString("user_phone", "");
  }

  public void setPushService(final String pushService) {
    editor.putString("pushservice", pushService);
    editor.commit();
  }

  public String getPushService() {
    // Only the fallback differs by channel: for channel "1041" an unset value does not read as
    // "yes", while for every other channel it does.
    if (BaseApplication.getChannelId().equals("1041")) {
      return prefs.getString("pushservice", "");
    } else {
      return prefs.getString("pushservice", "yes");
    }
  }

  public void setSdkVersionCode(final String code) {
    editor.putString("SDKVersionCode", code);
    editor.commit();
  }

  public String getSdkVersionCode() {
    return prefs.getString("SDKVersionCode", "1");
  }

  public void setShortcut(final boolean shortcut) {
    editor.putBoolean("shortcut", shortcut);
    editor.commit();
  }

  public boolean isShortcut() {
    return prefs.getBoolean("shortcut", false);
  }

  public String getUserSex() {
    return prefs.getString("", "");
  }

  public void setUserSex(final String sex) {
    editor.putString("", sex);
    editor.commit();
  }

  /**
   * Always returns a new ContentItem, never null. Keys that were never set leave its id and image
   * URL at the default.
   */
  public ContentItem getPicInfo() {
    ContentItem picinfo = new ContentItem();
    picinfo.setId(prefs.getString("picId", ""));
    picinfo.setImageUrl(prefs.getString("picSting", ""));
    return picinfo;
  }

  public void setPicInfo(final ContentItem picinfo) {
    // A null item is ignored and leaves the stored picture unchanged.
    if (picinfo != null) {
      editor.putString("picSting", picinfo.getImageUrl());
      editor.putString("picId", picinfo.getId());
      editor.commit();
    }
  }

  public String getPushTime() {
    return prefs.getString("push_time", "");
  }

  public void setPushTime(String pushtime) {
    editor.putString("push_time", pushtime);
    editor.commit();
  }

  public int getDialogVisitable() {
    return prefs.getInt("isDialogVisitiable", 0);
  }

  public void setDialogVisitable(int flag) {
    editor.putInt("isDialogVisitiable", flag);
    editor.commit();
  }
  
  public void setWifiOpen(boolean open) {
    editor.putBoolean("wifiOpen", open);
    editor.commit();
  }
  
  public boolean isWifiOpen() {
    return prefs.getBoolean("wifiOpen", false);
  }

}
