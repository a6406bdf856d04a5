package com.telterix.richmedia.ui;

import java.util.TimerTask;

class ResetFlagTimerTask extends TimerTask{

	ResetFlagTimerTask(MainActivity activ){
		
		activity = activ;
	}
	final MainActivity activity;
	@Override
	public void run() {
		// Runs on the timer thread, not the UI thread: the next Back press only prompts again.
		MainActivity.exitPrompted = false;

	}

}
