/*
 * Splits question text into an ordered list of plain-text and link segments, where a link is
 * written as a [[...]] marker. Both methods first record each marker's range and its inner text.
 * Inner text that does not start with "http" in any letter case gets a fixed URL prefix added.
 * They then walk the ranges in order, adding the text before each marker, the link itself, and
 * finally any trailing text. A null question throws NullPointerException from the matcher.
 */
package com.easefun.polyvsdk;

import android.text.TextUtils;

import com.easefun.polyvsdk.vo.PolyvQAFormatVO;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 问答链接提取工具
 */
public class PolyvQuestionUtil {

    /**
     * Same algorithm as parseQA2, but it builds the deprecated QAFormatVO type.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Deprecated
    public static List<QAFormatVO> parseQA(String question) throws JSONException {

        // Matches "[[", then characters that are not brackets, then "]]". For example, "[[a[b]]"
        // never matches and stays plain text.
        Matcher m = Pattern.compile("\\[\\[[^\\[\\]]*\\]\\]").matcher(question);
        // Requires "http" in any case followed by at least one more character. Inner text
        // containing a line break fails, because "." does not cross newlines.
        Pattern pattern = Pattern.compile("^[hH][tT][tT][pP].+$");  //http(s)开头    url格式
        List<Range> begins = new ArrayList<>();
        List<String> mUrls = new ArrayList<>();

        final int allStrLen = question.length();
        int lastIndex = 0;

        while (m.find()) {
            Range range = new Range();
            range.start = m.start();
            range.end = m.end();
            begins.add(range);

            String url = m.group();
            //找到 https开始的 或者[[https开始，后面为正常链接
            url = url.substring(2, url.length() - 2);  //去掉[[]]
            Matcher pMatcher = pattern.matcher(url);
            if (!pMatcher.find()) {
                //非正常url，拼接上前缀
                url = "https://go.qa-service.example/gs.php?" + url;
            }
            //收集
            mUrls.add(url);
        }

        List<QAFormatVO> qaFormatVOs = new ArrayList<>();
        int j = 0;
        // begins and mUrls are filled in step, so j pairs each range with its link. For example,
        // "see [[abc]] now" gives STRING "see ", URL prefix+"abc", STRING " now".
        for (Range range : begins) {
            final String str = question.substring(lastIndex, range.start);
            // Adjacent markers leave empty text between them, and that empty text is skipped.
            if (!TextUtils.isEmpty(str)) {
                qaFormatVOs.add(new QAFormatVO(PolyvQAFormatVO.StringType.STRING, str));
            }
            lastIndex = range.end;

            qaFormatVOs.add(new QAFormatVO(PolyvQAFormatVO.StringType.URL, mUrls.get(j)));
            j++;
        }
        // Adds the text after the last marker, or the whole question when no marker was found.
        if (lastIndex < allStrLen) {
            final String str = question.substring(lastIndex, allStrLen);
            qaFormatVOs.add(new QAFormatVO(PolyvQAFormatVO.StringType.STRING, str));
        }

        return qaFormatVOs;
    }

    /**
     * The current entry point, returning PolyvQAFormatVO segments; its steps mirror parseQA line
     * for line.
     */
    public static List<PolyvQAFormatVO> parseQA2(String question) {

        Matcher m = Pattern.compile("\\[\\[[^\\[\\]]*\\]\\]").matcher(question);
        Pattern pattern = Pattern.compile("^[hH][tT][tT][pP].+$");  //http(s)开头    url格式
        List<Range> begins = new ArrayList<>();
        List<String> mUrls = new ArrayList<>();

        final int allStrLen = question.length();
        int lastIndex = 0;

        while (m.find()) {
            Range range = new Range();
            range.start = m.start();
            range.end = m.end();
            begins.add(range);

            String url = m.group();
            //找到 https开始的 或者[[https开始，后面为正常链接
            url = url.substring(2, url.length() - 2);  //去掉[[]]
            Matcher pMatcher = pattern.matcher(url);
            if (!pMatcher.find()) {
                //非正常url，拼接上前缀
                url = "https://go.qa-service.example/gs.php?" + url;
            }
            //收集
            mUrls.add(url);
        }

        List<PolyvQAFormatVO> polyvQAFormatVOs = new ArrayList<>();
        int j = 0;
        for (Range range : begins) {
            final String str = question.substring(lastIndex, range.start);
            if (!TextUtils.isEmpty(str)) {
                polyvQAFormatVOs.add(new PolyvQAFormatVO(PolyvQAFormatVO.StringType.STRING, str));
            }
            lastIndex = range.end;

            polyvQAFormatVOs.add(new PolyvQAFormatVO(PolyvQAFormatVO.StringType.URL, mUrls.get(j)));
            j++;
        }
        if (lastIndex < allStrLen) {
            final String str = question.substring(lastIndex, allStrLen);
            polyvQAFormatVOs.add(new PolyvQAFormatVO(PolyvQAFormatVO.StringType.STRING, str));
        }
        return polyvQAFormatVOs;
    }

    /**
     * Marker bounds taken from Matcher: start is inclusive and end is exclusive.
     */
    static class Range {
        private int start = 0;
        private int end = 0;
    }
}
