/*
 * A Gallery that starts a Timer at construction, firing an AutoScrollTimerTask every 5 seconds
 * after a 5-second delay. It turns each fling into a single left or right key step, so a swipe
 * moves one item instead of scrolling freely. stopAutoScroll cancels the timer and startAutoScroll
 * can start a new one.
 */
package com.telterix.richmedia.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;

public class MyGallery extends Gallery
{
    
    private boolean running;
    private Timer timer;
    
    public MyGallery(Context context)
    {
        super(context);
        running = false;
        startAutoScroll();
    }

    public MyGallery(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        running = false;
        startAutoScroll();
    }

    public MyGallery(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset, defStyle);
        running = false;
        startAutoScroll();
    }

    
    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2)
    {
        // Equal x positions count as a left swipe, so they move to the next item.
        return e2.getX() > e1.getX();
    }

    
    public void startAutoScroll()
    {
        // This guard keeps repeated calls, including the one in every constructor, from starting a
        // second timer.
        if(timer == null && !running)
        {
            running = true;
            timer = new Timer();
            timer.schedule(new AutoScrollTimerTask(this), 5000L, 5000L);
        }
    }

    /**
     * Expects a running timer. After a previous stop, timer is null, so call this only after
     * startAutoScroll.
     */
    public void stopAutoScroll()
    {
        running = false;
        timer.cancel();
        timer = null;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // turn a fling into a single left/right key step
        int keyCode;
        // a swipe right moves to the previous item
        if(isSwipeRight(e1, e2))
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        else
        {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }

        // The event argument is null. Returning true without calling the Gallery's own fling
        // handling consumes the gesture.
        onKeyDown(keyCode, null);
        return true;
    }
    
    /**
     * Field initializers run after super() and before each constructor body, so this handler
     * already exists when startAutoScroll schedules the timer task.
     */
    final Handler handler = new AutoScrollHandler(this);
    
}
