/*
 * Downloads and decodes one image URL on a background thread and posts the Bitmap to a Handler.
 */
package com.telterix.richmedia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

class ImageDownloadThread  extends Thread{

	private final String url;
	private final Handler handler;

	ImageDownloadThread(String url, Handler handler){
		this.url = url;
		this.handler = handler;
	}

	@Override
	public void run() {
		try{
			URL imageUrl = new URL(url);
			URLConnection conn = imageUrl.openConnection();
			conn.connect();
			BufferedInputStream buff = new BufferedInputStream(conn.getInputStream());
			// Data that cannot be decoded yields null, and null is still sent as the message
			// object.
			Bitmap bm = BitmapFactory.decodeStream(buff);
			Message msg = handler.obtainMessage();
			msg.obj = bm;
			handler.sendMessage(msg);
			buff.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
