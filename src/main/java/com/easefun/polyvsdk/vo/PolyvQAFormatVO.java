/*
 * Immutable piece of formatted Q&A content, tagged by a StringType that marks it as either a URL
 * or a plain string.
 */
package com.easefun.polyvsdk.vo;

/**
 * 问答内容格式化后的对象
 */
public class PolyvQAFormatVO {
    private final StringType stringType;
    private final String content;

    public static enum StringType {
        URL, STRING
    }

    public PolyvQAFormatVO(StringType stringType, String content) {
        this.stringType = stringType;
        this.content = content;
    }

    public StringType getStringType() {
        return stringType;
    }

    /**
     * Returns the content field; the getter name differs from the field name.
     */
    public String getStr() {
        return content;
    }
}
