package com.cydalin.xqwdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import org.junit.Test;

public class StartTest extends GameTestBase {
	/** First start: the terms, "同意" stores init and opens the new-game dialog, then quit. */
	@Test
	public void firstStartShowsTermsThenNewGameThenQuits() {
		start();
		assertTrue(message().startsWith("请在开始之前仔细阅读"));
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("init", false));
		assertEquals("开始", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog().dismiss();
		idle();
		activity.onBackPressed();
		assertEquals("真的要退出吗？", message());
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(activity::isFinishing);
	}
}
