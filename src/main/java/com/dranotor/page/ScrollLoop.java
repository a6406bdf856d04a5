/*
 * A background redraw loop: while the surface is ready, it checks every 20 ms for pending dirty
 * marks, consumes them and redraws once content is loaded.
 */
package com.dranotor.page;

import com.dranotor.readerview.ReaderView;

public class ScrollLoop implements Runnable
{
	final ReaderView view;
	public ScrollLoop(ReaderView view)
	{
		this.view = view;
	}
	@Override
	public void run() {
		while(view.surfaceReady)
		{
			try
			{
				int count = view.dirtyCount;
				if (count > 0)
				{
					view.dirtyCount -= count;
					if (view.contentLoaded)
					{
						ReaderView.redraw(view);
					}
				}
				Thread.sleep(20);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
