/*
 * Shows a page as a vertical sequence of sub-screens over one background, viewing one sub-screen
 * at a time. load builds image, text or image-text sub-screens from JSON. onTouch turns a vertical
 * drag into a 400 ms Scroller animation between fixed scrollOffset stops, and computeScroll copies
 * the animation's position into scrollOffset. draw paints the current sub-screen at that offset.
 * onTouch matches scrollOffset exactly against the stops, so while an animation is between stops,
 * drags start nothing.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dranotor.readerview.ReaderView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScrollPage extends BasePage
{
	public PageManager controller;
	private ImageLoader background;
	public BasePage[]   subScreens;
	public int          subScreenIndex;
	
	/**
	 * scrollOffset is the y at which the current sub-screen is drawn. viewHeight parks it just
	 * below the view, viewHeight - blockHeight aligns its bottom with the view's bottom, and -blockHeight
	 * puts it fully above the view.
	 */
	float dragDelta = 0;
	float screenHeight = 0;
	float lastX = 0;
	float lastY = 0;
	float startOffset = 0;
	float scrollOffset = 0;
	boolean scrolling = false;
	/**
	 * It is created with a decelerating interpolator, so each transition slows towards its end.
	 */
	Scroller scroller;
	private	VelocityTracker velocityTracker;
	
	public ScrollPage(PageManager controller)
	{
		this.controller = controller;
		scroller = new Scroller(controller.host.view.getContext(), new DecelerateInterpolator());
		velocityTracker = VelocityTracker.obtain();
	}
	
	@Override
	public void recycle()
	{
		background.recycle();
		for (int i = 0; i < subScreens.length; i++)
		{
			subScreens[i].recycle();
		}
	}
	
	@Override
	public void draw(Canvas g, float x, float y, Paint paint)
	{		
		paint.setAlpha(0xff);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		g.drawRect(x, y, x + ReaderView.viewWidth, y + ReaderView.viewHeight, paint);
		//剪切出当前屏的区域，画背景图片
		g.save();
        g.clipRect(x, y, x + ReaderView.viewWidth, y + ReaderView.viewHeight);
		background.draw(g, x, y, ReaderView.viewWidth, ReaderView.viewHeight, paint);
		//画当前子屏
		if (subScreens.length > 0 && subScreens[subScreenIndex].getClass() == TextBlock.class)
		{
			subScreens[subScreenIndex].draw(g, x, y+scrollOffset, paint);
			//下一个子屏是文本子屏时，接着画在当前屏下方
			if ( subScreenIndex+1 < subScreens.length && subScreens[subScreenIndex+1].getClass() == TextBlock.class)
			{
				subScreens[subScreenIndex+1].draw(g, x, y+ReaderView.viewHeight, paint);
			}
		} else if (subScreens.length > 0 && scrollOffset < ReaderView.viewHeight) {
			subScreens[subScreenIndex].draw(g, x, y+scrollOffset, paint);
			//下一个子屏是文本子屏时，接着画在当前屏下方
			if ( subScreenIndex+1 < subScreens.length && subScreens[subScreenIndex+1].getClass() == TextBlock.class)
			{
				subScreens[subScreenIndex+1].draw(g, x, y+ReaderView.viewHeight, paint);
			}
		}
		g.restore();
		
		// After each frame the previous sub-screen is recycled, and the next one is too unless it
		// is the last sub-screen.
		if (subScreenIndex > 0) 
		{
			subScreens[subScreenIndex-1].recycle();
		}
		if (subScreens.length > 0 && subScreenIndex < subScreens.length - 2) 
		{
			subScreens[subScreenIndex + 1].recycle();
		}
		
		if (!ReaderView.capturing)
		{
			if (!(controller.chapterIndex == controller.host.pages.length - 1 && pageIndex == pageCount -1)){
				PageDecorator.drawPageNumber(g, this.pageIndex, this.pageCount, x+ReaderView.viewWidth-18, y+ReaderView.viewHeight-90, paint);				
			}
			// The down arrow shows while anything remains below: more pages, more sub-screens, or
			// the last sub-screen still parked below the view. Otherwise a left arrow shows if
			// another chapter follows.
			if (pageIndex < pageCount-1 || (pageIndex == pageCount-1 && subScreenIndex < subScreens.length - 1) || ((pageIndex == pageCount-1 && subScreenIndex == subScreens.length - 1) && (scrollOffset >= ReaderView.viewHeight))){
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
			JSONArray screens = obj.getJSONArray("subScreens");
			// Entries of an unknown type stay null.
			subScreens = new BasePage[screens.length()];
			for (int i = 0; i < subScreens.length; i++)
			{
				JSONObject screen = screens.getJSONObject(i);
				String type = screen.getString("type");
				if (type.equals("imageSubScreen"))
				{
					subScreens[i] = new ImageBlock(this);
					subScreens[i].load(screen);
				}
				else if (type.equals("textSubScreen"))
				{
					subScreens[i] = new TextBlock(this);
					subScreens[i].load(screen);
				}
				else if (type.equals("imageTextSubScreen"))
				{
					subScreens[i] = new CakeListPanel(this);
					subScreens[i].load(screen);
				}
			}
			screenHeight = ReaderView.viewHeight;
			subScreenIndex = 0;
			// Start with the first sub-screen parked below the view, which is the state isAtTop
			// reports as the top.
			scrollOffset = (int) ReaderView.viewHeight;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isAtTop(float x, float y) 
	{
		return (subScreens.length == 0||(scrollOffset == (int) ReaderView.viewHeight && subScreenIndex == 0));
	}
	
	@Override
	public void computeScroll()
	{
		// While an animation runs, each call moves scrollOffset to the scroller's current y and
		// asks for another frame.
		if (scroller.computeScrollOffset())
		{
			scrollOffset = scroller.getCurrY();
			controller.host.view.postInvalidate();		
		}
	}
	
	@Override 
	public boolean isAtBottom(float x, float y) 
	{
		// Bottom means no sub-screens, or the last one with its bottom aligned to the view's
		// bottom.
		return (subScreens.length == 0||(scrollOffset == (int)(ReaderView.viewHeight-subScreens[subScreenIndex].blockHeight) && subScreenIndex == subScreens.length - 1));
	}
	
	@Override
	public boolean onTouch(MotionEvent event)
	{
		//ACTION_DOWN	
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			lastX   = event.getX();
			lastY 	= event.getY();
			dragDelta = 0;		
		} else if (event.getAction() == MotionEvent.ACTION_UP){
			lastX   = 0;
			lastY 	= 0;
			dragDelta = 0;
			// Clearing scrolling on release allows one transition per gesture.
			scrolling = false;					
		} else if (event.getAction() == MotionEvent.ACTION_MOVE){
			if(!scrolling)
			{
				float dx = event.getX() - lastX;
				lastX = event.getX();
				float dy = event.getY() - lastY;
				lastY = event.getY();
				// dragDelta is the movement since the previous move event, not since the press, so
				// a transition needs more than 10 pixels between two consecutive events.
				dragDelta = dy;
				// A finger moving down steps back one stop: from above the view to bottom-aligned,
				// from bottom-aligned to parked below, and from parked below the previous
				// sub-screen slides from above the view to bottom-aligned. The first sub-screen
				// parked below is the top and does nothing.
				if (dragDelta > 10){
					if (subScreenIndex == 0&&scrollOffset == (int)ReaderView.viewHeight) {
						dragDelta = 0;
					} else if (scrollOffset == -(int) subScreens[subScreenIndex].blockHeight) {
						int startY = -(int) subScreens[subScreenIndex].blockHeight;
						int endY = (int)(ReaderView.viewHeight-subScreens[subScreenIndex].blockHeight);
						scroller.startScroll(0 , startY, 0, endY-startY, 400);
						scrolling = true;
					} else if (scrollOffset == (int)(ReaderView.viewHeight-subScreens[subScreenIndex].blockHeight)){
						int startY = (int)(ReaderView.viewHeight-subScreens[subScreenIndex].blockHeight);
						int endY = (int) ReaderView.viewHeight;
						scroller.startScroll(0 , startY, 0, endY-startY, 400);
						scrolling = true;
					} else if (scrollOffset == (int)ReaderView.viewHeight) {
						// Index 0 in this state is caught by the first branch, so the index stays
						// at zero or above.
						subScreenIndex--;
						int startY = (int) -subScreens[subScreenIndex].blockHeight;
						int endY   = (int) (ReaderView.viewHeight-subScreens[subScreenIndex].blockHeight);
						scroller.startScroll(0 , startY, 0, endY-startY, 400);
						scrolling = true;
					} 
				
				} else if (dragDelta < -10){
					if (subScreenIndex == subScreens.length -1&&scrollOffset == (int) (ReaderView.viewHeight-subScreens[subScreenIndex].blockHeight)) {
						dragDelta = 0;
					} else if (scrollOffset == (int)(ReaderView.viewHeight-subScreens[subScreenIndex].blockHeight)) {
						int startY = (int)(ReaderView.viewHeight-subScreens[subScreenIndex].blockHeight);
						int endY = -(int) subScreens[subScreenIndex].blockHeight;
						scroller.startScroll(0 , startY, 0, endY-startY, 400);
						scrolling = true;
					} else if (scrollOffset == (int)ReaderView.viewHeight) {
						int startY = (int) ReaderView.viewHeight;
						int endY = (int)(ReaderView.viewHeight-subScreens[subScreenIndex].blockHeight);
						scroller.startScroll(0 , startY, 0, endY-startY, 400);
						scrolling = true;
					} else if (scrollOffset == (int)-subScreens[subScreenIndex].blockHeight) {
						subScreenIndex++;
						int startY = (int) ReaderView.viewHeight;
						int endY = (int)(ReaderView.viewHeight-subScreens[subScreenIndex].blockHeight);
						scroller.startScroll(0 , startY, 0, endY-startY, 400);
						scrolling = true;
					}					
				}
		    controller.host.view.postInvalidate();	
		
			}	
		}	
        return true;
	}	
}
