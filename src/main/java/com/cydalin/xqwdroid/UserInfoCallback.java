/*
 * Handles the user-info reply when entering the arena. It parses pipe-separated fields, switches
 * to arena mode on a fresh position, and sets points, rank, VIP flag and status lines. With no
 * saved opponent it picks the highest available one and either starts a server game or lets the
 * user choose. Otherwise it replays the saved moves and resumes from there.
 */
package com.cydalin.xqwdroid;

import com.cydalin.chess.Notation;
import com.cydalin.util.Numbers;

final class UserInfoCallback implements StringCallback {
	final GameActivity activity;
	final boolean silent;

	UserInfoCallback(GameActivity activity, boolean silent) {
		this.activity = activity;
		this.silent = silent;
	}

	@Override
	public final void onResult(String result) {
		String info[] = result.split("\\|");
		// With fewer than eight fields it returns before any arena state changes; silent
		// suppresses reopening the new-game dialog.
		if (info.length < 8) {
			activity.showToast("无法访问用户中心，请稍后再试", true);
			if (!silent) {
				activity.showNewGameDialog(false);
			}
			return;
		}
		activity.arenaMode = true;
		activity.gameMode = 0;
		activity.board.loadFen(activity.currentBookName());
		activity.gameResult = 3;

		// Out-of-range numbers are clamped, so the index into OPPONENT_NAMES stays valid.
		activity.opponentsBeaten = Numbers.toIntInRange(info[0], 0, GameActivity.OPPONENT_NAMES.length - 1);
		activity.netWins = Numbers.toInt(info[1]);
		activity.arenaPoints = Numbers.toInt(info[2]);
		int rank = Numbers.toInt(info[3]);
		activity.isVip = info[5].equals("2");
		int level = Numbers.toIntInRange(info[7], -1, GameActivity.OPPONENT_NAMES.length -1);
		activity.boardView.statusMiddle = activity.account.username + "(" + activity.arenaPoints + ")";
		activity.boardView.statusBottom = rank == 0 ? "" :
			("排名第" + rank + "名");

		// A negative level takes the no-saved-game branch, so OPPONENT_NAMES is indexed below only
		// with a level of 0 or more.
		if (level < 0) {
			activity.redraw();
			activity.opponentIndex = activity.maxOpponentIndex();
			if (activity.autoSelect) {
				activity.newGameOnServer();
			} else {
				activity.chooseOpponent();
			}
			return;
		}
		activity.opponentIndex = level;
		activity.boardView.statusTop = GameActivity.OPPONENT_NAMES[activity.opponentIndex] +
			"(" + activity.getEloRating() + ")";

		activity.lastRetractTime = 0;
		// The saved moves follow, separated by spaces
		if (info.length > 8) {
			String mvs[] = info[8].split(" ");
			for (int i = 0; i < mvs.length; i ++) {
				int mv = Notation.str2Move(mvs[i]);
				// Illegal or unparsable moves are skipped and the replay continues with the next
				// one.
				if (activity.board.isLegal(mv)) {
					activity.board.makeMove(mv);
				}
			}
		}
		// gameMode follows the side to move: after one saved red move, side is 1, so gameMode
		// becomes 1.
		activity.gameMode = activity.board.side == 0 ? 0 : 1;
		activity.resetGame();
		activity.showDifficultyWarning();
		activity.showToast("上次保存的棋局，现在轮到" +
			(activity.board.side == 0 ? "红" : "黑") + "走", true);
	}
}
