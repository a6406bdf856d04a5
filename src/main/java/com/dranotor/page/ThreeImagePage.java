/*
 * Lays out a fixed page: a title strip and three rows, each pairing an image with a scrolling text
 * block on alternating sides (image left, right, then left). load builds every element from a JSON
 * object and the current ReaderView size, so it must run before draw, recycle or the touch and
 * edge checks. Touches go to all three text blocks, and the page is at its top or bottom only when
 * all three agree.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.dranotor.readerview.ReaderView;

import org.json.JSONObject;

public class ThreeImagePage extends BasePage
{
	
	PageManager host;
	MonoLabel title;
	PageElement image1, image2, image3;
	MonoTextBlock content1,content2, content3;
	public ThreeImagePage(PageManager host)
	{
		this.host = host;
	}
	
	/**
	 * Heights are fractions of the view height: the 0.1 title plus three 0.3 rows fill it exactly.
	 * Widths split the view into two 0.5 columns.
	 */
	static float titleHeightRatio = 0.1f;
	static float fullWidthRatio = 1.0f;
	/**
	 * Padding order is top, left, bottom, right; load scales the first and third by view height
	 * and the others by view width.
	 */
	static float[] titlePadding = {0.03f,0.04f,0.03f,0.04f};
	
	static int titleTextSize = 12;

	
	static float imageHeightRatio = 0.3f;
	static float imageWidthRatio = 0.5f;

	static float contentHeightRatio = 0.3f;
	static float contentWidthRatio = 0.5f;
	
	static int contentTextSize = 10;
	static float[] contentPadding = {0.04f,0.04f,0.04f,0.04f};
	
	/**
	 * Gives the same image size load uses, without a loaded page, e.g. 300 by 300 for a 600 by
	 * 1000 view.
	 */
	public static PointF imageSize()
	{
		return new PointF(ReaderView.viewWidth*imageWidthRatio, ReaderView.viewHeight*imageHeightRatio);
	}
	
	@Override
	public void recycle()
	{
		image1.release();
		image2.release();
		image3.release();
	}
	@Override
	public void draw(Canvas canvas, float x, float y, Paint paint)
	{
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + ReaderView.viewWidth, y+ReaderView.viewHeight, paint);
		// Any failure is printed, and the rest of the frame is skipped after the white background.
		try
		{
			title.draw(canvas, x, y, paint);

			// image1's offsets, set in load through setOffset, serve as the column and row steps
			// for every element below the title.
			image1.draw(canvas, x,y + title.height, paint);

			content1.draw(canvas, x+image1.offsetX,y + title.height, paint);
			
			content2.draw(canvas, x, y + title.height + image1.offsetY, paint);

			image2.draw(canvas, x+image1.offsetX,y + title.height + image1.offsetY, paint);

			image3.draw(canvas, x,y + title.height + 2*image1.offsetY, paint);

			content3.draw(canvas, x + image1.offsetX, y + title.height + 2*image1.offsetY, paint);
			
			// Page number and arrows are left out while the view is capturing.
			if(!ReaderView.capturing)
			{
				// The number shows on every page except the last page of the last chapter.
				if(!(host.chapterIndex==host.host.pages.length-1&&pageIndex==pageCount-1))
					PageDecorator.drawPageNumber(canvas, pageIndex, pageCount, x+ReaderView.viewWidth -18, y+ ReaderView.viewHeight-90,paint);
				// A down arrow means more pages in this chapter; otherwise a left arrow shows if
				// another chapter follows. For example, pageIndex 2 of 3 in chapter 1 of 3 gets
				// the left arrow, and the final page gets neither.
				if(pageIndex<pageCount-1)
				{
				//	draw down arrow
					PageDecorator.drawDownArrow(canvas, paint,x + ReaderView.viewWidth-30,y + ReaderView.viewHeight-25);
				}
				else if(host.chapterIndex < host.host.pages.length-1)
				{
				//	draw left arrow
					PageDecorator.drawLeftArrow(canvas, paint, x+ReaderView.viewWidth-15,y + ReaderView.viewHeight-35);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void load(JSONObject data)
	{
		this.data = data;
		try
		{
			// For a 600 by 1000 view the title gets 30 top and bottom padding, 24 left and right,
			// and a height of 100.
			float paddingTop = titlePadding[0] * ReaderView.viewHeight;
			float paddingLeft = titlePadding[1] * ReaderView.viewWidth;
			float paddingBottom = titlePadding[2] * ReaderView.viewHeight;
			float paddingRight = titlePadding[3] * ReaderView.viewWidth;
			
			float titleWidth = ReaderView.viewWidth;
			float titleHeight = titleHeightRatio * ReaderView.viewHeight;
			 
			title = new MonoLabel();
			
			title.setLayout(paddingTop, paddingLeft, paddingBottom, paddingRight, titleWidth, titleHeight);
			
			// optString and optInt give empty text and alignment 0 for absent keys, so a partial
			// JSON still loads.
			title.setText(data.optString("title"),titleTextSize,data.optInt("titleAlignment"));
			
			// Image paths are trimmed of surrounding whitespace; all three images share one width
			// and height.
			ImageLoader loader = new ImageLoader(data.optString("image1").trim(), host.host.view);
			
			float imageWidth = ReaderView.viewWidth*imageWidthRatio;
			float imageHeight = ReaderView.viewHeight*imageHeightRatio;
			image1 = new PageElement(host.host.view, loader);
			image1.setOffset(imageWidth, imageHeight);
			
			loader = new ImageLoader(data.optString("image2").trim(), host.host.view);
			image2 = new PageElement(host.host.view, loader);
			image2.setOffset(imageWidth, imageHeight);
			
			loader = new ImageLoader(data.optString("image3").trim(), host.host.view);
			image3 = new PageElement(host.host.view, loader);
			image3.setOffset(imageWidth, imageHeight);

			// The padding variables are reused for the text blocks, e.g. 40 top and bottom and 24
			// left and right on a 600 by 1000 view.
			paddingTop = contentPadding[0] * ReaderView.viewHeight;
			paddingLeft = contentPadding[1] * ReaderView.viewWidth;
			paddingBottom = contentPadding[2] * ReaderView.viewHeight;
			paddingRight = contentPadding[3] * ReaderView.viewWidth;
			
			float textBlockWidth = contentWidthRatio * ReaderView.viewWidth;
			float textBlockHeight = contentHeightRatio*ReaderView.viewHeight;
			
			content1 = new MonoTextBlock();
			content1.setLayout(paddingTop, paddingLeft, paddingBottom, paddingRight, textBlockWidth, textBlockHeight);
			content1.setText(data.optString("content1"),contentTextSize);
			
			content2 = new MonoTextBlock();
			content2.setLayout(paddingTop, paddingLeft, paddingBottom, paddingRight, textBlockWidth, textBlockHeight);
			content2.setText(data.optString("content2"),contentTextSize);
			
			content3 = new MonoTextBlock();
			content3.setLayout(paddingTop, paddingLeft, paddingBottom, paddingRight, textBlockWidth, textBlockHeight);
			content3.setText(data.optString("content3"),contentTextSize);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public boolean isAtTop(float x, float y)
	{
		// True only when every text block reports it can drag up at this point.
		return content1.canDragUp(x, y) && content2.canDragUp(x, y) && content3.canDragUp(x, y);
	}
	@Override
	public boolean isAtBottom(float x, float y)
	{
		return content1.canDragDown(x, y) && content2.canDragDown(x, y) && content3.canDragDown(x, y);
	}
	
	/**
	 * Each event goes to all three text blocks whatever its position, then the view is invalidated
	 * so scrolled text redraws. The event is always consumed.
	 */
	@Override
	public boolean onTouch(MotionEvent event)
	{
		content1.onTouchEvent(event);
		content2.onTouchEvent(event);
		content3.onTouchEvent(event);
		host.host.view.invalidate();
		return true;
	}
}
