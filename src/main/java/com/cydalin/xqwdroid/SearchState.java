package com.cydalin.xqwdroid;

/**
 * Per-search counters and buffers; stop is volatile so another thread can request a halt.
 */
final class SearchState {
	BoardSettings owner;
	int count, size;
	int index;

	byte[] buffer = new byte[256];
	int[][] table = new int[4][8];

	int hits = 0, misses = 0, cuts = 0;
	int nodes = 0, depth = 0;
	volatile int stop = 0;
}
