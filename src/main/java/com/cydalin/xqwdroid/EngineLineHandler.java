package com.cydalin.xqwdroid;

import android.view.View;

import com.cydalin.chess.Board;

/**
 * Handles one engine output line on the UI thread. engineState -1 means shutting down, 1 means the
 * reply is to be thrown away, 2 and 3 mean a move is expected.
 */
final class EngineLineHandler implements Runnable {
	final EngineReaderThread thread;
	final String line;

	EngineLineHandler(EngineReaderThread thread, String line) {
		this.thread = thread;
		this.line = line;
	}

	@Override
	public final void run() {
		GameActivity activity = thread.activity;
		String line = this.line;
		if (activity.engineState == -1) {
			return;
		}
		if (line.startsWith("nobestmove")) {
			activity.thinkingView.setVisibility(View.GONE);
			activity.engineState = 0;
		} else if (line.startsWith("bestmove ")) {
			activity.thinkingView.setVisibility(View.GONE);
			// "bestmove " takes 9 characters and the move takes 4 more, so 13 is the shortest
			// usable line.
			if (line.length() < 13 || activity.engineState == 1) {
				activity.engineState = 0;
				return;
			}
			// Files a-i map to 3..11 and ranks 9..0 map to 3..12; for example "h2" gives file 10
			// and rank 10.
			int sqSrc = Board.square(line.charAt(9) - 'a' + 3, '9' - line.charAt(10) + 3);
			int sqDst = Board.square(line.charAt(11) - 'a' + 3, '9' - line.charAt(12) + 3);
			if (!Board.inBoard(sqSrc) || !Board.inBoard(sqDst)) {
				activity.engineState = 0;
				return;
			}
			// Resign and draw words count only outside game mode 2.
			if (activity.gameMode != 2) {
				if (line.indexOf(" resign") >= 0) {
					if (activity.humanTurn) {
						activity.engineState = 0;
						activity.resultCode = 1;
						activity.showMessage("电脑认输，祝贺你取得胜利！", false);
						return;
					}
					activity.drawOffered = false;
				} else if (line.indexOf(" draw") >= 0) {
					// Once a draw has been offered, an engine draw reply ends the game as agreed.
					if (activity.drawOffered) {
						activity.engineState = 0;
						activity.resultCode = 2;
						activity.showMessage("双方议和。", false);
						return;
					}
					if (activity.humanTurn) {
						activity.showDialog("如果接受提和，请选择菜单里的“接受提和”功能。" +
								"如果拒绝提和，则可以不予理睬，继续下一着棋。", "电脑提和");
						activity.drawOffered = true;
					} else {
						activity.drawOffered = false;
					}
				} else {
					activity.drawOffered = false;
				}
			}

			int mv = Board.move(sqSrc, sqDst);
			// State 3 plays the move directly, no sooner than 250 ms after thinking began; the
			// sleep blocks the UI thread.
			if (activity.engineState == 3) {
				// 距开始思考至少间隔 250 毫秒后再走棋
				activity.engineState = 0;
				long interval = activity.moveStartTime + 250 - System.currentTimeMillis();
				if (interval > 0) {
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						// Do nothing
					}
				}
				activity.makeMove(mv, true);
			} else if (activity.engineState == 2) {
				activity.engineState = 0;
				activity.prepareEngineMove();
				activity.boardView.startMove(activity.position, 0,
						mv, 0, true, activity.moveCallback);
			}
		}
	}
}
