/*
 * Base page type with near-empty defaults: load only keeps the JSON, and draw, recycle and
 * computeScroll do nothing. Subclasses override what they lay out.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.json.JSONObject;

public class BasePage 
{
	public float blockHeight = 0.0f;
	public JSONObject data;
	public int pageIndex;
	public int pageCount;
	public void recycle(){};
	public void draw(Canvas canvas, float x, float y, Paint paint){};
	public void load(JSONObject data){this.data = data;};
	/**
	 * By default a page never reports being at its top but always at its bottom.
	 */
	public boolean isAtTop(float x, float y){return false;};
	public void computeScroll(){};
	public boolean isAtBottom(float x, float y){return true;};
	public boolean onTouch(MotionEvent event){return true;};
	public TouchRegion hitTest(MotionEvent event){return null;}
};
