package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dranotor.readerview.ReaderView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one image in a block one view height tall and scrolls it vertically by drag and fling.
 * scrollY stays between viewHeight-blockHeight and 0.
 */
public class ImageBlock extends BasePage {
	float scrollY=0;
	float touchX=0,touchY=0,pointerDelta=0;
	int imageWidth=0,imageHeight=0;
	Scroller scroller;
	private VelocityTracker mVelocityTracker;
	
	ScrollPage page;
	private ImageLoader image;
	
	public ImageBlock(ScrollPage pageArg){
		page=pageArg;
		
		scroller=new Scroller(page.controller.host.view.getContext(), new DecelerateInterpolator());
	}
	@Override
	public void recycle() {
		image.recycle();
	}
	@Override
	public void draw(Canvas canvas, float offsetX, float positionY, Paint paint) {
		canvas.save();
		// The clip is set before scrollY is added, so scrolled image content stays inside the
		// block's own rect (and the caller's clip). restore() below brings the caller's clip back.
		canvas.clipRect(offsetX, positionY, offsetX+ReaderView.viewWidth,positionY+blockHeight);
		positionY+=scrollY;
		image.draw(canvas, offsetX, positionY,ReaderView.viewWidth,blockHeight, paint);
		canvas.restore();
	}
	@Override
	public void load(JSONObject json) {
		try {
			data=json;
			String name=data.getString("image");
			imageWidth=data.getInt("imageW");
			imageHeight=data.getInt("imageH");
			blockHeight=ReaderView.viewHeight;
			image=new ImageLoader(name.trim(),page.controller.host.view);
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
		// This keeps invalidating each frame until the fling ends.
		if (scroller.computeScrollOffset()) {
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
			scroller.abortAnimation();
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			touchX=0; touchY=0;
			// 1000 gives pixels per second, the unit Scroller.fling takes.
			mVelocityTracker.computeCurrentVelocity(1000);
			float yVelocity=mVelocityTracker.getYVelocity();
			// The Y range runs from viewHeight-blockHeight up to 0. For example, viewHeight 800 and
			// blockHeight 1200 allow -400..0.
			scroller.fling(0, (int)(Math.ceil(scrollY)), 0, (int)(Math.ceil(yVelocity)), 
					0, 0, (int)(Math.ceil(ReaderView.viewHeight-blockHeight)),0);
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			float deltaY=event.getY() - touchY;
			touchY=event.getY();
			// not consumed when already resting on the edge the move pushes against
			if(!((deltaY>0&&scrollY==0)||(deltaY<0&&scrollY==(ReaderView.viewHeight-blockHeight)))){
				// A move past either end is cut to land exactly on that end, so scrollY never
				// leaves its range.
				if(deltaY >0&& (scrollY+deltaY) > 0)
					deltaY= - scrollY;
				else if(deltaY <0 && (scrollY+deltaY) <(ReaderView.viewHeight-blockHeight))
					deltaY=ReaderView.viewHeight-blockHeight - scrollY;
				scrollY+=deltaY;
				consumed=true;
			}
		}else{
			// DOWN and UP return false. Other actions, and moves that scroll, return true.
			consumed=true;
		}
		return consumed;
	}
}
