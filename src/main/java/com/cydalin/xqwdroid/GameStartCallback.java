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
		activity.progress = Numbers.toInt(result);
		activity.level = Math.min(activity.getTopLevel(), activity.level);
		// progress packs level and side: progress 7 means level 3 with side 1; any other level
		// gets a random side.
		if (activity.level == activity.progress / 2) {
			activity.side = activity.progress % 2 == 0 ? 0 : 1;
		} else {
			activity.side = activity.random.nextBoolean() ? 0 : 1;
		}
		activity.elapsedTime = 0;
		activity.startGame();
	}
}
