/*
 * Click handler that closes MyOrderActivity by calling its finish.
 */
package com.telterix.richmedia.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener{

	FinishClickListener(MyOrderActivity activ){
		activity = activ;
	}
	final MyOrderActivity activity;
	@Override
	public void onClick(View view) {
		
		activity.finish();
		
	}

}
