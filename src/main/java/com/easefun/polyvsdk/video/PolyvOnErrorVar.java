/*
 * Package-private holder for error-handling state: a flag for a full MP4 error, a list of bitrates
 * that failed, and a flag for whether the error has been sent.
 */
package com.easefun.polyvsdk.video;

import java.util.ArrayList;

/**
 * onError出现错误的临时变量
 */
class PolyvOnErrorVar {
	private boolean isFullmp4OccurredError = false;
	private ArrayList<Integer> errorBitrateList = null;
	private boolean isSendError = false;

	PolyvOnErrorVar() {
		errorBitrateList = new ArrayList<>();
	}


	boolean isFullmp4OccurredError() {
		return isFullmp4OccurredError;
	}

	/**
	 * Returns the live list, which the constructor makes non-null; callers add to it directly,
	 * since there is no setter.
	 */
	ArrayList<Integer> getErrorBitrateList() {
		return errorBitrateList;
	}

	boolean isSendError() {
		return isSendError;
	}

	void setFullmp4OccurredError(boolean fullmp4OccurredError) {
		isFullmp4OccurredError = fullmp4OccurredError;
	}

	void setSendError(boolean sendError) {
		isSendError = sendError;
	}
}
