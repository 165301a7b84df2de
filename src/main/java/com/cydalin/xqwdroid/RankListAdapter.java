/*
 * List adapter that gives one row per ranking record from RankListTask, numbering rows from their
 * position and splitting each record into username and score.
 */
package com.cydalin.xqwdroid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class RankListAdapter extends BaseAdapter {
	final RankListTask task;
	final String[] records;

	RankListAdapter(RankListTask task, String[] records) {
		this.task = task;
		this.records = records;
	}

	@Override
	public final int getCount() {
		return records.length;
	}

	@Override
	public final Object getItem(int position) {
		// Rows are built from the records array in getView, so no item object or id is supplied.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View recycled, ViewGroup parent) {
		View record;
		// A recycled row is reused and only its three texts are overwritten.
		if (recycled == null) {
			record = LayoutInflater.from(task.activity).inflate(R.layout.rank, DialogHost.container);
		} else {
			record = recycled;
		}
		// each record is "username|score"
		String[] strs = records[position].split("\\|");
		// A record with fewer than two fields leaves the row's texts unchanged; otherwise position
		// 0 shows rank 1.
		if (strs.length >= 2) {
			((TextView) record.findViewById(R.id.rank_rank)).setText((position + 1) + "");
			((TextView) record.findViewById(R.id.rank_score)).setText(strs[1]);
			((TextView) record.findViewById(R.id.rank_username)).setText(strs[0]);
		}
		return record;
	}
}
