/*
 * Draws a filled background box with wrapped text taken from the JSON in the inherited data field,
 * and scrolls the text vertically by drag and fling. draw paints the box, then calls
 * drawWrappedText, which reads words, colours and style, draws the lines and returns the height
 * that becomes blockHeight. onTouch and computeScroll keep scrollY within
 * viewHeight-blockHeight..0, computeScroll copying fling positions from the Scroller while it is
 * active.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dranotor.readerview.ReaderView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text block whose height (blockHeight) is remeasured on every draw.
 */
public class TextBlock extends BasePage {
	float scrollY=0;
	float touchX=0,touchY=0,pointerDelta=0;
	Scroller scroller;
	private VelocityTracker mVelocityTracker;
	int margin=20;
	
	ScrollPage page;
	
	int bgColor=0;
	int fontColor=0;
	int translucent=0;
	
	public TextBlock(ScrollPage pageArg){
		page=pageArg;
		scroller=new Scroller(page.controller.host.view.getContext(), new DecelerateInterpolator());
	}
	/**
	 * The returned height starts at y 20 and adds each line's leading, ascent and descent, then a
	 * final leading and paddingBottom of 40.
	 */
	public float drawWrappedText(Canvas canvas,JSONObject json,float offsetX,float positionY,Paint paint) throws JSONException {
		float paddingRight=margin+20;
		float paddingBottom=margin+20;
		float paddingLeft=margin+20;
        float x = paddingLeft;
        float y = 20;
        String text=json.getString("words");
        bgColor=json.getInt("bgColor");
        fontColor=json.getInt("fontColor");
        translucent=json.getInt("translucent");
        int alignment=json.getInt("alignment");
        int lineWords=json.getInt("lineWords");
        int fontWeight=json.getInt("style");
        // style 0 is normal, 1 bold, 2 italic and any other value bold italic.
        if(fontWeight==2){
        	paint.setTypeface(Typeface.create("", Typeface.ITALIC));
        }else if(fontWeight==1){
        	paint.setTypeface(Typeface.create("", Typeface.BOLD));
        }else if(fontWeight==0){
        	paint.setTypeface(Typeface.create("", Typeface.NORMAL));
        }else{
        	paint.setTypeface(Typeface.create("", Typeface.BOLD_ITALIC));
        }
        // alignment 0 is left at paddingLeft, 1 centred on half the view width and any other value
        // right at viewWidth-paddingRight.
        if(alignment==0){
        	paint.setTextAlign(Paint.Align.LEFT);
        	x=paddingLeft;
        }else if(alignment==1){
        	paint.setTextAlign(Paint.Align.CENTER);
        	x=ReaderView.viewWidth/2f;
        }else{
        	paint.setTextAlign(Paint.Align.RIGHT);
        	x=ReaderView.viewWidth-paddingRight;
        }
        
        // The typeface, alignment, colour and size stay set on the caller's Paint after this
        // returns.
        paint.setColor(fontColor);
        
        float maxLineWidth=ReaderView.viewWidth-paddingRight-paddingLeft;
        // With the default margin all paddings are 40, so viewWidth 1080 and lineWords 20 give
        // maxLineWidth 1000 and textSize 50.
        float textSize=(float)Math.floor(maxLineWidth/lineWords);
        paint.setTextSize(textSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float top = Math.abs(metrics.top);                // distance above the baseline
        
        float ascent = Math.abs(metrics.ascent);        // distance above the baseline
        float descent = Math.abs(metrics.descent);    // distance below the baseline
        
        float bottom = Math.abs(metrics.bottom);    
        float leading = Math.abs(metrics.leading);

        // Each paragraph is wrapped by breakText at maxLineWidth; an empty paragraph adds no
        // height.
        String[] lines=text.split("\n");
        String line="";
        int index=0;
        for(int j=0;j<lines.length;j++){
        	line=lines[j];
        	index=0;
	        while(index<line.length()){
	        	int count=paint.breakText(line, index, line.length(), true, maxLineWidth, null);
	        	y+=(leading+ascent);
	        	canvas.drawText(line, index, index+count, x+offsetX, y+positionY, paint);
	        	y+=descent;
	        	index+=count;
	        }
        }
        y+=leading;
        return y+paddingBottom;
    }

	@Override
	public void draw(Canvas canvas, float offsetX, float positionY, Paint paint) {
		// Only the text is shifted by scrollY; the background rect stays at positionY.
		float posY=scrollY;
		if(translucent==1){
			// bgColor and translucent are read inside drawWrappedText, after this rect, so the
			// rect uses the previous draw's values, still 0 on the first draw.
			paint.setColor(bgColor);
			paint.setAlpha(150);
		}else{
			paint.setColor(bgColor);
		}
		// The caller's style is saved so FILL applies only to the background.
		Paint.Style style=paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		// The rect uses blockHeight from the previous draw, because this draw only measures the height
		// afterwards.
		canvas.drawRect(offsetX+20, positionY, offsetX+ReaderView.viewWidth-margin, positionY+blockHeight-margin, paint);
		paint.setStyle(style);
		// Undoes the translucent alpha before the text is drawn.
		paint.setAlpha(255);
		try {
			// If the JSON lacks a key, the exception is printed and blockHeight keeps its previous
			// value.
			blockHeight=drawWrappedText(canvas,data, offsetX, positionY+posY, paint);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean isAtTop(float offsetX, float positionY) {
		return true;
	}
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each step of a running fling is copied into scrollY and a redraw is requested.
			scrollY=scroller.getCurrY();
			page.controller.host.view.postInvalidate();
		}
	}
	@Override
	public boolean isAtBottom(float offsetX, float positionY) {
		return true;
	}
	@Override
	public boolean onTouch(MotionEvent event) {
		boolean consumed=false;
		if (mVelocityTracker == null){
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			touchX=event.getX(); touchY=event.getY();
			// Stopping the fling leaves scrollY at its last computed position, so the drag
			// continues from there.
			scroller.abortAnimation();
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			touchX=0; touchY=0;
			mVelocityTracker.computeCurrentVelocity(1000);
			float yVelocity=mVelocityTracker.getYVelocity();
			// The Y range is viewHeight-blockHeight..0, matching the drag clamp below.
			scroller.fling(0, (int)(Math.ceil(scrollY)), 0, (int)(Math.ceil(yVelocity)), 
					0, 0, (int)(Math.ceil(ReaderView.viewHeight-blockHeight)),0);
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			float deltaY=event.getY() - touchY;
			touchY=event.getY();
			// not consumed when already resting on the edge the move pushes against
			if(!((deltaY>0&&scrollY==0)||(deltaY<0&&scrollY==(ReaderView.viewHeight-blockHeight)))){
				// For example scrollY -10 and deltaY 25 would pass 0, so deltaY becomes 10.
				if(deltaY >0&& (scrollY+deltaY) > 0)
					deltaY= - scrollY;
				else if(deltaY <0 && (scrollY+deltaY) <(ReaderView.viewHeight-blockHeight))
					deltaY=ReaderView.viewHeight-blockHeight - scrollY;
				// Here scrollY lands inside viewHeight-blockHeight..0.
				scrollY+=deltaY;
				consumed=true;
			}
		}else{
			// Down, up and moves resting on an edge return false; any action other than down, up
			// or move returns true.
			consumed=true;
		}
		return consumed;
	}
}
