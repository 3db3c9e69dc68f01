/*
 * Progress implementation that prints each update to standard output as "counter-total".
 */
package com.easefun.polyvsdk.net;

public class ProgressImpl implements Progress {

	@Override
	public void run(long counter, long total) {
		System.out.println(counter + "-" + total);
	}

}
