/*
 * Static file helpers for the app's storage: a recursive directory size in megabytes, reading a
 * whole file as UTF-8 text, recursive removal of files, and existence checks. One of those checks
 * also creates the per-book download and image folders under PathUtil's source directory. Each
 * method catches its own exceptions, prints them and returns a fallback (partial size, null or
 * false) instead of throwing.
 */
package com.telterix.richmedia.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileUtil {
	/**
	 * Result is in whole megabytes, rounded down, each subfolder's share too. If listFiles returns
	 * null, the exception is caught and the size summed so far is returned.
	 */
	public static long getDirSizeMb(File dir) {
		long size = 0;
		try {
			File[] dirList = dir.listFiles();
			for (int i = 0; i < dirList.length; i++) {
				if (dirList[i].isDirectory()) {
					// The subfolder's size comes back already cut down to whole megabytes and is
					// scaled back to bytes, so a 1.5 MB subfolder adds 1048576 bytes here.
					size += getDirSizeMb(dirList[i]) * 1024 * 1024;
				} else {
					size += dirList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size / 1024 / 1024;
	}

	public static String readText(String path) {
		try {
			InputStream is = new FileInputStream(path);

			// The whole file is gathered in 1024-byte chunks and decoded once at the end, so a
			// multi-byte UTF-8 character split across two chunks still decodes correctly.
			byte[] buff = new byte[1024];
			byte[] data = null;
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			while (true) {
				int read = is.read(buff);
				if (read == -1) {
					break;
				}
				bs.write(buff, 0, read);
			}
			data = bs.toByteArray();
			String str = new String(data, "UTF-8");
			
			is.close();
			bs.close();
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means the file could not be opened or read; ResourceLoader treats it as a missing
		// cache file.
		return null;
	}

	public static void deleteRecursive(String path, boolean deleteSelf) {
		if (TextUtils.isEmpty(path))
			return;

		try {

			File currentDir = new File(path);
			if (currentDir.isDirectory()) {
				File[] files = currentDir.listFiles();
				// Children are removed first with deleteSelf set to true, so every plain file
				// below path is deleted whatever deleteSelf is for the top-level call.
				for (int i = 0; i < files.length; i++) {
					deleteRecursive(files[i].getAbsolutePath(), true);
				}
			}

			// only plain files are deleted, directories are kept
			if (deleteSelf) {
				if (currentDir.isDirectory()) {
					int count = currentDir.listFiles().length;
				} else {
					currentDir.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when the book's download folder holds a file named by the MD5 of url, the same
	 * layout ResourceLoader reads. Both folders are created as a side effect even when the result
	 * is false.
	 */
	public static boolean isResourceReady(String bookId, String url,
			Context context) {
		boolean isReady = false;
		String _path = PathUtil.getAppDir(context, "/source/");
		String _downloadPath = _path + bookId + "/download/";
		String _imagelPath = _path + bookId + "/image/";
		try {
			// create download directory if missing
			File _dir = new File(_downloadPath);
			if (!_dir.exists()) {
				_dir.mkdirs();
			}
			// create image directory if missing
			_dir = new File(_imagelPath);
			if (!_dir.exists()) {
				_dir.mkdirs();
			}

			// check whether the downloaded file exists
			String _fileName = _downloadPath + ImageLoader.md5(url);
			if (new File(_fileName).exists())
				isReady = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isReady;
	}

	public static boolean fileExists(String fileName) {
		boolean isExists = false;
		try {
			File _file = new File(fileName);
			if (_file.exists()) {
				isExists = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExists;
	}

}
