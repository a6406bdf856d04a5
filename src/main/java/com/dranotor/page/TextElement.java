/*
 * Reads a text block's box, font size, style, alignment, color and pre-broken lines from JSON,
 * scaling design units to the view by viewWidth / contentWidth. draw() adds the caller's position
 * to the box and hands it to drawLines. drawLines sets the shared Paint, gives each line an equal
 * slot of the box height and draws it at its baseline. draw() then clears skew and fake bold.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dranotor.readerview.ReaderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws one text block from JSON as a stack of pre-broken lines, one per equal-height slot, at a
 * single size, style, color and alignment.
 */
public class TextElement extends CakeElement 
{
	float 	top;
	float 	left;
	float 	width;
	float 	height;
	float   fontSize;
	int 	alignment;
	int 	charsPerLine;
	String 	style;
	int 	color;
	float  	charWidth;
	JSONArray lines;
	
	/**
	 * viewWidth / contentWidth. For example, a 1080 wide view with contentWidth 640 gives 1.6875,
	 * so a design x of 640 maps to 1080.
	 */
	static float scale = 0;
	
	public TextElement(JSONObject obj)
	{
		try 
		{
			// The scale is computed only once, by the first instance, and every later instance
			// reuses it.
			if (scale == 0)
			{
				// Both operands are float fields, so the ratio keeps its fraction.
				scale = ReaderView.viewWidth/ReaderView.contentWidth;
			}
			// The box is inset one unit on each side before scaling. With x 10, w 100 and scale 2,
			// left is 22 and width is 196.
			left  = (obj.getInt("x")+1) * scale;
			top   = (obj.getInt("y")+1) * scale;
			width = (obj.getInt("w")-2) * scale;
			height= (obj.getInt("h")-2) * scale;
			// The font size is scaled by the same ratio as the box.
			fontSize = (float) (obj.getDouble("fontPXSize")*scale);
			charsPerLine = obj.getInt("fontLCSize");
			style = obj.getString("style");
			alignment = obj.getInt("alignment");
			color = obj.getInt("color");
			lines = obj.getJSONArray("lineText");
            // The box width shared evenly by fontLCSize characters: width 196 with 14 per line
            // gives 14.
            charWidth = width/charsPerLine;
		} 
		catch (JSONException e) 
		{
			// A missing key leaves that field and every field after it at its default.
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes width, height and fontSize from its parameters, which draw() fills from the fields,
	 * but reads style, alignment, color and lines from the fields directly. x and y are the box's
	 * top left on the canvas.
	 */
	public void drawLines(Canvas canvas, float x, float y, float width, float height, float fontSize, float fontLCSize, Paint paint) throws JSONException
	{				
		// An unmatched style leaves the paint's typeface, skew and bold flag as they were. draw()
		// resets only skew and fake bold afterwards.
		if (style.equals("斜")){
			paint.setTypeface(Typeface.create("serif",  Typeface.ITALIC));
			paint.setTextSkewX(-0.2f);
		}else if (style.equals("粗")){
			paint.setTypeface(Typeface.create("serif",  Typeface.BOLD));
			paint.setFakeBoldText(true);
		}else if (style.equals("普通")){
			paint.setTypeface(Typeface.create("serif",  Typeface.NORMAL));
			paint.setTextSkewX(0.0f);
			paint.setFakeBoldText(false);
		} else if (style.equals("粗斜")){
			// Bold italic skews more than italic (-0.5 against -0.2) and also sets fake bold on
			// top of the bold typeface.
			paint.setTypeface(Typeface.create("serif",  Typeface.BOLD_ITALIC));
			paint.setTextSkewX(-0.5f);
			paint.setFakeBoldText(true);
		}
		float lineStart = 0;
		// Alignment 0 is left, 1 is centered, and any other value is right. lineStart is the
		// anchor x inside the box for that alignment.
		if (this.alignment == 0)
		{
			paint.setTextAlign(Paint.Align.LEFT);
            lineStart = 0;
		}
		else if (this.alignment == 1)
		{
			paint.setTextAlign(Paint.Align.CENTER);
            lineStart = width/2;
		}
		else
		{
			paint.setTextAlign(Paint.Align.RIGHT);
            lineStart = width;
		}
		paint.setColor(this.color);
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// FontMetrics gives ascent as a negative offset above the baseline, so abs turns it into a
		// height.
		float ascent = Math.abs(fm.ascent);
		float descent = Math.abs(fm.descent);
		float leading = Math.abs(fm.leading);
		// Each line gets a slot of height / line count, and lpadding is what is left after ascent,
		// descent and leading. With height 300, 3 lines, ascent 20, descent 5 and leading 0,
		// lpadding is 75 and the baselines fall at 20, 120 and 220.
		float lpadding = height/lines.length() - (ascent+descent+leading);
		float pos = 0;
		for (int k = 0; k < lines.length(); k++) {
			JSONObject line = lines.getJSONObject(k);
			// pos moves from the top of the slot down to this line's baseline.
			pos += ascent + leading;
			float lineTop = pos;
			String text = line.getString("text");
			int end = -1;
			// A \n anywhere in the text drops the last character. A \r\n drops the last two, which
			// overrides the \n case.
			if (text.lastIndexOf("\n") != -1)
			{
				end = text.length() - 1;				
			}
			if (text.lastIndexOf("\r\n") != -1)
			{
				end = text.length() - 2;
			}
			// For example, "ab\r\n" has length 4, so end is 2 and only "ab" is drawn.
			if (end == -1)
            {	
				canvas.drawText(text, x+lineStart, y+lineTop, paint);				
			}
			else
			{
				canvas.drawText(text, 0, end, x+lineStart, y+lineTop, paint);				
			}	
			// The descent and the leftover padding finish this slot, so the next baseline falls
			// exactly one slot lower.
			pos += lpadding + descent;
		}
	}
	
	@Override
	public void draw(Canvas canvas, Paint paint, float x, float y) 
	{
		try 
		{
			// Any exception, including a null style or a null line array left by a failed
			// constructor, is printed and swallowed, so one bad element does not stop the frame.
			drawLines(canvas, x+this.left, y+this.top, this.width, this.height, this.fontSize, 0, paint);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// The paint is shared, so skew and fake bold are cleared even when drawing threw.
		paint.setTextSkewX(0.0f);
		paint.setFakeBoldText(false);
	}

}
