/*
 * Lists SortModel breeds in list order, with a letter header above the first row of each letter.
 * getView asks getSectionForPosition for the row's first letter as an int. It shows the header
 * only when getPositionForSection finds that letter first at this same row. For this to work, the
 * list must already be grouped by letter.
 */
package com.renlerex.pet.vmeng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlerex.pet.vmeng.R;
import com.renlerex.pet.vmeng.contacts.SortModel;

import java.util.List;

/**
 * Shows the sorted breeds in R.layout.item_dog_variefy rows. The letter header is shown only on
 * the first row of each letter.
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list = null;
	private LayoutInflater mInflater;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mInflater = LayoutInflater.from(mContext);
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final SortModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			// Rows are inflated once and then reused, and the holder stored as the tag saves the
			// two findViewById lookups.
			view = mInflater.inflate(R.layout.item_dog_variefy, parent, false);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.textview);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.dog_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 该行字母的首个位置就显示字母头
		int section = getSectionForPosition(position);
		// Example: letters A, A, B give sections 65, 65, 66. Position 1 finds A first at 0 and
		// hides its header; position 2 finds B first at 2 and shows it.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			// The header is hidden explicitly because a reused row may still show the header of
			// the row it held before.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getRaceName());

		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 根据位置得到该行的字母的char值
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据字母的char值得到该字母第一次出现的位置，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// This is a linear scan from the top on every call, so each getView costs time in
		// proportion to the list length.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			// The char is compared as an int with the section value that getSectionForPosition
			// returns.
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

}
