package com.cydalin.xqwdroid;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

/**
 * Reads engine output lines off the UI thread and posts each one to the activity handler, so the
 * lines are handled on the UI thread in order.
 */
final class EngineReaderThread extends Thread {
	final GameActivity activity;
	final BufferedReader reader;
	final String inputFile;
	final String outputFile;

	EngineReaderThread(GameActivity activity,
			BufferedReader reader, String inputFile, String outputFile) {
		this.activity = activity;
		this.reader = reader;
		this.inputFile = inputFile;
		this.outputFile = outputFile;
	}

	@Override
	public final void run() {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				activity.handler.post(new EngineLineHandler(this, line));
			}
			Log.i("XQWDroid", "Engine Closed");
		} catch (IOException e) {
			Log.w("XQWDroid", e.getMessage());
		} finally {
			// Posted after the last line has been posted, so the exit is handled after all output,
			// on normal end or read error alike; the two files are deleted in both cases.
			activity.handler.post(new EngineExitHandler(this));
			new File(inputFile).delete();
			new File(outputFile).delete();
		}
	}
}
