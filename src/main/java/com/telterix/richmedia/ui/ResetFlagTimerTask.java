package com.telterix.richmedia.ui;

import java.util.TimerTask;

class ResetFlagTimerTask extends TimerTask{

	ResetFlagTimerTask(MainActivity activ){
		
		activity = activ;
	}
	final MainActivity activity;
	@Override
	public void run() {
		// Runs on the timer thread, not the UI thread, and resets both static exit flags.
		MainActivity.exitPrompted = false;
	    MainActivity.exitTimerDisabled = true;

	}

}
