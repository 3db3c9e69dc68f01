/*
 * Holds the fields of one answered question and turns them into a URL query string.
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

    public PolyvQuestionStatisticsVO(String pid, String eid, String uid,
                                     String question, String vid, int correct,
                                     String answer) {
        super();
        this.pid = pid;
        this.eid = eid;
        this.uid = uid;
        this.question = question;
        this.vid = vid;
        this.correct = correct;
        this.answer = answer;
    }

    /**
     * Uses Android's Uri.Builder, which percent-encodes each value. getEncodedQuery returns only
     * the query part, "pid=...&eid=...", in the order the parameters were appended and without a
     * leading "?". correct is written as a decimal string, so 1 becomes "1".
     */
    public String toHttpParams() {
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("pid", pid)
                .appendQueryParameter("eid", eid)
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("question", question)
                .appendQueryParameter("vid", vid)
                .appendQueryParameter("correct", Integer.toString(correct))
                .appendQueryParameter("answer", answer);
        return builder.build().getEncodedQuery();
    }
}
