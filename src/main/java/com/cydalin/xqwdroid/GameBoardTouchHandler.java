package com.cydalin.xqwdroid;

import android.content.Context;

import com.cydalin.chess.Position;

/**
 * Turns board touches into selections, moves and button actions for the game activity.
 */
final class GameBoardTouchHandler extends BoardView {
	private GameActivity activity;

	/**
	 * Square 0 means no target, which only refreshes the current selection.
	 */
	private void sendMove(int pc) {
		activity.board.startMove(activity.position, activity.selectedSquare, 0, pc,
				false, activity.boardSettings);
	}

	private boolean handleMove(int pc, boolean touch) {
		// Only a touch with a piece already selected can become a move, and only if that move is
		// legal.
		if (touch && activity.selectedSquare != 0) {
			int mv = Position.move(activity.selectedSquare, pc);
			if (activity.position.isLegalMove(mv)) {
				sendMove(pc);
				return true;
			}
		}
		return false;
	}

	GameBoardTouchHandler(GameActivity activity, Context context, int height,
			int r, int c) {
		super(context, height, r, c);
		this.activity = activity;
	}

	@Override
	final void onMoveRejected() {
		sendMove(0);
	}

	@Override
	final void onButtonTouch(int value, boolean touch) {
		if (touch) {
			if (activity.pressedButton >= 0) {
				boolean end = value == activity.pressedButton;
				activity.pressedButton = -1;
				activity.refreshBoard(false);
				if (end) {
					activity.onButtonAction(activity.boardSettings.values[value]);
				}
			}
		} else {
			if (activity.boardSettings.flags[value]) {
				activity.pressedButton = value;
				activity.refreshBoard(false);
			}
		}
	}

	@Override
	final boolean onMove(int pc, int value, boolean touch) {
		// Board input is ignored while the activity is busy or waiting.
		if (activity.busyState != 0 || activity.waitState != 0) {
			return false;
		}
		boolean refresh = false;
		if (value == 2) {
			refresh = handleMove(pc, touch);
		} else if (value == 1) {
			if (activity.selectedSquare != 0) {
				int mv = Position.move(activity.selectedSquare, pc);
				refresh = activity.tryMove(mv, false);
			}
		} else {
			// A square without a piece of the side to move is treated as a move target; a square
			// with one becomes the new selection.
			if ((activity.position.squares[pc] & Position.sideTag(activity.position.sidePlayer)) == 0) {
				refresh = handleMove(pc, touch);
			} else {
				activity.resetSelection(0);
				activity.selectedSquare = pc;
				sendMove(0);
				refresh = true;
			}
		}
		return refresh;
	}
}
