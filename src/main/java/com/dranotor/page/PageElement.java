/*
 * Wraps an ImageLoader with a stored offset: draw forwards the caller's scroll plus offsetX and
 * offsetY to the loader, and release recycles it.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dranotor.readerview.ReaderView;

public class PageElement{

	ImageLoader content;
	ReaderView view;
	
	public float offsetX,offsetY;
	
	public PageElement(ReaderView readerView,ImageLoader loader){
		content=loader;
		view=readerView;
	}
	
	public void release(){
		content.recycle();
	}
	public void setOffset(float xArg,float yArg){
		this.offsetX=xArg;
		this.offsetY=yArg;
	}
	public void draw(Canvas canvas, float scrollX, float scrollY, Paint paint) {
		content.draw(canvas, scrollX, scrollY, offsetX, offsetY, paint);
	}

}
