package com.cydalin.xqwdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;

public class StartTest extends GameTestBase {
	/** First start: the terms, "同意" stores init and opens the new-game dialog, then quit. */
	@Test
	public void firstStartShowsTermsThenNewGameThenQuits() throws Exception {
		start();
		assertTrue(message().startsWith("请在开始之前仔细阅读"));
		// The engine copied out of assets is for the app alone to write and run.
		assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(
			new File(activity.getFilesDir(), "ELEEYE").toPath())));
		// The negative button is 同意: it stores init and replaces the terms with the new-game
		// dialog.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("init", false));
		assertEquals("开始", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog().dismiss();
		idle();
		// With no dialog open, back asks 真的要退出吗？, and the positive answer finishes the activity.
		activity.onBackPressed();
		assertEquals("真的要退出吗？", message());
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(activity::isFinishing);
	}
}
