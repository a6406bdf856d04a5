/*
 * Lays out a fixed page: a title strip above two rows that each pair a scrolling text block with
 * an image, text left and image right on top, image left and text right below. load builds every
 * element from a JSON object and the current ReaderView size and must run before draw, recycle or
 * the touch and edge checks. Touches go to both text blocks, and the page is at its top or bottom
 * only when both agree.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.dranotor.readerview.ReaderView;

import org.json.JSONObject;

public class TwoImagePage extends BasePage
{
	
	PageManager host;
	MonoLabel title;
	PageElement image1, image2;
	MonoTextBlock content1,content2;
	public TwoImagePage(PageManager host)
	{
		this.host = host;
	}
	
	/**
	 * Fractions of view height: a 1/9 title plus two 4/9 rows fill it, e.g. 100 + 400 + 400 on a
	 * 900-high view.
	 */
	static float titleHeightRatio = 1/9.0f;
	static float fullWidthRatio = 1.0f;
	static float[] titlePadding = {0.03f,0.04f,0.03f,0.04f};
	
	static int titleTextSize = 12;

	
	static float imageHeightRatio = 4 / 9.0f;
	static float imageWidthRatio = 0.5f;

	static float contentHeightRatio = 4 / 9.0f;
	static float contentWidthRatio = 0.5f;
	
	static int contentTextSize = 10;
	static float[] contentPadding = {0.04f,0.04f,0.04f,0.04f};
	
	/**
	 * Same image size load uses, e.g. 300 by 400 for a 600 by 900 view.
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

			content1.draw(canvas, x, y+title.height, paint);

			// The image sits right after content1's width, and the second row starts below
			// content1's height, so both rows follow the text block's layout.
			image1.draw(canvas, x+content1.width,y + title.height, paint);

			image2.draw(canvas, x,y + title.height + content1.height, paint);

			// The lower text block starts at image1's horizontal offset, which load sets through
			// setOffset.
			content2.draw(canvas, x + image1.offsetX, y + title.height + content1.height, paint);
			
			if(!ReaderView.capturing)
			{
				// Number shown on every page except the final page of the last chapter.
				if(!(host.chapterIndex==host.host.pages.length-1&&pageIndex==pageCount-1))
					PageDecorator.drawPageNumber(canvas, pageIndex, pageCount, x+ReaderView.viewWidth-18, y+ReaderView.viewHeight-90,paint);
				// Down arrow if the chapter has more pages, else a left arrow if another chapter
				// follows, else none.
				if(pageIndex<pageCount-1)
				{
				//	draw down arrow
					PageDecorator.drawDownArrow(canvas, paint,x + ReaderView.viewWidth-30,y + ReaderView.viewHeight-25);
				}
				else if(host.chapterIndex < host.host.pages.length-1)
				{
				//	draw left arrow
					PageDecorator.drawLeftArrow(canvas, paint,x + ReaderView.viewWidth-15,y + ReaderView.viewHeight-35);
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
			float paddingTop = titlePadding[0] * ReaderView.viewHeight;
			float paddingLeft = titlePadding[1] * ReaderView.viewWidth;
			float paddingBottom = titlePadding[2] * ReaderView.viewHeight;
			float paddingRight = titlePadding[3] * ReaderView.viewWidth;
			
			float titleWidth = ReaderView.viewWidth;
			float titleHeight = titleHeightRatio * ReaderView.viewHeight;
			 
			title = new MonoLabel();
			
			title.setLayout(paddingTop, paddingLeft, paddingBottom, paddingRight, titleWidth, titleHeight);
			
			// Absent keys give empty text and alignment 0, so a partial JSON still loads.
			title.setText(data.optString("title"),titleTextSize,data.optInt("titleAlignment"));
			
			// Paths are trimmed of surrounding whitespace; both images share one size.
			ImageLoader loader = new ImageLoader(data.optString("image1").trim(), host.host.view);
			
			float imageWidth = ReaderView.viewWidth*imageWidthRatio;
			float imageHeight = ReaderView.viewHeight*imageHeightRatio;
			image1 = new PageElement(host.host.view, loader);
			image1.setOffset(imageWidth, imageHeight);
			
			loader = new ImageLoader(data.optString("image2").trim(), host.host.view);
			image2 = new PageElement(host.host.view, loader);
			image2.setOffset(imageWidth, imageHeight);
			
			// The padding variables are reused for the text blocks, scaled by the content ratios.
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
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public boolean isAtTop(float x, float y)
	{
		// Both text blocks must allow dragging up at this point.
		return content1.canDragUp(x, y) && content2.canDragUp(x, y);
	}
	@Override
	public boolean isAtBottom(float x, float y)
	{
		return content1.canDragDown(x, y) && content2.canDragDown(x, y);
	}
	
	/**
	 * Each event is passed to both blocks regardless of position, then the view is invalidated;
	 * the event is always consumed.
	 */
	@Override
	public boolean onTouch(MotionEvent event)
	{
		content1.onTouchEvent(event);
		content2.onTouchEvent(event);
		host.host.view.invalidate();
		return true;
	}
}
