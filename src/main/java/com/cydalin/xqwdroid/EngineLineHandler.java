/*
 * Interprets one line of engine output posted by EngineReaderThread. A nobestmove or bestmove line
 * hides the thinking indicator, and a well-formed bestmove becomes a board move. Outside gameMode
 * 2, a resign or draw word in the line may first end the game or raise a draw offer. Lines of any
 * other kind change nothing.
 */
package com.cydalin.xqwdroid;

import android.view.View;

import com.cydalin.chess.Position;

/**
 * Handles one engine output line on the UI thread. engineThinking -1 means shutting down, 1 means the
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
		if (activity.engineThinking == -1) {
			return;
		}
		if (line.startsWith("nobestmove")) {
			activity.thinkingView.setVisibility(View.GONE);
			activity.engineThinking = 0;
		} else if (line.startsWith("bestmove ")) {
			activity.thinkingView.setVisibility(View.GONE);
			// A move needs at least 13 characters, as in "bestmove h2e2", because the four
			// coordinate characters sit at indexes 9 to 12.
			if (line.length() < 13 || activity.engineThinking == 1) {
				activity.engineThinking = 0;
				return;
			}
			// Files a..i map to x 3..11 and ranks 9..0 map to y 3..12. For example, "h2" gives x =
			// 7 + 3 = 10 and y = 7 + 3 = 10.
			int sqSrc = Position.coordXY(line.charAt(9) - 'a' + 3, '9' - line.charAt(10) + 3);
			int sqDst = Position.coordXY(line.charAt(11) - 'a' + 3, '9' - line.charAt(12) + 3);
			// Characters outside those ranges give squares that Position.inBoard rejects, and the
			// line is then dropped.
			if (!Position.inBoard(sqSrc) || !Position.inBoard(sqDst)) {
				activity.engineThinking = 0;
				return;
			}
			if (activity.gameMode != 2) {
				// The word is searched anywhere in the line. Resigning ends the game only when
				// allowResign is set; otherwise it just clears any pending draw offer.
				if (line.indexOf(" resign") >= 0) {
					if (activity.allowResign) {
						activity.engineThinking = 0;
						activity.gameResult = 1;
						activity.endGame("电脑认输，祝贺你取得胜利！", false);
						return;
					}
					activity.opponentOffersDraw = false;
				} else if (line.indexOf(" draw") >= 0) {
					// A draw is accepted here only if opponentOffersDraw was already set when this
					// line arrived.
					if (activity.opponentOffersDraw) {
						activity.engineThinking = 0;
						activity.gameResult = 2;
						activity.endGame("双方议和。", false);
						return;
					}
					if (activity.allowResign) {
						activity.showMessage("如果接受提和，请选择菜单里的“接受提和”功能。" +
								"如果拒绝提和，则可以不予理睬，继续下一着棋。", "电脑提和");
						activity.opponentOffersDraw = true;
					} else {
						activity.opponentOffersDraw = false;
					}
				} else {
					activity.opponentOffersDraw = false;
				}
			}

			int mv = Position.move(sqSrc, sqDst);
			if (activity.engineThinking == 3) {
				// 距开始思考至少间隔 250 毫秒后再走棋
				activity.engineThinking = 0;
				// For example, if thinking started 100 ms ago, the wait is 150 ms. The sleep
				// blocks the thread that runs this handler.
				long interval = activity.engineStartTime + 250 - System.currentTimeMillis();
				if (interval > 0) {
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						// Do nothing
					}
				}
				activity.makeMove(mv, true);
			} else if (activity.engineThinking == 2) {
				activity.engineThinking = 0;
				activity.updateButtonSettings();
				activity.boardView.startMove(activity.board, 0,
						mv, 0, true, activity.buttonSettings);
			}
		}
	}
}
