/*
 * Lays out a vertical page of titles, text blocks and images from JSON, with an optional link
 * button at the end, and scrolls it by touch. load() builds one PageItem per component and an
 * estimated contentHeight. draw() stacks the items from a top margin of 80, records the button's
 * screen position and replaces contentHeight with the measured height. onTouch() drags or flings
 * scrollY between viewHeight - contentHeight and 0, and marks a tap on the button so that
 * hitTest() can return it.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dranotor.readerview.ReaderView;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionCake extends BasePage
{
	Scroller scroller;

	PageManager owner;

	/**
	 * scrollY is zero or negative, and the content is drawn shifted up by its magnitude.
	 */
	float scrollY = 0.0f;

	float contentHeight = 0.0f;

	float downX = 0.0f, downY = 0.0f, spare = 0.0f;

	int dividerColor = 0;

	int titleFontSize = 10;

	float titleLineSpace = 1;

	int contentFontSize = 20;

	float contentLineSpace = 1.5f;

	PageItem[] components;

	TouchRegion button;

	/**
	 * buttonPressed is set only on ACTION_UP by a tap inside the button, and is cleared on the
	 * next ACTION_DOWN.
	 */
	boolean buttonPressed;

	float pressX;

	float pressY;

	String url;

	@Override
	public TouchRegion hitTest(MotionEvent e)
	{
		// Returns null unless the last completed touch was a tap on the button.
		if (buttonPressed == false)
		{
			return null;
		}

		return button;
	}

	public SectionCake(PageManager owner)
	{
		this.owner = owner;

		scroller = new Scroller(owner.host.view.getContext(), new DecelerateInterpolator());

		contentHeight = ReaderView.viewHeight;

		Random r = new Random(System.currentTimeMillis());

		// Each channel is 100 to 254, because nextInt(155) yields 0 to 154, so the starting
		// divider colour is never dark. load() replaces it with divideBarColor.
		dividerColor = Color.rgb(100 + r.nextInt(155), 100 + r.nextInt(155), 100 + r.nextInt(155));
	}

	@Override
	public void recycle()
	{

	}

	@Override
	public void draw(Canvas canvas, float x, float y, Paint paint)
	{
		float pageYOffset = scrollY;

		// 刷新背景

		paint.setColor(0xffffffff);

		canvas.drawRect(x, y, x + ReaderView.viewWidth, y + ReaderView.viewHeight, paint);

		// 80 is the top margin, and iY is the running layout position before scrolling is applied.
		float iY = 80;

		for (int i = 0; i < components.length; i++)
		{
			// A slot that load() left empty (a component of another type) is skipped.
			if (components[i] == null)
			{
				continue;
			}

			// save() and restore() around each item undo its translate, so the offsets do not pile
			// up from one item to the next.
			canvas.save();

			if (components[i].type == 2)
			{
				int h = components[i].getHeight();

				paint.setColor(dividerColor);

				// The bar runs from 30 to 50 below the title text, so it is 20 px tall, and it is
				// inset 30 on each side. For example, a title at iY 80 with h 40 gets a bar from
				// 150 to 170, and the next item starts at 210.
				canvas.drawRect(x + 30, 30 + (iY + pageYOffset + y + h), ReaderView.viewWidth + x - 30, 20 + (iY + pageYOffset + y + h + 30), paint);

				canvas.translate(30 + x, iY + pageYOffset + y);

				components[i].layout.draw(canvas);

				iY += 30 + 30 + h + 30;
			}
			else if (components[i].type == 0)
			{
				int h = components[i].getHeight();

				canvas.translate(30 + x, iY + pageYOffset + y);

				components[i].layout.draw(canvas);

				iY += h;
			}
			else if (components[i].type == 1)
			{
				int h = components[i].getHeight();

				// An image is drawn when any part of it lies in the view (its top above the view's
				// bottom and its bottom below the view's top).
				if (iY + pageYOffset + y < ReaderView.viewHeight && iY + pageYOffset + y + h > 0)
				{
					components[i].imageItem.draw(canvas, x, iY + pageYOffset + y, ReaderView.viewWidth, h, paint);
				}

				// Every image is followed by a 20 px gap whether it is drawn or not, so the items
				// after it keep their place.
				iY += h + 20;
			}

			canvas.restore();
		}

		if (button != null)
		{
			// The button's position is stored in screen coordinates on every draw, so onTouch
			// tests taps against where the button was last drawn.
			button.x = (int) (30 + x);

			button.y = (int) (pageYOffset + y + iY + 20);

			paint.setColor(0xffcccccc);

			canvas.drawRect(button.x, button.y, button.x + button.width, button.y + button.height, paint);

			paint.setColor(0xff444444);

			paint.setTextAlign(Paint.Align.CENTER);

			paint.setTextSize(22);

			// The +7 moves the baseline down so the 22 px label sits roughly centred in the
			// button.
			canvas.drawText("查看原文", button.x + 1.0f * button.width / 2, button.y + 1.0f * button.height / 2 + 7, paint);

			iY += button.height + 20 + 20;
		}

		// The height from drawing replaces the estimate made in load(). It is at least the view's
		// height, so content shorter than the view stays at its top.
		contentHeight = Math.max(iY, ReaderView.viewHeight);

		/*********************************************************************
		 * 装饰
		 *********************************************************************/

		try
		{
			/*
			 * 页号
			 */

			if (!ReaderView.capturing)
			{
				// The page number is drawn on every page except the last page of the last chapter.
				// Its y works out to 90 above the bottom of the scrolled content.
				if (owner.chapterIndex != owner.host.pages.length - 1 || pageIndex != pageCount - 1)
				{
					PageDecorator.drawPageNumber(canvas, pageIndex, pageCount, x + ReaderView.viewWidth - 18, y + pageYOffset + (contentHeight - ReaderView.viewHeight) + ReaderView.viewHeight - 90, paint);
				}

				/*
				 * 剪头
				 */

				if (pageIndex < pageCount - 1)
				{
					PageDecorator.drawDownArrow(canvas, paint, x + ReaderView.viewWidth - 30, y + pageYOffset + contentHeight - 25);
				}
				else if (owner.chapterIndex < owner.host.pages.length - 1)
				{
					PageDecorator.drawLeftArrow(canvas, paint, x + ReaderView.viewWidth - 15, y + pageYOffset + contentHeight - 35);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void load(JSONObject json)
	{
		try
		{
			// Keys are read in order, and a missing or wrongly typed key jumps to the catch. The
			// fields read before it keep their new values and the rest are left unread.
			dividerColor = json.getInt("divideBarColor");

			titleFontSize = json.getInt("titleFontSize");

			titleLineSpace = (float) json.getDouble("titleTextLineSpace");

			contentFontSize = json.getInt("contentFontSize");

			contentLineSpace = (float) json.getDouble("contentTextLineSpace");

			JSONArray components = json.getJSONArray("components");

			this.components = new PageItem[components.length()];

			// contentHeight restarts as an estimate built from item heights. The scroll limits use
			// this estimate until the first draw measures the real height.
			contentHeight = 0;

			// A type other than title, content or image leaves its slot null, and draw skips it.
			for (int i = 0; i < components.length(); i++)
			{
				JSONObject component = components.getJSONObject(i);

				String type = component.getString("type");

				// 标题

				if (type.equals("title"))
				{
					this.components[i] = new PageItem(2, component.getString("text"), owner.host.view, titleFontSize, titleLineSpace);
					contentHeight += this.components[i].getHeight();
				}

				// 文本，不是标题

				else if (type.equals("content"))
				{
					this.components[i] = new PageItem(0, component.getString("text"), owner.host.view, contentFontSize, contentLineSpace);
					contentHeight += this.components[i].getHeight();
				}

				// 图片

				else if (type.equals("image"))
				{
					this.components[i] = new PageItem(1, component.getString("image").trim(), owner.host.view, 0, 0.0f);

					try
					{
						// If either size is missing, both sizes fall back to 200.
						this.components[i].imageItem.bitmapWidth = component.getInt("w");

						this.components[i].imageItem.bitmapHeight = component.getInt("h");

					}
					catch (Exception e)
					{
						this.components[i].imageItem.bitmapWidth = 200;

						this.components[i].imageItem.bitmapHeight = 200;
					}

					// Each image adds a fixed 192 to the estimate, whatever its size.
					contentHeight += 192;
				}
			}

			/*********************************************************************
			 * 按钮
			 ********************************************************************/

			url = json.optString("url");

			if (url != null && !url.equals("") && !url.equals(" "))
			{
				button = new TouchRegion(0, 0, 100, 50);

				button.action = url;

				button.withParams = false;

				button.key = "id";

				// This adds the button's 50 px to the height estimate.
				contentHeight += 50;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/*************************************************************************************************************
	 * 手势相关
	 *************************************************************************************************************/

	private VelocityTracker velocityTracker;

	@Override
	public boolean isAtTop(float x, float y)
	{
		// This is true exactly at the top limit that the clamp in onTouch sets.
		if (scrollY == 0)
		{
			return true;
		}

		return false;
	}

	@Override
	public void computeScroll()
	{
		if (scroller.computeScrollOffset())
		{
			scrollY = scroller.getCurrY();

			owner.host.view.postInvalidate();
		}
	}

	@Override
	public boolean isAtBottom(float x, float y)
	{
		// This is true only when scrollY sits exactly on the lower limit. When contentHeight
		// equals viewHeight the limit is 0, so the page is at the top and the bottom at once.
		if (scrollY == ReaderView.viewHeight - contentHeight)
		{
			return true;
		}

		return false;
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

			buttonPressed = false;

			if (button != null)
			{
				// The press point is recorded only when it falls inside the button, for the tap
				// check on ACTION_UP.
				if (button.contains(e.getX(), e.getY()) == true)
				{
					pressX = e.getX();
					pressY = e.getY();

					owner.host.view.postInvalidate();
				}
			}

			return false;
		}

		// 如果抬手
		else if (e.getAction() == MotionEvent.ACTION_UP)
		{
			downX = 0;
			downY = 0;

			if (button != null)
			{
				if (button.contains(e.getX(), e.getY()) == true)
				{
					// A tap counts only if the finger lifts inside the button and less than 5 px
					// from the press point on each axis.
					if (Math.abs(e.getX() - pressX) < 5 && Math.abs(e.getY() - pressY) < 5)
					{
						buttonPressed = true;
					}
				}
			}

			velocityTracker.computeCurrentVelocity(1000);

			float vy = velocityTracker.getYVelocity();

			// The fling runs between a minimum Y of viewHeight - contentHeight and a maximum Y of
			// 0. The velocity is in pixels per second because of computeCurrentVelocity(1000).
			scroller.fling(0, (int) Math.ceil(scrollY), 0, (int) Math.ceil(vy), 0, 0, (int) Math.ceil(ReaderView.viewHeight - contentHeight), 0);

			return false;
		}

		// 如果是滚动
		else if (e.getAction() == MotionEvent.ACTION_MOVE)
		{
			float my = e.getY() - downY;

			// The delta is rounded away from zero to whole pixels, so 2.3 becomes 3 and -2.3
			// becomes -3.
			if (my > 0)
			{
				my = (float) Math.ceil(my);
			}
			else if (my < 0)
			{
				my = (float) Math.floor(my);
			}

			downY = e.getY();

			// A drag further past a limit is not consumed, so the method returns false.
			if ((my > 0 && scrollY == 0))
			{
				return false;
			}

			if ((my < 0 && scrollY == ReaderView.viewHeight - contentHeight))
			{
				return false;
			}

			// The clamp lands scrollY exactly on a limit. For example, contentHeight 1500 with
			// viewHeight 1000 gives a limit of -500, so scrollY -490 with my -20 gives my -10 and
			// scrollY -500.
			if (my > 0 && scrollY + my > 0)
			{
				my = -scrollY;
			}
			else if (my < 0 && scrollY + my < (ReaderView.viewHeight - contentHeight))
			{
				my = (ReaderView.viewHeight - contentHeight) - scrollY;
			}

			scrollY = scrollY + my;

			return true;
		}

		return true;
	}
}
