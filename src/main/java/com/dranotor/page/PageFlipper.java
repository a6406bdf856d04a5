/*
 * Runs horizontal swiping between articles, each a PageManager in pages, which loadArticles must
 * fill before any draw or touch. Touch moves fix a direction once per gesture. Horizontal motion
 * accumulates offset, clamped past the first and last pages, while vertical motion goes to the
 * current page. On release, a hot spot or tap is reported, or the Scroller animates offset either
 * to a full view width or back to 0. computeScroll feeds the scroller position back into offset,
 * and when a flip completes it moves currentIndex and notifies the listeners with time spent.
 * drawPages paints the current page and, during a drag, its neighbour, both shifted by offset.
 */
package com.dranotor.page;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dranotor.listener.ArticleBackSpringListener;
import com.dranotor.listener.ReaderListener;
import com.dranotor.listener.TouchHotRectListener;
import com.dranotor.readerview.ReaderView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageFlipper {

	public TouchHotRectListener linkListener;
	public ReaderListener listener;
	public PageManager[] pages;
	public ReaderView view;

	/**
	 * firstIndex and lastIndex bound swiping; lastIndex -1 means the last array entry is the end.
	 */
	public int currentIndex;
	public int firstIndex;
	public int lastIndex;
	public ArticleBackSpringListener pageListener;

	/**
	 * Horizontal shift of the current page in pixels; negative reveals the next page, positive the
	 * previous one.
	 */
	float offset;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	public Bitmap tileBitmap;
	public Bitmap edgeBitmap;
	boolean scrollingHorizontal = false;
	boolean scrollingVertical = false;
	/**
	 * When the current page became visible, used to report whole seconds spent on it.
	 */
	public long startTime = 0;

	/**
	 * 0,0 means no sample yet in this gesture, so the first move only records a position.
	 */
	float lastX = 0f;
	float lastY = 0f;

	/**
	 * Touch-down position, compared on release to tell a tap (under 5 px each way) from a drag.
	 */
	float downX = 0f;
	float downY = 0f;
	JSONArray articles;

	public PageFlipper(ReaderView view) {
		this.view = view;
		scroller = new Scroller(view.getContext(), new DecelerateInterpolator());
		velocityTracker = VelocityTracker.obtain();
		startTime = System.currentTimeMillis();
	}

	public void resetCurrentPage() {
		// Shows the current page's first screen again.
		pages[currentIndex].screenIndex = 0;
	}

	public void drawPages(Canvas canvas, Paint bitmapPaint) {

		float move = offset;

		// Past either end, a tiled background and two edge bitmaps, near the top and bottom, are
		// painted behind the shifted page.
		if (isEdgeDragging() || pages[currentIndex].isOverscrolling()) {

			bitmapPaint.setShader(new BitmapShader(tileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			canvas.drawRect(new RectF(0, 0, ReaderView.viewWidth, ReaderView.viewHeight), bitmapPaint);
			canvas.drawBitmap(edgeBitmap, (ReaderView.viewWidth - edgeBitmap.getWidth()) / 2f, edgeBitmap.getHeight() / 2, bitmapPaint);
			canvas.drawBitmap(edgeBitmap, (ReaderView.viewWidth - edgeBitmap.getWidth()) / 2f, ReaderView.viewHeight - edgeBitmap.getHeight() / 2 - edgeBitmap.getHeight(), bitmapPaint);
			bitmapPaint.setShader(null);

			// The trail follows the page edge being pulled: its left edge at move when dragged
			// right, its right edge at viewWidth + move when dragged left.
			if (offset > 0 && isEdgeDragging()) {
				PageDecorator.drawMotionTrail(canvas, move, 0, move, (ReaderView.viewHeight) - 1, bitmapPaint, 1);
			} else if (offset < 0 && isEdgeDragging()) {
				PageDecorator.drawMotionTrail(canvas, ReaderView.viewWidth + move, 0, ReaderView.viewWidth + move, (ReaderView.viewHeight) - 1, bitmapPaint, 0);
			}
		}

		// if user is dragging between pages
		if (move > 0 && currentIndex != 0) {
			// With view width 1080 and move 300, the previous page starts at -780 and the current
			// one at 300, so they meet.
			pages[currentIndex - 1].draw(canvas, (-ReaderView.viewWidth) + (move), 0, bitmapPaint);
			pages[currentIndex].draw(canvas, (move), 0, bitmapPaint);
		} else if (move < 0 && currentIndex < (pages.length - 1)) {
			pages[currentIndex].draw(canvas, (move), 0, bitmapPaint);
			pages[currentIndex + 1].draw(canvas, (ReaderView.viewWidth) + (move), 0, bitmapPaint);
		} else {
			// At rest or at an end, only the current page is drawn, and the neighbours' screens
			// are recycled since they are off-screen.
			pages[currentIndex].draw(canvas, move, 0, bitmapPaint);

			if (currentIndex - 1 >= 0) {
				pages[currentIndex - 1].recycleScreens();
			}

			if (currentIndex + 1 < pages.length) {
				pages[currentIndex + 1].recycleScreens();
			}
		}
	}

	public void loadArticles(JSONObject book) {

		try {
			articles = book.getJSONArray("articles");
			int articleCount = articles.length();
			// Each article becomes one PageManager, and its array index is its chapterIndex.
			pages = new PageManager[articleCount];
			for (int i = 0; i < articleCount; i++) {
				pages[i] = new PageManager(this);
				pages[i].loadScreens(articles.getJSONObject(i));
				pages[i].chapterIndex = i;
			}
			currentIndex = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {

		// Every event is fed to the tracker so the fling velocity on release covers the whole
		// gesture.
		velocityTracker.addMovement(event);

		// on touch down, start clearly
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			scrollingHorizontal = false;
			scrollingVertical = false;
			lastX = 0;
			lastY = 0;

			downX = event.getX();
			downY = event.getY();

			pages[currentIndex].onTouchEvent(event);
		}

		// on touch up, check what to do
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			scrollingHorizontal = false;
			scrollingVertical = false;
			lastX = 0;
			lastY = 0;

			pages[currentIndex].onTouchEvent(event);
			// Release is checked in order: hot spot first, then a tap, and only then a swipe.
			TouchRegion region = pages[currentIndex].dispatchTouch(event);

			if (region != null && linkListener != null) {
				// check if there is a hot spot, if yes emit it
				linkListener.onHotRectTouched(view, new Rect(region.x, region.y, region.x + region.width, region.y + region.height), region.action, region.withParams, region.key);
				return true;
			} else if (listener != null && Math.abs(event.getX() - downX) < 5 && Math.abs(event.getY() - downY) < 5) {
				// check if the page is a tap, if yes, then yield event
				listener.onPageEnd(view, currentIndex);
				return true;
			} else {
				velocityTracker.computeCurrentVelocity(1000);

				float velocity = velocityTracker.getXVelocity();

				// convert velocity to time
				int duration = (int) Math.abs(1000f / velocity * 1000f);

				int maxTime = 600;
				if (duration > maxTime) {
					duration = maxTime;
				}
				
				// At the first or last page the overscroll always springs back to 0 in 400 ms,
				// however fast the fling.
				if (currentIndex == firstIndex && offset > 0) {
					
					scroller.startScroll((int) Math.ceil(offset), 0, -(int) Math.ceil(offset), 0, 400);
					view.postInvalidate();
					
				} else if (offset < 0 && ((lastIndex == -1 && currentIndex == pages.length - 1) || (currentIndex == lastIndex))) {

					scroller.startScroll((int) Math.ceil(offset), 0, -(int) Math.ceil(offset), 0, 400);
					view.postInvalidate();

				} else if ((Math.abs(offset) >= ((ReaderView.viewWidth) / 3f)) || (Math.abs(velocity) >= 100)) {

					if (offset < 0) {
						// The scroll ends exactly at -viewWidth: from offset -400 on a 1080 view
						// it moves -680. computeScroll watches for that value.
						scroller.startScroll((int) Math.ceil(offset), 0, -(((int) ReaderView.viewWidth) + ((int) Math.ceil(offset))), 0, duration);
					} else if (offset > 0) {
						scroller.startScroll((int) Math.ceil(offset), 0, ((int) ReaderView.viewWidth) - ((int) Math.ceil(offset)), 0, duration);
					}

					view.postInvalidate();
				} else {
					// snap back to normal
					if (offset < 0) {
						// Both signs move by -ceil(offset), so the animation always ends at 0.
						scroller.startScroll((int) Math.ceil(offset), 0, -(int) Math.ceil(offset), 0, 500);
					} else if (offset > 0) {
						scroller.startScroll((int) Math.ceil(offset), 0, -(int) Math.ceil(offset), 0, 500);
					}
					view.postInvalidate();
				}

			}
		}

		// check what the user is doing while dragging
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			// while the scroller is still animating, drop the movement
			if (!scroller.isFinished()) {
				// Moves are ignored while a flip or spring-back is still animating, so the drag
				// cannot fight the scroller.
				return true;
			}

			// calculate for last movement
			if (lastX == 0 && lastY == 0) {
				lastX = event.getX();
				lastY = event.getY();
				return true;
			}

			// calculate for new movement
			float dx = event.getX() - lastX;
			lastX = event.getX();
			float dy = event.getY() - lastY;
			lastY = event.getY();

			// if no movement, drop
			if (dx == 0 && dy == 0) {
				return true;
			}

			// if nothing set, check if vertical or horizontal
			if (!scrollingHorizontal && !scrollingVertical) {
				if (dx == 0) {
					scrollingVertical = true;
					scrollingHorizontal = false;
				} else if (Math.abs(dy) / Math.abs(dx) <= 0.5) {
					scrollingHorizontal = true;
					scrollingVertical = false;
				} else {
					scrollingVertical = true;
					scrollingHorizontal = false;
				}
			}

			// Rounding away from zero keeps offset in whole pixels, so a flip can land exactly on
			// ±viewWidth.
			if (dx > 0) {
				dx = (float) Math.ceil(dx);
			} else if (dx < 0) {
				dx = (float) Math.floor(dx);
			}

			// if decided to scroll, then don't change that
			if (scrollingHorizontal) {
				offset += dx;

				if (currentIndex == firstIndex && offset > 0) {
					// Overscroll past an end is limited to twice the edge bitmap height in either
					// direction.
					if (offset > edgeBitmap.getHeight() * 2) {
						offset = edgeBitmap.getHeight() * 2;
					}
				} else if (offset < 0 && ((lastIndex == -1 && currentIndex == pages.length - 1) || (currentIndex == lastIndex))) {

					if (offset < -(edgeBitmap.getHeight() * 2)) {
						offset = -(edgeBitmap.getHeight() * 2);
					}
				}
			} else if (scrollingVertical) {
				pages[currentIndex].onTouchEvent(event);
			}
		}

		// Every event, including down and up, triggers a redraw.
		view.invalidate();

		return true;
	}

	/**
	 * Recycles the screens of every page.
	 */
	public void recycleAll() {
		for (int i = 0; i < pages.length; i++) {
			pages[i].recycleScreens();
		}
	}

	public void computeScroll() {

		if (scroller.computeScrollOffset()) {

			// The scroller's integer x replaces offset on every animation step.
			offset = scroller.getCurrX();

			// done scrolling to the left
			if (offset == -ReaderView.viewWidth) {
				currentIndex += 1;
				offset = 0;
				scroller.abortAnimation();

				// notify the application
				int timeDiff = (int) ((System.currentTimeMillis() - startTime) / 1000);
				if (timeDiff >= 2) {
					if (listener != null) {
						listener.onPageRange(view, currentIndex - 1, timeDiff);
					}
				}

				startTime = System.currentTimeMillis();

				if (listener != null) {
					listener.onPageStart(view, currentIndex);
				}

				// update the page indicator
				view.pageIndicator.setCurrentPage(currentIndex);

				// notify scrolling of the page just left
				timeDiff = pages[currentIndex - 1].getElapsedSeconds();
				if (timeDiff >= 2) {
					if (listener != null) {
						listener.onPageScrolled(view, currentIndex - 1, pages[currentIndex - 1].screenIndex, timeDiff);
					}
				}

				// reset timer after visiting
				pages[currentIndex].resetStartTime();

			}

			// done scrolling to the right
			else if (offset == ReaderView.viewWidth) {

				currentIndex -= 1;
				offset = 0;
				scroller.abortAnimation();

				// notify the application
				int timeDiff = (int) ((System.currentTimeMillis() - startTime) / 1000);
				if (timeDiff >= 2) {
					if (listener != null) {
						listener.onPageRange(view, currentIndex + 1, timeDiff);
					}
				}

				startTime = System.currentTimeMillis();

				if (listener != null) {
					listener.onPageStart(view, currentIndex);
				}

				// update the page indicator
				view.pageIndicator.setCurrentPage(currentIndex);

				// notify scrolling of the page just left
				timeDiff = pages[currentIndex + 1].getElapsedSeconds();
				if (timeDiff >= 2) {
					if (listener != null) {
						listener.onPageScrolled(view, currentIndex + 1, pages[currentIndex + 1].screenIndex, timeDiff);
					}
				}

				// reset timer after visiting
				pages[currentIndex].resetStartTime();
			}

			// for anything else
			else {

				// check if this is a springback
				if (offset == 0 && scroller.getStartX() < 0 && (scroller.getFinalX() == 0)) {
					boolean secondToLast = currentIndex == (pages.length - 1);
					if (pageListener != null) {
						pageListener.onBackSpring(view, currentIndex, 0, secondToLast);
					}
				} else if (offset == 0 && scroller.getStartX() > 0 && (scroller.getFinalX() == 0)) {
					boolean firstPage = currentIndex == 0;
					if (pageListener != null) {
						pageListener.onBackSpring(view, currentIndex, 1, firstPage);
					}
				}

			}

			view.postInvalidate();
		}

		// The current page runs its own scroll on every call, whether or not a flip is animating.
		pages[currentIndex].computeScroll();
	}

	public boolean isEdgeDragging() {
		// True when dragging right on the first page, or left on the last one (the array end when
		// lastIndex is -1).
		return (currentIndex == firstIndex && offset > 0) || (offset < 0 && ((lastIndex == -1 && currentIndex == pages.length - 1) || (currentIndex == lastIndex)));
	}

}
