/*
 * Shows wrapped monospace text in a padded, clipped box that the user scrolls vertically by
 * dragging. draw lays out each paragraph, records where the box was drawn and, on its first call,
 * measures contentHeight; onTouchEvent then moves scrollY within the limits that height allows.
 * canDragUp and canDragDown settle once per gesture whether the box holds the drag, and ACTION_UP
 * in onTouchEvent clears that for the next gesture.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

public class MonoTextBlock {
	float paddingTop,paddingLeft,paddingBottom,paddingRight;
	public float width,height;
	float scrollY;
	float contentHeight;
	float originX,originY;
	String text;
	int charsPerLine;
	float touchX=0,touchY=0;
	int dragUpState=0,dragDownState=0;
	public void setLayout(float paddingT,float paddingL,
			float paddingB,float paddingR,
			float widthArg,float heightArg){
		paddingTop=paddingT;paddingLeft=paddingL;
		paddingBottom=paddingB;paddingRight=paddingR;
		width=widthArg;height=heightArg;
	}
	public void draw(Canvas canvas, float scrollX, float scrollY, Paint paint) {
		// The caller's clip is saved, narrowed to the box below and restored after the text is
		// drawn.
		canvas.save();
		canvas.clipRect(scrollX+paddingLeft, scrollY+paddingTop,scrollX+width-paddingRight, scrollY+height-paddingBottom);
		// originX and originY are the hit-test origin for onTouchEvent and both canDrag methods,
		// so touches are judged against the last drawn position.
		originX=scrollX;originY=scrollY;
		if(contentHeight!=0&&contentHeight<height){
			// Short text is centred once measured, e.g. height 600 and contentHeight 400 shift it
			// down by 100; on the first draw contentHeight is still 0, so nothing is centred.
			scrollY+=((height-contentHeight)/2.0f);
		}
		paint.setTypeface(Typeface.create("monospace", Typeface.NORMAL));
		
        float y = paddingTop;float x=paddingLeft;
        paint.setTextAlign(Paint.Align.LEFT);
        
        paint.setColor(Color.BLACK);
        float maxLineWidth=width-paddingRight-paddingLeft;
        float textSize=(float)Math.floor(maxLineWidth/charsPerLine);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float top = Math.abs(metrics.top);                // distance above the baseline
        float ascent = Math.abs(metrics.ascent);        // distance above the baseline
        float descent = Math.abs(metrics.descent);    // distance below the baseline
        float bottom = Math.abs(metrics.bottom);    
        float leading = Math.abs(metrics.leading);

        // Empty paragraphs produce no lines and add no height, since the while loop does not run
        // for them.
        String[] lines=text.split("\n");
        String line="";
        int index=0;
        for(int j=0;j<lines.length;j++){
        	line=lines[j];
        	index=0;
	        while(index<line.length()){
	        	int count=paint.breakText(line, index, line.length(), true, maxLineWidth, null);
	        	y+=(leading+ascent);
	        	// The scrollY parameter is the box position, while this.scrollY is the
	        	// touch-driven content offset.
	        	canvas.drawText(line, index, index+count, x+scrollX, y+scrollY+this.scrollY, paint);
	        	y+=descent;
	        	index+=count;
	        }
        }
        y+=leading;
        canvas.restore();
        // contentHeight keeps the first measurement; later draws do not update it.
        if(contentHeight==0){
        	contentHeight=y;
        }
	}
	
	public void onTouchEvent(MotionEvent event){
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			touchX=event.getX(); touchY=event.getY();
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			touchX=0; touchY=0;
			dragUpState=0; dragDownState=0;
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			if(event.getX()>originX&&event.getX()<originX+width
					&&event.getY()>originY&&event.getY()<originY+height){
				float deltaY=event.getY() - touchY;
				// Rounded away from zero, so 2.3 becomes 3 and -2.3 becomes -3.
				if(deltaY>0){
					deltaY=(float)Math.ceil(deltaY);
				}else if(deltaY<0){
					deltaY=(float)Math.floor(deltaY);
				}
				touchY=event.getY();
				// Scrolling happens only when the text is taller than the padded box.
				if(contentHeight>height-paddingTop-paddingBottom){
					if(deltaY<0){
						// The lower limit is the padded height minus contentHeight, e.g. 500 - 800
						// = -300.
						if(scrollY+deltaY<(height-paddingTop-paddingBottom-contentHeight)){
							scrollY=(height-paddingTop-paddingBottom-contentHeight);
						}else{
							scrollY+=deltaY;
						}
					}else if(deltaY>0){
						if(scrollY+deltaY>0){
							scrollY=0;
						}else{
							scrollY+=deltaY;
						}
					}
				}
			}
		}
	}
	public void setText(String text,int charsPerLine) {
		this.text=text;
		this.charsPerLine=charsPerLine;
	}
	public boolean canDragUp(float offsetX, float offsetY) {
		// The answer is fixed at the first call of a gesture, 2 meaning blocked and 1 allowed; it
		// is false only when the point was inside the box and the text was scrolled away from its
		// top (scrollY < 0).
		if(dragUpState==0){
			if(offsetX>originX&&offsetX<originX+width
					&&offsetY>originY&&offsetY<originY+height){
				if(scrollY<0){
					dragUpState=2;
				}else{
					dragUpState=1;
				}
			}else{
				dragUpState=1;
			}
		}
		return (dragUpState==2)?false:true;
	}
	public boolean canDragDown(float offsetX, float offsetY) {
		if(dragDownState==0){
			if(offsetX>originX&&offsetX<originX+width
					&&offsetY>originY&&offsetY<originY+height){
				// Blocked when the point is inside the box and the text has not reached its lower
				// scroll limit.
				if(scrollY>(height-paddingTop-paddingBottom-contentHeight)){
					dragDownState=2;
				}else{
					dragDownState=1;
				}
			}else{
				dragDownState=1;
			}
		}
		return (dragDownState==2)?false:true;
	}
}
