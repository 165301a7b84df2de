/*
 * Turns a '|'-separated user-center reply into the player's card, which shows net wins, arena
 * points, ranking, VIP status and either free undo chances or balance, in a message titled with
 * the username. The points and VIP flag are also stored on the activity.
 */
package com.cydalin.xqwdroid;

import com.cydalin.util.Numbers;

final class MatchResultCallback implements StringCallback {
	final GameActivity activity;

	MatchResultCallback(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(String response) {
		String[] fields = response.split("\\|");
		// At least eight fields are required, though only fields 1 to 6 are read; a shorter reply
		// shows a retry toast instead.
		if (fields.length < 8) {
			activity.showToast("无法访问用户中心，请稍后再试", true);
			return;
		}
		int wins = Numbers.toInt(fields[1]);
		activity.arenaPoints = Numbers.toInt(fields[2]);
		int ranking = Numbers.toInt(fields[3]);
		int balance = Numbers.toInt(fields[4]);
		// Only the exact value "2" marks a VIP, and the VIP text replaces the undo-chance and
		// balance line.
		activity.isVip = fields[5].equals("2");
		int chances = Numbers.toInt(fields[6]);
		// a win count at the cap is shown with a trailing "+"
		activity.showMessage("净胜 " + wins +
				(wins == GameActivity.OPPONENT_NAMES.length * 2 ? "+" : "")
				+ " 场，等级分：" + activity.arenaPoints
				+ (ranking == 0 ? "" : "，排名第" + ranking + "名") + "；\n"
				+ "\n" + (activity.isVip ? "本选手是VIP选手，可无限次悔棋。" :
						"还有 " + chances + " 次免费悔棋机会，"
						+ "账户余额是 " + GameActivity.formatScore(balance) + " 元。"),
				activity.account.username + "的参赛证");
	}
}
