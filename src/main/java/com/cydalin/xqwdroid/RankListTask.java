/*
 * Fetches the arena ranking list over HTTP off the UI thread, then on the UI thread closes the
 * progress dialog and shows the list in a dialog. The background step yields the UTF-8 reply, or
 * null on an I/O error, and the UI step splits it into CRLF-separated records for RankListAdapter.
 */
package com.cydalin.xqwdroid;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.cydalin.util.ByteArrayBuffer;
import com.cydalin.util.HttpUtil;

import java.io.IOException;

final class RankListTask extends AsyncTask {
	final GameActivity activity;
	final ProgressDialog progressDialog;

	RankListTask(GameActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	/**
	 * Reads the whole reply into a buffer and decodes only its filled range, length bytes from
	 * offset.
	 */
	private static String fetchRankList() {
		ByteArrayBuffer buf = new ByteArrayBuffer();
		try {
			HttpUtil.request("http://www.chess-arena.example/arena/?cmd=ranklist&encoding=UTF-8", null, buf, null);
			return new String(buf.array, buf.offset, buf.length, "UTF-8");
		} catch (IOException e) {
			DialogUtil.logError(e);
			return null;
		}
	}

	@Override
	protected final Object doInBackground(Object[] arguments) {
		return fetchRankList();
	}

	@Override
	protected final void onPostExecute(Object result) {
		String response = (String) result;
		// Dismissed before the null check so the progress dialog closes on failure as well.
		progressDialog.dismiss();
		if (response == null) {
			activity.showToast("无法访问用户中心，请稍后再试", true);
			return;
		}
		// Each line is one record; a trailing CRLF adds no empty record because split drops
		// trailing empty strings.
		String[] records = response.split("\r\n");
		View layout = LayoutInflater.from(activity).inflate(R.layout.ranklist, DialogHost.container);
		((ListView) layout.findViewById(R.id.ranklist_listview)).setAdapter(
				new RankListAdapter(this, records));
		// The button has no listener, so pressing it just closes the dialog.
		activity.getDialogBuilder().setTitle("排行榜")
				.setView(layout).setPositiveButton("返回", null)
				.show();
	}
}
