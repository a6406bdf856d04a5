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
	final MyFragment fMyFragment;
	
	EditButtonListener(MyFragment fMyFragment) {
		this.fMyFragment = fMyFragment;
	}

	@Override
	public void onClick(View v) {
		// The same button has two roles. The first press enters edit mode; later presses collect
		// the items with count 1 and ask for confirmation. With nothing selected, nothing happens.
		if (fMyFragment.editMode) {
			// 将选择需要删除的图存id添加到列表
			fMyFragment.selectedNames = new ArrayList();
			for (int i = 0; i < fMyFragment.magazines.size(); i++) {
				PublicationDetail current = (PublicationDetail) fMyFragment.magazines
						.get(i);
				if (current.getCount() == 1) {
					fMyFragment.selectedNames.add(current.getThumbnail());
				}
			}
			if (fMyFragment.selectedNames.size() != 0) {
				fMyFragment.confirmDelete(fMyFragment.getActivity(),
						fMyFragment.selectedNames);
			}
		} else {
			fMyFragment.magazineAdapter.setShowDelete(true);
			fMyFragment.editMode = true;
			fMyFragment.editButton.setBackgroundResource(R.drawable.delete_selector);
			fMyFragment.backButton.setVisibility(View.VISIBLE);
		}
	}
}
