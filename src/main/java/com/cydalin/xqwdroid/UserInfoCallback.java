package com.cydalin.xqwdroid;

import com.cydalin.chess.MoveNotation;
import com.cydalin.util.Numbers;

/**
 * Parses the pipe-separated user info reply and restores the arena state, including any saved
 * game.
 */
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
		// Fewer than eight fields counts as a failed lookup; unless silent, the arena is left.
		if (info.length < 8) {
			activity.showMessage("无法访问用户中心，请稍后再试", true);
			if (!silent) {
				activity.leaveArena(false);
			}
			return;
		}
		activity.loggedIn = true;
		activity.side = 0;
		activity.position.load(activity.getStartPosition());
		activity.gameMode = 3;

		// Out-of-range numbers are clamped, so the index into levelNames stays valid.
		activity.unlockedLevel = Numbers.toIntInRange(info[0], 0, GameActivity.levelNames.length - 1);
		activity.progress = Numbers.toInt(info[1]);
		activity.score = Numbers.toInt(info[2]);
		int rank = Numbers.toInt(info[3]);
		activity.privileged = info[5].equals("2");
		// A level of -1 means there is no saved game, so the user picks or is given a level.
		int level = Numbers.toIntInRange(info[7], -1, GameActivity.levelNames.length -1);
		activity.board.userLabel = activity.account.username + "(" + activity.score + ")";
		// A rank of 0 means unranked, so no rank label is shown.
		activity.board.rankLabel = rank == 0 ? "" :
			("排名第" + rank + "名");

		if (level < 0) {
			activity.refreshTitle();
			activity.level = activity.getTopLevel();
			if (activity.autoSelect) {
				activity.requestNewGame();
			} else {
				activity.showLevelDialog();
			}
			return;
		}
		activity.level = level;
		activity.board.levelLabel = GameActivity.levelNames[activity.level] +
			"(" + activity.getLevelInfo() + ")";

		activity.elapsedTime = 0;
		// The saved moves follow, separated by spaces
		if (info.length > 8) {
			String mvs[] = info[8].split(" ");
			for (int i = 0; i < mvs.length; i ++) {
				int mv = MoveNotation.parse(mvs[i]);
				if (activity.position.isLegalMove(mv)) {
					activity.position.makeMove(mv);
				}
			}
		}
		// The player takes whichever side is to move once the saved moves are replayed.
		activity.side = activity.position.sideToMove == 0 ? 0 : 1;
		activity.refreshBoard();
		activity.resumeGame();
		activity.showMessage("上次保存的棋局，现在轮到" +
			(activity.position.sideToMove == 0 ? "红" : "黑") + "走", true);
	}
}
