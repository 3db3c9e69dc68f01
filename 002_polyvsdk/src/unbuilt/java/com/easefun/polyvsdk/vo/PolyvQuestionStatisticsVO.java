/*
 * Carries one user's answer to a question and serialises it as a URL-encoded query string for
 * submitting statistics.
 */
package com.easefun.polyvsdk.vo;

import android.net.Uri;

public class PolyvQuestionStatisticsVO {

	private String pid;
	private String eid;
	private String uid;
	private String question;
	private String vid;
	private int correct;
	private String answer;

	public PolyvQuestionStatisticsVO(String pid, String eid, String uid, String question, String vid, int correct,
									 String answer) {
		this.pid = pid;
		this.eid = eid;
		this.uid = uid;
		this.question = question;
		this.vid = vid;
		this.correct = correct;
		this.answer = answer;
	}

	public String toHttpParams() {
		Uri.Builder builder = new Uri.Builder();
		builder.appendQueryParameter("pid", pid)
				.appendQueryParameter("eid", eid)
				.appendQueryParameter("uid", uid)
				.appendQueryParameter("question", question)
				.appendQueryParameter("vid", vid)
				.appendQueryParameter("correct", Integer.toString(correct))
				.appendQueryParameter("answer", answer);

		// getEncodedQuery joins the parameters with & in the order appended and percent-encodes
		// the values. correct is written as decimal text, so 1 becomes correct=1.
		return builder.build().getEncodedQuery();
	}
}
