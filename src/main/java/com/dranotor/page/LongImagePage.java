/*
 * Shows one tall image that load() sizes to the view width from JSON and splits into PageTile
 * strips. draw() paints a placeholder until the image file exists in ReaderView.imageFolder. After
 * that it draws the whole decoded image as a fallback, plus every tile that overlaps the view,
 * recycling the rest, until all tiles report loaded. onTouch drags scrollOffset directly and
 * starts a Scroller fling on release, and computeScroll must run each frame to advance that fling.
 * isAtTop and isAtBottom report whether the offset sits exactly on either bound.
 */
package com.dranotor.page;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dranotor.readerview.ReaderView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page showing one tall image scaled to the view width and scrolled vertically. scrollOffset is
 * 0 at the top and falls to viewHeight - displayHeight at the bottom, so it is never positive.
 */
public class LongImagePage extends BasePage
{
	/**
	 * File name inside ReaderView.imageFolder of the whole image; until that file exists only the
	 * placeholder is drawn.
	 */
	String scaleImageName;
	/**
	 * Vertical strips stacked in array order; each tile's top is the sum of the scaledHeight of
	 * the tiles before it.
	 */
	PageTile[] cutImages;
	PageManager host;
	float scrollOffset = 0.0f;
	/**
	 * touchDownY holds the last touch y and is updated on every move, so each move yields a delta
	 * rather than a total from the touch-down point.
	 */
	float touchDownX, touchDownY;
	float pendingOffset = 0.0f;
	/**
	 * Destination of the fallback bitmap, refilled each frame from x, y and the scroll offset.
	 */
	RectF drawRect;
	Scroller scroller;
	/**
	 * Image size fitted to the view width; height is rounded up to whole pixels in load().
	 */
	float width, height;
	/**
	 * Scroll extent. It starts as viewHeight, so the lower bound viewHeight - displayHeight is 0
	 * until draw() finds the file and sets the scaled height.
	 */
	float displayHeight;
	private VelocityTracker velocityTracker; 
	/**
	 * Becomes true once every tile reports loaded in a single frame. Nothing here sets it back to
	 * false, so from then on the fallback bitmap is neither decoded nor drawn.
	 */
	boolean allCutsLoaded;
	File imageFile;
	Bitmap bitmap;
	/**
	 * cutCount is the tile count from load(); shownCount counts loaded tiles during one draw pass.
	 */
	int shownCount,cutCount;
	public LongImagePage(PageManager host)
	{
		touchDownX = touchDownY = 0;
		drawRect = new RectF(0,0,0,0);
		allCutsLoaded = false;
		this.host = host;
		// host.host.view must already exist, because its context is read here to build the
		// Scroller.
		this.scroller = new Scroller(host.host.view.getContext(),new DecelerateInterpolator());
		displayHeight = ReaderView.viewHeight;
	}
	@Override
	public void recycle()
	{
		// Frees the fallback bitmap and every tile. If draw() runs later while allCutsLoaded is
		// still false, it decodes the fallback again because bitmap is now null.
		if(bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
			bitmap = null;
		}
		if(cutImages != null)
			for(int i=0; i<cutImages.length; i++)
			{
				cutImages[i].recycle();
			}
	}
	@Override
	public void draw(Canvas canvas, float x, float y, Paint paint)
	{
		// Local copy so every element of this frame uses the same offset, even if the field
		// changes meanwhile.
		float scrollOffset = this.scrollOffset;
		// The white background fills the whole view at the page's position, behind the image or
		// the placeholder.
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + ReaderView.viewWidth, y+ReaderView.viewHeight, paint);
		// The File is created on the first draw, after load() has set scaleImageName, and reused
		// afterwards.
		if(imageFile == null)
			imageFile = new File(ReaderView.imageFolder+"/"+scaleImageName);
		if(imageFile.exists())
		{
			if(!allCutsLoaded)
			{
				// From here the scroll range spans the whole scaled image. Before the file exists,
				// displayHeight equals viewHeight and there is nothing to scroll.
				displayHeight = height;
				drawRect.left = x;
				drawRect.top = y+scrollOffset;
				drawRect.right = x+width;
				drawRect.bottom = drawRect.top + displayHeight;

				// The whole scaled image is decoded once and shown as a fallback while tiles are
				// still loading.
				if(bitmap == null)
					bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				
				if(bitmap != null)
					canvas.drawBitmap(bitmap, null, drawRect, paint);
			}
			// Running top of the next tile, measured from the image top.
			float offsetY = 0;
			shownCount = 0;
			for(int i=0; i<cutImages.length; i++)
			{
				// A tile is drawn when any part of it lies in the view (its top above the view's
				// bottom and its bottom below the view's top); other tiles are recycled to free
				// memory. Tile tops are the running sum of scaledHeight.
				boolean startAlive = (y+scrollOffset+offsetY) < ReaderView.viewHeight;
				boolean endAlive = (y+scrollOffset+offsetY+cutImages[i].scaledHeight) > 0;
				// For example, with viewHeight 800, y 0 and scrollOffset -1000, a tile at offsetY
				// 900 with height 400 spans -100 to 300 on screen and is drawn, while the next one
				// at 1300 starts at 300 and is also drawn.
				if(startAlive && endAlive)
				{					
					cutImages[i].draw(canvas, paint, x, y+scrollOffset+offsetY);
				}else
				{
					cutImages[i].recycle();
				}
				offsetY += cutImages[i].scaledHeight;
				
				if(!allCutsLoaded)
				{
					if(cutImages[i].loaded)
						shownCount++;
					// shownCount restarts at zero every frame, so this fires only when every tile
					// reports loaded in the same pass. The fallback bitmap is then freed and never
					// decoded again. With no tiles the loop never runs, and the fallback stays.
					if(shownCount == cutCount)
					{
						allCutsLoaded = true;
						
						if(bitmap != null && !bitmap.isRecycled())
						{
							bitmap.recycle();
							bitmap = null;
						}
					}
				}
			}
		}else
		{
			// The image file is not present yet, so a centered placeholder is shown and frames
			// keep being requested to repeat the check.
			canvas.drawBitmap(ImageLoader.placeholder, x+(ReaderView.viewWidth-ImageLoader.placeholder.getWidth())/2.0f, y+scrollOffset+(ReaderView.viewHeight-ImageLoader.placeholder.getHeight())/2.0f, paint);
			host.host.view.postInvalidate();
		}
		// Decorations are skipped in screenshots. The arrow test counts an offset within one pixel
		// of the bottom bound as the end: with viewHeight 800 and displayHeight 2000 the bound is
		// -1200, and -1199 already counts as the bottom.
		if(!ReaderView.capturing)
		{
			// The page number is hidden only when chapterIndex is the last entry of
			// host.host.pages and pageIndex is the last of pageCount.
			if(!(host.chapterIndex==host.host.pages.length-1&&pageIndex==pageCount-1))
				PageDecorator.drawPageNumber(canvas, pageIndex, pageCount, x+ReaderView.viewWidth-18, y+ReaderView.viewHeight-90,paint);

			// Down arrow while more than one pixel remains to scroll or later pages follow. At the
			// real end, a left arrow if a later chapter exists.
			if((scrollOffset>ReaderView.viewHeight-displayHeight+1) || (pageIndex<(pageCount-1)))
			{
			//	draw down arrow
				PageDecorator.drawDownArrow(canvas, paint,x+ReaderView.viewWidth-30,y+ReaderView.viewHeight-25);
			}else if(host.chapterIndex < host.host.pages.length-1)
			{
			//	draw left arrow
				PageDecorator.drawLeftArrow(canvas, paint,x+ ReaderView.viewWidth-15,y + ReaderView.viewHeight-35);
			}
		}
	}
	
	@Override
	public void load(JSONObject data)
	{
		this.data = data;

		// A missing key or a bad value stops parsing where it fails and is only printed, so later
		// fields stay unset; cutImages stays null if the failure comes before it is allocated.
		try
		{
			// Fits the image to the view width. For example, w 1080 on a 720 wide view gives
			// 0.667, so h 3000 becomes 2000. The height is rounded up to whole pixels, as the
			// scroll offset is, so isAtBottom holds at the end of a fling.
			float ratio = ReaderView.viewWidth * 1.0f / data.getInt("w");
			width = ReaderView.viewWidth;
			displayHeight = ReaderView.viewHeight;
			height = (float) Math.ceil(data.getInt("h") * 1.0f * ratio);
			scaleImageName = data.getString("scaleImage").trim();
			JSONArray array = data.getJSONArray("cutImages");
			// draw() compares the number of loaded tiles with this count to decide when the
			// fallback can be freed.
			cutCount = array.length();
			cutImages = new PageTile[array.length()];
			for(int i=0; i<cutImages.length; i++)
			{
				JSONObject obj = array.getJSONObject(i);
				// Tiles keep JSON order, which is also their top-to-bottom order in draw().
				cutImages[i] = new PageTile(host.host.view,obj.getString("cutImage").trim(),obj.getInt("w"),obj.getInt("h"),ratio,ratio);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public boolean isAtTop(float x, float y)
	{
		// An exact comparison works because moves clamp onto 0 exactly and fling positions are
		// whole numbers.
		return scrollOffset == 0;
	}
	@Override
	public void computeScroll()
	{
		// When the fling has finished this does nothing. While it runs, each call copies the
		// scroller's y and asks for another frame, so the fling advances once per drawn frame.
		if (scroller.computeScrollOffset()) 
        {
			scrollOffset = scroller.getCurrY();
			// Rounded up to whole pixels, matching the rounded fling bounds.
			scrollOffset = (float) Math.ceil(scrollOffset);
			host.host.view.postInvalidate();
        }
	}
	@Override
	public boolean isAtBottom(float x, float y) {
		// Before the image file exists, displayHeight equals viewHeight, so the bound is 0 and the
		// page is at its top and its bottom at once.
		return scrollOffset == ReaderView.viewHeight-displayHeight;
	}
	@Override
	public boolean onTouch(MotionEvent event) 
	{
		// ACTION_DOWN, ACTION_UP and refused moves return false. Other moves and all other actions
		// return true.
		boolean ret = false;
		
		// The tracker is obtained on the first touch and kept, collecting every event so that the
		// release can measure velocity.
		if(velocityTracker == null)
		    velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			touchDownX = event.getX();
			touchDownY = event.getY();
			// Touching stops a running fling, so the finger takes over from the current offset.
			scroller.abortAnimation();
		}else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			touchDownX = 0;
			touchDownY = 0;
			// Velocity in pixels per second. The fling keeps X at 0 and limits Y to between
			// viewHeight - displayHeight and 0.
			velocityTracker.computeCurrentVelocity(1000);
			// A downward finger gives a positive velocity, which pushes the offset up toward 0 and
			// shows the top of the image.
			float yVelocity =  velocityTracker.getYVelocity();
			scroller.fling(0,(int)Math.ceil(scrollOffset), 0, (int)Math.ceil(yVelocity), 0, 0, (int)Math.ceil(ReaderView.viewHeight-displayHeight), 0);	
        		
		}else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Delta since the previous event, because touchDownY is moved to each new position.
			float offsetY = (float) Math.ceil(event.getY()-touchDownY);
			
			touchDownY = event.getY();
			// A drag toward an edge that has already been reached is refused. Otherwise the step
			// is clamped: offset -10 with delta +25 becomes +10 and lands on 0.
			if((offsetY > 0&&scrollOffset == 0) || (offsetY<0&&scrollOffset==ReaderView.viewHeight-displayHeight))
				return ret;
			if(offsetY > 0&&scrollOffset+offsetY>0)
				offsetY = -scrollOffset;
			else if(offsetY<0&&scrollOffset+offsetY<ReaderView.viewHeight-displayHeight)
				offsetY = ReaderView.viewHeight-displayHeight - scrollOffset;
			
			scrollOffset += offsetY;
			ret = true;
		}
		else
			ret = true;
		return ret;
	}
	
}
