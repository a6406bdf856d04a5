/*
 * Axis-aligned rectangle used for hit testing, with a key and an action string carried alongside.
 */
package com.dranotor.page;

public class TouchRegion 
{ 
	public TouchRegion(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public boolean withParams;
	public int x;
	public int y;
	public int width;
	public int height;
	public String key;
	public String action;
	
	public boolean contains(float x, float y) {
		// Both edges are inclusive: x 10 with width 20 accepts 10 through 30.
		boolean onX = x >= this.x && x <= this.x + width;
		boolean onY = y >= this.y && y <= this.y + height;
		return onX && onY;
	}
}
