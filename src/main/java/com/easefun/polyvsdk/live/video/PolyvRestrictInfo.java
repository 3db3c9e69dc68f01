package com.easefun.polyvsdk.live.video;

import com.easefun.polyvsdk.live.chat.playback.api.PolyvLiveRestrict;

import org.json.JSONObject;

/**
 * 观看限制信息（restrict.json）：是否可以观看，及不可观看时的原因
 */
class PolyvRestrictInfo {
    private final boolean allowed;
    private final String errorCode;

    private PolyvRestrictInfo(boolean allowed, String errorCode) {
        this.allowed = allowed;
        this.errorCode = errorCode;
    }

    /**
     * Reads canWatch (missing: not allowed) and errorCode ("LIVE-#001".."LIVE-#013").
     */
    static PolyvRestrictInfo fromJSONObject(JSONObject restrictObj) {
        return new PolyvRestrictInfo(restrictObj.optBoolean("canWatch"), restrictObj.optString("errorCode"));
    }

    boolean isAllowed() {
        return allowed;
    }

    /**
     * @return the description of the error code, e.g. "服务已过期" for LIVE-#003
     */
    String getErrorMessage() {
        return new PolyvLiveRestrict().getTips(errorCode);
    }
}
