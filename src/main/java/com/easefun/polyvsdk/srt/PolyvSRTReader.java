/*
 * Parses an SRT stream line by line into a PolyvSRTItemList. A line holding the time pattern
 * starts a cue. Any other line is skipped, except that a line of only digits sets the number
 * passed with the following cues, which is 0 until one appears. The text lines after a time line
 * are collected up to the first blank line or the end of input.
 */
package com.easefun.polyvsdk.srt;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取.srt字幕：序号行、"hh:mm:ss,mmm --> hh:mm:ss,mmm"时间行、字幕行，空行分隔
 */
class PolyvSRTReader {
    private static final Pattern TIME = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    static PolyvSRTItemList readFromFile(String path) throws Exception {
        return read(new FileInputStream(path));
    }

    static PolyvSRTItemList readFromUrl(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static PolyvSRTItemList read(InputStream in) throws IOException {
        PolyvSRTItemList itemList = new PolyvSRTItemList();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            int index = 0;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = TIME.matcher(line);
                if (!matcher.find()) {
                    // Strips a byte-order mark that can open the first line, so the first cue
                    // number still parses as digits.
                    line = line.replace("\uFEFF", "").trim();
                    if (line.matches("\\d+")) {
                        index = Integer.parseInt(line);
                    }
                    continue;
                }
                ArrayList<String> subTitles = new ArrayList<>();
                while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                    subTitles.add(line);
                }
                itemList.insert(index, toMillis(matcher, 1), toMillis(matcher, 5), subTitles);
            }
        } finally {
            reader.close();
        }
        return itemList;
    }

    private static long toMillis(Matcher matcher, int group) {
        // For example, 01:02:03,456 gives ((1*60+2)*60+3)*1000+456 = 3723456 ms. The last group is
        // added as it stands, so a fraction written as 45 counts as 45 ms.
        return ((Long.parseLong(matcher.group(group)) * 60 + Long.parseLong(matcher.group(group + 1))) * 60
                + Long.parseLong(matcher.group(group + 2))) * 1000 + Long.parseLong(matcher.group(group + 3));
    }
}
