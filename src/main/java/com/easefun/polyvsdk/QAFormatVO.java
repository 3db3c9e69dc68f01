/*
 * Deprecated PolyvQAFormatVO subclass whose constructor forwards type and content unchanged.
 */
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvQAFormatVO;

/**
 * 视频答选择题内容格式化对象
 */
@Deprecated
public class QAFormatVO extends PolyvQAFormatVO {
    public QAFormatVO(StringType type, String content) {
        super(type, content);
    }
}
