/*
 * Shows a web page on a reader page by rendering a WebView into bitmaps. The first draw() posts
 * message 0 to a WebHandler, which creates the WebView and two bitmaps and sets ready. After that,
 * each draw() steps loadState: at 0 it asks the handler for a snapshot, and the handler draws into
 * pageBitmap and sets 2. The next draw then copies pageBitmap into cacheBitmap, which every ready
 * frame displays.
 */
package com.dranotor.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.dranotor.readerview.ReaderView;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCake extends BasePage
{
	JSONObject screenData;

	String url;

	WebView webView;

	Bitmap pageBitmap;

	Bitmap cacheBitmap;

	Canvas pageCanvas;

	Canvas cacheCanvas;

	/**
	 * loadState is 0 when idle, 1 when a snapshot has been requested, and 2 when a snapshot is
	 * waiting in pageBitmap.
	 */
	int loadState;

	boolean started = false;

	boolean ready = false;

	Handler handler;

	PageManager owner;

	public WebCake(PageManager owner)
	{
		this.owner = owner;

		handler = new WebHandler(this, owner);
	}

	@Override
	public void recycle()
	{
		if (webView != null)
		{
			webView.destroy();
			webView = null;
		}

		// Clearing started makes the next draw create a new WebView through message 0.
		started = false;
	}

	@Override
	public void draw(Canvas canvas, float x, float y, Paint paint)
	{
		if (started == false)
		{
			// The message is handled later, so ready is still false and only the background and
			// placeholder show on this frame.
			handler.sendEmptyMessage(0);

			started = true;
		}

		/*
		 * 初始化
		 */

		paint.setAlpha(255);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		canvas.drawRect(x, y, x + ReaderView.viewWidth, y + ReaderView.viewHeight, paint);

		if (ImageLoader.placeholder != null)
		{
			canvas.drawBitmap(ImageLoader.placeholder, x + (ReaderView.viewWidth - ImageLoader.placeholder.getWidth()) / 2, y + (ReaderView.viewHeight - ImageLoader.placeholder.getHeight()) / 2, paint);
		}

		if (ready)
		{
			/*
			 * 主循环里画
			 */

			if (loadState == 0)
			{
				loadState = 1;

				handler.sendEmptyMessage(1);
			}

			else if (loadState == 2)
			{
				cacheCanvas.drawBitmap(pageBitmap, 0, 0, paint);

				loadState = 0;
			}

			canvas.drawBitmap(cacheBitmap, x, y, paint);
		}

		// A new frame is requested on every draw, which keeps the snapshot cycle running.
		owner.host.view.postInvalidate();
	}

	@Override
	public void load(JSONObject json)
	{
		screenData = json;

		try
		{
			url = screenData.getString("url");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean isAtTop(float x, float y)
	{
		return true;
	}

	@Override
	public void computeScroll()
	{
		// The WebView exists only between handler message 0 and recycle().
		if (webView != null)
			webView.computeScroll();
	}

	@Override
	public boolean isAtBottom(float x, float y)
	{
		return true;
	}

	@Override
	public boolean onTouch(MotionEvent event)
	{
		if (webView != null)
		{
			webView.dispatchTouchEvent(event);
		}

		return true;
	}
}
