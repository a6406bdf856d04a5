/*
 * Positive-button handler for MyFragment's delete dialog. For each collected value it deletes the
 * matching database rows by book source id and removes that book's image folder. It then clears
 * both selection records, rereads the list from MagazineDao and returns the page to normal mode
 * before closing the dialog.
 */
package com.telterix.richmedia.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.bookshelf.ui.R;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.util.FileUtil;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.PathUtil;

import java.util.ArrayList;

/**
 * 我的画报管理，单击“确定删除”按钮/实现删除已选择项
 * 
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final MyFragment fragment;
	private final ArrayList selectedNames;

	DeleteConfirmListener(MyFragment fragment, ArrayList selectedIds) {
		this.fragment = fragment;
		this.selectedNames = selectedIds;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (int i = 0; i < selectedNames.size(); i++) {
			MagazineDao.getInstance(fragment.getActivity())
					.deleteByBookSourceId((String) selectedNames.get(i));
			// For an entry "abc" the folder removed is PathUtil.basePath followed by
			// "/source/abc/image".
			FileUtil.deleteRecursive(
					PathUtil
							.basePath
							+ "/source/"
							+ (String) selectedNames.get(i)
							+ "/image", true);
		}
		// This is the same list object as fragment.selectedNames, so clearing it empties both.
		selectedNames.clear();
		// 更新缓存列表
		ImageLoader.selectedPositions.clear();
		fragment.magazines = MagazineDao.getInstance(
				fragment.context).getAll();
		fragment.editMode = false;
		fragment.editButton.setBackgroundResource(R.drawable.edit_selector);
		fragment.backButton.setVisibility(View.INVISIBLE);
		fragment.magazineAdapter.setShowDelete(false);
		fragment.magazineAdapter.setMagazines(fragment.magazines);
		fragment.magazineAdapter.notifyDataSetChanged();
		dialog.dismiss();
	}

}
