package com.cydalin.xqwdroid;

import com.cydalin.util.Numbers;

/**
 * Handles the reply after a result is submitted: updates score and rank and reports a newly
 * unlocked level.
 */
final class RankResultCallback implements StringCallback {
	final GameActivity activity;
	final String username;

	RankResultCallback(GameActivity activity, String username) {
		this.activity = activity;
		this.username = username;
	}

	@Override
	public final void onResult(String result) {
		String info[] = result.split("\\|");
		// At least four fields are needed for indices 0 to 3.
		if (info.length <= 3) {
			activity.showMessage("无法访问用户中心，请稍后再试", true);
			return;
		}

		int level = Numbers.toIntInRange(info[0], 0, GameActivity.levelNames.length - 1);
		activity.progress = Numbers.toInt(info[1]);
		activity.score = Numbers.toInt(info[2]);
		int rank = Numbers.toInt(info[3]);
		activity.board.userLabel = activity.account.username + "(" + activity.score + ")";
		activity.board.rankLabel = rank == 0 ? "" :
			("排名第" + rank + "名");

		activity.refreshTitle();
		// A level above unlockedLevel means the previous level, levelNames[level - 1], was just
		// beaten for the first time.
		if (level > activity.unlockedLevel) {
			activity.showMessage("您首次挑战" +
				GameActivity.levelNames[level - 1] +
				"成功，获得30分的奖励", true);
			activity.unlockedLevel = level;
		}
		activity.afterSubmit(username);
	}
}
