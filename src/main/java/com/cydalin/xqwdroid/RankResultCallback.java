/*
 * Parses a pipe-separated rank reply after a game. It updates netWins, points and the status
 * lines, credits a first win over a new opponent, then shows the game-over dialog with username.
 */
package com.cydalin.xqwdroid;

import com.cydalin.util.Numbers;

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
		// With fewer than four fields the reply is unusable, so only a toast appears and no
		// game-over dialog follows.
		if (info.length <= 3) {
			activity.showToast("无法访问用户中心，请稍后再试", true);
			return;
		}

		int level = Numbers.toIntInRange(info[0], 0, GameActivity.OPPONENT_NAMES.length - 1);
		activity.netWins = Numbers.toInt(info[1]);
		activity.arenaPoints = Numbers.toInt(info[2]);
		int rank = Numbers.toInt(info[3]);
		activity.boardView.statusMiddle = activity.account.username + "(" + activity.arenaPoints + ")";
		activity.boardView.statusBottom = rank == 0 ? "" :
			("排名第" + rank + "名");

		activity.redraw();
		// A level above opponentsBeaten means the previous level, OPPONENT_NAMES[level - 1], was just
		// beaten for the first time.
		if (level > activity.opponentsBeaten) {
			activity.showToast("您首次挑战" +
				GameActivity.OPPONENT_NAMES[level - 1] +
				"成功，获得30分的奖励", true);
			// Raising opponentsBeaten keeps the bonus toast from repeating for the same level.
			activity.opponentsBeaten = level;
		}
		activity.showGameOverDialog(username);
	}
}
