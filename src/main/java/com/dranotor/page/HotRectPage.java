/*
 * Shows a page made of one background image with rectangular touch regions laid over it. load
 * scales each region from image pixel coordinates to the view, onTouch records which region a tap
 * lands in, and hitTest hands that region out only after a completed tap. draw fills the view with
 * white and paints the clipped background. Unless the view is capturing, it then adds the page
 * number and a navigation arrow.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.dranotor.readerview.ReaderView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotRectPage extends BasePage
{
	PageManager  controller;
	TouchRegion[] hotRects;
	/**
	 * -1 when the last ACTION_DOWN hit no region; otherwise an index into hotRects.
	 */
	int          pressedIndex;	//被压下的热区序号
	ImageLoader  background;
	float        downX;
	float        downY;
	
	boolean      clicked = false;	//表明是否有 press/click结束
	boolean      pressed = false;
	
	public HotRectPage(PageManager controller)
	{
		this.controller = controller;
	}
	
	@Override
	public TouchRegion hitTest(MotionEvent e)
	{		
		// The event is not tested again: the answer comes from state set by onTouch, and stays
		// non-null until the next ACTION_DOWN clears clicked.
		return clicked ? hotRects[pressedIndex] : null;
	}
	
	@Override
	public void recycle()
	{
		background.recycle();
	}

	@Override
	public void draw(Canvas g, float x, float y, Paint paint)
	{
		paint.setAlpha(0xff);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		g.drawRect(x, y, x + ReaderView.viewWidth, y + ReaderView.viewHeight, paint);
		g.save();		
		g.clipRect(x, y, x + ReaderView.viewWidth, y + ReaderView.viewHeight);
		background.draw(g, x, y, ReaderView.viewWidth, ReaderView.viewHeight, paint);
		g.restore();
		
		if (!ReaderView.capturing)
		{
			// The page number is hidden only on the last page of the last chapter. A down arrow
			// shows while more pages follow in this chapter, and on the last page a left arrow
			// shows if another chapter follows.
			if (!(controller.chapterIndex == controller.host.pages.length - 1 && pageIndex == pageCount -1)){
				PageDecorator.drawPageNumber(g, this.pageIndex, this.pageCount, x+ReaderView.viewWidth-18, y+ReaderView.viewHeight-90, paint);				
			}
			if (pageIndex < pageCount-1){
				PageDecorator.drawDownArrow(g, paint, x+ReaderView.viewWidth-30, y+ReaderView.viewHeight-25);
			} else {
				if (controller.chapterIndex < controller.host.pages.length - 1){
					PageDecorator.drawLeftArrow(g,paint,x+ReaderView.viewWidth-15,y+ReaderView.viewHeight-35);
				}
			}
		}
	}

	@Override
	public void load(JSONObject obj)
	{
		try
		{
			this.data = obj;
			String bgImage = obj.getString("bgImage");
			background = new ImageLoader(bgImage.trim(), controller.host.view);
			JSONArray array = obj.optJSONArray("hotRects");
			hotRects = new TouchRegion[array == null ? 0 : array.length()];
			
			// Scale image pixels to the view width, then shift y by minus half of the amount the
			// scaled image height exceeds the view height: an image 400 by 700 on an 800 by 1200
			// view gives factor 2, scaled height 1400 and offset -100.
			float factor = ReaderView.viewWidth / obj.getInt("bgImageW");
			int offset = (int) (-(obj.getInt("bgImageH")*factor - ReaderView.viewHeight)/2);
			for (int i = 0; i < hotRects.length; i++)
			{
				JSONObject rect = array.getJSONObject(i);
				hotRects[i] = new TouchRegion(0, 0, 0, 0);
				hotRects[i].x      = (int) (rect.getInt("x") * factor);
				hotRects[i].y      = (int) (rect.getInt("y") * factor);
				hotRects[i].y      += offset;
				hotRects[i].width  = (int) (rect.getInt("w") * factor);
				hotRects[i].height = (int) (rect.getInt("h") * factor);
				hotRects[i].action = rect.optString("action");
				hotRects[i].withParams = rect.optBoolean("isUser");
				// A rect without "key" gets an empty key.
				hotRects[i].key    = rect.optString("key");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 因为HotRect页是原样展示，没有页内滚屏，所以可以简化实现。返回true
	 */
	@Override
	public boolean isAtTop(float x, float y) 
	{
		return true;
	}

	@Override
	public boolean isAtBottom(float x, float y)
	{
		return true;
	}
	
	@Override
	public boolean onTouch(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			pressedIndex = -1;
			clicked = false;
			// Where regions overlap, the first region containing the point wins.
			for (int i = 0; i < hotRects.length; i++)
			{
				if (hotRects[i].contains(event.getX(), event.getY()))
				{
					pressedIndex = i;
					downX = event.getX();
					downY = event.getY();
					pressed = true;
					controller.host.view.postInvalidate();
					break;
				}
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			pressed = false;
			if (pressedIndex != -1)
			{
				// A click needs a release inside the same region, with less than 5 pixels of
				// travel on each axis from the press point.
				if (hotRects[pressedIndex].contains(event.getX(), event.getY())
				&& Math.abs(event.getX()-downX) < 5 && Math.abs(event.getY()-downY) < 5)
				{
					clicked = true;
				}
			}
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			//暂时不处理热区的touch_move
		}
		controller.host.view.invalidate();
		return true;
	}	
}
