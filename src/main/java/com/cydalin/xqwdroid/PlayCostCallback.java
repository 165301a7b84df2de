/*
 * Handles the user center's reply to an undo request: it reports the fee or the remaining free
 * undos, records the time and then takes back the move.
 */
package com.cydalin.xqwdroid;

import com.cydalin.util.Numbers;

final class PlayCostCallback implements StringCallback {
	final GameActivity activity;

	PlayCostCallback(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(String response) {
		String[] fields = response.split("\\|");
		if (fields.length < 2) {
			activity.showToast("无法访问用户中心，请稍后再试", true);
			return;
		}
		int fee = Numbers.toInt(fields[0]);
		int chances = Numbers.toInt(fields[1]);
		// A fee takes priority over the count; with no fee the count shows only below 50, so 12
		// gives a toast and 80 gives none.
		if (fee > 0) {
			activity.showToast("本次悔棋花费 " + GameActivity.formatScore(fee) + " 元", true);
		} else if (chances < 50) {
			activity.showToast("您还有 " + chances + " 次悔棋可用", true);
		}
		activity.lastRetractTime = System.currentTimeMillis();
		activity.undoMove();
	}
}
