/*
 * My-magazines tab: shows locally stored magazines from MagazineDao in a grid, opens
 * PayMagazineActivity for a tapped item, and supports multi-select delete. Edit mode is shared
 * with the listener classes through package fields: EditButtonListener enters it and starts
 * deletion, and CancelEditListener and DeleteConfirmListener leave it. A selection is recorded
 * twice, as count 1 on the PublicationDetail and as a position key in
 * ImageLoader.selectedPositions, and the listeners reset both. The list is reread from the
 * database on view creation, on resume and after a delete.
 */
package com.telterix.richmedia.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.bookshelf.ui.R;
import com.telterix.richmedia.adapter.MyMagazineAdapter;
import com.telterix.richmedia.database.MagazineDao;
import com.telterix.richmedia.model.BookInfo;
import com.telterix.richmedia.model.PublicationDetail;
import com.telterix.richmedia.ui.PayMagazineActivity;
import com.telterix.richmedia.util.ImageLoader;
import com.telterix.richmedia.util.ResourceLoader;

import java.util.ArrayList;

/**
 * 一级Tab，我的画报
 * 
 */
public class MyFragment extends Fragment implements AdapterView.OnItemClickListener {

	private GridView gridView;
	
	/**
	 * Application context set in onCreate; used for the DAO and for ResourceLoader.
	 */
	Context context;

	/**
	 * Built by EditButtonListener from the thumbnail values of items with count 1; the same list
	 * object is passed to DeleteConfirmListener.
	 */
	ArrayList selectedNames;

	/**
	 * While true, taps toggle selection instead of opening a magazine.
	 */
	boolean editMode = false;
	
	MyMagazineAdapter magazineAdapter;

	ArrayList magazines;

	Button editButton;

	Button backButton;

	/**
	 * 删除确认视图
	 * @param activity    
	 * @param selectedIds 已被用户选择的删除项
	 */
	void confirmDelete(
			Context activity, 
			ArrayList selectedIds
			) {
		// The positive button deletes through DeleteConfirmListener; the negative button only
		// closes the dialog.
		new AlertDialog.Builder(activity)
				.setMessage("确定要删除此杂志吗？")
				.setIcon(
						activity.getResources()
						.getDrawable(R.drawable.logo)
						)
				.setPositiveButton("删除", new DeleteConfirmListener(this, selectedIds))
				.setNegativeButton("取消", new DismissListener(this)).show();
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState
			) {
		return inflater.inflate(
				R.layout.myfragment, 
				container, 
				false
				);
	}

	@Override
	public void onViewCreated(
			View v, 
			Bundle savedInstanceState
			) {
		super.onViewCreated(v, savedInstanceState);

		// 置为非编辑状态
		editMode = false;

		// 读取本地数据
		this.magazines = MagazineDao
				.getInstance(context)
				.getAll();

		// 查找到编辑（删除）按钮并为之绑定监听器
		editButton = (Button) v.findViewById(R.id.btn_edit);
		// 查找到取消编辑按钮返回到一般显示状态
		backButton = (Button) v.findViewById(R.id.btn_back);
		
		// 查找到当前画报
		gridView = (GridView) v.findViewById(R.id.gv_my_magazine);
		
		// 关闭滚动特效
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setCacheColorHint(Color.TRANSPARENT);
		
		// The adapter keeps the list it is given. Any reload must pass the new list through
		// setMagazines, as onResume() and DeleteConfirmListener do.
		magazineAdapter = new MyMagazineAdapter(getActivity(),
				this.magazines);
		
		gridView.setAdapter(magazineAdapter);
		gridView.setOnItemClickListener(this);
		editButton.setOnClickListener(new EditButtonListener(this));
		backButton.setOnClickListener(new CancelEditListener(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getActivity().getApplicationContext();
	}
	
	/**
	 * Called by MainActivity before the app exits: drops the edit-mode selection.
	 */
	public void onAppExit() {
		ImageLoader.selectedPositions.clear();
	}

	@Override
	public void onResume() {
		// Rereads the database each time the page resumes, so changes to stored magazines show up.
		this.magazines = MagazineDao
				.getInstance(context)
				.getAll();
		ImageLoader.activePages.put(
				"MyFragment", true);
		this.magazineAdapter.setMagazines(this.magazines);
		this.magazineAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onStop() {
		// Removes the active-page mark and drops recorded selected positions when the page stops.
		if (ImageLoader.activePages.containsKey("MyFragment")) {
			ImageLoader.activePages.remove("MyFragment");
		}
		// selectedPositions is keyed by position as a string, e.g. "3".
		ImageLoader.selectedPositions.clear();
		super.onStop();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// 查找到当前点击的图片
		ImageView ivDelete = (ImageView) v
				.findViewById(R.id.iv_delete);
		// 在杂志列表中查找当前点击的这一本杂志
		PublicationDetail current = (PublicationDetail) magazines.get(position);
		
		// In normal mode the tapped PublicationDetail is copied into a BookInfo in a fixed
		// pairing: id to author, last update to publication date, badge to Chinese name, thumbnail
		// to English name, tag to price and status to page count. The activity starts only when
		// ResourceLoader returns a non-null path. The model and the path are passed as
		// "magazineDetailModel" and "jsonStr".
		if (!editMode) {
			Intent intent = new Intent(getActivity(),
					PayMagazineActivity.class);
			BookInfo currentModel = null;
			if (current != null) {
				currentModel = new BookInfo();
				// 自定义图书id
				currentModel.setAuthor(current.getId());
				// 图书的发行时间
				currentModel.setPubDate(current.getLastUpdate());
				// 图书的中文名
				currentModel.setNameCn(current.getBadge());
				// 图书的英文名
				currentModel.setNameEn(current.getThumbnail());

				currentModel.setPrice(current.getTag());

				currentModel.setPageCount(current.getStatus());

				// get current magazine path
				String magazineDataPath = null;
				if (current != null) {
					magazineDataPath = ResourceLoader
							.loadResource(
									currentModel, 
									context
									);
				}

				if (magazineDataPath != null) {
					intent.putExtra(
							"magazineDetailModel", 
							currentModel
							);
					intent.putExtra(
							"jsonStr", 
							magazineDataPath
							);
					this.getActivity().startActivity(intent);
				}
			}
			return;
		} else if (current.getCount() == 0) {
			// 如果未被选择，则点击后呈被选择
			ImageLoader.selectedPositions.put(
					String.valueOf(position), 
					true
					);
			// 在删除图标上标记已选择
			ivDelete.setVisibility(View.VISIBLE);
			// A count of 0 means unselected. Tapping position 5 stores key "5", shows the delete
			// mark and sets count to 1, which EditButtonListener later reads.
			current.setCount(1);
		}  else {
			// 已经被选择，则点击后变为未选择
			if (ImageLoader.selectedPositions.containsKey(String
					.valueOf(position))) {
				ImageLoader.selectedPositions.remove(String
					.valueOf(position));
			}
			// 标记未选择
			ivDelete.setVisibility(View.INVISIBLE);
			// Any count other than 0 is treated as selected; the tap removes the key, hides the
			// mark and resets the count to 0.
			current.setCount(0);
		}
	}
}
