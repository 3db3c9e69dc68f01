package com.easefun.polyvsdk.video;

/**
 * 加载本地视频的结果：1 找到（path为文件路径），2 没有下载目录或vid错误，3 找不到或文件不全
 */
class PolyvLoadLocalVideoReturnVO {
    private final int type;
    private final String path;
    // 校验m3u8视频的结果类型（PolyvValidateM3U8VideoVO.getType()），不是m3u8时为0
    private final int validateM3U8VideoVOType;

    PolyvLoadLocalVideoReturnVO(int type, String path) {
        this(type, path, 0);
    }

    PolyvLoadLocalVideoReturnVO(int type, String path, int validateM3U8VideoVOType) {
        this.type = type;
        this.path = path;
        this.validateM3U8VideoVOType = validateM3U8VideoVOType;
    }

    int getType() {
        return type;
    }

    String getPath() {
        return path;
    }

    int getValidateM3U8VideoVOType() {
        return validateM3U8VideoVOType;
    }
}
