package com.cydalin.xqwdroid;

/**
 * Gives up the game (gameResult 3) and lets the player choose an opponent.
 */
final class AbandonForOpponentRunnable implements Runnable {
	private GameActivity activity;

	AbandonForOpponentRunnable(GameActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The same code AbandonGameRunnable sets for a given-up game, set before the opponent
		// choice opens.
		activity.gameResult = 3;
		activity.chooseOpponent();
	}
}
