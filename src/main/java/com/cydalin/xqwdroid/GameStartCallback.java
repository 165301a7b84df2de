package com.cydalin.xqwdroid;

import com.cydalin.util.Numbers;

/**
 * Handles the server's progress reply and starts a game at a level no higher than the top level.
 */
final class GameStartCallback implements StringCallback {
	final GameActivity activity;

	GameStartCallback(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(String result) {
		activity.netWins = Numbers.toInt(result);
		activity.opponentIndex = Math.min(activity.maxOpponentIndex(), activity.opponentIndex);
		// netWins packs level and side: netWins 7 means level 3 with side 1; any other level
		// gets a random side.
		if (activity.opponentIndex == activity.netWins / 2) {
			activity.gameMode = activity.netWins % 2 == 0 ? 0 : 1;
		} else {
			activity.gameMode = activity.random.nextBoolean() ? 0 : 1;
		}
		activity.lastRetractTime = 0;
		activity.restartGame();
	}
}
