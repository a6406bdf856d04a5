/*
 * Holds a list of drawable elements built from JSON and draws them inside a clip, shifted by a
 * vertical scroll. load() appends one element per recognised "type" entry, and draw() paints them
 * at scrollY plus the centring offset. onTouch() and computeScroll() both update scrollY, which
 * stays between viewHeight - blockHeight and 0. A drag moves scrollY directly, and lifting the
 * finger starts a fling on the Scroller, whose position computeScroll() copies back into scrollY
 * each frame.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dranotor.readerview.ReaderView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由多个cake组成的可滚动页面
 */

public class CakeListPanel extends BasePage
{
	Scroller scroller;

	ScrollPage owner;

	/**
	 * downX and downY hold the last touch point, and downY moves on to the new point on every
	 * ACTION_MOVE.
	 */
	float scrollY = 0.0f, downX = 0.0f, downY = 0.0f, spaceY = 0.0f;

	float contentHeight = 0.0f;

	float spaceX = 0.0f;

	public CakeListPanel(ScrollPage owner)
	{
		this.owner = owner;

		scroller = new Scroller(owner.controller.host.view.getContext(), new DecelerateInterpolator());

		contentHeight = ReaderView.viewWidth;

		// blockHeight is the clip height and sets the scroll limit viewHeight - blockHeight. While it
		// equals viewHeight, scrollY stays 0.
		blockHeight = ReaderView.viewHeight;

		cakes = new ArrayList();
	}

	ArrayList cakes;

	/**
	 * 释放每个cake
	 */

	@Override
	public void recycle()
	{
		for (int i = 0; i < cakes.size(); i++)
		{
			((CakeElement) cakes.get(i)).recycle();
		}
	}

	@Override
	public void draw(Canvas canvas, float x, float y, Paint paint)
	{

		// 让内容在竖直方向居中
		float yOffset = (ReaderView.viewHeight - ReaderView.contentHeight * (ReaderView.viewWidth / ReaderView.contentWidth)) / 2;

		/*
		 *  裁剪
		 */
		
		y += yOffset;
		
		// save() and restore() bracket the clip so it does not limit anything drawn after the
		// panel.
		canvas.save();
	
		// The clip is taken from y before the centring offset, blockHeight tall, within any earlier
		// clip.
		canvas.clipRect(x, y - yOffset, x + ReaderView.viewWidth - 1, y - yOffset + blockHeight);
	
		// Iterating from the end paints the first element last, so it lands on top of the later
		// ones.
		for (int i = cakes.size() - 1; i >= 0; i--)
		{
			((CakeElement) cakes.get(i)).draw(canvas, paint, x, scrollY + y);
		}
	
		canvas.restore();
	}

	/**
	 * 根据json加载各个cake
	 */

	@Override
	public void load(JSONObject json)
	{
		try
		{
			JSONArray list = json.getJSONArray("cakes");

			// Unrecognised types are skipped. A JSONException stops the loop but keeps the
			// elements already added.
			for (int i = 0; i < list.length(); i++)
			{
				JSONObject item = list.optJSONObject(i);

				String type = item.getString("type");

				if (type.equals("imageCake"))
				{
					cakes.add(new ImageElement(item, owner.controller));
				}
				else if (type.equals("textCake"))
				{
					cakes.add(new TextElement(item));
				}
				else if (type.equals("rectCake"))
				{
					cakes.add(new RectElement(item));
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private VelocityTracker velocityTracker;

	@Override
	public boolean isAtTop(float x, float y)
	{
		// Top and bottom are both always reported, whatever scrollY is.
		return true;
	}

	@Override
	public void computeScroll()
	{
		// computeScrollOffset() is true while the fling runs, and postInvalidate() asks for
		// another frame, which calls this again.
		if (scroller.computeScrollOffset())
		{
			scrollY = scroller.getCurrY();

			owner.controller.host.view.postInvalidate();
		}
	}

	@Override
	public boolean isAtBottom(float x, float y)
	{
		return true;
	}

	@Override
	public boolean onTouch(MotionEvent e)
	{
		if (velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(e);

		// 如果刚刚按下，那么取消动画
		if (e.getAction() == MotionEvent.ACTION_DOWN)
		{
			downX = e.getX();
			downY = e.getY();

			scroller.abortAnimation();

			return false;
		}

		// 如果抬手
		else if (e.getAction() == MotionEvent.ACTION_UP)
		{
			downX = 0;
			downY = 0;

			// The argument 1000 gives the velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);

			float vy = velocityTracker.getYVelocity();

			// Fling limits use blockHeight, not the content height.
			scroller.fling(0, (int) Math.ceil(scrollY), 0, (int) Math.ceil(vy), 0, 0, (int) Math.ceil(ReaderView.viewHeight - blockHeight), 0);

			return false;
		}

		// 如果是滚动
		else if (e.getAction() == MotionEvent.ACTION_MOVE)
		{
			// The delta is measured from the previous event rather than from the press, because
			// downY is moved on each move.
			float my = e.getY() - downY;

			downY = e.getY();

			// A drag further past an edge is not consumed, so the method returns false.
			if ((my > 0 && scrollY == 0))
			{
				return false;
			}

			if ((my < 0 && scrollY == ReaderView.viewHeight - blockHeight))
			{
				return false;
			}

			// The clamp lands scrollY exactly on a limit. For example, with a limit of -400,
			// scrollY -390 and my -25, my becomes -10 and scrollY ends at -400.
			if (my > 0 && scrollY + my > 0)
			{
				my = -scrollY;
			}
			else if (my < 0 && scrollY + my < (ReaderView.viewHeight - blockHeight))
			{
				my = (ReaderView.viewHeight - blockHeight) - scrollY;
			}

			scrollY = scrollY + my;

			return true;
		}

		return true;
	}
}
