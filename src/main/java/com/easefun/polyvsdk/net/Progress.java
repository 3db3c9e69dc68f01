/*
 * Callback interface that reports progress as a counter out of a total.
 */
package com.easefun.polyvsdk.net;

public interface Progress {
	public void run(long counter, long total);
}
