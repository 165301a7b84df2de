/*
 * Accumulates bytes in an array that grows on demand; HttpUtil sends request bodies from it and
 * appends response bodies to it.
 */
package com.cydalin.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A growing byte array; the content is array[offset .. offset + length).
 */
public final class ByteArrayBuffer {
	public byte[] array = new byte[256];
	public int offset = 0, length = 0;

	public void add(byte[] b) {
		add(b, 0, b.length);
	}

	public void add(byte[] b, int off, int len) {
		if (offset + length + len > array.length) {
			// Growth copies the content to offset 0 of an array twice as long, or exactly long
			// enough if that is more, so 300 bytes added to an empty buffer give max(512, 300) =
			// 512.
			byte[] a = new byte[Math.max(array.length * 2, length + len)];
			System.arraycopy(array, offset, a, 0, length);
			array = a;
			offset = 0;
		}
		System.arraycopy(b, off, array, offset + length, len);
		length += len;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(array, offset, length);
	}
}
