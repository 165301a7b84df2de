package com.cydalin.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Streams {
	/**
	 * Copies until the end of in; neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at the end; 0 cannot come from a non-empty buffer.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
