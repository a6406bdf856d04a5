/*
 * Loads a book's cached JSON resource from its download folder under PathUtil's source directory,
 * naming the file by the MD5 of info.getPrice(), the same folder layout FileUtil.isResourceReady
 * checks. The text is returned only if it parses as a JSON object; otherwise a short toast is
 * shown, the file is deleted and null is returned.
 */
package com.telterix.richmedia.util;

import android.content.Context;
import android.widget.Toast;

import com.telterix.richmedia.model.BookInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceLoader {
	public static String loadResource(BookInfo info, Context context) {
		JSONObject json = null;
		String jsonStr = null;
		String path = PathUtil.getAppDir(context, "/source/")
				+ info.getNameEn()
				+ "/download/" + ImageLoader.md5(info.getPrice());
		try {
			jsonStr = FileUtil.readText(path);
			if (jsonStr != null) {
				json = new JSONObject(jsonStr);
			}
		} catch (JSONException e) {
			e.getMessage();
		}
		// invalid or missing cache file: drop it so it is fetched again
		if (json == null || jsonStr == null) {
			Toast.makeText(context, "资源文件不正确，请选择较好的网络环境重新在线阅读", Toast.LENGTH_SHORT).show();
			FileUtil.deleteRecursive(path, true);
			jsonStr = null;
		}
		return jsonStr;
	}

}
