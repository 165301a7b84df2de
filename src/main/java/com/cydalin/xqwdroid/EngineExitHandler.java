/*
 * After the engine's output ends, this stops the board view. If engineThinking is -1 it finishes
 * the activity; otherwise it shows an abnormal-exit warning.
 */
package com.cydalin.xqwdroid;

final class EngineExitHandler implements Runnable {
	final EngineReaderThread thread;

	EngineExitHandler(EngineReaderThread thread) {
		this.thread = thread;
	}

	@Override
	public final void run() {
		thread.activity.boardView.running = false;
		if (thread.activity.engineThinking == -1) {
			thread.activity.finish();
		} else {
			thread.activity.showWarning("引擎异常退出");
		}
	}
}
