/*
 * Warns that high levels may think slowly when the spinner selects a position above 4. Reselecting
 * the activity's current level stays silent, as do positions 0 to 4.
 */
package com.cydalin.xqwdroid;

import android.view.View;
import android.widget.AdapterView;

final class LevelWarningListener implements AdapterView.OnItemSelectedListener {
	final GameActivity activity;

	LevelWarningListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int pos, long id) {
		if (pos > 4 && pos != activity.level) {
			activity.showMessage("专业以上级别可能思考时间较长，" +
				"未必适合低配置的手机和缺乏耐心的玩家。", "提示");
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}
}
