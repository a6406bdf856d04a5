/*
 * Draws one unwrapped line of bold black monospace text, sized so that charsPerLine characters
 * share the padded width; draw reads the layout set by setLayout and the text, charsPerLine and
 * align set by setText.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dranotor.readerview.ReaderView;

public class MonoLabel {
	float paddingTop,paddingLeft,paddingBottom,paddingRight;
	public float width,height;
	String text;
	int charsPerLine;
	int align;
	public void setLayout(float paddingT,float paddingL,
			float paddingB,float paddingR,
			float widthArg,float heightArg){
		paddingTop=paddingT;paddingLeft=paddingL;
		paddingBottom=paddingB;paddingRight=paddingR;
		width=widthArg;height=heightArg;
	}
	public void draw(Canvas canvas, float scrollX, float scrollY, Paint paint) {
		paint.setTypeface(Typeface.create("monospace", Typeface.BOLD));
		
        float y = paddingTop;float x=paddingLeft;
        // Align 4 puts the right edge at the view width minus paddingRight, align 0 centres on
        // half of this label's own width, and any other value starts at paddingLeft.
        if(align==4){
        	paint.setTextAlign(Paint.Align.RIGHT);
        	x=ReaderView.viewWidth-paddingRight;
        }else if(align==0){
        	paint.setTextAlign(Paint.Align.CENTER);
        	x=width/2f;
        }else{
        	paint.setTextAlign(Paint.Align.LEFT);
        	x=paddingLeft;
        }
        
        paint.setColor(Color.BLACK);
        float maxLineWidth=width-paddingRight-paddingLeft;
        // For example width 300 with paddingLeft and paddingRight of 10 and charsPerLine 14 gives
        // floor(280/14) = 20.
        float textSize=(float)Math.floor(maxLineWidth/charsPerLine);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float top = Math.abs(metrics.top);                // distance above the baseline
        float ascent = Math.abs(metrics.ascent);        // distance above the baseline
        float descent = Math.abs(metrics.descent);    // distance below the baseline
        float bottom = Math.abs(metrics.bottom);    
        float leading = Math.abs(metrics.leading);

        // Adding ascent to paddingTop puts the tops of the glyphs at the top padding instead of
        // the baseline.
        canvas.drawText(text, x+scrollX, y+scrollY+ascent, paint);
	}

	public void setText(String text,int charsPerLine,int align) {
		this.text=text;
		this.charsPerLine=charsPerLine;
		this.align=align;
	}
}
