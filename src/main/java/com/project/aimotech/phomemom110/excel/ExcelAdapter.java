/*
 * Shows the saved Excel files and tracks, by index, which one is currently in use. Each row shows
 * the file name, with an in-use tag on the selected index. Tapping another row reports its name
 * through onItemClick. Delete asks for confirmation, removes the file from storage and the list,
 * and calls onEmpty when the list runs out. Subclasses supply those two callbacks.
 */
package com.project.aimotech.phomemom110.excel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.project.aimotech.basiclib.manager.FileManager;
import com.project.aimotech.basiclib.util.FileUtil;
import com.project.aimotech.basiclib.util.ToastUtil;
import com.project.aimotech.basicres.dialog.ConfirmDialog;
import com.project.aimotech.phomemom110.R;

import java.io.File;
import java.util.List;

public abstract class ExcelAdapter extends RecyclerView.Adapter<ExcelAdapter.ExcelHolder> {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> mData;
	/**
	 * Index of the in-use file, or -1 for none.
	 */
	private int mSelectedIndex = -1;

	public ExcelAdapter(Context context, List<String> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public ExcelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ExcelHolder(mInflater.inflate(R.layout.excel_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ExcelHolder holder, int position) {
		holder.setData(position);
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	/**
	 * Selects the first entry equal to filename. The previously marked row, if different, and the
	 * new one are both redrawn so only one row shows the tag.
	 */
	public void setSelectedFile(String filename) {
		int oldIndex = mSelectedIndex;
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).equals(filename)) {
				mSelectedIndex = i;
				break;
			}
		}
		if (oldIndex != -1 && oldIndex != mSelectedIndex) {
			notifyItemChanged(oldIndex);
		}
		notifyItemChanged(mSelectedIndex);
	}

	public class ExcelHolder extends RecyclerView.ViewHolder {
		private ConstraintLayout mClItem;
		private TextView mTvFileName;
		private TextView mTvUsing;
		private Button mBtnDelete;

		public ExcelHolder(View itemView) {
			super(itemView);
			mClItem = itemView.findViewById(R.id.cl_item);
			mTvFileName = itemView.findViewById(R.id.tv_filename);
			mTvUsing = itemView.findViewById(R.id.tv_using);
			mBtnDelete = itemView.findViewById(R.id.btn_delete);
		}

		public void setData(int position) {
			mTvFileName.setText(FileUtil.getFileName(mData.get(position)));
			if (mSelectedIndex == position) {
				mTvUsing.setVisibility(View.VISIBLE);
			} else {
				mTvUsing.setVisibility(View.GONE);
			}
			//删除
			mBtnDelete.setOnClickListener(v -> {
				// The in-use file can't be deleted; a toast is shown instead.
				if (position != mSelectedIndex) {
					ConfirmDialog dialog = new ConfirmDialog(mContext);
					dialog.setTitle(R.string.delete_file);
					dialog.setMessage(R.string.tip_delete_file);
					dialog.setSelectListener(new ConfirmDialog.SelectListener() {
						@Override
						public void onNegative() {
							dialog.dismiss();
						}

						@Override
						public void onPositive() {
							dialog.dismiss();
							File file = FileManager.getExcelFile(mData.get(position));
							// If the file is already missing from storage, the list entry is kept.
							if (file.exists()) {
								file.delete();
								mData.remove(position);
								// keep the selected entry pointing at the same file after the removal
								if (position < mSelectedIndex) {
									mSelectedIndex--;
								}
								// Refreshes the whole list, since every later row's bound position
								// has shifted by one.
								notifyDataSetChanged();
								if (mData.size() == 0) {
									onEmpty();
								}
							}
						}
					});
					dialog.show();
				} else {
					ToastUtil.toastCenter(mContext, R.string.file_using);
				}
			});
			mClItem.setOnClickListener(v -> {
				// Tapping the in-use row does nothing.
				if (mSelectedIndex != position) {
					onItemClick(mData.get(position));
				}
			});
		}
	}

	public abstract void onEmpty();

	public abstract void onItemClick(String fileName);
}
