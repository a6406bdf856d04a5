/*
 * Gives the WebView focus when a press or release arrives without it, then returns false so the
 * WebView still processes the event.
 */
package com.dranotor.page;

import android.view.MotionEvent;
import android.view.View;

class WebTouchListener implements View.OnTouchListener
{
	final WebHandler handler;

	WebTouchListener(WebHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_UP:

			case MotionEvent.ACTION_DOWN:

				if (v.hasFocus() == false)
				{
					v.requestFocus();
				}

				break;
		}

		return false;
	}
}
