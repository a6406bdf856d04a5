/*
 * Static helpers that paint reader overlays on a Canvas with a Paint supplied by the caller:
 * offset gray copies of a line, a stacked page counter, and two double-chevron arrows. Each helper
 * overwrites some of the paint's settings, such as color, style, text or shadow, and does not
 * restore them, so callers must set the paint up again before using it for other drawing.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;

public class PageDecorator 
{
	/**
	 * Used by drawPageNumber; the total is drawn textSize + 2 * lineSpacing - 4 = 36 px below the
	 * current page number.
	 */
	static float textSize = 20;
	static float lineSpacing = 10;
	
	/**
	 * Arrow geometry in px: with these values each chevron is 25 px across and 12.5 px deep
	 * (arrowDepth + arrowTip), and the second copy is shifted by that same 12.5.
	 */
	static float arrowSize = 8;
	static float arrowStep = 4.5f;
	static float arrowDepth = 4.5f;
	static float arrowTip = 8;
	
	/**
	 * The line runs from (x0, y0) to (x1, y1). Four copies are drawn 1 to 4 px from the line,
	 * darkest nearest. Any type other than 0 to 3 draws nothing.
	 */
	public static void drawMotionTrail(Canvas canvas, float x0, float y0, float x1, float y1, Paint paint, int motionTrailType) 
	{
		switch (motionTrailType) {
		case 0: // trail shifted to the right
			paint.setColor(Color.DKGRAY);
			canvas.drawLine(x0 + 1, y0, x1 + 1, y1, paint);
			
			paint.setColor(Color.GRAY);
			canvas.drawLine(x0 + 2, y0, x1 + 2, y1, paint);
			
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(x0 + 3, y0, x1 + 3, y1, paint);
			canvas.drawLine(x0 + 4, y0, x1 + 4, y1, paint);
			break;
		case 1: // trail shifted to the left
			paint.setColor(Color.DKGRAY);
			canvas.drawLine(x0 - 1, y0, x1 - 1, y1, paint);
			
			paint.setColor(Color.GRAY);
			canvas.drawLine(x0 - 2, y0, x1 - 2, y1, paint);
			
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(x0 - 3, y0, x1 - 3, y1, paint);
			canvas.drawLine(x0 - 4, y0, x1 - 4, y1, paint);
			break;
		case 2: // trail shifted upwards
			paint.setColor(Color.DKGRAY);
			canvas.drawLine(x0, y0 - 1, x1, y1 - 1, paint);
			
			paint.setColor(Color.GRAY);
			canvas.drawLine(x0, y0 - 2, x1, y1 - 2, paint);
			
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(x0, y0 - 3, x1, y1 - 3, paint);
			canvas.drawLine(x0, y0 - 4, x1, y1 - 4, paint);
			break;
		case 3: // trail shifted downwards
			paint.setColor(Color.DKGRAY);
			canvas.drawLine(x0, y0 + 1, x1, y1 + 1, paint);
			
			paint.setColor(Color.GRAY);
			canvas.drawLine(x0, y0 + 2, x1, y1 + 2, paint);
			
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(x0, y0 + 3, x1, y1 + 3, paint);
			canvas.drawLine(x0, y0 + 4, x1, y1 + 4, paint);
			break;
		// For other types the paint's color is left as it was; for types 0 to 3 it ends light
		// gray.
		default:
			break;
		}
	}

	/**
	 * pageNumber is zero-based and shown plus one, above an underscore, above totalPageNumber as
	 * given; e.g. 0 of 12 draws 1 at posY, _ at posY + 10 and 12 at posY + 36, all centered on
	 * posX.
	 */
	public static void drawPageNumber(Canvas canvas, int pageNumber, int totalPageNumber, float posX, float posY, Paint p) {
		p.setShadowLayer(2.0f, 0.0f, 0.0f, Color.BLACK);
		p.setStyle(Style.FILL);
		p.setTextSize(PageDecorator.textSize);
		p.setColor(Color.WHITE);
		p.setTextAlign(Align.CENTER);
		p.setTypeface( Typeface.DEFAULT_BOLD );
		
		canvas.drawText("" + (pageNumber + 1), posX, posY, p);
		canvas.drawText("_", posX, posY + lineSpacing, p);
		canvas.drawText("" + totalPageNumber, posX, posY + lineSpacing*2 + textSize - 4 , p);
		// A shadow radius of 0 removes the shadow layer, so the paint leaves without a shadow but
		// keeps the white color, text size, center alignment and bold typeface.
		p.setShadowLayer(0.0f, 5.0f, 5.0f, Color.GRAY);
	}
	
	/**
	 * Builds a chevron 25 px tall whose tip sits at posX + 12.5, halfway down at posY + 12.5, with
	 * a notch at posX + 4.5. It then draws the chevron again shifted 12.5 px toward -x, so the
	 * pair spans posX - 12.5 to posX + 12.5.
	 */
	public static void drawLeftArrow(Canvas canvas, Paint p, float posX, float posY) {
		p.setShadowLayer(5.0f, 0.0f, 0.0f, Color.BLACK);
		Path path = new Path();
		path.moveTo(posX, posY);
		path.lineTo(posX, posY + arrowSize);
		path.lineTo(posX + arrowDepth, posY + arrowSize + arrowStep);
		path.lineTo(posX, posY + arrowSize + arrowStep*2);
		path.lineTo(posX, posY + arrowSize + arrowSize + arrowStep*2);
		path.lineTo(posX + arrowDepth + arrowTip, posY + arrowSize + arrowStep);
		path.close();
		
		p.setStyle(Style.FILL);
		p.setColor(Color.WHITE);
		canvas.drawPath(path, p);
		
		path.offset(-12.5f, 0);
		p.setStyle(Style.FILL);
		p.setColor(Color.WHITE);
		canvas.drawPath(path, p);
		// Both arrow helpers end by clearing the shadow with radius 0, leaving the paint white and
		// in fill style.
		p.setShadowLayer(0.0f, 5.0f, 5.0f, Color.GRAY);
	}
	
	/**
	 * The same chevron turned so its tip is at posY + 12.5 below posX + 12.5, 25 px wide; the
	 * second copy is shifted 12.5 px toward -y.
	 */
	public static void drawDownArrow(Canvas canvas, Paint p, float posX, float posY) {
		p.setShadowLayer(5.0f, 0.0f, 0.0f, Color.BLACK);
		Path path = new Path();
		path.moveTo(posX, posY);
		path.lineTo(posX + arrowSize + arrowStep, posY + arrowDepth + arrowTip);
		path.lineTo(posX + arrowSize*2 + arrowStep*2, posY);
		path.lineTo(posX + arrowSize + arrowStep*2, posY);
		path.lineTo(posX + arrowSize + arrowStep, posY + arrowDepth);
		path.lineTo(posX + arrowSize, posY);
		path.close();
		
		p.setStyle(Style.FILL);
		p.setColor(Color.WHITE);
		canvas.drawPath(path, p);
		
		path.offset(0, -12.5f);
		p.setStyle(Style.FILL);
		p.setColor(Color.WHITE);
		canvas.drawPath(path, p);
		p.setShadowLayer(0.0f, 0.0f, 0.0f, Color.BLACK);
	}
}
