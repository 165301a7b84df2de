/*
 * Turns board touches into game actions on the owning activity, whose fields hold all the state:
 * selected square, pressed button and busy counters. A press on a piece of the side to move
 * selects it. A move over, or a press on, any other square highlights it only when the move from
 * the selection is legal. Lifting the finger tries the move. A button press arms a button, and the
 * matching release runs its action.
 */
package com.cydalin.xqwdroid;

import android.content.Context;
import android.view.MotionEvent;

import com.cydalin.chess.Position;

final class GameBoardTouchHandler extends BoardView {
	private GameActivity activity;

	/**
	 * Redraws the selection with sq as the target; 0 clears the target, the same value the code
	 * uses for no selection.
	 */
	private void showTarget(int sq) {
		activity.boardView.startMove(activity.board, activity.selectedSquare, 0, sq,
				false, activity.buttonSettings);
	}

	private boolean showLegalTarget(int sq, boolean updateScreen) {
		// Only a hover over a square, with a piece already selected, marks that square as a target,
		// and only if the move there is legal.
		if (updateScreen && activity.selectedSquare != 0) {
			int mv = Position.move(activity.selectedSquare, sq);
			if (activity.board.isLegal(mv)) {
				showTarget(sq);
				return true;
			}
		}
		return false;
	}

	GameBoardTouchHandler(GameActivity activity, Context context, int width,
			int height, int sizeIndex) {
		super(context, width, height, sizeIndex);
		this.activity = activity;
	}

	@Override
	final void onMoveRejected() {
		showTarget(0);
	}

	@Override
	final void onButtonTouch(int buttonId, boolean doAction) {
		if (doAction) {
			// A release acts only when a button is armed, and runs the action only if it lands on
			// that same button, so sliding off disarms it without acting.
			if (activity.pressedButton >= 0) {
				boolean sameButton = buttonId == activity.pressedButton;
				activity.pressedButton = -1;
				activity.updateBoardView(false);
				if (sameButton) {
					activity.onMenuAction(activity.buttonSettings.actions[buttonId]);
				}
			}
		} else {
			if (activity.buttonSettings.enabled[buttonId]) {
				activity.pressedButton = buttonId;
				activity.updateBoardView(false);
			}
		}
	}

	@Override
	final boolean onMove(int sq, int action, boolean updateScreen) {
		// Touches are ignored while the activity is busy or the engine is thinking.
		if (activity.busyCount != 0 || activity.engineThinking != 0) {
			return false;
		}
		boolean refresh = false;
		if (action == MotionEvent.ACTION_MOVE) {
			refresh = showLegalTarget(sq, updateScreen);
		} else if (action == MotionEvent.ACTION_UP) {
			if (activity.selectedSquare != 0) {
				int mv = Position.move(activity.selectedSquare, sq);
				refresh = activity.makeMove(mv, false);
			}
		} else {
			if ((activity.board.squares[sq] & Position.sideTag(activity.board.side)) == 0) {
				refresh = showLegalTarget(sq, updateScreen);
			} else {
				activity.playSound(0);
				activity.selectedSquare = sq;
				showTarget(0);
				refresh = true;
			}
		}
		return refresh;
	}
}
