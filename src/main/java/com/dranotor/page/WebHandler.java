/*
 * Runs the WebView work that WebCake posts as messages. Message 0 builds the WebView, its clients,
 * the two RGB_565 bitmaps and their canvases, and starts loading the url. Message 1 draws the
 * current page into pageBitmap and sets loadState to 2 for WebCake's next draw.
 */
package com.dranotor.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dranotor.readerview.ReaderView;

class WebHandler extends Handler
{
	final PageManager host;

	final WebCake webCake;

	WebHandler(WebCake webCake, PageManager host)
	{
		this.webCake = webCake;

		this.host = host;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 0)
		{
			webCake.webView = new WebView(host.host.view.getContext());

			webCake.webView.setWebChromeClient(new WebChromeClient());

			webCake.webView.getSettings().setJavaScriptEnabled(true);

			webCake.webView.getSettings().setPluginsEnabled(true);

			// The layout gives the WebView the reader view's size, which is the area drawn into
			// pageCanvas.
			webCake.webView.layout(0, 0, (int) ReaderView.viewWidth, (int) ReaderView.viewHeight);

			webCake.webView.setWebViewClient(new WebPageClient(this));
			InputMethodManager imm = (InputMethodManager) webCake.webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.showSoftInput(webCake.webView, 2);

			imm.toggleSoftInputFromWindow(webCake.webView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

			webCake.webView.setFocusable(true);

			webCake.webView.setOnTouchListener(new WebTouchListener(this));

			// RGB_565 uses two bytes per pixel and has no alpha. Both bitmaps match the view size.
			webCake.pageBitmap = Bitmap.createBitmap((int) ReaderView.viewWidth, (int) ReaderView.viewHeight, Bitmap.Config.RGB_565);

			webCake.cacheBitmap = Bitmap.createBitmap((int) ReaderView.viewWidth, (int) ReaderView.viewHeight, Bitmap.Config.RGB_565);

			webCake.pageCanvas = new Canvas(webCake.pageBitmap);

			webCake.cacheCanvas = new Canvas(webCake.cacheBitmap);

			webCake.webView.loadUrl(webCake.url);

			// ready is set last, so WebCake uses the bitmaps and canvases only once they exist.
			webCake.ready = true;
		}

		/*
		 * 将网页内容画入缓冲画布
		 */

		else if (msg.what == 1)
		{
			// recycle() may have dropped the WebView since the snapshot was asked for.
			if (webCake.webView != null)
				webCake.webView.draw(webCake.pageCanvas);

			webCake.loadState = 2;
		}

		super.handleMessage(msg);
	}
}
