/*
 * Shows a fixed page built from a list of drawing elements over an image or solid-colour
 * background. load reads the background kind and turns each entry of the JSON "cakes" array into
 * an image, text or rectangle element, skipping other types. draw paints white, clips to the page,
 * paints the background, then the elements, then the page number and arrows. recycle releases the
 * elements and the image.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dranotor.readerview.ReaderView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlainPage extends BasePage 
{
	PageManager    controller;
	/**
	 * 背景类型
	 */
	String         bgType;
	/**
	 * 本页的制图元素列表
	 */
	ArrayList      cakes;
	/**
	 * 背景图
	 */
	ImageLoader    background;
	/**
	 * 背景颜色
	 */
	int            bgColor;
	float          touchX = 0;
	float          touchY = 0;
	float          scrollOffset = 0;
	
	public PlainPage(PageManager controller)
	{
		this.controller = controller;
		// The clip height in draw() comes from blockHeight.
		blockHeight = ReaderView.viewHeight;
		cakes = new ArrayList();
	}
	
	@Override
	public void recycle()
	{
		for (int i = 0; i < cakes.size(); i++)
		{
			((CakeElement)cakes.get(i)).recycle();
		}
		// background exists only when bgType was "image".
		if (background != null)
		{
			background.recycle();
		}
	}
	
	
	@Override
	public void draw(Canvas g, float x, float y, Paint paint)
	{
		paint.setAlpha(0xff);
		
		//设置画笔的颜色
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		g.drawRect(x, y, x + ReaderView.viewWidth, y + ReaderView.viewHeight, paint);
		//设置剪切区域、背景图片	
		g.save();
		// Drawing is limited to this page's screen, within any clip the caller set.
		g.clipRect(x, y, x + ReaderView.viewWidth, y + blockHeight);
		if (background != null)
		{
			background.draw(g, x, y, ReaderView.viewWidth, ReaderView.viewHeight, paint);
		}
		else
		{
			// Pages without an image fill with bgColor, which load sets only for bgType "rect".
			paint.setColor(bgColor);
			paint.setStyle(Paint.Style.FILL);
			g.drawRect(x, y, x + ReaderView.viewWidth, y + ReaderView.viewHeight, paint);
		}
		
		//画各种制图元素
		float factor = ReaderView.viewWidth/ReaderView.contentWidth;
		// The vertical margin that centres the scaled content: viewHeight 1200, contentHeight 1000
		// and factor 1 give an offset of 100.
		float offset = (ReaderView.viewHeight - ReaderView.contentHeight*factor)/2;	//各子屏幕上下不一定是顶满，所以offset为空白的Y坐标范围
		// Elements are drawn from last to first, so earlier list entries end up on top.
		for (int i = cakes.size()-1; i >= 0; i--)
		{
			CakeElement cake = (CakeElement) cakes.get(i);			
			cake.draw(g, paint, x, y+offset);
		}
		g.restore();
		
		//画书摘箭头，页码等
		if (!ReaderView.capturing)
		{
			// Same navigation marks as the other page kinds: the page number except on the book's
			// final page, a down arrow while pages remain, and a left arrow when another chapter
			// follows.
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
			bgType = obj.getString("bgType");
			if (bgType.equals("image"))
			{
				background = new ImageLoader(obj.getString("image").trim(), controller.host.view);
			}
			else if (bgType.equals("rect"))
			{
				bgColor = obj.getInt("color");
			}
			// A missing "cakes" array throws, which ends load with the background already set and
			// no elements.
			JSONArray as = obj.getJSONArray("cakes");
			//生成各个制图元素
			for (int i = 0; i < as.length(); i++) 
			{
				JSONObject cake = as.optJSONObject(i);
				String type = cake.getString("type");
				if (type.equals("imageCake")) 
				{
					this.cakes.add(new ImageElement(cake, this.controller));
				}										
				else if (type.equals("textCake"))
				{
					this.cakes.add(new TextElement(cake));
				}
				else if (type.equals("rectCake"))
				{
					this.cakes.add(new RectElement(cake));
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 因为native页是原样展示，没有页内滚屏，所以可以简化实现。返回true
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
}
