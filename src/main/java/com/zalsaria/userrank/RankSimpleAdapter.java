/*
 * Binds ranking rows through SimpleAdapter, then sets each row's framelayout_back background:
 * rank_bg_target for the position equal to UserrankActivity.num_myself, rank_bg for every other. A
 * reused convertView keeps its old background, so both branches must set one.
 */
package com.zalsaria.userrank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.zalsaria.holypi.R;

import java.util.List;
import java.util.Map;

/**
 * 排行榜列表: 自己所在的行用rank_bg_target做底, 其他行用rank_bg
 */
public class RankSimpleAdapter extends SimpleAdapter {

	public RankSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		View back = view.findViewById(R.id.framelayout_back);
		if (position == UserrankActivity.num_myself) {
			back.setBackgroundResource(R.drawable.rank_bg_target);
		} else {
			back.setBackgroundResource(R.drawable.rank_bg);
		}
		return view;
	}
}
