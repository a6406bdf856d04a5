package com.telterix.richmedia.fragment;

import android.view.View;

import com.bookshelf.ui.R;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.util.ImageLoader;

/**
 * 单击取消编辑按钮时状态复位且切换一般显示模式
 *
 */
class CancelEditListener implements View.OnClickListener {
	final MyFragment fMyFragment;
	
	CancelEditListener(MyFragment fMyFragment) {
		this.fMyFragment = fMyFragment;
	}

	@Override
	public void onClick(View v) {
		// Resets every selection flag and selectedPositions so the next edit session starts empty,
		// then redraws so the delete marks disappear.
		for (int i = 0; i < fMyFragment.magazines.size(); i++) {
			PublicationDetail current = (PublicationDetail) fMyFragment.magazines
					.get(i);
			if (current.getCount() == 1) {
				current.setCount(0);
			}
		}
		ImageLoader.selectedPositions.clear();
		fMyFragment.magazineAdapter.setShowDelete(false);
		fMyFragment.magazineAdapter.notifyDataSetChanged();
		fMyFragment.editMode = false;
		fMyFragment.backButton.setVisibility(View.INVISIBLE);
		fMyFragment.editButton
				.setBackgroundResource(R.drawable.edit_selector);
	}
}
