/*
 * Handles MyFragment's edit/delete button in two steps. A click outside edit mode turns it on,
 * shows delete marks, swaps the button image and shows the back button. A click inside edit mode
 * collects the thumbnail value of every item whose count is 1 and asks MyFragment to confirm
 * deletion.
 */
package com.telterix.richmedia.fragment;

import android.view.View;

import com.bookshelf.ui.R;
import com.telterix.richmedia.model.PublicationDetail;

import java.util.ArrayList;

/**
 * 我的画报管理界面单击编辑/删除按钮，切换选择模式且显示返回按钮
 * 
 */
class EditButtonListener implements View.OnClickListener {
	final MyFragment fragment;
	
	EditButtonListener(MyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.editMode) {
			// 将选择需要删除的图存id添加到列表
			fragment.selectedNames = new ArrayList();
			for (int i = 0; i < fragment.magazines.size(); i++) {
				PublicationDetail current = (PublicationDetail) fragment.magazines
						.get(i);
				if (current.getCount() == 1) {
					fragment.selectedNames.add(current.getThumbnail());
				}
			}
			// With nothing selected the click does nothing and edit mode stays on.
			if (fragment.selectedNames.size() != 0) {
				fragment.confirmDelete(fragment.getActivity(),
						fragment.selectedNames);
			}
		} else {
			fragment.magazineAdapter.setShowDelete(true);
			fragment.editMode = true;
			fragment.editButton.setBackgroundResource(R.drawable.delete_selector);
			fragment.backButton.setVisibility(View.VISIBLE);
		}
	}
}
