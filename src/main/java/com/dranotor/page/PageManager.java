/*
 * Shows one chapter's screens as a vertical stack and moves between them by drag and fling.
 * loadScreens turns each JSON screen entry into a BasePage. onTouchEvent turns finger movement
 * into offset, and draw places the current screen and its neighbour by that offset. On release a
 * Scroller animates offset either back to 0 or to a full screen height. computeScroll, which must
 * be called on each frame, feeds the animated value back into offset; once a full screen has
 * passed, it moves screenIndex and reports the time spent on the screen just left. Every method
 * but loadScreens needs screens to be loaded first.
 */
package com.dranotor.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.dranotor.readerview.ReaderView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageManager {
    /**
     * Supplies the view to redraw, the edge bitmap whose height limits overscroll, the chapter
     * array and the listener told about viewing time.
     */
    public PageFlipper host;
    public JSONObject pageData;
    public int chapterIndex;
    /**
     * After a successful load, holds one page per screen entry and never fewer than one;
     * screenIndex is the page shown at rest.
     */
    public BasePage[] screens;
    public int screenIndex = 0;
    /**
     * Vertical shift of the current screen in pixels. It is positive when dragged down, showing
     * the previous screen above, and negative when dragged up, showing the next screen below.
     */
    public float offset;

    float downX = 0;
    /**
     * Y of the last event seen. It is replaced on each move, so a move's dy is the change since
     * the previous event rather than since the touch went down.
     */
    float downY = 0;
    boolean scrolling = false;
    double flingDistance = 0;
    float slopX = 0;
    float slopY = 0;

    double accumulatedX = 0;
    double accumulatedY = 0;
    double lastRatioP = 0;
    double lastRatioQ = 0;

    private Scroller scroller;
    private VelocityTracker velocityTracker;


    /**
     * Static, so one start time is shared by every PageManager; the constructor and resetStartTime
     * both restart it.
     */
    static long pageStartTime = 0;


    public PageManager(PageFlipper flipper) {
        host = flipper;
        scroller = new Scroller(flipper.view.getContext(),
                new DecelerateInterpolator());
        // Obtained once and fed every handled event for the life of this manager.
        velocityTracker = VelocityTracker.obtain();
        pageStartTime = System.currentTimeMillis();
    }

    public void recycleScreens() {
        // Needs screens to be loaded; loadScreens fills every slot, so no element is null after
        // it.
        for (int i = 0; i < screens.length; ++i) {
            screens[i].recycle();
        }
    }


    public void draw(Canvas canvas, float x, float y, Paint paint) {
        float offset = this.offset;

        // Past the first or last screen, a motion trail marks the exposed edge: along y = offset
        // when pulled down, or along viewHeight + offset when pulled up.
        if (isOverscrolling()) {
            if (offset > 0) {
                PageDecorator.drawMotionTrail(canvas, 0, offset,
                        ReaderView.viewWidth - 1, offset, paint, 2);
            } else if (offset < 0) {
                PageDecorator.drawMotionTrail(canvas, 0, ReaderView.viewHeight
                                + offset, ReaderView.viewWidth - 1,
                        ReaderView.viewHeight + offset, paint, 3);
            }
        }

        // When pulled down with a previous screen, that screen is drawn one screen higher so its
        // bottom meets the current screen's top. With viewHeight 1000 and offset 300, the previous
        // screen starts at -700 and shows its last 300 px, and the current one starts at 300.
        if (offset > 0 && screenIndex != 0) {
            screens[screenIndex - 1].draw(canvas, x, -ReaderView.viewHeight
                    + offset, paint);
            screens[screenIndex].draw(canvas, x, offset, paint);
        } else if (offset < 0 && screenIndex < screens.length - 1) {
            screens[screenIndex].draw(canvas, x, offset, paint);
            screens[screenIndex + 1].draw(canvas, x, ReaderView.viewHeight
                    + offset, paint);
        } else {
            screens[screenIndex].draw(canvas, x, offset, paint);
            if (screenIndex - 1 >= 0) {
                screens[screenIndex - 1].recycle();
            }
            if (screenIndex + 1 < screens.length) {
                screens[screenIndex + 1].recycle();
            }
        }
    }


    public void onTouchEvent(MotionEvent event) {
        // While a settle or flip animation runs, every touch is dropped and is not added to the
        // velocity tracker either.
        if (!scroller.isFinished()) {
            return;
        }

        velocityTracker.addMovement(event);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The current screen sees the down and up events so its own content can follow the
            // gesture.
            screens[screenIndex].onTouch(event);
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            screens[screenIndex].onTouch(event);

            downX = 0;
            downY = 0;

            // Velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            float yVelocity = velocityTracker.getYVelocity();
            // A faster fling gives a shorter flip: 2000 px/s gives 1000 / 2000 * 1000 = 500 ms,
            // and 1000 px/s gives 1000, which is capped at 600. A zero velocity gives infinity,
            // which the int cast turns into the largest int, also capped at 600.
            int duration = (int) Math.abs(1000 / yVelocity * 1000);
            if (duration > 600) {
                duration = 600;
            }

            // Overscroll at either end always bounces back to 0 in 400 ms: the scroll starts at
            // ceil(offset) and moves by its negative.
            if (screenIndex == 0 && offset > 0) {
                scroller.startScroll(0, (int) Math.ceil(offset), 0,
                        -(int) Math.ceil(offset), 400);
                host.view.invalidate();
            } else if (screenIndex == screens.length - 1 && offset < 0) {
                scroller.startScroll(0, (int) Math.ceil(offset), 0,
                        -(int) Math.ceil(offset), 400);
                host.view.invalidate();
            } else if (Math.abs(offset) >= ReaderView.viewHeight / 4.0f
                    || Math.abs(yVelocity) > 100) {
                if (offset < 0) {
                    // Flip to the next screen: with viewHeight 1000 and offset -300, the scroll
                    // goes from -300 by -(1000 - 300) = -700 and ends at -1000, which
                    // computeScroll takes as a finished flip.
                    scroller
                            .startScroll(0, (int) Math.ceil(offset), 0,
                                    -((int) ReaderView.viewHeight + (int) Math
                                            .ceil(offset)),
                                    duration);
                } else if (offset > 0) {
                    // Flip to the previous screen, ending at +viewHeight by the same arithmetic.
                    scroller.startScroll(0, (int) Math.ceil(offset), 0,
                            (int) ReaderView.viewHeight
                                    - (int) Math.ceil(offset),
                            duration);
                }
                host.view.invalidate();
            } else {
                if (offset < 0) {
                    scroller.startScroll(0, (int) Math.ceil(offset), 0,
                            -(int) Math.ceil(offset), 500);
                } else if (offset > 0) {
                    scroller.startScroll(0, (int) Math.ceil(offset), 0,
                            -(int) Math.ceil(offset), 500);
                }
                host.view.invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (scroller.isFinished()) {

                boolean dragEnabled = false;

                downX = event.getX();
                float dy = event.getY() - downY;
                downY = event.getY();
                // The step is rounded away from zero to whole pixels, so 2.4 becomes 3 and -2.4
                // becomes -3, and even a slight move shifts offset by at least one pixel.
                if (dy > 0) {
                    dy = (float) Math.ceil(dy);
                } else if (dy < 0) {
                    dy = (float) Math.floor(dy);
                }


                // Pages move only when the screen's own content can't take the drag: a downward
                // drag needs isAtTop, and an upward one needs isAtBottom.
                if (dy > 0 && screens[screenIndex].isAtTop(event.getX(), event.getY())
                        || dy < 0 && screens[screenIndex].isAtBottom(event.getX(), event.getY())) {
                    dragEnabled = true;
                }

                // Otherwise the move goes to the screen, but only while offset is 0, so content
                // never scrolls under a page that is partly moved.
                if (!dragEnabled) {
                    if (offset == 0) {
                        screens[screenIndex].onTouch(event);
                    }
                } else {
                    // 只有一屏时，仅可滚动的屏幕跟随拖动
                    if (screens.length == 1 && screens[screenIndex].getClass() != SectionCake.class) {
                        if (screens[0].getClass() == ScrollPage.class) {
                            ScrollPage scrollScreen = (ScrollPage) screens[0];
                            if (scrollScreen.subScreens.length > 0) {
                                offset += dy;
                            }
                        } else if (screens[0].getClass() == LongImagePage.class) {
                            offset += dy;
                        }
                    } else {
                        offset += dy;
                    }

                    // Overscroll is limited to twice the edge bitmap's height, so with a 40 px
                    // bitmap offset stays within 80 px. A single screen is both first and last, so
                    // both limits apply to it.
                    if (screenIndex == 0 && offset > 0) {
                        if (offset > (host.edgeBitmap.getHeight() * 2)) {
                            offset = host.edgeBitmap.getHeight() * 2;
                        }
                    } else if (screenIndex == screens.length - 1 && offset < 0) {
                        if (offset < -(host.edgeBitmap.getHeight() * 2)) {
                            offset = -(host.edgeBitmap.getHeight() * 2);
                        }
                    }
                }

                host.view.invalidate();
            }
        }
    }

    /**
     * An entry that is not a screen, or whose type is outside this list, gets a blank page (a
     * PlainPage with nothing on it), and so does an article whose screens array is empty. Without
     * a screens array, screens stays null.
     */
    public void loadScreens(JSONObject object) {
        try {
            // Stored before parsing, so it is kept even when parsing fails.
            pageData = object;
            JSONArray screens = object.getJSONArray("screens");
            // Always at least one slot; for an empty array the single slot is read past the end,
            // where optJSONObject gives null.
            this.screens = new BasePage[Math.max(1, screens.length())];
            for (int i = 0; i < this.screens.length; ++i) {
                JSONObject d = screens.optJSONObject(i);
                String type = d == null ? "" : d.optString("type");
                if (type.equals("textScreen")) {
                    this.screens[i] = new TextCake(this);
                    this.screens[i].load(d);
                } else if (type.equals("layerScreen")) {
                    this.screens[i] = new ScrollPage(this);
                    this.screens[i].load(d);
                } else if (type.equals("templetOne")) {
                    this.screens[i] = new TempletOneScreen(this);
                    this.screens[i].load(d);
                } else if (type.equals("templetTwo")) {
                    this.screens[i] = new TempletTwoScreen(this);
                    this.screens[i].load(d);
                } else if (type.equals("templetThree")) {
                    this.screens[i] = new TempletThreeScreen(this);
                    this.screens[i].load(d);
                } else if (type.equals("templetFour")) {
                    this.screens[i] = new ThreeImagePage(this);
                    this.screens[i].load(d);
                } else if (type.equals("templetFive")) {
                    this.screens[i] = new TwoImagePage(this);
                    this.screens[i].load(d);
                } else if (type.equals("webScreen")) {
                    this.screens[i] = new WebCake(this);
                    this.screens[i].load(d);
                } else if (type.equals("hotRectScreen")) {
                    this.screens[i] = new HotRectPage(this);
                    this.screens[i].load(d);
                } else if (type.equals("longImageScreen")) {
                    this.screens[i] = new LongImagePage(this);
                    this.screens[i].load(d);
                } else if (type.equals("cakeScreen")) {
                    this.screens[i] = new PlainPage(this);
                    this.screens[i].load(d);
                } else if (type.equals("waterfallScreen")) {
                    this.screens[i] = new SectionCake(this);
                    this.screens[i].load(d);
                } else {
                    this.screens[i] = new PlainPage(this);
                }
                // Each page learns the total count and its own position, which the pages use for
                // page numbers and arrows.
                this.screens[i].pageCount = this.screens.length;
                this.screens[i].pageIndex = i;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TouchRegion dispatchTouch(MotionEvent event) {
        // Only the current screen is hit-tested; neighbours shown during a drag get no taps.
        return screens[screenIndex].hitTest(event);
    }

    public boolean isOverscrolling() {
        // With a single screen, index 0 is also the last, so any nonzero offset counts.
        return (screenIndex == 0 && offset > 0)
                || (screenIndex == screens.length - 1 && offset < 0);
    }

    public void resetStartTime() {
        pageStartTime = System.currentTimeMillis();
    }

    public int getElapsedSeconds() {
        // Whole seconds since the last reset, truncated: 2999 ms gives 2.
        return (int) ((System.currentTimeMillis() - pageStartTime) / 1000);
    }

    public void computeScroll() {
        // True while the Scroller is still animating; offset then follows its current Y.
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            if (offset == -ReaderView.viewHeight) { // 滚过整屏，切到下一屏
                screenIndex++;
                // Resetting offset shows the new screen at rest, and aborting the Scroller stops
                // later frames from overwriting it.
                offset = 0;
                scroller.abortAnimation();

                // Time is reported for the screen just left, and only if it reached 2 seconds; the
                // next screen's time starts here.
                int seconds = (int) ((System.currentTimeMillis() - pageStartTime) / 1000);
                // screenIndex has already moved, so the screen just left is screenIndex - 1. Below
                // 2 seconds nothing is reported, though the timer still restarts.
                if (seconds >= 2 && host.listener != null)
                    host.listener.onScreenViewed(host.view, chapterIndex,
                            screenIndex - 1, seconds);
                resetStartTime();
            } else if (offset == ReaderView.viewHeight) {
                screenIndex--;
                offset = 0;
                scroller.abortAnimation();

                int seconds = (int) ((System.currentTimeMillis() - pageStartTime) / 1000);
                // Mirror of the forward case: the screen just left is screenIndex + 1.
                if (seconds >= 2 && host.listener != null)
                    host.listener.onScreenViewed(host.view, chapterIndex,
                            screenIndex + 1, seconds);
                resetStartTime();
            }
            // Asks for another frame so the animation keeps stepping.
            host.view.postInvalidate();
        }
        // The current screen's own animation advances on every call, whether or not a page flip is
        // running.
        screens[screenIndex].computeScroll();
    }

}
