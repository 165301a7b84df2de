/*
 * Background thread that reads engine output line by line and posts each line to the activity's
 * handler as an EngineLineHandler, keeping the lines in order. When the stream ends or reading
 * fails, it posts an EngineExitHandler and deletes the book file and the engine file.
 */
package com.cydalin.xqwdroid;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

final class EngineReaderThread extends Thread {
	final GameActivity activity;
	final BufferedReader reader;
	final String bookFile;
	final String engineFile;

	EngineReaderThread(GameActivity activity,
			BufferedReader reader, String bookFile, String engineFile) {
		this.activity = activity;
		this.reader = reader;
		this.bookFile = bookFile;
		this.engineFile = engineFile;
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
			// Runs after a normal end of stream and after an IOException alike, so the exit
			// handling and the file deletion happen in both cases.
			activity.handler.post(new EngineExitHandler(this));
			new File(bookFile).delete();
			new File(engineFile).delete();
		}
	}
}
