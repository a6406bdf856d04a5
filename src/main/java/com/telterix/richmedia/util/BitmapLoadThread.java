/*
 * Reads one cached image from disk off the calling thread and posts the result, possibly null, to
 * the given Handler, which then applies it on its own Looper thread.
 */
package com.telterix.richmedia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class BitmapLoadThread extends Thread {

    private final Context context;
    private final String url;
    private final Handler handler;

    BitmapLoadThread(Context context, String url, Handler h) {
        this.context = context;
        this.url = url;
        this.handler = h;
    }

    @Override
    public void run() {
        // loadDiskBitmap also puts a hit into the memory cache; null means there was no decodable
        // file.
        Bitmap bitmap = ImageLoader.loadDiskBitmap(context, url);
        Message msg = handler.obtainMessage();
        msg.obj = bitmap;
        handler.sendMessage(msg);
    }

}
