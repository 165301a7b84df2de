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
		activity.boardView.startMove(activity.board, activity.pendingMove, 0, pc,
				false, activity.engineOptions);
	}

	private boolean handleMove(int pc, boolean touch) {
		// Only a touch with a piece already selected can become a move, and only if that move is
		// legal.
		if (touch && activity.pendingMove != 0) {
			int mv = Position.move(activity.pendingMove, pc);
			if (activity.board.isLegal(mv)) {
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
			if (activity.sideToMove >= 0) {
				boolean end = value == activity.sideToMove;
				activity.sideToMove = -1;
				activity.updateBoardView(false);
				if (end) {
					activity.onMenuAction(activity.engineOptions.values[value]);
				}
			}
		} else {
			if (activity.engineOptions.flags[value]) {
				activity.sideToMove = value;
				activity.updateBoardView(false);
			}
		}
	}

	@Override
	final boolean onMove(int pc, int value, boolean touch) {
		// Board input is ignored while the activity is busy or waiting.
		if (activity.busyCount != 0 || activity.engineThinking != 0) {
			return false;
		}
		boolean refresh = false;
		if (value == 2) {
			refresh = handleMove(pc, touch);
		} else if (value == 1) {
			if (activity.pendingMove != 0) {
				int mv = Position.move(activity.pendingMove, pc);
				refresh = activity.makeMove(mv, false);
			}
		} else {
			// A square without a piece of the side to move is treated as a move target; a square
			// with one becomes the new selection.
			if ((activity.board.squares[pc] & Position.sideTag(activity.board.side)) == 0) {
				refresh = handleMove(pc, touch);
			} else {
				activity.playSound(0);
				activity.pendingMove = pc;
				sendMove(0);
				refresh = true;
			}
		}
		return refresh;
	}
}
