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
	final MyFragment fragment;
	
	CancelEditListener(MyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Resets every selection flag and selectedPositions so the next edit session starts empty,
		// then redraws so the delete marks disappear.
		for (int i = 0; i < fragment.magazines.size(); i++) {
			PublicationDetail current = (PublicationDetail) fragment.magazines
					.get(i);
			if (current.getCount() == 1) {
				current.setCount(0);
			}
		}
		ImageLoader.selectedPositions.clear();
		fragment.magazineAdapter.setShowDelete(false);
		fragment.magazineAdapter.notifyDataSetChanged();
		fragment.editMode = false;
		fragment.backButton.setVisibility(View.INVISIBLE);
		fragment.editButton
				.setBackgroundResource(R.drawable.edit_selector);
	}
}
